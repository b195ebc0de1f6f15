/*
 * Shows the dated lessons of one study plan in a list filled from a server request. onCreate
 * builds an adapter over postArrayList and a swipe-to-refresh listener, then starts the first
 * load; both paths go through loadStudyPlanDetails. That method sends the plan id and current
 * account id, replaces the list contents with the parsed response and stops the spinner. Tapping a
 * row fetches the matching news entry and opens its content.
 */
package com.norvivia.newlms.DashBoard;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.InternetReader;

import java.util.ArrayList;

public class StudyPlanDetailsActivity extends ManagedActivity {

    public ListView listView;
    DynamicListAdapter adapter;
    /**
     * Shared by the adapter and the response handler; it is cleared and refilled in place, never
     * reassigned, so the adapter always sees the current rows.
     */
    final ArrayList<Post> postArrayList = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_plan_details);
        // The "name" and "id" extras are the ones StudyPlan.view puts on the intent.
        setTitle(getIntent().getStringExtra("name"));

        listView = (ListView)findViewById(R.id.listView);
        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
           loadStudyPlanDetails();
        });
        // No query ever hides a row, and every row uses the same layout.
        adapter = new DynamicListAdapter(postArrayList, StudyPlanDetailsActivity.this) {
            @Override
            public boolean isFiltered(Object object, String query) {
                return false;
            }

            @Override
            public int getView(int index, Object object) {
                return R.layout.study_plan_detail_item;
            }

            @Override
            public View setUpView(View v, Object object, int index) {
                final Post post = (Post) object;
                TextView text1 = v.findViewById(R.id.text1);
                TextView text2 = v.findViewById(R.id.description);

                text1.setText(post.getTitle());
                text2.setText(Global.formatDateWithDay(post.getTime()));

                // The colour checks run in order and each overwrites the last: a past item ends
                // gray, an item counted as today ends in the primary colour with "(Today's
                // lesson)" appended because that check runs last, and other items keep the
                // layout's colours.
                if(Global.isToday(post.getTime())){
                    text1.setTextColor(getRealColor(R.color.black));
                    text2.setTextColor(getRealColor(R.color.black));
                }

                if(Global.isDatePast(post.getTime())){
                    text1.setTextColor(getRealColor(R.color.gray));
                    text2.setTextColor(getRealColor(R.color.gray));
                }

                v.setOnClickListener(view -> {
                    // The post id is used to look up a News entry, and the callback casts the
                    // result to News before opening its content.
                    News.getNews(post.getId(), StudyPlanDetailsActivity.this, news -> ((News)news).viewContent(StudyPlanDetailsActivity.this));
                });

                if(Global.isToday(post.getTime())){
                    text1.setTextColor(getRealColor(R.color.colorPrimary));
                    text2.setTextColor(getRealColor(R.color.colorPrimary));

                    text1.setText(post.getTitle() + " (Today's lesson)");
                }
                return v;
            }
        };

        listView.setAdapter(adapter);
        refreshPage();
    }

    private void refreshPage(){
        // Queued on the layout so it runs after onCreate returns, showing the spinner while the
        // first load runs.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadStudyPlanDetails();
        });
    }

    private void loadStudyPlanDetails() {
        InternetReader loadStudyPlan = new InternetReader(this);
        loadStudyPlan.addParams("planid", getIntent().getStringExtra("id"));
        loadStudyPlan.addParams("myid", getMyAccount().getId());
        loadStudyPlan.setUrl("timelinefunction.php?getstudyplandetails=true");
        loadStudyPlan.setOnInternetCompleteListener(response -> {
            // The list is cleared before parsing, so a response that fails to parse leaves an
            // empty list rather than the previous rows; the spinner stops either way.
            postArrayList.clear();
            try{
                postArrayList.addAll(Post.parse(response));
            }catch (Exception e){
            }

            adapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        });

        // The swipe spinner already shows progress, so the reader's own indicator is turned off.
        loadStudyPlan.setShowProgress(false);
        // On a network error the current rows stay as they are; only a toast is shown and the
        // spinner stopped.
        loadStudyPlan.setOnErrorListener(error -> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });

        loadStudyPlan.start();
    }
}
