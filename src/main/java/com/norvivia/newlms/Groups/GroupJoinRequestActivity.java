/*
 * Lists the pending join requests for a channel and lets the viewer approve or reject each one.
 * onCreate reads the group from the "data" intent extra and the id from "groupid", then binds
 * DynamicListAdapter to joinRequestArrayList. loadRequests fills that list through parseData, both
 * on first display and on each swipe-to-refresh. Approving or rejecting a request sends it to the
 * server, and only on success removes the entry locally and refreshes the list.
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
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.InternetReader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupJoinRequestActivity extends ManagedActivity {

    Group currentGroup;
    DynamicListAdapter dynamicListAdapter;
    String groupId;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backing list shared by the adapter and parseData; each change must be followed by
     * notifyDataSetChanged for the list view to show it.
     */
    final ArrayList<JoinRequest> joinRequestArrayList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_join_request);
        swipeRefreshLayout =  findViewById(R.id.activity_main_swipe_refresh_layout);
        ListView listView = findViewById(R.id.listView);
        try {
            // The "data" extra holds the group as JSON; if parsing fails, currentGroup stays null.
            currentGroup = new Group(new JSONObject(getIntent().getStringExtra("data")));
        } catch (JSONException e) {

        }

        // Replaced further down by the group's own name.
        setTitle("Channel Join Requests");
        listView.setAdapter(dynamicListAdapter = new DynamicListAdapter(joinRequestArrayList, this) {
            @Override
            public View setUpView(View view, Object data1, int position) {
                JoinRequest joinRequest = (JoinRequest) data1;
                TextView title = view.findViewById(R.id.title);
                TextView time = view.findViewById(R.id.sender_time);
                title.setText(joinRequest.getUser().getFullName());
                time.setText(Application.formatDate(joinRequest.getDate()));
                // Both buttons run their action through the callback of
                // ProcessAfterLoginOrCreateAccount rather than directly.
                view.findViewById(R.id.remove).setOnClickListener(v -> ProcessAfterLoginOrCreateAccount(result -> removeRequest(joinRequest)));
                view.findViewById(R.id.add).setOnClickListener(v -> ProcessAfterLoginOrCreateAccount(result -> addUserToGroup(joinRequest)));
                CircleImageView senderImage = view.findViewById(R.id.senderImage);
                global.loadWebImageWithPlaceholder(senderImage, joinRequest.getUser().getImageUrl(), GroupJoinRequestActivity.this, R.drawable.user);
                return view;
            }

            @Override
            public int getView(int position, Object data) {
                return R.layout.request_item;
            }

            @Override
            public boolean isFiltered(Object data, String query) {
                return false;
            }
        });
        groupId = getIntent().getStringExtra("groupid");
        setTitle(currentGroup.getName());
        // Posted to the view's queue so that the first load and the refresh indicator start once
        // the layout is attached.
        swipeRefreshLayout.post(() -> {

            loadRequests(groupId);
            swipeRefreshLayout.setRefreshing(true);
        });
        swipeRefreshLayout.setOnRefreshListener(
                () -> loadRequests(groupId)
        );

    }
    /**
     * Rejects a request by sending the group id and the requester's id as "myid". The row is
     * removed only after the server responds, so a failed call leaves it in the list.
     */
    private void removeRequest(JoinRequest joinRequest){

        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?deletegrouprequest=true");
        internetReader.addParams("groupid", groupId);
        internetReader.addParams("myid", joinRequest.getUser().getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Deleting request");
        internetReader.setOnInternetCompleteListener(result -> {
            joinRequestArrayList.remove(joinRequest);
            dynamicListAdapter.notifyDataSetChanged();
        });
        internetReader.setOnErrorListener(error -> toast("Could not connect."));
        internetReader.start();
    }
    /**
     * Approves a request using the same parameters as removeRequest at a different endpoint. On
     * success the request leaves the pending list, and the user is not shown anywhere else here.
     */
    private void addUserToGroup(JoinRequest joinRequest){
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?approvegrouprequest=true");
        internetReader.addParams("groupid", groupId);
        internetReader.addParams("myid", joinRequest.getUser().getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Adding user to channel");
        internetReader.setOnInternetCompleteListener(result -> {
            joinRequestArrayList.remove(joinRequest);
            dynamicListAdapter.notifyDataSetChanged();
        });
        internetReader.setOnErrorListener(error -> toast("Could not connect."));
        internetReader.start();
    }
    /**
     * Fetches the pending requests, sending the group id as "id" and the current account's id as
     * "myid". The refresh indicator is cleared on both success and error, so the swipe spinner
     * does not stay on.
     */
    private void loadRequests(String groupId){
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?getgrouprequest=true");
        internetReader.addParams("id", groupId);
        internetReader.addParams("myid", getMyAccountSingleton().getId());
        internetReader.setShowProgress(false);
        internetReader.setProgressMessage("Sending request to Channel Admin");
        internetReader.setOnInternetCompleteListener(result -> {
            parseData(result);
            dynamicListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        });
        internetReader.setOnErrorListener(error -> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });

        internetReader.start();
    }

    /**
     * Replaces the list with the requests in a JSON array response. The list is cleared only after
     * the array parses, so an unreadable response keeps the old entries. If one element fails
     * part-way through, the entries added before it stay and the rest are skipped.
     */
    void parseData(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            joinRequestArrayList.clear();

            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JoinRequest request = new JoinRequest(jsonObject);
                joinRequestArrayList.add(request);

            }
        } catch (Exception ignored){}

    }
}
