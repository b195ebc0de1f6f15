/*
 * Lists the members of one channel in a paged list and lets the user open a member's analytics or
 * extend their subscription. The group arrives as JSON in the "group" intent extra, and init
 * parses it into currentGroup. getUrl and the subscription action both rely on that field. The
 * list, adapter, swipe layout and userArrayList are fields inherited from
 * NewStudentRegistrationActivity. loadActivity wires them together and starts the first refresh,
 * and loadNotifications fetches each page.
 */
package com.norvivia.newlms.Groups;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvivia.newlms.AccountManager.NewStudentRegistrationActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnObjectLoadedListener;
import com.norvivia.newlms.Utils.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelMembersViewerActivity extends NewStudentRegistrationActivity {
    Group currentGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_members_viewer);
        // init must run before loadActivity, because every page request reads currentGroup through
        // getUrl. If the JSON fails to parse, currentGroup stays null.
        init();
        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        listView = findViewById(R.id.listView);
        TextView textView = findViewById(R.id.empty_top);
        textView.setText("No students yet");
        findViewById(R.id.empty_bottom).setVisibility(View.GONE);
        // An empty listener still makes the placeholder clickable, so taps on it stop there and
        // reach nothing beneath it.
        findViewById(R.id.empty_Layout).setOnClickListener(view -> {
        });
        loadActivity();
    }

    public void init() {
        setTitle("All Members");
        try {
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("group"));
            currentGroup = new Group(jsonObject);
        } catch (JSONException e) {

        }

    }


    @Override
    public void loadActivity() {
        notificationAdapter = new DynamicListAdapter(userArrayList, this) {
            @Override
            public View setUpView(View view, Object item, int position) {
                // Any exception while binding is swallowed, and the row is returned only partly
                // filled.
                try {
                    TextView textTimeStamp = view.findViewById(R.id.sender_time);
                    TextView senderName = view.findViewById(R.id.title);

                    User timelineItem = (User) item;
                    senderName.setText(timelineItem.getFullName());

                    textTimeStamp.setText(getSubtitle(timelineItem));
                    CircleImageView imageView = view.findViewById(R.id.senderImage);
                    global.loadWebImage(imageView, Image.checkHttp(timelineItem.getImageUrl()), R.drawable.user, ChannelMembersViewerActivity.this);


                    view.setOnClickListener(v -> {
                        showUserOptions(timelineItem);
                    });
                } catch (Exception e) {
                }

                return view;
            }

            @Override
            public int getView(int position, Object item) {
                return R.layout.user_view_item;
            }

            @Override
            public boolean isFiltered(Object item, String query) {
                return false;
            }
        };
        listView.setAdapter(notificationAdapter);


        listView.setLoadMoreAction(() -> loadNotifications());
        // the list pages on scrolling; the first page is asked for here
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            listView.refreshList();
        });
        swipeRefreshLayout.setOnRefreshListener(() -> {
            listView.refreshList();
        });

    }

    /**
     * The member's registration date is what gets labelled as the expiry date.
     */
    public String getSubtitle(User user) {
        return "Expires: " + user.getRegistrationDate();
    }

    @Override
    public void showUserOptions(User timelineItem) {
        ArrayList<DynamicMenuButton> list = new ArrayList<>();
        list.add(new DynamicMenuButton("Analytics", () -> {
            // The profile is loaded first and opened only once it arrives.
            new ActionUtil(this).getUser(timelineItem.getId(), "Loading profile", new OnObjectLoadedListener() {
                @Override
                public void onObjectLoaded(Object obj) {
                    ((User)obj).viewProfile(ChannelMembersViewerActivity.this);
                }
            },false);
        }));

        list.add(new DynamicMenuButton("Extend Subscription", () -> {
            new ActionUtil(getInstance()).subscribeUserToChannel(timelineItem, currentGroup);
        }));

        showBottomSheet(timelineItem.getFullName(), list, R.drawable.def_logo);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void loadNotifications() {
        // The group id travels in the URL, while myid and the paging values from the list view go
        // as parameters.
        InternetReader internetReader = new InternetReader(this);
        internetReader.addParams("myid", getCurrentUser().getId());
        internetReader.setUrl(getUrl());
        internetReader.addParams("position", listView.getPosition());
        internetReader.addParams("maximum", listView.getDataCount());
        internetReader.setOnInternetCompleteListener(response -> {
            listView.notifyLoadingStarted(userArrayList);

            try {
                // If parsing fails, addAll never runs, so nothing is appended; the loading state
                // is still closed below.
                userArrayList.addAll(User.parse(response));
                notificationAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                toast("Could not connect");
            }
            listView.onLoadingComplete(userArrayList);
            swipeRefreshLayout.setRefreshing(false);
            // The placeholder is only ever hidden here; it stays hidden once it has been hidden.
            if (userArrayList.size() > 0) {
                View view = findViewById(R.id.empty_Layout);
                view.setVisibility(View.GONE);
            } else {
                TextView textView = findViewById(R.id.empty_top);
                textView.setText("No students yet");
            }
        });
        internetReader.setProgressMessage("Loading groups");
        internetReader.setShowProgress(false);
        internetReader.setOnErrorListener(error -> {
            swipeRefreshLayout.setRefreshing(false);

            toast("Could not connect");
            listView.showLoadingError();
            swipeRefreshLayout.setRefreshing(false);

        });
        internetReader.start();

    }

    public String getUrl() {

        // A group id of 7, for example, gives "functions.php?allgroupmembers=true&id=7".
        return "functions.php?allgroupmembers=true&id=" + currentGroup.getId();
    }
}
