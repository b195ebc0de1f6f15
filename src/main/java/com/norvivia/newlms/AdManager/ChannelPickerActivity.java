/*
 * Lets the user search for channels by name, tick any number of them, and hand the ticked list
 * back to whoever listens for a GroupSelectionEvent. findObject answers a query by calling the
 * server through findGroups and pushing the parsed groups into a PublishSubject, and the listener
 * given to setUpSmartSearch swaps each result list into groupArrayList and redraws the list. Ticks
 * live in selectedGroups, separately from the search results, so they survive new searches. Rows
 * are rebound from that list by id, and returnData posts it as a sticky event before closing.
 */
package com.norvivia.newlms.AdManager;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norvivia.newlms.Groups.UserSelectionActivity;
import com.norvivia.newlms.Objects.Events.GroupSelectionEvent;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ChannelPickerActivity extends UserSelectionActivity {
    /**
     * Backs the recycler and holds only the latest search result, since each new result replaces
     * its whole contents.
     */
    final ArrayList<Group> groupArrayList=new ArrayList<>();
    /**
     * Ticked groups in the order they were ticked. It is never cleared by a search, and
     * updateArray assumes the chip at index a in chipsPrograms belongs to the group at index a
     * here.
     */
    final ArrayList<Group> selectedGroups=new ArrayList<>();
    @Override
    public void loadSmartSearch() {
        submit.setVisibility(View.VISIBLE);

        submit.setText("ADD CHANNELS");
        materialSearchView.setHint("Type course/channel name...");
        setUpRecycler(groupArrayList);
        setUpSmartSearch(subject, new OnActionCompleteListener() {
            @Override
            public void onComplete(Object obj) {
                ArrayList<Group> users=(ArrayList<Group>)obj;
                // Clearing before adding makes each result replace the previous list rather than
                // append to it; the spinner started in findObject is then stopped.
                groupArrayList.clear();
                groupArrayList.addAll(users);
                recyclerAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);

            }
        });
    }


    @Override
    public void setUpView(int position, Object obj, View convertView) {
        final Group group=(Group)obj;
        TextView name=convertView.findViewById(R.id.text1);
        TextView course=convertView.findViewById(R.id.subtitle);
        final CheckBox checkBox=convertView.findViewById(R.id.checkBox);
        checkBox.setVisibility(View.VISIBLE);

        CircleImageView profilePic=convertView.findViewById(R.id.imageView);
        name.setText(group.getName());
        course.setText("potential reach: " + Post.formatText(group.getMemberCount(), "student"));
        // Rows are recycled, so the tick is recomputed by id from selectedGroups on every bind. A
        // group returned again by a later search shows ticked even though it is a new Group
        // object.
        boolean check=confirmChecked(group);
        checkBox.setChecked(check);
        // The listener is set on every bind so it always refers to the group now shown in this
        // row, not one from an earlier bind.
        checkBox.setOnClickListener(v -> {
            boolean checked=checkBox.isChecked();
            checkBox.setChecked(checked);
            group.setChecked(checked);
            updateArray(group,checked);
        });
        global.loadWebImage(profilePic,group.getImageUrl(),this);
    }
    /**
     * A tick appends the group and a chip with its name. An untick removes each entry whose id
     * matches, together with the chip at the same index.
     */
    public void updateArray(Group user,boolean add){
        if(add){
            selectedGroups.add(user);
            addGroup(user.getName());
        }else{
            for(int a=0;a<selectedGroups.size();a++){
                if(user.getId().equals(selectedGroups.get(a).getId())){
                    selectedGroups.remove(a);
                    chipsPrograms.removeViewAt(a);
                }
            }
        }
    }
    /**
     * Linear scan by id, run once per bound row; an empty selection returns false.
     */
    public boolean confirmChecked(Group user){
        for (Group u:selectedGroups){
            if(u.getId().equals(user.getId())){

                return true;
            }
        }
        return false;
    }



    @Override
    public Observable<Object> findObject(String query) {
        Log.d("xxxxx","running find object");
        // A new subject per query. It emits at most one value, when the server answers with a
        // non-null list, and never completes or errors.
        PublishSubject<Object> subject= PublishSubject.create();
        // Posted to the view's queue so the spinner is set on the UI thread before the request
        // starts.
        swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(true));
        findGroups(query, new OnActionCompleteListener() {
            @Override
            public void onComplete(Object obj) {
                if(obj==null){
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                Log.d("xxxxx","students found");
                subject.onNext(obj);
            }
        });

        return subject;
    }

    /**
     * Sends query, base64 "true" and the current account id, and passes Group.parse of the reply
     * to the listener. On a connection error only a toast is shown and the listener is never
     * called.
     */
    public void findGroups(String query, OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader=new InternetReader(this);
        internetReader.setUrl("functions.php?findchannels=true");
        internetReader.setProgressMessage("Searching for channels");
        Map<String, String> params=new HashMap<>();
        params.put("query",query);
        params.put("base64","true");
        params.put("myid",getMyAccountSingleton().getId());
        internetReader.setParams(params);
        internetReader.setOnInternetCompleteListener(data -> {
            onActionCompleteListener.onComplete(Group.parse(data));
        });
        internetReader.setShowProgress(true);
        internetReader.setOnErrorListener(e -> {
            toast("Could not connect");
        });
        internetReader.start();

    }

    @Override
    public void updateTitle() {
        setTitle("Find channels");
    }
    @Override
    public void returnData(){
        // Sticky, so a subscriber that registers after this activity has finished still receives
        // the selection.
        EventBus.getDefault().postSticky(new GroupSelectionEvent(selectedGroups));

        finish();
    }
}
