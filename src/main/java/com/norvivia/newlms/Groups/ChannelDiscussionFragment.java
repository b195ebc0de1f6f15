/*
 * Shows a group's discussion feed as an endlessly paging list with swipe-to-refresh. Depending on
 * the arguments, it can instead show the user's drafts or search results. setUpView reads the
 * arguments into currentGroup, isDraft, isSearch and query, then builds the adapter. Each refresh,
 * or each scroll to the end of the list, calls connect, which sends the list's paging position to
 * the timeline endpoint. parseResponse appends the reply to postArrayList, the list the adapter
 * reads from. The first load is posted to the swipe layout, so it runs only after setUpView and
 * setUpRecycler have finished.
 */
package com.norvivia.newlms.Groups;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.DashBoard.Timeline;
import com.norvivia.newlms.DashBoard.ViewGenerator;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.EndlessListView;
import com.norvivia.newlms.Utils.InternetReader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelDiscussionFragment extends BaseFragment {
    Group currentGroup;
    public EndlessListView listView;
    public DynamicListAdapter dynamicRecyclerAdapter;
    public SwipeRefreshLayout swipeRefreshLayout;

    public final ArrayList<Timeline> postArrayList = new ArrayList<>();

    boolean isDraft = false, isSearch = false;
    String query="";

    @Override
    public void setUpView(View v) {
        TextView text = root.findViewById(R.id.empty_top);
        TextView textSub = root.findViewById(R.id.empty_bottom);



        text.setText("No posts yet");
        textSub.setText("Please stay tuned...");
        listView = v.findViewById(R.id.listView);
        // With no arguments, the host must be a ChannelViewerActivity, or the cast throws
        // ClassCastException.
        if (getArguments() == null) {
            currentGroup = ((ChannelViewerActivity)getActivity()).currentGroup;
        } else {
            // currentGroup stays null unless loadtab is true, so other argument sets must pick
            // draft or search, because the group branch of connect reads currentGroup.
            if (getArguments().getBoolean("loadtab")) {
                currentGroup = ((ManagedActivity) getActivity()).getCurrentGroup();

            }
            // Both flags can be set; connect then checks isDraft first, so drafts win over search.
            if(getArguments().getBoolean("isdraft",false)){
                isDraft = true;
            }
            if(getArguments().getBoolean("issearch",false)){
                isSearch = true;
                query = getArguments().getString("query");
            }
        }


        swipeRefreshLayout = v.findViewById(R.id.activity_main_swipe_refresh_layout);

        //reset interface
        swipeRefreshLayout.post(() -> {
            // Posting delays this until setUpView has returned, by which time setUpRecycler has
            // given the list its adapter and its load-more action.
            swipeRefreshLayout.setRefreshing(true);
            listView.refreshList();
        });
        // setUpRecycler sets an identical listener again, replacing this one.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            listView.refreshList();
        });


        setUpRecycler();
        if(getActivity() instanceof ChannelViewerActivity) {
            // Any position above 0 hides the host activity's top image; position 0 shows it again.
            listView.setPositionListener(position -> {
                Log.d("asdflkjsdh","new position is "+position);
                if(position>0) ((ChannelViewerActivity) getActivity()).hideTopImage();
                else ((ChannelViewerActivity) getActivity()).showTopImage();
            });
        }
    }

    public void setUpRecycler() {
        // One generator serves every row: it picks each row's layout and fills its views.
        ViewGenerator singleSchoolViewGenerator = new ViewGenerator(managedActivity);

        dynamicRecyclerAdapter = new DynamicListAdapter(postArrayList,managedActivity) {
            @Override
            public int getView(int position, Object item) {
                return singleSchoolViewGenerator.getLayout((Timeline) item);
            }

            @Override
            public boolean isFiltered(Object item, String query) {
                return false;
            }

            @Override
            public View setUpView(View view, Object item, int position) {

                // ViewGenerator may invoke this callback; it removes the item from postArrayList
                // on the UI thread and redraws the list.
                return singleSchoolViewGenerator.getView((Timeline) item, view, callbackArg -> managedActivity.runOnUiThread(() -> {
                    postArrayList.remove(item);
                    dynamicRecyclerAdapter.notifyDataSetChanged();
                }));
            }
        };

        listView.setAdapter(dynamicRecyclerAdapter);
        listView.setLoadMoreAction(() -> connect());
        swipeRefreshLayout.setOnRefreshListener(() -> {
            listView.refreshList();
        });
        swipeRefreshLayout.setNestedScrollingEnabled(true);

    }

    /**
     * position and maximum come from the list's paging state, so each call asks for the next page.
     * Only the default branch sends groupid, tabid and the discussion flag.
     */
    public void connect() {

        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("timelinefunction.php?loadposts=true");
        internetReader.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        internetReader.addParams("position", listView.getPosition());
        internetReader.addParams("maximum", listView.getDataCount());
        if(isDraft){
            internetReader.addParams("draft","true");
        }else if(isSearch){
            internetReader.addParams("search", "true");
            internetReader.addParams("query",query);
        }else {
            internetReader.addParams("groupid", currentGroup.getId());
            // tabid goes out empty by default and is replaced below only when loadtab is set.
            internetReader.addParams("tabid", "");
            // When the fragment has no arguments, the exception is swallowed and tabid stays
            // empty.
            try {
                if (getArguments().getBoolean("loadtab", false)) {
                    internetReader.addParams("tabid", getArguments().getString("tabid"));
                    Log.d("sdfasfafdadf", "loading tab" + getArguments().getString("tabid"));
                }
            } catch (Exception e) {
            }
            internetReader.addParams("discussion", "true");
        }
        internetReader.setOnInternetCompleteListener(result -> {
            // The append happens between notifyLoadingStarted and onLoadingComplete, so the list
            // view sees postArrayList both before and after the new page.
            listView.notifyLoadingStarted(postArrayList);
            parseResponse(result);
            dynamicRecyclerAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            listView.onLoadingComplete(postArrayList);
        });
        internetReader.setShowProgress(false);
        internetReader.setOnErrorListener(error -> {
            managedActivity.toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
            listView.showLoadingError();
        });
        internetReader.start();


    }

    public void parseResponse(String result) {

        try {
            // A "news" entry is flattened into one row per News item, while any other type becomes
            // a single row; a reply holding one post and a news entry with 3 items adds 4 rows. A
            // JSONException ends parsing early but keeps the rows already added.
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Timeline home = new Timeline(object);
                if (home.getType().equalsIgnoreCase("news")) {
                    for (News news : (ArrayList<News>) (ArrayList) home.getDataArray()) {
                        postArrayList.add(new Timeline(news));
                    }
                } else {
                    postArrayList.add(home);
                }
            }

        } catch (JSONException e) {
        }
        // The empty placeholder shows only when no rows exist after the parse.
        root.findViewById(R.id.empty_Layout).setVisibility(postArrayList.size() > 0 ? View.GONE : View.VISIBLE);
    }
    @Override
    public void refreshFragment(){
        // Scrolling to the top before reloading means the refreshed first page is what the user
        // sees.
        swipeRefreshLayout.post(() -> {
            listView.setSelection(0);
            swipeRefreshLayout.setRefreshing(true);
            listView.refreshList();
        });
    }

    public void findPost(String q) {
        // The new query reaches the server only when isSearch is set.
        query = q;
        refreshFragment();
    }


    @Override
    public int getLayout() {
        return R.layout.activity_single_user_profile;
    }

}
