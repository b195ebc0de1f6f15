/*
 * Shows a grid of users fetched from the server for the current school, and a menu of actions for
 * each user. onCreateView inflates the layout and builds the adapter over the shared users list.
 * It then posts a first fetch so the refresh spinner starts once the view is laid out. connect
 * sends the request with a position and hands the raw reply to loadData, which parses it into
 * users and redraws. Both the first load and pull-to-refresh go through connect(0, ...), and
 * connect turns the spinner off on success and on error.
 */
package com.norvivia.newlms.SchoolManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;

public class NewUserTrackerFragment extends Fragment{
    public ViewGroup root;
    ManagedActivity activity;
    /**
     * The one list the adapter is built over; it is final, so parseUsers fills this same instance
     * and notifyDataSetChanged sees the change.
     */
    final ArrayList<User>users=new ArrayList<>();
    RecyclerView recycler;
    DynamicRecyclerAdapter dynamicRecyclerAdapter;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root=(ViewGroup) inflater.inflate(R.layout.activity_search_main, container,false);
        activity=(ManagedActivity)getActivity();
        recycler=root.findViewById(R.id.recycler);
        setUpRecycler();
        mSwipeRefreshLayout = root.findViewById(R.id.activity_main_swipe_refresh_layout);
        // Posted rather than run directly, so setRefreshing runs after the layout is attached;
        // connect's listeners switch the spinner off again.
        mSwipeRefreshLayout.post(
                () -> {
                    mSwipeRefreshLayout.setRefreshing(true);
                    connect(0,result -> loadData(result));
                });
        // A pull to refresh asks again from position 0; parseUsers fills the current list anew.
        mSwipeRefreshLayout.setOnRefreshListener(
                () -> connect(0, result->loadData(result)));
        return root;
    }

    /**
     * Must run before any fetch completes, because loadData calls notifyDataSetChanged on
     * dynamicRecyclerAdapter.
     */
    void setUpRecycler(){
        dynamicRecyclerAdapter=new DynamicRecyclerAdapter(activity,users) {
            @Override
            public int getLayout() {
                return R.layout.dynamic_recycler_item;
            }

            @Override
            public void getView(int position, Object t, View view) {
               User user=(User)t;
                TextView name=view.findViewById(R.id.name);
                ImageView imageView=view.findViewById(R.id.imageView21);
                TextView subtitle=view.findViewById(R.id.subtitle);
                RelativeLayout relativeLayout=view.findViewById(R.id.relative);
                ViewGroup.LayoutParams layoutParams=relativeLayout.getLayoutParams();
                // Each tile is a sixth of the activity height: an activity 1200 px tall gives 200
                // px tiles. The height is set on every bind because item views are reused.
                layoutParams.height=activity.getHeight()/6;
                relativeLayout.setLayoutParams(layoutParams);
                name.setText(user.getFullName());
                activity.global.loadWebImage(imageView,user.getImageUrl(),R.drawable.user,activity);
                subtitle.setText(user.getPhone());
                view.setOnClickListener(v-> showOptions(user));

            }

            // Answers false for every user and every filter string.
            @Override
            public boolean isFiltered(Object t, String filter) {
                return false;
            }
        };
        recycler.setAdapter(dynamicRecyclerAdapter);
        recycler.setLayoutManager(dynamicRecyclerAdapter.getDynamicGridLayoutManager(new int[]{4,3}));
    }
    /**
     * Builds four labelled entries, each with its own callback, and shows them in a bottom sheet
     * titled with the user's full name.
     */
    void showOptions(User user){
        ArrayList<DynamicMenuButton>dynamicMenuButtons=new ArrayList<>();
        dynamicMenuButtons.add(new DynamicMenuButton("Call", ()-> activity.call(user.getPhone())));
        dynamicMenuButtons.add(new DynamicMenuButton("Send Notification", ()-> activity.getLargeFormattedText("Enter notification message", new StringSelectionListener() {
            @Override
            public void onSelection(String s) {
                // Sends the typed text as a notification titled with the app name, from the
                // signed-in account's id to this user's id; cancelling the dialog sends nothing.
                new ActionUtil(activity).sendCustomNotification(getString(R.string.app_name),s,activity.getMyAccountSingleton().getId(),user.getId());
            }

            @Override
            public void onCancel() {

            }
        })));
        dynamicMenuButtons.add(new DynamicMenuButton("Send Message", ()->user.sendMessage(activity)));
        dynamicMenuButtons.add(new DynamicMenuButton("View Profile", ()->{
            user.viewProfile(activity);
        }));
        activity.showBottomSheet(user.getFullName(), dynamicMenuButtons,R.drawable.def_logo);
    }

    /**
     * pos is posted as the position parameter, and the school id is read from the current school
     * singleton at call time. The reader's own progress display is off, so the swipe spinner is
     * the only busy indicator. On error the completion listener is not called, so the list keeps
     * its previous contents.
     */
    public void connect(int pos, OnActionCompleteListener onActionCompleteListener){
        InternetReader internetReader=new InternetReader(activity);
        internetReader.setUrl("schoolfunctions.php?getnewusers=true");
        internetReader.addParams("school_id",activity.getCurrentSchoolSingleton().getId());
        internetReader.addParams("position",String.valueOf(pos));
        internetReader.setShowProgress(false);
        internetReader.setOnInternetCompleteListener(d->{
            mSwipeRefreshLayout.setRefreshing(false);
            onActionCompleteListener.onComplete(d);
        });
        internetReader.setOnErrorListener(error->{
            mSwipeRefreshLayout.setRefreshing(false);
            activity.toast("Could not connect");
        });
        internetReader.start();
    }
    /**
     * Casts the reply to String, so the completion callback must deliver text; the redraw runs on
     * the same list the adapter holds.
     */
    void loadData(Object d){
        User.parseUsers((String) d,users);
        dynamicRecyclerAdapter.notifyDataSetChanged();
    }
}
