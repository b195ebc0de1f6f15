/*
 * Shows a group's discussion feed, reusing the header, post list and paging from
 * SingleUserProfileActivity. setUpActivity reads the group from the "data" extra and puts its
 * image and name in the header. connect then loads one page of that group's posts from the
 * timeline endpoint, using the list's current position and page size.
 */
package com.norvivia.newlms.Groups;

import com.norvivia.newlms.AccountManager.SingleUserProfileActivity;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Utils.InternetReader;

import org.json.JSONException;

public class GroupDiscussionActivity  extends SingleUserProfileActivity{
    Group currentGroup;


    @Override
    public void setUpActivity(){
        try {
            currentGroup = new Group(getIntent().getStringExtra("data"));
        } catch (JSONException ignored) {}
        global.loadWebImage(profileImage, currentGroup.getImageUrl(), this);
        setProfileTitle(currentGroup.getName());
    }
    @Override
    public void connect() {
        final InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("timelinefunction.php?loadposts=true");
        internetReader.addParams("myid",getMyAccountSingleton().getId());
        // Both paging values come from the list, so each call asks for the next slice of posts.
        internetReader.addParams("position",listView.getPosition());
        internetReader.addParams("maximum",listView.getDataCount());
        internetReader.addParams("groupid", currentGroup.getId());
        internetReader.addParams("tabid", "");
        internetReader.setOnInternetCompleteListener(response -> {
            // The list is told that loading has started before parsing, and told it is complete
            // only after the redraw.
            listView.notifyLoadingStarted(postArrayList);
            parseResponse(response);
            dynamicRecyclerAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            listView.onLoadingComplete(postArrayList);
        });
        // No progress dialog is shown, so the swipe spinner and the list's loading or error state
        // are the only signs of the request.
        internetReader.setShowProgress(false);
        internetReader.setOnErrorListener(e -> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
            listView.showLoadingError();
        });
        internetReader.start();
    }
}
