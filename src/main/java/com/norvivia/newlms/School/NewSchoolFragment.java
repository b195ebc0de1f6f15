/*
 * Shows the current school's channels as a searchable, paged list on SingleSchoolHomeFragment, and
 * is hosted by NewSchoolGroupsActivityViewer. loadPage fetches the next page of either the
 * school's channels or the last submitted search. findChannel resets paging and empties the list
 * to start a new search. Both share the isDataRequestOngoing flag, so only one of their requests
 * is pending at a time, and both feed the response to parseData. Department filtering depends on
 * the host activity's "viewdepts" extra, and the "type" and "department" arguments are only
 * supplied when that extra is set.
 */
package com.norvivia.newlms.School;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.DashBoard.SingleSchool.SingleSchoolHomeFragment;
import com.norvivia.newlms.Groups.SetUp.AllChannelOrganiser;
import com.norvivia.newlms.Objects.Events.ParentTimelineRefreshEvent;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewSchoolFragment  extends SingleSchoolHomeFragment
{
    String type,id;
    /**
     * searchQuery is non-null only after a submitted search and is reset to null by a refresh at
     * position "0".
     */
    String searchQuery;
    public void setUpView(View v)
    {
        type = getArguments().getString("type");
        // The "department" argument is stored in id. When the host was not opened with
        // "viewdepts", the arguments bundle is empty, so both type and id stay null.
        id = getArguments().getString("department");
        super.setUpView(v);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_youcampus_schools_edit, menu);
        setUpSearch(menu);
        // Only school owners see the add item that opens AllChannelOrganiser.
        menu.findItem(R.id.add).setVisible(managedActivity.getMyAccountSingleton().isSchoolOwner());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ParentTimelineRefreshEvent simcal) {
    }
    @Override
    public String getEmptyMessage() {
        return "Oops! No channels found";
    }

    @Override
    public boolean isFABVisible() {
        return false;
    }

    void setUpSearch(Menu menu)
    {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(final String s)
            {
                // Posting to swipeRefreshLayout queues the spinner and the search on the view's
                // message queue instead of running them inside the submit callback.
                swipeRefreshLayout.post(() -> {
                    swipeRefreshLayout.setRefreshing(true);
                    findChannel(s);
                });

                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Text changes are consumed without a request; searching happens only on submit.
                return true;
            }
        });


        // The searchable configuration is looked up for HomeActivity rather than the hosting
        // activity.
        SearchManager searchManager = (SearchManager) managedActivity.getSystemService(Context.SEARCH_SERVICE);
        ComponentName cn = new ComponentName(managedActivity, HomeActivity.class);
        SearchableInfo info = searchManager.getSearchableInfo(cn);
        searchView.setSearchableInfo(info);

        searchView.setIconifiedByDefault(false);
    }
    /**
     * Starts a fresh search at the first page. If another request is pending, the query is dropped
     * and searchQuery keeps its previous value.
     */
    public void findChannel(String query)
    {
        if(isDataRequestOngoing)
        {
            return;

        }
        isDataRequestOngoing = true;
        searchQuery = query;
        // The position is reset before it is read into the "position" parameter below, so the
        // request asks for the first page.
        listView.resetPosition();
        postArrayList.clear();
        dynamicListAdapter.notifyDataSetChanged();

        InternetReader reader = new InternetReader(managedActivity);
        reader.setUrl("timelinefunction.php?findschoolchannels=true");
        reader.addParams("myid", managedActivity.getCurrentUser().getId());
        reader.addParams("position", listView.getPosition());
        reader.addParams("maximum", listView.getDataCount());


        reader.addParams("type", type);
        // Unlike the sibling institution fragment, no youcampus_id is sent here, only the school's
        // fixed id.
        reader.addParams("query", query);
        reader.addParams("id", id);
        reader.addParams("calling_id", getArguments().getString ("calling_id"));
        reader.addParams("school_id", managedActivity.getCurrentSchoolSingleton().getFixedId(managedActivity));
        Log.d("asdfasfasdfasdfasdf","type>>>"+type+"<<<<"+id+">>>"+ getArguments().getString ("calling_id"));

        reader.setShowProgress(false);
        reader.setProgressMessage("Loading account details");
        reader.setOnInternetCompleteListener(s -> {
            Log.d("aldkfjasdfasdf",s);
            // The list is cleared again on arrival so the results replace anything added during
            // the request.
            postArrayList.clear();
            if (listView.getPosition().equalsIgnoreCase("0"))
            listView.setSelection(0);
            listView.notifyLoadingStarted(postArrayList);
            parseData(s);
            dynamicListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            listView.onLoadingComplete(postArrayList);

            isDataRequestOngoing = false;
        });
        // Clearing the flag on error lets a later refresh or search run. The empty view is rebuilt
        // so the screen is not left blank.
        reader.setOnErrorListener(error -> {
            managedActivity.toast("Could not connect");

            swipeRefreshLayout.setRefreshing(false);
            listView.showLoadingError();
            isDataRequestOngoing = false;
            setUpEmptyView();
        });
        reader.start();

    }
    /**
     * Only redraws the adapter from the current postArrayList; no request is sent.
     */
    public void loadSavedData()
    {
        dynamicListAdapter.notifyDataSetChanged();
    }
    public void loadPage(boolean reset)
    {
        if(isDataRequestOngoing)
        {
            return;

        }
        // The flag is cleared in both listeners below, so it never stays set after the request
        // finishes.
        isDataRequestOngoing = true;
        // A refresh (position "0") leaves the search and reloads the whole list.
        if (listView.getPosition().equals("0")) searchQuery = null;


        InternetReader reader = new InternetReader(managedActivity);
        // For example, a refresh with no search uses getsingleschoolchannels. Scrolling after
        // searching "math" uses findschoolchannels with query "math", type and id.
        if(searchQuery != null)
            reader.setUrl("timelinefunction.php?findschoolchannels=true");
        else
            reader.setUrl("timelinefunction.php?getsingleschoolchannels=true");
        reader.addParams("myid", managedActivity.getCurrentUser().getId());
        reader.addParams("position", listView.getPosition());
        reader.addParams("maximum", listView.getDataCount());

        // A submitted search keeps paging through its own results. Otherwise filter by type
        // and department only when the host activity was opened to view departments;
        // otherwise all channels of the school load.
        if(searchQuery != null)
        {
            reader.addParams("type", type);
            reader.addParams("query", searchQuery);
            reader.addParams("id", id);
        }
        else if(managedActivity.getIntent().getBooleanExtra("viewdepts",false))
        {
            reader.addParams("type", type);
            reader.addParams("department", id);
        }
        reader.addParams("calling_id", getArguments().getString ("calling_id"));
        reader.addParams("school_id", managedActivity.getCurrentSchoolSingleton().getFixedId(managedActivity));
        Log.d("asdfasfasdfasdfasdf","type>>>"+type+"<<<<"+id+">>>"+ getArguments().getString ("calling_id"));

        reader.setShowProgress(false);
        reader.setProgressMessage("Loading account details");
        // This callback does not clear postArrayList, so a later page's parsed items join the
        // entries already listed. At position "0" the list also jumps back to the top.
        reader.setOnInternetCompleteListener(s -> {
            Log.d("aldkfjasdfasdf",s);
            if (listView.getPosition().equalsIgnoreCase("0"))
            listView.setSelection(0);
            listView.notifyLoadingStarted(postArrayList);
            parseData(s);
            dynamicListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            listView.onLoadingComplete(postArrayList);

            isDataRequestOngoing = false;
        });
        reader.setOnErrorListener(error -> {
            managedActivity.toast("Could not connect");

            swipeRefreshLayout.setRefreshing(false);
            listView.showLoadingError();
            isDataRequestOngoing = false;
            setUpEmptyView();
        });
        reader.start();

    }
    /**
     * The sticky TimelineRefreshEvent is removed so it is not delivered again, then a sticky
     * ParentTimelineRefreshEvent is posted for other subscribers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TimelineRefreshEvent simcal) {
        TimelineRefreshEvent stickyEvent = EventBus.getDefault().getStickyEvent(TimelineRefreshEvent.class);
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }

        EventBus.getDefault().postSticky(new ParentTimelineRefreshEvent());
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.add){
            managedActivity.startActivity(AllChannelOrganiser.class);
        }
        return super.onOptionsItemSelected(item);
    }

}
