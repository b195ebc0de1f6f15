/*
 * Shows a school's students as a paged, pull-to-refresh list of either recently online or newly
 * registered users, chosen by the "online" intent extra. loadData builds the school from the
 * "data" extra and sets the titles. loadActivity binds an adapter over userArrayList and hooks the
 * list's load-more action to loadNotifications. loadNotifications requests one page from the
 * server, using the list's position and count, and appends the parsed users. Tapping a user opens
 * a bottom sheet whose Analytics entry loads and shows that user's profile.
 */
package com.norvivia.newlms.AccountManager;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.EndlessListView;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnObjectLoadedListener;
import com.norvivia.newlms.Utils.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class NewStudentRegistrationActivity extends ManagedActivity {

    public SwipeRefreshLayout swipeRefreshLayout;
    public EndlessListView listView;
    /**
     * Shared by the adapter and the list view. It is only appended to here, in the load callback.
     */
    public final ArrayList<User> userArrayList = new ArrayList<>();
    public DynamicListAdapter notificationAdapter;
    School currentSchool;
    /**
     * onlineStudents picks the title, the "type" request parameter, and whether rows show
     * last-seen or join time.
     */
    boolean onlineStudents, newRegistrations;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_student_registration);
        // Runs before the views are looked up but after setContentView, because it sets the action
        // bar subtitle.
        loadData();
        swipeRefreshLayout = (SwipeRefreshLayout)
                findViewById(R.id.activity_main_swipe_refresh_layout);
        listView = (EndlessListView) findViewById(R.id.listView);
        ((TextView)findViewById(R.id.empty_top)).setText("No students yet");
        findViewById(R.id.empty_bottom).setVisibility(View.GONE);
        findViewById(R.id.empty_Layout).setOnClickListener(v->{
        });
        loadActivity();
    }

    public void loadData(){
        currentSchool = new School(getIntent().getStringExtra("data"));
        // For an aggregator, the id from the passed data is swapped for the school's fixed id
        // before it is sent as schoolid.
        if (getCurrentSchoolSingleton().isAggregator(this)) {
            currentSchool.setId(currentSchool.getFixedId(this));
        }
        onlineStudents = getIntent().getBooleanExtra("online",
                false);
        newRegistrations = getIntent().getBooleanExtra("newstudents",
                false);
        setTitle(onlineStudents ?  "Recently Online": "Newly Registered");
        getSupportActionBar().setSubtitle(currentSchool.getName());
    }

    public void loadActivity(){
        notificationAdapter = new DynamicListAdapter(userArrayList, this) {
            @Override
            public View setUpView(View convertView, Object object, int position) {
                try {
                    TextView text = (TextView) convertView.findViewById(R.id.senderName);
                    TextView time = (TextView) convertView.findViewById(R.id.sender_time);
                    TextView title = (TextView) convertView.findViewById(R.id.title);
                    User user = (User) object;
                    title.setText(user.getFullName());
                    final CircleImageView senderImage = (CircleImageView) convertView.findViewById(R.id.senderImage);
                    // Image.checkHttp adjusts the stored URL before loading it, with the default
                    // user drawable as the placeholder.
                    global.loadWebImage(senderImage, Image.checkHttp(user.getImageUrl()),
                            R.drawable.user, NewStudentRegistrationActivity.this);
                    if (onlineStudents) time.setText("Last seen: " +
                            Global.formatDateByDifference(NewStudentRegistrationActivity.this, user.getLastSeen()));
                    else time.setText("Joined: " +
                            Global.formatDateByDifference(NewStudentRegistrationActivity.this, user.getDateJoined()));
                    convertView.setOnClickListener(v->{
                        showUserOptions(user);
                    });
                } catch (Exception e) {
                }
                return convertView;
            }

            @Override
            public int getView(int pos, Object item) {
                return R.layout.user_view_item;
            }

            @Override
            public boolean isFiltered(Object obj, String q) {
                return false;
            }
        };
        listView.setAdapter(notificationAdapter);
        // Posted so the refresh indicator is turned on after layout. It is turned off only in
        // loadNotifications' success or error callback.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            listView.refreshList();
        });
        listView.setLoadMoreAction(() -> {
            loadNotifications();
        });
        swipeRefreshLayout.setOnRefreshListener(
                () -> listView.refreshList()
        );
    }
    public void showUserOptions(User user){
        ArrayList<DynamicMenuButton> options = new ArrayList<>();
        options.add(new DynamicMenuButton("Analytics", ()->{
            new ActionUtil(NewStudentRegistrationActivity.this).getUser(user.getId(),
                    "Loading profile", new OnObjectLoadedListener() {
                        @Override
                        public void onObjectLoaded(Object object) {
                            ((User) object).viewProfile(NewStudentRegistrationActivity.this);
                        }
                    }, false);
        }));
        showBottomSheet(user.getFullName(), options, R.drawable.def_logo);
    }

    public void loadNotifications(){
        InternetReader internetReader = new InternetReader(this);
        internetReader.addParams("myid", getCurrentUser().getId());
        internetReader.setUrl("functions.php?loadstudents=true");
        // Paging values come from the list view, so each call asks for the page after the rows
        // already loaded.
        internetReader.addParams("position", listView.getPosition());
        internetReader.addParams("maximum", listView.getDataCount());
        internetReader.addParams("schoolid", currentSchool.getId());
        internetReader.addParams("type", onlineStudents ? "online":"newstudents");
        internetReader.setOnInternetCompleteListener(str->{
            // onLoadingComplete and stopping the spinner run even when parsing fails, so the list
            // does not stay in its loading state.
            listView.notifyLoadingStarted(userArrayList);
            try {
                userArrayList.addAll(User.parse(str));
                notificationAdapter.notifyDataSetChanged();
            }catch (Exception e){
                toast("Could not connect");
            }
            listView.onLoadingComplete(userArrayList);
            swipeRefreshLayout.setRefreshing(false);
            // The empty-state layout is hidden once at least one user is loaded; otherwise its
            // text is reset.
            if (userArrayList.size() > 0) findViewById(R.id.empty_Layout).setVisibility(View.GONE);
            else ((TextView)findViewById(R.id.empty_top)).setText("No students yet");
        });
        internetReader.setProgressMessage("Loading groups");
        internetReader.setShowProgress(false);
        // On a connection error the spinner stops, a toast is shown and the list is put into its
        // error state.
        internetReader.setOnErrorListener(str->{
            swipeRefreshLayout.setRefreshing(false);
            toast("Could not connect");
            listView.showLoadingError();
            swipeRefreshLayout.setRefreshing(false);
        });

        internetReader.start();
    }
}
