/*
 * Shows a searchable, paged list of school channels on top of SingleSchoolHomeFragment, fetching
 * each page from the server through InternetReader. loadPage fetches the next page of either the
 * full channel list or the last submitted search. findChannel starts a new search by emptying the
 * list and resetting the paging position. Both methods share the isDataRequestOngoing flag, so
 * neither starts a request while another is pending, and both pass the response to parseData
 * before redrawing the adapter. A sticky TimelineRefreshEvent is consumed here and re-posted as a
 * sticky ParentTimelineRefreshEvent.
 */
package com.norvivia.newlms.School;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.DashBoard.SingleSchool.SingleSchoolHomeFragment;
import com.norvivia.newlms.Groups.SetUp.SchoolChannelOrganiserActivity;
import com.norvivia.newlms.Objects.Events.ParentTimelineRefreshEvent;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewInstitutionViewerFragment extends SingleSchoolHomeFragment
{
    /**
     * searchQuery holds the last submitted search text; while it is null, paging fetches the
     * unfiltered channel list.
     */
    String type,id,searchQuery;
    @Override
    public void setUpView(View v)
    {
        // getArguments() must be non-null here. A missing "type" or "id" key leaves the field
        // null, and that null is then passed to addParams in every request.
        type = getArguments().getString("type");
        id = getArguments().getString("id");
        super.setUpView(v);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_youcampus_schools_edit, menu);
        setUpSearch(menu);
        // The add item is hidden unless the account is a school owner, so onOptionsItemSelected
        // only sees R.id.add for owners.
        menu.findItem(R.id.add).setVisible(managedActivity.getMyAccountSingleton().isSchoolOwner());
    }

    void setUpSearch(Menu menu)
    {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(final String s)
            {
                // The spinner and the search are posted to the view's message queue rather than
                // run inside the listener callback.
                swipeRefreshLayout.post(() -> {
                    swipeRefreshLayout.setRefreshing(true);
                    findChannel(s);
                });

                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning true on every keystroke consumes the change without loading anything,
                // so only a submit triggers a search.
                return true;
            }
        });


        // The searchable configuration comes from HomeActivity's component, not from whichever
        // activity hosts this fragment.
        SearchManager searchManager = (SearchManager) managedActivity.getSystemService(Context.SEARCH_SERVICE);
        ComponentName cn = new ComponentName(managedActivity, HomeActivity.class);
        SearchableInfo info = searchManager.getSearchableInfo(cn);
        searchView.setSearchableInfo(info);

        searchView.setIconifiedByDefault(false);
    }

    @Override
    public String getEmptyMessage() {
        return "Oops! No channels found";
    }

    @Override
    public boolean isFABVisible() {
        return false;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ParentTimelineRefreshEvent simcal) {
    }
    /**
     * This only redraws the adapter from whatever postArrayList already holds and sends no
     * request.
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
        // The flag is set before the request and cleared in both the success and error listeners,
        // so a failed load does not block later ones.
        isDataRequestOngoing = true;
        // A refresh (position "0") leaves the search and reloads the whole list.
        if (listView.getPosition().equals("0")) searchQuery = null;


        InternetReader reader = new InternetReader(managedActivity);
        // For example, on a refresh the position is "0", searchQuery becomes null, and the
        // getschoolchannels endpoint is used. On a later page after searching "art", the
        // findschoolchannels endpoint is used with query "art".
        reader.setUrl(searchQuery == null ? "timelinefunction.php?getschoolchannels=true" : "timelinefunction.php?findschoolchannels=true");
        reader.addParams("myid", managedActivity.getCurrentUser().getId());
        // The position and maximum values from listView define the window of results the server
        // returns for this page.
        reader.addParams("position", listView.getPosition());
        reader.addParams("maximum", listView.getDataCount());


        reader.addParams("type", type);
        if (searchQuery != null)
            reader.addParams("query", searchQuery);
        reader.addParams("id", id);
        reader.addParams("calling_id", getArguments().getString ("calling_id"));
        reader.addParams("school_id", managedActivity.getCurrentSchoolSingleton().getFixedId(managedActivity));
        reader.addParams("youcampus_id", managedActivity.getMyAccountSingleton().getInstitution());
        Log.d("asdfasfasdfasdfasdf","type>>>"+type+"<<<<"+id+">>>"+ getArguments().getString ("calling_id"));

        reader.setShowProgress(false);
        reader.setProgressMessage("Loading account details");
        // Unlike findChannel, this callback does not clear postArrayList, so whatever parseData
        // adds is shown alongside the entries already listed. At position "0" the list is also
        // scrolled back to the top.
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
        // On failure the list shows a loading error and the empty view is rebuilt. The flag is
        // cleared so that the next refresh or page can run.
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
     * Starts a search from its first page. Further pages of the same search go through loadPage,
     * which keeps sending searchQuery until a refresh clears it. The call is dropped if a request
     * is already pending.
     */
    public void findChannel(String query)
    {
        if(isDataRequestOngoing)
        {
            return;

        }
        isDataRequestOngoing = true;
        searchQuery = query;
        // Emptying the list and notifying the adapter before the request clears the old entries
        // from the screen right away. Resetting the position makes the request ask for the first
        // page.
        postArrayList.clear();
        listView.resetPosition();
        dynamicListAdapter.notifyDataSetChanged();

        InternetReader reader = new InternetReader(managedActivity);
        reader.setUrl("timelinefunction.php?findschoolchannels=true");
        reader.addParams("myid", managedActivity.getCurrentUser().getId());
        reader.addParams("position", listView.getPosition());
        reader.addParams("maximum", listView.getDataCount());


        reader.addParams("type", type);
        reader.addParams("query", query);
        reader.addParams("id", id);
        reader.addParams("calling_id", getArguments().getString ("calling_id"));
        reader.addParams("school_id", managedActivity.getCurrentSchoolSingleton().getFixedId(managedActivity));
        reader.addParams("youcampus_id", managedActivity.getMyAccountSingleton().getInstitution());
        Log.d("asdfasfasdfasdfasdf","type>>>"+type+"<<<<"+id+">>>"+ getArguments().getString ("calling_id"));

        reader.setShowProgress(false);
        reader.setProgressMessage("Loading account details");
        reader.setOnInternetCompleteListener(s -> {
            Log.d("aldkfjasdfasdf",s);
            // The list is cleared again when the response arrives, so the results replace anything
            // added while the request was running.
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
        reader.setOnErrorListener(error -> {
            managedActivity.toast("Could not connect");

            swipeRefreshLayout.setRefreshing(false);
            listView.showLoadingError();
            isDataRequestOngoing = false;
            setUpEmptyView();
        });
        reader.start();

    }
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TimelineRefreshEvent simcal) {
        TimelineRefreshEvent stickyEvent = EventBus.getDefault().getStickyEvent(TimelineRefreshEvent.class);
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }

        // Re-posting the event as sticky lets subscribers to ParentTimelineRefreshEvent receive it
        // even if they register later.
        EventBus.getDefault().postSticky(new ParentTimelineRefreshEvent());
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.add){
            // The organiser screen receives the account's YouCampus school as a string under the
            // "data" extra. The item is still passed to super afterwards.
            Intent i = new Intent(managedActivity, SchoolChannelOrganiserActivity.class);
            i.putExtra("data",managedActivity.getMyAccountSingleton().getYouCampusSchool().toString());
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

}
