/*
 * Builds the wizard's page list from data in the launching activity's intent, then fills later
 * pages from the server as the user chooses. An account whose profile level count is 1 gets a
 * single required class page. Any other account gets a chain of faculty, department, level and
 * semester pages. Picking on the first three fetches the next page's choices; each pick records
 * the picked id in a public selected field, activates the next page and presses the activity's
 * Next button through CustomButtonCallBack. The fetched lists live in static fields that the
 * listeners index by tapped position, so each list must match the choices its page shows.
 */
package com.norvivia.newlms.School.ProfileManager;

import android.util.Log;

import com.norvivia.newlms.Exams.SchoolExams.YouCampusSchool;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.SchoolClass;
import com.norvivia.newlms.School.NameCollector;
import com.norvivia.newlms.School.YouCampusDepartment;
import com.norvivia.newlms.School.YouCampusFaculty;
import com.norvivia.newlms.School.YouCampusLevel;
import com.norvivia.newlms.School.YouCampusSemester;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.tech.freak.wizardpager.model.AbstractWizardModel;
import com.tech.freak.wizardpager.model.PageList;
import com.tech.freak.wizardpager.model.SingleFixedChoicePage;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class SchoolProfileWizardModel extends AbstractWizardModel {
    /**
     * Static, so these lists are shared by every instance and outlive one model; each is replaced
     * together with its page's choices, keeping list index i aligned with choice i.
     */
    static ArrayList<YouCampusFaculty> youCampusFaculties = new ArrayList<>();
    static ArrayList<YouCampusDepartment> youCampusDepartments = new ArrayList<>();
    static ArrayList<YouCampusLevel> youCampusLevels = new ArrayList<>();
    static ArrayList<YouCampusSemester> youCampusSemesters = new ArrayList<>();
    /**
     * Chosen ids read by ProfileManagerActivity on submit; each starts empty and stays empty if
     * its page is not picked in this run.
     */
    public String selectedInstitution = "", selectedFaculty = "", selectedDepartment = "", selectedLevel = "", selectedSemester = "", selectedClass = "";

    public SchoolProfileWizardModel(ProfileManagerActivity context) {
        super(context);
    }

    public SchoolProfileWizardModel(ManagedActivity myContext) {
        super(myContext);
    }

    /**
     * The base class calls this to build the root pages; it reads the data, schoolid and classes
     * extras of the parent activity's intent.
     */
    @Override
    protected PageList onNewRootPageList() {

        try {

            ArrayList<YouCampusSchool> youCampusSchools = new ArrayList<>();
            ManagedActivity context = (ManagedActivity) parentActivity;
            // The same data extra is parsed twice below, once as schools and once as faculties; a
            // parse failure leaves that list empty.
            String youCampusFacultyJSON = parentActivity.getIntent().getStringExtra("data");
            String institution = parentActivity.getIntent().getStringExtra("schoolid");

            try {
                youCampusSchools.addAll(YouCampusSchool.parse(new JSONArray(youCampusFacultyJSON), true));
            } catch (JSONException ignored) {
            }

            final SingleFixedChoicePage facultiesPage = new SingleFixedChoicePage(this, "Faculty");
            try {
                youCampusFaculties = new ArrayList<>();
                // The first faculty choices come from the intent data, so the faculty page has
                // choices before any server call.
                youCampusFaculties.addAll(YouCampusFaculty.parse(new JSONArray(youCampusFacultyJSON), false));
                facultiesPage.setChoices(getStringArray(youCampusFaculties));
                selectedInstitution = context.getMyAccountSingleton().getInstitution();
                selectedInstitution = institution;
            } catch (JSONException ignored) {
            }

            // Failures while building the pages fall back to an empty page list without logging
            try {
                // With exactly one profile level only a required class page is built; picking a
                // class stores its id and advances at once, leading to the review step.
                if (context.getMyAccountSingleton().getProfileLevelCount() == 1) {
                    ArrayList<SchoolClass> classes = SchoolClass.parse(parentActivity.getIntent().getStringExtra("classes"));
                    SingleFixedChoicePage classPage = new SingleFixedChoicePage(this, "Select Class");
                    classPage.setOnItemClickListener(position -> {
                        selectedClass = classes.get(position).getId();
                        classPage.activateNextPage();
                        ((CustomButtonCallBack) parentActivity).CustomButtonClick();
                    });
                    classPage.setChoices(getStringArray(classes)).setRequired(true);
                    return new PageList(classPage);
                }
                // All chained pages are required, so the activity's cut-off stops the user from
                // paging past one that is still unanswered.
                if (context.getMyAccountSingleton().getProfileLevelCount() != 1) {

                    final SingleFixedChoicePage institutionPage = new SingleFixedChoicePage(this, "Institution");
                    final SingleFixedChoicePage departmentPage = new SingleFixedChoicePage(this, "Department");
                    final SingleFixedChoicePage levelPage = new SingleFixedChoicePage(this, "Level");
                    final SingleFixedChoicePage semesterPage = new SingleFixedChoicePage(this, "Semester");

                    institutionPage.setChoices(getStringArray(youCampusSchools));
                    institutionPage.setRequired(true);
                    facultiesPage.setRequired(true);
                    departmentPage.setRequired(true);
                    levelPage.setRequired(true);
                    semesterPage.setRequired(true);

                    // Each chained listener follows one pattern: fetch the next level for the
                    // picked item and reset this page on a null result. On success it replaces the
                    // next list and its page's choices together, activates the next page, records
                    // the id and presses Next.
                    institutionPage.setOnItemClickListener(position -> getFaculties(youCampusSchools.get(position).getId(), result -> {
                        if (result == null) {
                            institutionPage.resetPage();
                        } else {
                            youCampusFaculties = (ArrayList<YouCampusFaculty>) result;
                            facultiesPage.setChoices(getStringArray(youCampusFaculties));
                            institutionPage.activateNextPage();
                            selectedInstitution = youCampusSchools.get(position).getId();
                            ((CustomButtonCallBack) parentActivity).CustomButtonClick();
                        }
                    }));

                    facultiesPage.setOnItemClickListener(position -> {
                        // The faculty id comes from the list current at click time, which is
                        // either the intent data or the last institution fetch.
                        loadDepartments(youCampusFaculties.get(position).getId(), result -> {
                            if (result == null) {
                                facultiesPage.resetPage();
                            } else {
                                youCampusDepartments = (ArrayList<YouCampusDepartment>) result;
                                departmentPage.setChoices(getStringArray(youCampusDepartments));
                                facultiesPage.activateNextPage();
                                // youCampusFaculties was not replaced in this callback, so
                                // position still refers to the faculty that was tapped; each
                                // listener likewise reads only its own list.
                                selectedFaculty = youCampusFaculties.get(position).getId();

                                ((CustomButtonCallBack) parentActivity).CustomButtonClick();
                            }
                        });
                    });
                    departmentPage.setOnItemClickListener(position -> getLevels(youCampusDepartments.get(position), result -> {
                        if (result == null) {
                            departmentPage.resetPage();
                        } else {
                            youCampusLevels = (ArrayList<YouCampusLevel>) result;
                            levelPage.setChoices(getStringArray(youCampusLevels));
                            departmentPage.activateNextPage();
                            selectedDepartment = youCampusDepartments.get(position).getId();
                            ((CustomButtonCallBack) parentActivity).CustomButtonClick();
                        }
                    }));
                    levelPage.setOnItemClickListener(position -> getSemesters(youCampusLevels.get(position), result -> {
                        if (result == null) {
                            levelPage.resetPage();
                        } else {
                            youCampusSemesters = (ArrayList<YouCampusSemester>) result;
                            semesterPage.setChoices(getStringArray(youCampusSemesters));
                            levelPage.activateNextPage();
                            selectedLevel = youCampusLevels.get(position).getId();
                            ((CustomButtonCallBack) parentActivity).CustomButtonClick();
                        }
                    }));
                    // Semester is the last page, so nothing is fetched; activating the next page
                    // and pressing Next leads to the review step.
                    semesterPage.setOnItemClickListener(position -> {
                        selectedSemester = youCampusSemesters.get(position).getId();
                        semesterPage.activateNextPage();
                        ((CustomButtonCallBack) parentActivity).CustomButtonClick();
                    });

                    return new PageList(facultiesPage, departmentPage, levelPage, semesterPage);
                }
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            Log.d("as,djaldf,jalsf", "error in data " + e.toString());
        }
        // With an empty list the activity's pager holds only the review step: size 0 gives cut-off
        // 1 and count min(2, 1) = 1, so SUBMIT shows at once.
        return new PageList();
    }

    /**
     * Fetches the departments of a faculty and passes the parsed list to the listener, or null
     * after a connection error; a response that is not a JSON array never reaches the listener.
     */
    private void loadDepartments(String id, OnActionCompleteListener listener) {
        final ManagedActivity context = (ManagedActivity) parentActivity;
        InternetReader reader = new InternetReader(context);
        reader.addParams("myid", context.getCurrentUser().getId());
        Log.d("a;flalfjasfda", "loadging depgt>>" + id);
        reader.setUrl("functions.php?getdepts=true");
        reader.addParams("id", id);
        reader.setOnInternetCompleteListener(response -> {
            try {
                ArrayList<YouCampusDepartment> departments = new ArrayList<>();
                departments.addAll(YouCampusDepartment.parse(new JSONArray(response), false));
                listener.onComplete(departments);
            } catch (JSONException ignored) {
            }
        });
        reader.setProgressMessage("Loading groups");
        reader.setShowProgress(false);
        reader.setOnErrorListener(e ->
        {
            context.toast("Could not connect");
            // Null tells the page listener to reset its page.
            listener.onComplete(null);
        });
        reader.start();

    }

    /**
     * Builds choice labels in list order, so label i names element i, which the click listeners
     * rely on when they index the same list by position; an empty list gives an empty array.
     */
    public static String[] getStringArray(ArrayList<? extends NameCollector> nameCollectors) {
        String[] strings = new String[nameCollectors.size()];
        int i = 0;
        for (NameCollector nameCollector : nameCollectors) {
            strings[i++] = nameCollector.getName();
        }
        return strings;
    }

    /**
     * Same pattern as loadDepartments, keyed by the school id sent as schoolid; the result
     * replaces the faculty list.
     */
    private void getFaculties(String id, OnActionCompleteListener listener) {
        final ManagedActivity context = (ManagedActivity) parentActivity;
        InternetReader reader = new InternetReader(parentActivity);
        reader.addParams("myid", context.getCurrentUser().getId());
        reader.setUrl("functions.php?getfaculties=true");
        reader.addParams("schoolid", id);
        reader.setOnInternetCompleteListener(response -> {
            try {
                ArrayList<YouCampusFaculty> faculties = new ArrayList<>();
                faculties.addAll(YouCampusFaculty.parse(new JSONArray(response), false));
                listener.onComplete(faculties);
            } catch (JSONException ignored) {
            }
        });
        reader.setProgressMessage("Loading groups");
        reader.setShowProgress(false);
        reader.setOnErrorListener(e ->
        {
            context.toast("Could not connect");
            listener.onComplete(null);
        });
        reader.start();
    }

    /**
     * Same pattern, taking the department object and sending its id.
     */
    private void getLevels(YouCampusDepartment department, OnActionCompleteListener listener) {
        final ManagedActivity context = (ManagedActivity) parentActivity;
        InternetReader reader = new InternetReader(parentActivity);
        reader.addParams("myid", context.getCurrentUser().getId());
        reader.addParams("id", department.getId());
        reader.setUrl("functions.php?getlevels=true");
        reader.setOnInternetCompleteListener(response -> {
            try {
                ArrayList<YouCampusLevel> levels = new ArrayList<>();
                levels.addAll(YouCampusLevel.parse(new JSONArray(response), false));
                listener.onComplete(levels);
            } catch (JSONException ignored) {
            }
        });
        reader.setProgressMessage("Loading groups");
        reader.setShowProgress(false);
        reader.setOnErrorListener(e ->
        {
            context.toast("Could not connect");
            listener.onComplete(null);
        });
        reader.start();
    }

    /**
     * Same pattern, taking the level object and sending its id.
     */
    private void getSemesters(YouCampusLevel level, OnActionCompleteListener listener) {
        final ManagedActivity context = (ManagedActivity) parentActivity;
        InternetReader reader = new InternetReader(parentActivity);
        reader.addParams("myid", context.getCurrentUser().getId());
        reader.setUrl("functions.php?getsemesters=true");
        reader.addParams("id", level.getId());
        Log.d("getsemesters", level.getId());
        reader.setOnInternetCompleteListener(response -> {
            try {
                ArrayList<YouCampusSemester> semesters = new ArrayList<>();
                semesters.addAll(YouCampusSemester.parse(new JSONArray(response), false));
                listener.onComplete(semesters);
            } catch (JSONException ignored) {
            }
        });
        reader.setProgressMessage("Loading groups");
        reader.setShowProgress(false);
        reader.setOnErrorListener(e ->
        {
            context.toast("Could not connect");
            listener.onComplete(null);
        });
        reader.start();
    }
}
