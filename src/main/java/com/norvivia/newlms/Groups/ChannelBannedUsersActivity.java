/*
 * Lists the users banned from one channel and lets the viewer unban them. The group comes from the
 * JSON "data" extra. loadRequests fetches the banned accounts on start and on each
 * pull-to-refresh, and parseData rebuilds the shared list. Each row's remove button runs
 * unblockUser after the login step, and on success unblockUser drops the user from the list
 * without reloading.
 */
package com.norvivia.newlms.Groups;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelBannedUsersActivity extends ManagedActivity {

    final ArrayList<User> bannedStudentsArrayList = new ArrayList<>();
    DynamicListAdapter dynamicListAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    String groupId;
    Group currentGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_join_request);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);

        ListView listView = (ListView) findViewById(R.id.listView);

        try {
            currentGroup = new Group(new JSONObject(getIntent().getStringExtra("data")));
        } catch (JSONException ignored) {

        }

        // This title is replaced by the group's name once the adapter is attached.
        setTitle("Banned Students");

        dynamicListAdapter = new DynamicListAdapter(bannedStudentsArrayList, this) {
            @Override
            public View setUpView(View view, Object o, int i) {
                final User user = (User) o;
                TextView title = (TextView) view.findViewById(R.id.title);
                TextView senderTime = (TextView) view.findViewById(R.id.sender_time);

                title.setText(user.getFullName());

                // Unbanning goes through the login-or-create-account step before any request is
                // sent.
                view.findViewById(R.id.remove).setOnClickListener(view1 -> {
                    ProcessAfterLoginOrCreateAccount(o1 -> unblockUser(user));
                });

                CircleImageView banner = (CircleImageView) view.findViewById(R.id.senderImage);
                global.loadWebImageWithPlaceholder(banner, user.getImageUrl(), ChannelBannedUsersActivity.this, R.drawable.user);

                return view;
            }

            @Override
            public int getView(int i, Object o) {
                return R.layout.blocked_student_item;
            }

            @Override
            public boolean isFiltered(Object o, String s) {
                return false;
            }
        };


        listView.setAdapter(dynamicListAdapter);
        groupId = currentGroup.getId();
        setTitle(currentGroup.getName());


        // Posted so the spinner shows after layout; the same loader then serves pull-to-refresh.
        swipeRefreshLayout.post(() -> {
            loadRequests(groupId);
            swipeRefreshLayout.setRefreshing(true);
        });
        swipeRefreshLayout.setOnRefreshListener(() -> loadRequests(groupId));


    }

    /**
     * Sends the group and user ids with a progress dialog; the response body is not read.
     */
    private void unblockUser(final User user) {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?unbanuserfromgroup=true");
        reader.addParams("groupid", groupId);
        reader.addParams("userid", user.getId());

        reader.setShowProgress(true);
        reader.setProgressMessage("Unblocking student");

        reader.setOnInternetCompleteListener(data -> {

            // The row is removed locally instead of reloading the list.
            bannedStudentsArrayList.remove(user);
            dynamicListAdapter.notifyDataSetChanged();
        });

        reader.setOnErrorListener(s -> {
            toast("Could not connect.");

        });

        reader.start();
    }

    /**
     * Runs quietly without a dialog, since the swipe spinner shows progress; both paths stop the
     * spinner.
     */
    private void loadRequests(final String groupId) {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?getbannedaccounts=true");
        reader.addParams("groupid", groupId);
        reader.addParams("myid", getMyAccountSingleton().getId());

        reader.setShowProgress(false);
        reader.setProgressMessage("Sending request to Channel Admin");

        reader.setOnInternetCompleteListener(data -> {
            parseData(data);
            dynamicListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        });

        reader.setOnErrorListener(s -> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });

        reader.start();
    }

    /**
     * The list is cleared only after the response parses as an array, so an invalid response keeps
     * the old rows. A failure partway through keeps the users parsed so far.
     */
    void parseData(String data) {
        try {
            JSONArray array = new JSONArray(data);
            bannedStudentsArrayList.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                bannedStudentsArrayList.add(new User(object));

            }
        } catch (Exception ignored) {
        }
    }

}
