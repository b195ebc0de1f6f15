/*
 * Feeds a list of posts to a list view and hands the building of each row to a NewViewGenerator.
 * The generator holds the same list reference, so both see the same data. Before a row is built,
 * its post is told its index and whether it is the last entry. Through Refreshable, outside code
 * can ask for a redraw.
 */
package com.norvivia.newlms.Timeline;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.jean.jcplayer.JcPlayerView;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Utils.Refreshable;

import java.util.ArrayList;

public class BlogAdapter extends BaseAdapter implements Refreshable{

    public NewViewGenerator viewGenerator;
    boolean isSinglePostView;
    JcPlayerView playerView;
    /**
     * Stays "0" unless the six-argument constructor supplies a profile user id.
     */
    private String profileViewUserId = "0";
    boolean isGroupView;
    ManagedActivity activity;

    ArrayList<Post> notificationArrayList;

    public BlogAdapter(final ArrayList<Post> notificationArrayList, ManagedActivity activity, boolean isSinglePostView, JcPlayerView playerView, boolean isGroupView) {
        this.notificationArrayList = notificationArrayList;
        this.activity = activity;
        this.isSinglePostView = isSinglePostView;
        this.playerView = playerView;
        this.isGroupView = isGroupView;
        // The generator also gets this adapter, so it can ask the adapter to refresh.
        this.viewGenerator = new NewViewGenerator(activity, this, notificationArrayList, playerView);
    }

    public BlogAdapter(final ArrayList<Post> notificationArrayList, ManagedActivity activity, boolean isSinglePostView, JcPlayerView playerView, boolean isGroupView, String id) {
        this.notificationArrayList = notificationArrayList;
        this.activity = activity;
        this.isSinglePostView = isSinglePostView;
        this.playerView = playerView;
        this.isGroupView = isGroupView;
        this.profileViewUserId = id;
        this.viewGenerator = new NewViewGenerator(activity, this, notificationArrayList, playerView);
    }

    @Override
    public boolean isEnabled(int i) {
        // Rows are never enabled as list items, so the list view's own item clicks and selection
        // don't fire; only views inside each row react.
        return false;
    }

    @Override
    public int getCount() {
        return notificationArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position rather than the Post. Callers must read the list to get the item.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public void onRefresh() {
        try {
            // Any exception from the redraw is swallowed, so a refresh request can silently do
            // nothing.
            notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    @Override
    public View getView(final int position, View v, final ViewGroup parent) {
        Post item = notificationArrayList.get(position);
        // These are reset on every bind because positions change when the list changes. For
        // example, with 3 posts, only position 2 gets isLast true.
        item.setPositionInArray(position);
        item.setIsLast(position == notificationArrayList.size() - 1);
        return viewGenerator.getViewItem(v, item);
    }


}
