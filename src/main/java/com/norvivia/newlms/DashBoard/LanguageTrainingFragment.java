/*
 * Shows language topics in a grid and opens a topic when it is tapped. setUpView builds a
 * DynamicRecyclerAdapter over postArrayList, attaches its grid layout manager and starts the first
 * load. loadPage fetches the language-topics endpoint through the cache, replaces the list
 * contents with Topic.parse output and notifies the adapter. Swipe refresh and refreshFragment
 * both run the same loadPage.
 */
package com.norvivia.newlms.DashBoard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.Objects.Topic;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;

import java.util.ArrayList;

public class LanguageTrainingFragment extends BaseFragment {


    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    DynamicRecyclerAdapter dynamicRecyclerAdapter;
    /**
     * The adapter holds this same list object, so it must be refilled in place; assigning a new
     * list would leave the adapter showing the old one.
     */
    private final ArrayList<Topic> postArrayList = new ArrayList<>();

    @Override
    public void setUpView(View root) {
        swipeRefreshLayout = root.findViewById(R.id.activity_main_swipe_refresh_layout);
        recyclerView = root.findViewById(R.id.listView);

        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(managedActivity, postArrayList) {
            @Override
            public void getView(int position, Object tempObject, View view) {
                TextView textView = view.findViewById(R.id.name);
                ImageView imageView = view.findViewById(R.id.imageView6);

                // Makes the thumbnail square at a third of the screen width using integer
                // division; for example, a width of 1000 gives 333 by 333.
                ViewGroup.LayoutParams imageViewLayoutParams = imageView.getLayoutParams();
                imageViewLayoutParams.width = LanguageTrainingFragment.this.managedActivity.getWidth() / 3;
                imageViewLayoutParams.height = LanguageTrainingFragment.this.managedActivity.getWidth() / 3;

                Topic topic = (Topic) tempObject;
                textView.setText(topic.getTitle());
                LanguageTrainingFragment.this.managedActivity.global.loadWebImage(imageView, Image.checkHttp(topic.getImage()),0, LanguageTrainingFragment.this.managedActivity);
                // Each row's click opens the topic bound to that row in this call, so recycled
                // views get the current topic.
                view.setOnClickListener(v ->
                        topic.viewTopic(LanguageTrainingFragment.this.managedActivity)
                );
            }

            @Override
            public int getLayout() {
                return R.layout.topic_options_item;
            }

            @Override
            public boolean isFiltered(Object tempObject, String str) {
                return false;
            }
        };


        recyclerView.setAdapter(dynamicRecyclerAdapter);
        recyclerView.setLayoutManager(dynamicRecyclerAdapter.getDynamicGridLayoutManager(new int[]{3, 3}));

        swipeRefreshLayout.setOnRefreshListener(this::loadPage);
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadPage();
        });
    }

    void loadPage() {
        InternetReader reader = new InternetReader(managedActivity);
        reader.setUrl("functions.php?loadlanguagetopics=true");

        reader.addParams("myid", managedActivity.getCurrentUser().getId());

        reader.setShowProgress(false);
        reader.setProgressMessage("Loading account details");
        reader.setOnInternetCompleteListener(string -> {

            // Clear, refill, then notify in this order so the adapter redraws from the complete
            // new list.
            postArrayList.clear();
            postArrayList.addAll(Topic.parse(string));
            dynamicRecyclerAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);

        });
        reader.setOnErrorListener(string -> {
            managedActivity.toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);

        });
        reader.loadFromCache();
    }


    @Override
    public void refreshFragment() {
        // If this runs before setUpView has set swipeRefreshLayout, the exception is swallowed and
        // nothing reloads.
        try {
            swipeRefreshLayout.post(() -> {
                swipeRefreshLayout.setRefreshing(true);
                loadPage();
            });
        } catch (Exception ignored) {

        }
    }


    @Override
    public int getLayout() {
        return R.layout.language_fragment_new;
    }
}
