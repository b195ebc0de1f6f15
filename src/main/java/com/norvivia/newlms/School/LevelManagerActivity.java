/*
 * Lists the levels, or classes, of one department and lets a school owner add or rename them.
 * loadActivity parses the faculty, school and department from the "faculty", "school" and "data"
 * extras, and finishes if any one fails. The department supplies the title and the id sent with
 * every request. loadData appends the fetched levels to youCampusLevels, which the adapter shows.
 * A tap can open a level's semesters, and a long press by an owner leads to a rename that calls
 * refresh when the server replies "OK".
 */
package com.norvivia.newlms.School;

import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivia.newlms.Exams.SchoolExams.YouCampusSchool;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelManagerActivity extends DepartmentManagerActivity {

    /**
     * Parent department; its id is what loadData and addNewLevel send under "id".
     */
    YouCampusDepartment youCampusDepartment;
    /**
     * Faculty and school are not sent to the server here; they are only passed on when semesters
     * are opened.
     */
    YouCampusFaculty youCampusFaculty;
    YouCampusSchool youCampusSchool;

    @Override
    public void loadActivity() {
        // Each extra is parsed in its own try, and the first failure finishes and returns, so the
        // later extras are not parsed at all.
        try {
            youCampusFaculty = new YouCampusFaculty(new JSONObject(getIntent().getStringExtra("faculty")));
        } catch (Exception e){
            finish();
            return;
        }
        try {
            youCampusSchool = new YouCampusSchool(new JSONObject(getIntent().getStringExtra("school")));
        } catch (Exception e){
            finish();
            return;
        }

        try {
            youCampusDepartment = new YouCampusDepartment(new JSONObject(getIntent().getStringExtra("data")));
        } catch (Exception e){
            finish();
            return;
        }

        setTitle(youCampusDepartment.getName());
        // The adapter renders youCampusLevels, the same final list that loadData appends to.
        notificationAdapter = new DynamicListAdapter(youCampusLevels, this) {
            @Override
            public boolean isFiltered(Object name, String text) {
                return false;
            }

            @Override
            public int getView(int currentPosition, Object anItem) {
                return R.layout.youcampus_school_item;
            }

            @Override
            public View setUpView(View precreatedView, Object object, int position) {
                TextView title = precreatedView.findViewById(R.id.title);
                final YouCampusLevel level = ((YouCampusLevel) object);
                title.setText(level.getName());
                ImageView imageView = precreatedView.findViewById(R.id.side_image);
                imageView.setImageBitmap(Global.getFirstTextDrawable(level.getName(), false));
                precreatedView.setOnClickListener(v -> {
                    // viewchannels is inherited; while it is false, tapping a level does nothing.
                    if (viewchannels) {
                        // All three parents are handed over so the semester screen gets the whole
                        // school, faculty and department chain.
                        level.viewSemesters(LevelManagerActivity.this, youCampusSchool, youCampusFaculty, youCampusDepartment);
                    }
                });
                precreatedView.setOnLongClickListener(v -> {
                    // Non-owners still get true, so the long press is consumed without a sheet or
                    // vibration.
                    if (!getMyAccountSingleton().isSchoolOwner()) return true;
                    showEditOptions(level);
                    vibrate();
                    return true;
                });
                return precreatedView;
            }
        };


        listView.setAdapter(notificationAdapter);

        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            listView.refreshList();
        });


        listView.setLoadMoreAction(() -> loadData());

        swipeRefreshLayout.setOnRefreshListener(() -> listView.refreshList());
    }

    private void showEditOptions(YouCampusLevel level) {
        ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
        // The sheet's only option opens a rename dialog prefilled with this level's current name.
        buttons.add(new DynamicMenuButton("Edit Level", () -> editFaculty(level)));

        showBottomSheet("Options", buttons, R.drawable.def_logo);
    }

    private void editFaculty(YouCampusLevel level) {
        // This dialog passes no button labels, while the add dialog passes "SAVE" and "CANCEL".
        showTextProviderDialog("Level/Class Name", level.getName(), InputType.TYPE_TEXT_FLAG_CAP_WORDS, new StringSelectionListener() {
            @Override
            public void onSelection(String string) {
                uploadEditedLevel(level, string);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void uploadEditedLevel(YouCampusLevel level, String string) {
        // Only the exact empty string is rejected; whitespace-only names are sent unchanged.
        if (string.isEmpty()){
            toast("Please enter a valid name");
            return;
        }
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?editlevel=true");
        internetReader.addParams("name", string);
        // For editlevel, "id" carries the level's own id.
        internetReader.addParams("id", level.getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Editing level/class name");
        internetReader.setOnInternetCompleteListener(result -> {
            // The match ignores case; refresh runs only after the user presses the alert's OK
            // button, and any other reply is shown as an alert.
            if (result.equalsIgnoreCase("OK")) {
                showAlert("Level/Class updated successfully", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        refresh();
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "OK");
            }
            else {
                showAlert(result);
            }
        });
        // A network failure only toasts; the list is left as it was.
        internetReader.setOnErrorListener(volleyError -> toast("Could not connect"));
        internetReader.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add item opens an empty name dialog; other items go to the superclass.
        if (item.getItemId() == R.id.add) {
            showTextProviderDialog("Level/Class Name", "", InputType.TYPE_TEXT_FLAG_CAP_WORDS, new StringSelectionListener() {
                @Override
                public void onSelection(String string) {
                    addNewLevel(string);
                }

                @Override
                public void onCancel() {

                }
            }, "SAVE", "CANCEL");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void addNewLevel(String text) {
        if (text.isEmpty()){
            toast("Please enter a valid name");
            return;
        }
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?addlevel=true");
        internetReader.addParams("name", text);
        // For addlevel, "id" carries the department id rather than a level id, so the new level is
        // created under the current department.
        internetReader.addParams("id", youCampusDepartment.getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Creating new level");
        internetReader.setOnInternetCompleteListener(result -> {
            if (result.equalsIgnoreCase("OK")) {
                showAlert("New level created successfully", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        refresh();
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "OK");
            }
            else {
                showAlert(result);
            }
        });
        internetReader.setOnErrorListener(volleyError -> toast("Could not connect"));
        internetReader.start();
    }

    /**
     * Fetches the department's levels for the current user; parsing sits between
     * notifyLoadingStarted and onLoadingComplete, both called with youCampusLevels.
     */
    private void loadData() {
        InternetReader internetReader = new InternetReader(this);
        internetReader.addParams("myid", getCurrentUser().getId());
        internetReader.setUrl("functions.php?getlevels=true");
        internetReader.addParams("id", youCampusDepartment.getId());
        internetReader.setOnInternetCompleteListener(result -> {
            listView.notifyLoadingStarted(youCampusLevels);
            try {
                // Results are appended to the existing list, not substituted for it.
                youCampusLevels.addAll(YouCampusLevel.parse(new JSONArray(result), false));
                notificationAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // Bad JSON toasts but still runs the completion steps below, so the spinner stops.
                toast("Could not connect");
            }
            listView.onLoadingComplete(youCampusLevels);
            swipeRefreshLayout.setRefreshing(false);
            // Auto-loading is turned off after every reply, so no further page is requested by
            // itself.
            listView.disableAutoLoad();
        });
        internetReader.setProgressMessage("Loading groups");
        internetReader.setShowProgress(false);
        // A network error stops the spinner, toasts, and switches the list to its loading-error
        // state.
        internetReader.setOnErrorListener(volleyError -> {
            swipeRefreshLayout.setRefreshing(false);
            toast("Could not connect");
            listView.showLoadingError();
            swipeRefreshLayout.setRefreshing(false);
        });
        internetReader.start();
    }

    final ArrayList<YouCampusLevel> youCampusLevels = new ArrayList<>();

    @Override
    public String getOptionTitle() {
        return "New Level";
    }
}
