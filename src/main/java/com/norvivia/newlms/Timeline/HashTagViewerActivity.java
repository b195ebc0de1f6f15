/*
 * Screen that lists posts for the hashtag given in the "hashtag" intent extra. A swipe-to-refresh
 * layout holds a grid whose cells are drawn by SmallTimelineViewer. Posts are fetched from the
 * server when the screen opens and again on every swipe. A successful reply replaces the whole
 * list.
 */
package com.norvivia.newlms.Timeline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class HashTagViewerActivity extends ManagedActivity {

    SwipeRefreshLayout swipeRefreshLayout;
    String hashTag;
    final ArrayList<Post> postArrayList = new ArrayList<>();
    DynamicRecyclerAdapter dynamicRecyclerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hash_tag_viewer);


        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);


        Intent intent = getIntent();
        // The hashtag extra is both the search key sent to the server and the screen title.
        hashTag = intent.getStringExtra("hashtag");
        setTitle(hashTag);

        setUpRecycler();


        swipeRefreshLayout.setOnRefreshListener(
                () -> loadHashTagPosts());
        // Posted to the layout so the spinner is set after the view is attached; then the first
        // load starts.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadHashTagPosts();
        });

    }

    private void setUpRecycler() {
        RecyclerView lv = (RecyclerView) findViewById(R.id.suggestions);
        // The list is hidden while the adapter and layout manager are attached, then shown again
        // at the end of this method.
        lv.setVisibility(View.GONE);



        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(this, postArrayList) {

            @Override
            public void getView(int position, Object object, View convertView) {
                Post Post = (Post) object;

                // Each grid cell is bound by a SmallTimelineViewer built on the recycled cell
                // view.
                SmallTimelineViewer personDisplayer = new SmallTimelineViewer(HashTagViewerActivity.this,convertView);
                personDisplayer.setUp(Post,true);

            }

            @Override
            public int getLayout() {
                return R.layout.post_suggestion_item;
            }

            @Override
            public boolean isFiltered(Object object, String s) {


                // Returning false for every object means filtering never hides a post.
                return false;
            }
        };
        lv.setAdapter(dynamicRecyclerAdapter);


        lv.setLayoutManager(dynamicRecyclerAdapter.getDynamicGridLayoutManager(new int[]{4, 3}));


        lv.setVisibility(View.VISIBLE);


    }


    void loadHashTagPosts() {
        InternetReader i = new InternetReader(HashTagViewerActivity.this);
        i.setOnInternetCompleteListener(result -> {
            // The list is cleared before parsing. A bad reply leaves it empty; the adapter is
            // still notified, an error is shown and the spinner is stopped.
            postArrayList.clear();
            try {

                JSONArray jsonArray = new JSONArray(result);

                // The reply is parsed as a JSON array first, so a reply that is not an array goes
                // to the catch block before Post.parse runs.
                postArrayList.addAll(Post.parse(jsonArray.toString()));
                dynamicRecyclerAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);


            } catch (Exception e) {
                dynamicRecyclerAdapter.notifyDataSetChanged();
                toast("Could not load posts");
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // On a connection error the old list is kept, since it is only cleared in the success
        // handler.
        i.setOnErrorListener(result -> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);

        });


        Map<String, String> map = new HashMap<>();
        // The server is queried by hashtag together with the current account's id.
        map.put("hashtag", hashTag);
        map.put("myid", getMyAccountSingleton().getId());

        i.setParams(map);

        i.setUrl("functions.php?gethashtagposts=true");

        // No progress dialog is shown; the swipe spinner marks the load and is stopped in both
        // handlers.
        i.setShowProgress(false);
        i.setProgressMessage("Loading comments");
        i.start();

    }
}
