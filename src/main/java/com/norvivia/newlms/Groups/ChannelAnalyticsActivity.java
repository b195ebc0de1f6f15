/*
 * Shows statistics for one channel. The group is rebuilt from the JSON "data" extra, and loadData
 * requests analytics by that group's id. setUpPage then fills the counters and revenue figures and
 * draws a line chart from a comma-separated growth series. Tapping the discussion count opens the
 * channel's discussion with the same group.
 */
package com.norvivia.newlms.Groups;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Timeline.SubscriberCounterActivity;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyAxisValueFormatter;
import com.norvivia.newlms.Utils.SchoolSummaryTextLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelAnalyticsActivity extends ManagedActivity {

    Group currentGroup;
    LineChart chart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Channel Analytics");

        try {
            // The group comes from the "data" extra; parse failures are swallowed here.
            currentGroup = new Group(new JSONObject(getIntent().getStringExtra("data")));
        } catch (Exception ignored) {

        }

        getSupportActionBar().setSubtitle(currentGroup.getName());

        setContentView(R.layout.activity_channel_analytics);
        chart = (LineChart) findViewById(R.id.chart);
        // The discussion count opens the channel's discussion.
        findViewById(R.id.discussioncount).setOnClickListener(v -> {
            Intent intent = new Intent(this, GroupDiscussionActivity.class);
            // The group is passed on serialized together with the current account.
            intent.putExtra("data", currentGroup.toString(getMyAccountSingleton()));
            startActivity(intent);
        });

        loadData();

    }

    /**
     * Shows a progress dialog and passes the raw response to setUpPage; on error it only shows a
     * toast.
     */
    private void loadData() {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?getchannelanalytics=true");
        reader.addParams("id", currentGroup.getId());

        reader.setOnInternetCompleteListener(data -> {
            setUpPage(data);


        });

        reader.setProgressMessage("Setting up analytics");
        reader.setShowProgress(true);
        reader.setOnErrorListener(s -> {
            toast("Could not connect");

        });

        reader.start();
    }

    /**
     * Expects a JSON object with the keys followers, subscribers, revenue, allrevenue, posts,
     * discussion, online and growth. A missing key throws, which skips every later step, while
     * views set earlier keep their values.
     */
    private void setUpPage(String data) {
        TextView tvFollow = (TextView) findViewById(R.id.followers);
        TextView tvSubs = (TextView) findViewById(R.id.subscribers);
        TextView monthRevenue = (TextView) findViewById(R.id.monthrev);
        TextView lifetimeRevenue = (TextView) findViewById(R.id.revenuestart);
        TextView postsCount = (TextView) findViewById(R.id.postscount);
        TextView discussionCount = (TextView) findViewById(R.id.discussioncount);
        TextView onlineCount = (TextView) findViewById(R.id.online_count);


        try {
            JSONObject object = new JSONObject(data);
            tvFollow.setText((object.getString("followers")));
            tvSubs.setText((object.getString("subscribers")));
            monthRevenue.setText(Global.formatCurrency(object.getString("revenue")));
            lifetimeRevenue.setText(Global.formatCurrency(object.getString("allrevenue")));
            postsCount.setText((object.getString("posts")));
            discussionCount.setText((object.getString("discussion")));
            onlineCount.setText(object.getString("online"));


            ArrayList<Entry> yVals1 = new ArrayList<>();

            // Because of ++i, x values start at 1; for example, "3,7,5" gives the points (1,3),
            // (2,7) and (3,5).
            int i = 0;
            String[] downloads = Global.split(object.getString("growth"), ",");
            for (String download : downloads) {
                yVals1.add(new Entry(++i, Global.getIntegerValue(download)));
                Log.d("slaksjdfhlaskdas", "adding " + download);
            }
            // For that example, getHighestNum gives 7, so the chart setup receives 14 (upper * 2)
            // and 12 (upper + 5).
            int upper = SubscriberCounterActivity.getHighestNum(downloads);
            Log.d("slaksjdfhlaskdas", "adding upper " + upper);


            SchoolSummaryTextLoader.getInstance().setUpLineChart(this, chart, yVals1, "Followers Online this month", upper * 2, 0, new MyAxisValueFormatter(), upper + 5);


        } catch (JSONException ignored) {

        }
    }
}
