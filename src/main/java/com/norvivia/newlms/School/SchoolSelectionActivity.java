/*
 * Lists institutions fetched from the server in an endless list with pull-to-refresh, and lets
 * school owners create and rename them. loadActivity builds an adapter over the shared
 * youCampusSchools list, posts the first refresh, and sends the first load, later loads and
 * pull-to-refresh loads through loadData, which appends the parsed JSON reply. Tapping a school
 * either opens the channel organiser, in selection mode, or shows its faculties. Creating and
 * renaming each send one request. An "OK" reply shows an alert whose listener calls refresh, so
 * the list reloads only after the user confirms. The search box filters the adapter by name.
 */
package com.norvivia.newlms.School;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.Exams.SchoolExams.YouCampusSchool;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.Groups.SetUp.SchoolChannelOrganiserActivity;
import com.norvivia.newlms.ManageUsers.Grading.RecordClassScoreActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.EndlessListView;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SchoolSelectionActivity extends ManagedActivity {

    EndlessListView listView;
    SwipeRefreshLayout swipeRefreshLayout;
    DynamicListAdapter notificationAdapter;
    boolean isCourse = false;
    boolean viewchannels = true;
    /**
     * Set from the "selectschool" intent extra. When true, tapping a school opens the channel
     * organiser instead of its faculties, and the options menu stays empty.
     */
    boolean isSchoolSelection = false;
    /**
     * Backing list shared by the adapter and loadData. loadData appends to it in place, so the
     * adapter always works over this one instance.
     */
    private final ArrayList<YouCampusSchool> youCampusSchools = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_selection);
        setTitle("Select Institution");

        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        isSchoolSelection = getIntent().getBooleanExtra("selectschool", false);
        listView = findViewById(R.id.listView);
        TextView top = findViewById(R.id.empty_top);
        isCourse = getIntent().getBooleanExtra("iscourse", false);
        top.setText("No schools yet");
        // The empty-state layout starts hidden; only its top text is set here.
        findViewById(R.id.empty_bottom).setVisibility(View.GONE);
        findViewById(R.id.empty_Layout).setVisibility(View.GONE);

        // Runs after the views and extras are read, because the adapter and load actions it sets
        // up use listView, swipeRefreshLayout and isSchoolSelection.
        loadActivity();

    }

    /**
     * Public entry point for the list setup. It binds each row to a school, wires the load and
     * refresh actions to listView, and starts the first fetch.
     */
    public void loadActivity() {

        notificationAdapter = new DynamicListAdapter(youCampusSchools, this) {
            @Override
            public View setUpView(View view, Object object, int index) {
                ((TextView) view.findViewById(R.id.title)).setText(((YouCampusSchool) object).getName());
                ((ImageView)view.findViewById(R.id.side_image)).setImageBitmap(Global.getFirstTextDrawable(((YouCampusSchool) object).getName(), false));
                view.setOnClickListener(view1 -> {
                    if(isSchoolSelection){
                        Intent intent = new Intent(SchoolSelectionActivity.this, SchoolChannelOrganiserActivity.class);
                        // The school travels as its toString form under the "data" extra.
                        intent.putExtra("data", ((YouCampusSchool) object).toString());
                        SchoolSelectionActivity.this.startActivity(intent);
                    }
                    else {
                        ((YouCampusSchool) object).viewFaculties(SchoolSelectionActivity.this);
                    }
                });
                view.setOnLongClickListener(v -> {
                    // Returning true consumes the long press even for non-owners, so they get no
                    // options and no vibration.
                    if(!getMyAccountSingleton().isSchoolOwner()) return true;
                    showEditOptions(((YouCampusSchool) object));
                    vibrate();
                    return true;
                });
                return view;
            }

            @Override
            public boolean isFiltered(Object object, String query) {
                YouCampusSchool youCampusSchool = (YouCampusSchool) object;
                // Case-insensitive substring match on the name; for example, the query "HILL"
                // matches "Green Hill School" because both sides are lowercased first.
                return youCampusSchool.getName().toLowerCase().contains(query.toLowerCase());
            }

            @Override
            public int getView(int index, Object object) {
                // Every row uses the same item layout, whatever its index or object.
                return R.layout.youcampus_school_item;
            }
        };

        listView.setAdapter(notificationAdapter);

        // Posting queues the spinner and the first refreshList on the UI thread after the current
        // layout pass, so the refresh indicator can actually be shown.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            listView.refreshList();
        });

        // The first load (posted above), further pages and refreshList on pull-to-refresh all go
        // through loadData.
        listView.setLoadMoreAction(this::loadData);
        // A pull gesture goes through refreshList as well, so it reaches loadData the same way the
        // first load does.
        swipeRefreshLayout.setOnRefreshListener(() -> listView.refreshList());
    }

    private void showEditOptions(YouCampusSchool youCampusSchool){
        ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
        buttons.add(new DynamicMenuButton("Rename School", () -> editSchool(youCampusSchool)));
        // The sheet offers only a rename action.
        showBottomSheet("Options", buttons, R.drawable.def_logo);
    }

    private void editSchool(YouCampusSchool youCampusSchool){
        // The dialog is prefilled with the current name. Save passes the typed text to
        // uploadEditedSchool, and Cancel does nothing.
        showTextProviderDialog("School Name", youCampusSchool.getName(), InputType.TYPE_TEXT_FLAG_CAP_WORDS, new StringSelectionListener() {
            @Override
            public void onSelection(String s) {
                uploadEditedSchool(youCampusSchool, s);
            }

            @Override
            public void onCancel() {

            }
        }, "Save", "Cancel");
    }

    private void uploadEditedSchool(YouCampusSchool youCampusSchool, String name){
        // Only an exactly empty string is rejected before the request; any other text is sent as
        // typed.
        if(name.isEmpty()){
            toast("Please enter a valid name");
            return;
        }

        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?edityoucampusschool=true");
        internetReader.addParams("name", name);
        internetReader.addParams("id", youCampusSchool.getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Editing school name");
        internetReader.setOnInternetCompleteListener(data -> {
            // Success is the reply text OK in any letter case. Any other reply is shown to the
            // user as an alert, word for word.
            if(data.equalsIgnoreCase("OK")){

                // The list reloads only when the user taps OK here, through SchoolUpdatedListener
                // calling refresh.
                showAlert("School updated successfully", new SchoolUpdatedListener(this), "OK");
            }
            else{
                showAlert(data);
            }
        });
        // A connection failure only shows a toast; nothing is reloaded.
        internetReader.setOnErrorListener(error -> toast("Could not connect"));
        internetReader.start();
    }

    /**
     * Fetches the school list and appends it to youCampusSchools. It is called by listView for
     * every load, including each refreshList.
     */
    private void loadData() {
        InternetReader internetReader = new InternetReader(this);
        internetReader.addParams("myid", getCurrentUser().getId());
        internetReader.setUrl("functions.php?getyoucampusschool=true");
        // Position is always "0", so every call asks for the same starting point rather than a
        // following page.
        internetReader.addParams("position", "0");
        // The secondary flag is sent as the text "true" or "false".
        internetReader.addParams("secondary", String.valueOf(getCurrentSchoolSingleton().isSecondary(this)));
        internetReader.addParams("minimum", "10000");
        internetReader.setOnInternetCompleteListener(data -> {
            // notifyLoadingStarted gets the list before the parsed schools are appended, and
            // onLoadingComplete gets it after, so the list view sees it on both sides of the
            // change.
            listView.notifyLoadingStarted(youCampusSchools);
            try {
                youCampusSchools.addAll(YouCampusSchool.parse(new JSONArray(data), false));
                notificationAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                toast("Could not connect");
            }
            listView.onLoadingComplete(youCampusSchools);
            swipeRefreshLayout.setRefreshing(false);
            // Auto-loading is switched off after every completed reply, including a parse failure,
            // so reaching the list end does not start another loadData.
            listView.disableAutoLoad();
        });
        internetReader.setProgressMessage("Loading groups");
        // No progress dialog is shown for loads; the swipe spinner shows the activity instead.
        internetReader.setShowProgress(false);
        // On a network error the spinner stops, a toast is shown and the list view switches to its
        // loading-error state.
        internetReader.setOnErrorListener(error -> {
            swipeRefreshLayout.setRefreshing(false);
            toast("Could not connect");
            listView.showLoadingError();
            swipeRefreshLayout.setRefreshing(false);
        });
        internetReader.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In selection mode no menu is inflated, so there is neither a search box nor an add item.
        if(isSchoolSelection){
            return true;
        }
        getMenuInflater().inflate(R.menu.menu_youcampus_schools_new, menu);
        SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        ComponentName name = new ComponentName(this, RecordClassScoreActivity.class);
        SearchableInfo info = searchManager.getSearchableInfo(name);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    // Each change in the text re-filters the adapter. Any exception from filtering
                    // is shown as a toast rather than ending the activity.
                    if (notificationAdapter != null)
                        notificationAdapter.getFilter().filter(newText);
                } catch (Exception e) {

                    toast(e.toString());
                }
                // Returning true marks the text change as handled.
                return true;
            }
        });
        searchView.setSearchableInfo(info);
        searchView.setIconifiedByDefault(false);
        // The add item is visible only to school owners, and its label comes from getOptionTitle.
        menu.findItem(R.id.add).setVisible(getMyAccountSingleton().isSchoolOwner());
        menu.findItem(R.id.add).setTitle(getOptionTitle());
        return true;
    }

    /**
     * Public so a subclass can give the add item a different label.
     */
    public String getOptionTitle(){
        return "New School";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.add) {
            // The add item opens an empty name dialog, and Save passes the text to addNewSchool.
            showTextProviderDialog("School Name", "", InputType.TYPE_TEXT_FLAG_CAP_WORDS, new StringSelectionListener() {
                @Override
                public void onSelection(String s) {
                    addNewSchool(s);
                }

                @Override
                public void onCancel() {

                }
            }, "Save", "Cancel");
            return true;
        }
        // Every other menu item is left to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates a school from its name alone. It follows the same rules as a rename: empty input is
     * rejected, an OK reply means success, and the list reloads through SchoolCreatedListener once
     * the alert is confirmed.
     */
    private void addNewSchool(String name){
        if(name.isEmpty()){
            toast("Please enter a valid name");
            return;
        }

        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?newyoucampusschool=true");
        internetReader.addParams("name", name);
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Creating new school");
        internetReader.setOnInternetCompleteListener(data -> {
            if(data.equalsIgnoreCase("OK")){

                showAlert("New School created successfully", new SchoolCreatedListener(this), "OK");
            }
            else{
                showAlert(data);
            }
        });
        internetReader.setOnErrorListener(error -> toast("Could not connect"));
        internetReader.start();
    }

    /**
     * Package-private so the listener classes in this package can call it. It repeats the posted
     * spinner-and-refreshList sequence used for the first load.
     */
    void refresh(){
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            listView.refreshList();
        });
    }
}
