/*
 * Shows a feed of posts in an endless list, first from a cached JSON response and then from the
 * server. setUpView reads the arguments, and loadView wires the list in loadFragment before
 * completePageSetup attaches the adapter and loads the cache, which ends by calling connect.
 * connect sends the list's position and loaded count, and parseResponse turns each reply into
 * posts. It merges them into the shared notificationArrayList through addNotificationsIfNecessary
 * and then notifies the adapter. Draft mode changes the request URL, skips caching and hides the
 * options menu.
 */
package com.norvivia.newlms.DashBoard;

import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.easyandroidanimations.library.FadeInAnimation;
import com.easyandroidanimations.library.FadeOutAnimation;
import com.example.jean.jcplayer.JcPlayerView;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Timeline.BlogAdapter;
import com.norvivia.newlms.Timeline.InputManager.NewStatusUpdateActivity;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.EndlessListView;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.ScrollManagedListView;
import com.norvivia.newlms.Utils.TaskLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelineFragment extends BaseFragment {
    EndlessListView listView;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout scrollToTop;
    ManagedActivity activity;
    RelativeLayout parent;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place, never replaced, so
     * the adapter keeps seeing the same list.
     */
    final ArrayList<Post> notificationArrayList = new ArrayList<>();
    public JcPlayerView jcPlayerView;
    Global global;
    public BlogAdapter blogAdapter;

    /**
     * Set from the "isdraft" argument; it selects the draft URL in connect and stops parseResponse
     * from caching.
     */
    boolean isDraftMode = false;

    @Override
    public void setUpView(View view) {
        // When arguments are missing, the exception is swallowed and the defaults stay.
        try {
            if(getArguments().getBoolean("isdraft", false)) {
                isDraftMode = true;
            }
        } catch (Exception e) {}
        // The menu shows only outside draft mode, and the "nomenu" check below can still switch it
        // off.
        setHasOptionsMenu(!isDraftMode);

        try {
            if(getArguments().getBoolean("nomenu", false)) {
                setHasOptionsMenu(false);
            }
        } catch (Exception e) {}

        TextView t1 = root.findViewById(R.id.empty_top), t2 = root.findViewById(R.id.empty_bottom);
        t1.setText("No discussions yet");
        t2.setText("Be the first to post. Tap to start");
        // The empty prompt starts visible; parseResponse hides it once any post is in the list.
        root.findViewById(R.id.empty_Layout).setVisibility(View.VISIBLE);
        root.findViewById(R.id.empty_Layout).setOnClickListener(v -> managedActivity.startActivity(NewStatusUpdateActivity.class));

        setRetainInstance(true);
        loadView(view);
    }

    private void loadView(View view) {
        activity = (ManagedActivity) getActivity();
        parent = view.findViewById(R.id.parent);
        jcPlayerView = view.findViewById(R.id.jcplayer);
        global = activity.global;

        // loadFragment must run first because it assigns listView, which completePageSetup uses.
        loadFragment(view);
        completePageSetup();
        activity.setUpAnnouncement();
    }

    void completePageSetup() {
        blogAdapter = new BlogAdapter(notificationArrayList, activity, false, jcPlayerView, false);
        listView.setAdapter(blogAdapter);
        swipeRefreshLayout = root.findViewById(R.id.activity_main_swipe_refresh_layout);
        ProgressBar progressBar = root.findViewById(R.id.progressBar8);

        TaskLoader task = new TaskLoader(0, activity, new TaskLoader.OnTaskActionCompleteListener() {
            @Override
            public void onPreExecute() {
                root.findViewById(R.id.loadingText).setVisibility(View.VISIBLE);
            }

            @Override
            public Object runTask() {
                // The task body does nothing; the cache read and the request happen in onComplete.
                return new ArrayList<>();
            }

            @Override
            public void onComplete(Object result) {
                notificationArrayList.clear();
                try {
                    // Reset so that the next server reply calls activity.onBlogLoaded once.
                    justLoaded = true;
                    // Fills the list from the response saved under "ddata_"; if that text is not
                    // valid JSON, the catch skips it and the request below still runs.
                    addNotificationsIfNecessary(notificationArrayList, parseData(new JSONArray(global.readrec("ddata_"))));
                    blogAdapter.notifyDataSetChanged();
                } catch (JSONException e) {}

                // The network request is always made after the cache step, whether or not cached
                // posts were shown.
                connect("complete page setup");
                progressBar.setVisibility(View.GONE);
                root.findViewById(R.id.loadingText).setVisibility(View.GONE);
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        task.start();

        swipeRefreshLayout.setOnRefreshListener(() -> {
            activity.playsound(R.raw.pull_to_refresh_fast);
            listView.refreshList();
        });
    }

    /**
     * Tints the view's background with the primary colour only when it is a GradientDrawable; any
     * other background causes an exception that is ignored.
     */
    public static void updateXmlBackground(ManagedActivity managedActivity, View textInstructions) {
        try {
            GradientDrawable drawable = (GradientDrawable) textInstructions.getBackground();
            drawable.setColor(managedActivity.getRealColor(R.color.colorPrimary));
            textInstructions.setBackground(drawable);
        } catch (Exception e) {
        }
    }

    void loadFragment(View view) {
        listView = view.findViewById(R.id.recycler);
        scrollToTop = view.findViewById(R.id.topIcon);
        updateXmlBackground(activity, scrollToTop);
        scrollToTop.setOnClickListener(v -> scrollToTop());

        // The list's load-more callback fetches the next page from its current position.
        listView.setLoadMoreAction(() -> connect("load more"));

        listView.setOnDetectScrollListener(new ScrollManagedListView.OnDetectScrollListener() {
            @Override
            public void onUpScrolling() {
            }

            @Override
            public void onDownScrolling() {
                // The scroll-to-top button fades in while the user scrolls down and fades out
                // again at the top of the list.
                new FadeInAnimation(scrollToTop).animate();
            }

            @Override
            public void isAtTopOfList() {
                new FadeOutAnimation(scrollToTop).animate();
            }
        });
    }

    /**
     * Posting to the refresh layout delays the request until that view can run it, and the spinner
     * is switched on there.
     */
    void reload() {
        activity.runOnUiThread(() -> {
            swipeRefreshLayout.post(() -> {
                connect("reload method");
                swipeRefreshLayout.setRefreshing(true);
            });
        });
    }

    void connect(String src) {
        // The position comes from the list, so each request asks for the page after what is
        // already loaded.
        String url = "functions.php?loadposts=true&position=" + listView.getPosition();
        try{
            if (isDraftMode)
                url = "functions.php?loadposts=true&draft=true&position=" + listView.getPosition();
        }catch (Exception e){}

        InternetReader reader = new InternetReader(activity);
        reader.setUrl(url);
        Map<String, String> values = new HashMap<>();
        values.put("myid", activity.getMyAccountSingleton().getId());
        values.put("school", activity.getCurrentSchoolSingleton().getId());
        // The count already loaded is sent as well; it is zero on a fresh load.
        values.put("loadcount", String.valueOf(listView.getDataCount()));
        reader.setParams(values);
        reader.setOnInternetCompleteListener(data -> {
            listView.notifyLoadingStarted(notificationArrayList);
            swipeRefreshLayout.setRefreshing(false);
            parseResponse(data);
            listView.onLoadingComplete(notificationArrayList);
        });
        reader.setShowProgress(false);
        // The error toast shows only when nothing is on screen; a failed page load still shows the
        // list's loading error.
        reader.setOnErrorListener(error -> {
            if (notificationArrayList.size() == 0)
                activity.toast("Could not connect");

            swipeRefreshLayout.setRefreshing(false);
            listView.showLoadingError();
        });
        reader.start();
    }

    // Appends the new posts unless they look like a page that is already in the list
    private void addNotificationsIfNecessary(ArrayList<Post> oldNotifications, ArrayList<Post> newPosts) {
        // An empty list takes the whole batch with no duplicate check.
        if (oldNotifications.size() == 0) {
            oldNotifications.addAll(newPosts);
        } else {
            int oldSize = oldNotifications.size();

            int listSize = Global.getIntegerValue(listView.getDataCount());
            try{
                // When the list already holds at least the counted number of posts, new posts 1 to
                // 4 are looked up; if three or four are found, the batch is treated as a repeated
                // page and dropped. For example, with posts 1, 2 and 3 present and post 4 not,
                // postCount is 3 and nothing is added. With fewer than five new posts, get throws,
                // the catch ignores it and the batch is appended.
                if (oldSize >= listSize){
                    int postCount = 0;
                    postCount += isPostAlreadyAdded(newPosts.get(2), oldNotifications);
                    postCount += isPostAlreadyAdded(newPosts.get(3), oldNotifications);
                    postCount += isPostAlreadyAdded(newPosts.get(4), oldNotifications);
                    postCount += isPostAlreadyAdded(newPosts.get(1), oldNotifications);

                    if (postCount>2)
                        return;
                }else{
                    // Otherwise the batch counts as a repeat only when both its first and its last
                    // post are already in the list.
                    if (isAlreadyAdded(newPosts.get(0), oldNotifications) && isAlreadyAdded(newPosts.get(newPosts.size()-1),
                            oldNotifications))
                        return;
                }
            }catch (Exception e){}

            oldNotifications.addAll(newPosts);
        }
    }

    private boolean isAlreadyAdded(Post post, ArrayList<Post> posts) {
        for (Post existing : posts) {
            if (post.getId().equals(existing.getId()))
                return true;
        }
        return false;
    }

    /**
     * Same check as isAlreadyAdded, but it returns 1 or 0 so that the results can be summed.
     */
    private int isPostAlreadyAdded(Post post, ArrayList<Post> posts) {
        for (Post existing : posts) {
            if (post.getId().equals(existing.getId()))
                return 1;
        }
        return 0;
    }

    boolean justLoaded = true;

    public void parseResponse(final String response) {
        TaskLoader taskLoader = new TaskLoader(activity, new TaskLoader.OnTaskActionCompleteListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object runTask() {
                // Only the first page of a non-draft feed is cached, and only when the reply is
                // longer than 100 characters.
                if (listView.getDataCountInt() == 0 && !isDraftMode && response.length()>100)
                    global.saverec("ddata_", response);

                try {
                    return parseData(new JSONArray(response));
                } catch (JSONException e) {
                    return new ArrayList<>();
                }
            }

            @Override
            public void onComplete(Object result) {
                ArrayList<Post> posts = (ArrayList<Post>) result;
                // A count of zero means a fresh load, so the reply replaces the list instead of
                // extending it.
                if (listView.getDataCountInt() == 0) {
                    notificationArrayList.clear();
                }
                addNotificationsIfNecessary(notificationArrayList, posts);
                blogAdapter.notifyDataSetChanged();

                if (justLoaded){
                    justLoaded = false;
                    activity.onBlogLoaded();
                }

                root.findViewById(R.id.empty_Layout).setVisibility(notificationArrayList.size() > 0? View.GONE : View.VISIBLE);
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        taskLoader.start();
    }

    /**
     * Each array element becomes a Post built from its JSON text; a failing element ends the loop,
     * and the posts parsed before it are returned.
     */
    ArrayList<Post> parseData(JSONArray myData) {
        ArrayList<Post> notifications = new ArrayList<>();
        try {
            for (int i = 0; i < myData.length(); i++) {
                JSONObject object = (JSONObject) myData.get(i);
                Post notification = new Post(object.toString());
                notifications.add(notification);
            }
        } catch (Exception e) {
        }
        return notifications;
    }


    /**
     * Jumps to the first row and then reloads the feed from the server.
     */
    public void scrollToTop() {
        try {
            listView.setSelection(0);
            reload();
        } catch (Exception e) {
            Log.d("xxxxx", e.toString());
        }
    }

    public void notifyDataSetChanged() {
        try {
            blogAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public void refreshFragment() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps the host's entries from being mixed with this fragment's menu.
        menu.clear();
        inflater.inflate(R.menu.menu_blog, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.status_update) {
            managedActivity.startActivity(NewStatusUpdateActivity.class);
        }

        // Logout is checked on its own, and the base handler runs for every item.
        if (itemId == R.id.status_logout) {
            managedActivity.runLogOutSequence();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayout() {
        return R.layout.timeline_fragment;
    }
}
