/*
 * Lists the faculties of one school and lets a school owner add or rename them through server
 * requests. loadActivity parses the school from the "data" extra and builds an adapter over
 * facultyArrayList. It sets loadData as the list's load-more action; loadData appends the
 * faculties it fetches to that same list. Tapping a faculty opens its departments, and a long
 * press by an owner opens a rename sheet. The add and rename requests both treat an "OK" reply as
 * success and show an alert whose confirmation calls refresh; any other reply text is shown as an
 * alert.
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

public class FacultyManagerActivity extends SchoolSelectionActivity {

    /**
     * The school whose faculties are shown; it gives the title, the schoolid request parameter and
     * the parent passed on when departments are opened.
     */
    YouCampusSchool youCampusSchool;

    @Override
    public void loadActivity() {
        // A missing extra or bad JSON both end here, closing the activity before any view is
        // wired, so later code never sees a null school.
        try {
            youCampusSchool = new YouCampusSchool(new JSONObject(getIntent().getStringExtra("data")));
        } catch (Exception e){
            finish();
            return;
        }

        setTitle(youCampusSchool.getName());
        // notificationAdapter is inherited; it renders facultyArrayList, the same list instance
        // that loadData appends to.
        notificationAdapter = new DynamicListAdapter(facultyArrayList, this) {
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
                final YouCampusFaculty faculty = ((YouCampusFaculty) object);
                title.setText(faculty.getName());
                ImageView imageView = precreatedView.findViewById(R.id.side_image);
                // The side image is a bitmap built from the faculty name, so the picture changes
                // when the faculty is renamed and the list reloads.
                imageView.setImageBitmap(Global.getFirstTextDrawable(faculty.getName(), false));
                precreatedView.setOnClickListener(v -> faculty.viewDepts(FacultyManagerActivity.this, youCampusSchool));
                precreatedView.setOnLongClickListener(v -> {
                    // Non-owners still get true, so the long press is consumed with no sheet and
                    // no vibration.
                    if (!getMyAccountSingleton().isSchoolOwner()) return true;
                    showEditOptions(faculty);
                    vibrate();
                    return true;
                });
                return precreatedView;
            }
        };


        listView.setAdapter(notificationAdapter);

        // Posted to the view's queue so the spinner and the first refreshList run after
        // loadActivity has finished wiring the adapter and load-more action.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            listView.refreshList();
        });


        listView.setLoadMoreAction(() -> loadData());

        swipeRefreshLayout.setOnRefreshListener(() -> listView.refreshList());
    }

    private void showEditOptions(YouCampusFaculty faculty) {
        ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
        buttons.add(new DynamicMenuButton("Rename Faculty", () -> editFaculty(faculty)));

        showBottomSheet("Options", buttons, R.drawable.def_logo);
    }

    private void editFaculty(YouCampusFaculty youCampusFaculty) {
        showTextProviderDialog("Faculty Name", youCampusFaculty.getName(), InputType.TYPE_TEXT_FLAG_CAP_WORDS, new StringSelectionListener() {
            @Override
            public void onSelection(String string) {
                uploadEditedFaculty(youCampusFaculty, string);
            }

            @Override
            public void onCancel() {

            }
        }, "Save", "Cancel");
    }

    private void uploadEditedFaculty(YouCampusFaculty youCampusFaculty, String text) {
        // Only the exact empty string is rejected; a name of spaces, such as "   ", passes and is
        // sent as it is.
        if (text.isEmpty()){
            toast("Please enter a valid name");
            return;
        }
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?editfaculty=true");
        internetReader.addParams("name", text);
        // Rename is keyed by the faculty's own id; the school id is not sent.
        internetReader.addParams("id", youCampusFaculty.getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Editing faculty name");
        internetReader.setOnInternetCompleteListener(result -> {
           // The match ignores case, so "ok" also counts as success; refresh runs only when the
           // user presses the alert's OK button.
           if (result.equalsIgnoreCase("OK")) {
               showAlert("Faculty updated successfully", new OnAlertButtonClickListener() {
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
               // Any other reply body, such as a server message, is shown to the user as is.
               showAlert(result);
           }
        });
        // A network failure only toasts; no alert is shown and nothing is refreshed.
        internetReader.setOnErrorListener(volleyError -> toast("Could not connect"));
        internetReader.start();
    }

    /**
     * Fetches every faculty of the current school for the current user, and calls
     * notifyLoadingStarted before parsing and onLoadingComplete after it, with the list.
     */
    private void loadData() {
        InternetReader internetReader = new InternetReader(this);
        internetReader.addParams("myid", getCurrentUser().getId());
        internetReader.setUrl("functions.php?getfaculties=true");
        internetReader.addParams("schoolid", youCampusSchool.getId());
        internetReader.setOnInternetCompleteListener(result -> {
            listView.notifyLoadingStarted(facultyArrayList);
            try {
                // Parsed faculties are appended, not substituted, so whatever is in the list when
                // the reply arrives is kept alongside them.
                facultyArrayList.addAll(YouCampusFaculty.parse(new JSONArray(result), false));
                notificationAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // A malformed reply only toasts and still runs the same completion steps below as
                // a good one, so the spinner is stopped either way.
                toast("Could not connect");
            }
            listView.onLoadingComplete(facultyArrayList);
            swipeRefreshLayout.setRefreshing(false);
            // Auto-loading is turned off after each reply, so the list does not ask for another
            // page by itself.
            listView.disableAutoLoad();
        });
        internetReader.setProgressMessage("Loading groups");
        internetReader.setShowProgress(false);
        // On a network error the spinner is stopped and the list is put into its loading-error
        // state.
        internetReader.setOnErrorListener(volleyError -> {
            swipeRefreshLayout.setRefreshing(false);
            toast("Could not connect");
            listView.showLoadingError();
            swipeRefreshLayout.setRefreshing(false);
        });
        internetReader.start();
    }

    /**
     * Final so the adapter and loadData always share one list object.
     */
    final ArrayList<YouCampusFaculty> facultyArrayList = new ArrayList<>();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The add item opens an empty name dialog; every other menu item falls through to the
        // superclass.
        if (id == R.id.add) {
            showTextProviderDialog("Faculty Name", "", InputType.TYPE_TEXT_FLAG_CAP_WORDS, new StringSelectionListener() {
                @Override
                public void onSelection(String string) {
                    addNewFaculty(string);
                }

                @Override
                public void onCancel() {

                }
            }, "Save", "Cancel");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void addNewFaculty(String text) {
        if (text.isEmpty()){
            toast("Please enter a valid name");
            return;
        }
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?addfaculty=true");
        internetReader.addParams("name", text);
        // The new faculty is created under the school taken from the intent.
        internetReader.addParams("schoolid", youCampusSchool.getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Creating new faculty");
        internetReader.setOnInternetCompleteListener(result -> {
            if (result.equalsIgnoreCase("OK")) {
                showAlert("New Faculty created successfully", new OnAlertButtonClickListener() {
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

    @Override
    public String getOptionTitle() {
        return "New Faculty";
    }
}
