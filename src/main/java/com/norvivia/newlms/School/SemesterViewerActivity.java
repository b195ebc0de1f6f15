/*
 * Shows the semesters of one level and lets school owners add and rename them. The level, faculty,
 * school and department arrive as JSON strings in intent extras. loadActivity parses those four
 * extras, builds an adapter over youCampusSemesters and posts the first refresh. Every load then
 * goes through loadData, which fetches semesters for the level id and appends them. Adding or
 * renaming sends one request, and an OK reply shows an alert whose listener calls refresh. Tapping
 * a semester, when viewchannels is set, opens its channels with all four parent objects.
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
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SemesterViewerActivity extends LevelManagerActivity {
    YouCampusSchool youCampusSchool;
    YouCampusFaculty youCampusFaculty;
    YouCampusDepartment youCampusDepartment;
    YouCampusLevel youCampusLevel;
    /**
     * Backing list for the adapter. loadData appends to it in place.
     */
    final ArrayList<YouCampusSemester> youCampusSemesters = new ArrayList<>();

    @Override
    public void loadActivity() {
        try {
            youCampusLevel = new YouCampusLevel(new JSONObject(getIntent().getStringExtra("level")));
        } catch (JSONException ignored) {
        }
        // Each of these parses must succeed before the adapter is built, because row taps pass all
        // four parent objects on. Any exception here, such as malformed JSON, finishes the
        // activity and stops setup.
        try {
            youCampusFaculty =
                    new YouCampusFaculty(new JSONObject(getIntent().getStringExtra("faculty")));
        } catch (Exception e) {
            finish();
            return;
        }

        try {
            youCampusSchool = new YouCampusSchool(new JSONObject(getIntent().getStringExtra("school")));
        } catch (Exception e) {
            finish();
            return;
        }
        try {
            youCampusDepartment = new YouCampusDepartment(new JSONObject(getIntent().getStringExtra("dept")));
        } catch (Exception e) {
            finish();
            return;
        }

        // The screen title is the level's name.
        setTitle(youCampusLevel.getName());

        notificationAdapter = new DynamicListAdapter(youCampusSemesters, this) {
            @Override
            public View setUpView(View view, Object object, int index) {
                ((TextView) view.findViewById(R.id.title)).setText(((YouCampusSemester) object).getName());
                ((ImageView) view.findViewById(R.id.side_image)).setImageBitmap(Global.getFirstTextDrawable(((YouCampusSemester) object).getName(), false));
                view.setOnClickListener(view1 -> {
                    // Taps do nothing unless viewchannels is true.
                    if (viewchannels) {
                        ((YouCampusSemester) object).viewChannels(SemesterViewerActivity.this, youCampusSchool, youCampusFaculty, youCampusDepartment, youCampusLevel);
                    }
                });
                view.setOnLongClickListener(v -> {
                    // Returning true consumes the long press even for non-owners, so only owners
                    // see the options.
                    if (!getMyAccountSingleton().isSchoolOwner()) return true;
                    showEditOptions(((YouCampusSemester) object));
                    vibrate();
                    return true;
                });
                return view;
            }

            @Override
            public int getView(int index, Object object) {
                return R.layout.youcampus_school_item;
            }

            @Override
            public boolean isFiltered(Object object, String query) {
                // Returns false for every item, whatever the query.
                return false;
            }
        };

        listView.setAdapter(notificationAdapter);

        // The spinner and first refreshList are posted to run after the current layout pass. The
        // same sequence runs on a pull gesture, through refreshList.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            listView.refreshList();
        });

        listView.setLoadMoreAction(this::loadData);
        swipeRefreshLayout.setOnRefreshListener(() -> listView.refreshList());
    }

    private void showEditOptions(YouCampusSemester youCampusSemester) {
        ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
        buttons.add(new DynamicMenuButton("Edit Semester", () -> editFaculty(youCampusSemester)));
        showBottomSheet("Options", buttons, R.drawable.def_logo);
    }

    private void editFaculty(YouCampusSemester youCampusSemester) {
        // The dialog is prefilled with the semester's current name, and Save passes the new text
        // to uploadEditedLevel.
        showTextProviderDialog("Semester Name", youCampusSemester.getName(), InputType.TYPE_TEXT_FLAG_CAP_WORDS, new StringSelectionListener() {
            @Override
            public void onSelection(String s) {
                uploadEditedLevel(youCampusSemester, s);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Renames one semester, identified by the semester's own id. Only an empty name is rejected
     * locally. Success is an OK reply in any letter case; any other reply is shown as an alert.
     */
    private void uploadEditedLevel(YouCampusSemester youCampusSemester, String name) {
        if (name.isEmpty()) {
            toast("Please enter a valid name");
            return;
        }

        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?editsemester=true");
        internetReader.addParams("name", name);
        internetReader.addParams("id", youCampusSemester.getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Editing semester");
        internetReader.setOnInternetCompleteListener(data -> {
            if (data.equalsIgnoreCase("OK")) {

                // The list reloads only when the user taps OK, through SemesterUpdatedListener.
                showAlert("Semester updated successfully", new SemesterUpdatedListener(this), "OK");

            } else {
                showAlert(data);
            }
        });
        internetReader.setOnErrorListener(error -> toast("Could not connect"));
        internetReader.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.add) {
            // The add item opens an empty name dialog, and Save passes the text to addNewSemester.
            showTextProviderDialog("Semester Name", "", InputType.TYPE_TEXT_FLAG_CAP_WORDS, new StringSelectionListener() {
                @Override
                public void onSelection(String s) {
                    addNewSemester(s);
                }

                @Override
                public void onCancel() {

                }
            }, "SAVE", "CANCEL");
            return true;
        }
        // Every other menu item is left to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void addNewSemester(String name) {
        if (name.isEmpty()) {
            toast("Please enter a valid name");
            return;
        }

        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?addsemester=true");
        internetReader.addParams("name", name);
        // The level's id, not a semester id, is sent as "id", so the new semester is created under
        // this level.
        internetReader.addParams("id", youCampusLevel.getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Creating new semester");
        internetReader.setOnInternetCompleteListener(data -> {
            if (data.equalsIgnoreCase("OK")) {
                // The list reloads only when this alert is confirmed, through
                // SemesterCreatedListener.
                showAlert("New semester created successfully", new SemesterCreatedListener(this), "OK");
            } else {
                showAlert(data);
            }
        });
        internetReader.setOnErrorListener(error -> toast("Could not connect"));
        internetReader.start();
    }

    /**
     * Fetches the semesters of the current level and appends them. notifyLoadingStarted runs
     * before the append and onLoadingComplete after it.
     */
    private void loadData() {
        InternetReader internetReader = new InternetReader(this);
        internetReader.addParams("myid", getCurrentUser().getId());
        internetReader.setUrl("functions.php?getsemesters=true");
        internetReader.addParams("id", youCampusLevel.getId());
        internetReader.setOnInternetCompleteListener(data -> {
            listView.notifyLoadingStarted(youCampusSemesters);
            try {
                youCampusSemesters.addAll(YouCampusSemester.parse(new JSONArray(data), false));
                notificationAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // On a reply that is not a JSON array nothing is appended, but the loading state
                // is still closed below.
                toast("Could not connect");
            }
            listView.onLoadingComplete(youCampusSemesters);
            swipeRefreshLayout.setRefreshing(false);
            // Auto-loading is switched off after every completed reply, so reaching the list end
            // does not call loadData again.
            listView.disableAutoLoad();
        });
        internetReader.setProgressMessage("Loading groups");
        internetReader.setShowProgress(false);
        // On a network error the spinner stops, a toast is shown and the list view shows its
        // loading error.
        internetReader.setOnErrorListener(error -> {
            swipeRefreshLayout.setRefreshing(false);
            toast("Could not connect");
            listView.showLoadingError();
            swipeRefreshLayout.setRefreshing(false);
        });
        internetReader.start();
    }


    @Override
    public String getOptionTitle() {
        return "New Semester";
    }
}
