/*
 * Shows the departments of one faculty and lets school owners add and rename them on the server.
 * loadActivity reads the faculty and the school from JSON intent extras, closes the activity if
 * either cannot be parsed, and wires the inherited list view and swipe layout. loadData serves as
 * the list's load-more action and appends everything the server returns for the faculty in a
 * single request. Edits and additions report success with an alert whose button triggers the
 * inherited refresh, and a tap on a row can open that department's levels.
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

public class DepartmentManagerActivity extends SchoolSelectionActivity {
    YouCampusFaculty youCampusFaculty;
    YouCampusSchool youCampusSchool;
    final ArrayList<YouCampusDepartment> departmentArrayList = new ArrayList<>();

    @Override
    public void loadActivity() {
        try {
            // Any failure, including a missing "data" extra or malformed JSON, lands in the catch
            // and closes the activity.
            youCampusFaculty = new YouCampusFaculty(new JSONObject(getIntent().getStringExtra("data")));
        } catch (Exception e) {
            finish();
            // The return stops loadActivity so that nothing below runs with a null faculty.
            return;
        }
        try {
            youCampusSchool = new YouCampusSchool(new JSONObject(getIntent().getStringExtra("school")));
        } catch (Exception e) {
            finish();
            return;
        }
        // The title depends on the faculty parsed above, so this must follow both parse steps.
        setTitle(youCampusFaculty.getName());

        notificationAdapter = new DynamicListAdapter(departmentArrayList, this) {
            @Override
            public View setUpView(View view, Object o, int position) {
                TextView title = view.findViewById(R.id.title);
                YouCampusDepartment group = (YouCampusDepartment) o;
                title.setText(group.getName());
                ((ImageView) view.findViewById(R.id.side_image)).setImageBitmap(Global.getFirstTextDrawable(group.getName(),false));
                view.setOnClickListener(view1 -> {
                    // Opening levels needs both the school and the faculty parsed in loadActivity,
                    // and it happens only while the inherited viewchannels flag is set.
                    if (viewchannels)
                        group.viewLevels(DepartmentManagerActivity.this,youCampusSchool,youCampusFaculty);
                });

                // Only school owners get the edit options
                view.setOnLongClickListener(view12 -> {
                    // Non-owners' long presses are consumed with no effect.
                    if (!getMyAccountSingleton().isSchoolOwner())
                        return true;
                    showEditOptions(group);
                    vibrate();
                    return true;
                });
                return view;
            }

            @Override
            public int getView(int position, Object root) {
                // Despite its name, this override returns the row layout id that every row uses,
                // not a view.
                return R.layout.youcampus_school_item;
            }

            @Override
            public boolean isFiltered(Object o, String query) {
                // Returns false for every department, whatever the query.
                return false;
            }
        };
        listView.setAdapter(notificationAdapter);
        // Shows the spinner and asks for the first load through the list's load-more action set
        // below.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            listView.refreshList();
        });
        // Because loadData is the load-more action, calling refreshList at startup or on a swipe
        // reaches it.
        listView.setLoadMoreAction(this::loadData);

        swipeRefreshLayout.setOnRefreshListener(listView::refreshList);
    }

    private void showEditOptions(YouCampusDepartment dept) {
        ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
        // Only a rename is offered for departments; it opens the name dialog in editFaculty.
        buttons.add(new DynamicMenuButton("Edit Department", () -> editFaculty(dept)));
        showBottomSheet("Options", buttons, R.drawable.def_logo);
    }

    private void editFaculty(YouCampusDepartment dept) {
        showTextProviderDialog("Name of Department", dept.getName(), InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, new StringSelectionListener() {
            @Override
            public void onSelection(String name) {
                // Levels are always sent empty from this dialog.
                uploadEditedDept(dept, name, "");
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * An empty name is rejected locally; otherwise the new name and the empty levels are posted
     * for the department id.
     */
    private void uploadEditedDept(YouCampusDepartment dept, String name, String levels) {
        if (name.isEmpty()) {
            toast("Please enter a valid name");
            return;
        }
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?editdept=true");
        internetReader.addParams("name", name);
        internetReader.addParams("levels", levels);
        internetReader.addParams("id", dept.getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Editing department name");
        internetReader.setOnInternetCompleteListener(s -> {
            // Only the reply "OK", compared without case, counts as success; any other text is
            // shown in an alert and no refresh follows.
            if (s.equalsIgnoreCase("OK")) {
                showAlert("Department updated successfully", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        refresh();
                    }

                    @Override
                    public void onCancel() {
                    }
                }, "OK");
            } else {
                showAlert(s);
            }
        });
        internetReader.setOnErrorListener(volleyError -> {
            toast("Could not connect");
        });
        internetReader.start();
    }

    /**
     * Sends the current user's id as myid and the faculty id as id, with no page or offset, so one
     * reply holds the whole department list.
     */
    private void loadData() {
        InternetReader internetReader = new InternetReader(this);
        internetReader.addParams("myid", getCurrentUser().getId());
        internetReader.setUrl("functions.php?getdepts=true");
        internetReader.addParams("id", youCampusFaculty.getId());
        internetReader.setOnInternetCompleteListener(s -> {

            // The list is passed to notifyLoadingStarted before the parsed departments are
            // appended, and to onLoadingComplete afterward.
            listView.notifyLoadingStarted(departmentArrayList);
            try {
                departmentArrayList.addAll(YouCampusDepartment.parse(new JSONArray(s),false));
                notificationAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // A reply that is not a JSON array shows the same toast as a network failure, yet
                // onLoadingComplete and the lines after it still run.
                toast("Could not connect");
            }
            listView.onLoadingComplete(departmentArrayList);

            swipeRefreshLayout.setRefreshing(false);
            // Auto-load is turned off after the first batch because a second call would only
            // request the same full list again.
            listView.disableAutoLoad();
        });
        internetReader.setProgressMessage("Loading groups");
        internetReader.setShowProgress(false);
        internetReader.setOnErrorListener(volleyError -> {
            swipeRefreshLayout.setRefreshing(false);
            toast("Could not connect");
            listView.showLoadingError();
            swipeRefreshLayout.setRefreshing(false);
        });
        internetReader.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.add) {
            showTextProviderDialog("Name of Department", "", InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, new StringSelectionListener() {
                @Override
                public void onSelection(String name) {
                    // A new department is always created with empty levels from this dialog.
                    addNewFaculty(name,"");
                }

                @Override
                public void onCancel() {

                }
            });

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates the department under the faculty id parsed in loadActivity; an empty name stops here
     * with a toast.
     */
    private void addNewFaculty(String name, String levels) {
        if (name.isEmpty()) {
            toast("Please enter a valid name");
            return;
        }
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?adddept=true");
        internetReader.addParams("name", name);
        internetReader.addParams("levels", levels);
        internetReader.addParams("id", youCampusFaculty.getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Creating new department");
        internetReader.setOnInternetCompleteListener(s -> {
            if (s.equalsIgnoreCase("OK")) {
                showAlert("New Department created successfully", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        refresh();
                    }

                    @Override
                    public void onCancel() {
                    }
                }, "OK");
            } else {
                showAlert(s);
            }
        });
        internetReader.setOnErrorListener(volleyError -> {
            toast("Could not connect");
        });
        internetReader.start();
    }

    @Override
    public String getOptionTitle() {
        return "New Department";
    }
}
