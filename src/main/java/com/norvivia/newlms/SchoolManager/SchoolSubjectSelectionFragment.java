/*
 * Lets a school pick its subjects from a server-supplied list shown as checkboxes. On creation and
 * on each swipe-to-refresh, getSubjectList requests the selectable subjects for the current
 * school, and parseData replaces the contents of schoolSubjects, the list given to the adapter.
 * Tapping a row flips that subject's selected flag only in memory. The Save menu item sends just
 * the selected subjects back through updateSubjectList.
 */
package com.norvivia.newlms.SchoolManager;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.Objects.SchoolSubject;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolSubjectSelectionFragment extends Fragment {
    ViewGroup root;
    DynamicRecyclerAdapter dynamicRecyclerAdapter;
    /**
     * Passed to the adapter at creation and afterwards only cleared and refilled, never
     * reassigned.
     */
    final ArrayList<SchoolSubject> schoolSubjects = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The host: the control panel, or the set-up wizard's FragmentHosterActivity.
     */
    ManagedActivity activity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = (ViewGroup) inflater.inflate(R.layout.subject_selection_fragment, container, false);

        RecyclerView listView = (RecyclerView) root.findViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.activity_main_swipe_refresh_layout);
        // activity is set here, before the first load is posted, because getSubjectList and
        // updateSubjectList read the school id from it.
        activity = (ManagedActivity) getActivity();

        // The first load is posted to the refresh layout's queue so the spinner is switched on
        // once the view is attached; the request callbacks turn it off.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            getSubjectList();
        });


        swipeRefreshLayout.setOnRefreshListener(
                () -> getSubjectList()
        );
        listView.setAdapter(dynamicRecyclerAdapter = new DynamicRecyclerAdapter(activity, schoolSubjects) {
            @Override
            public void getView(int i, Object o, View listItem) {
                final SchoolSubject schoolSubject = (SchoolSubject) o;
                AppCompatCheckBox checkBox = (AppCompatCheckBox) listItem.findViewById(R.id.text1);
                checkBox.setText(schoolSubject.getName());
                checkBox.setChecked(schoolSubject.isSelected());
                // Tapping anywhere on the row toggles the flag, and the list is redrawn so the
                // checkbox shows the new state.
                listItem.setOnClickListener(v -> {
                    schoolSubject.setSelected(!schoolSubject.isSelected());
                    dynamicRecyclerAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public int getLayout() {
                return R.layout.school_subject_selection_item;
            }

            @Override
            public boolean isFiltered(Object object, String item) {
                return false;
            }
        });
        listView.setLayoutManager(dynamicRecyclerAdapter.getVerticalLayoutManager());
        return root;
    }

    void getSubjectList() {
        InternetReader re = new InternetReader(getContext());
        // The request carries the school id, and the reply is parsed by parseData as a JSON array
        // of subject objects.
        re.setUrl("schoolfunctions.php?getschoolsubjectselection=true");
        re.addParams("schoolid", activity.getCurrentSchoolSingleton().getId());
        re.setShowProgress(false);
        re.setProgressMessage("Adding new teacher");
        re.setOnInternetCompleteListener(data -> {
            // Success and error both stop the refresh spinner, so a failed load does not leave it
            // spinning.
            parseData(data);
            swipeRefreshLayout.setRefreshing(false);
        });
        re.setOnErrorListener(E -> {
            activity.toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });
        re.start();
    }

    /**
     * Rebuilds the list from a JSON array; on a parse error the list keeps its previous
     * contents and a message is shown.
     */
    void parseData(String data) {
        try {
            ArrayList<SchoolSubject> parsed = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject obj = jsonArray.getJSONObject(i);
                SchoolSubject schoolSubject = new SchoolSubject(obj);
                parsed.add(schoolSubject);
            }
            // Replacing the list means a refresh drops any unsaved ticks.
            schoolSubjects.clear();
            schoolSubjects.addAll(parsed);
        } catch (Exception E) {
            activity.toast("Could not load subjects");
        }
        // The adapter is told to redraw on both paths, after a failed parse as well as a
        // successful one.
        dynamicRecyclerAdapter.notifyDataSetChanged();
    }

    void updateSubjectList() {
        InternetReader re = new InternetReader(getContext());
        re.setUrl("schoolfunctions.php?updateschoolsubjects=true");
        re.addParams("schoolid", activity.getCurrentSchoolSingleton().getId());
        // Only subjects ticked at the time of saving are sent, as a JSON array string; toJSONArray
        // is called again just for the log line.
        re.addParams("subjects", toJSONArray(schoolSubjects));
        Log.d("ssssss", ">>>>updateing " + toJSONArray(schoolSubjects));
        // Progress is shown for the save, unlike the silent subject load, and success is confirmed
        // with an alert.
        re.setShowProgress(true);
        re.setProgressMessage("Updating school subjects");
        re.setOnInternetCompleteListener(data -> activity.showAlert("School subjects updated successfully"));
        re.setOnErrorListener(E -> activity.toast("Could not connect"));
        re.start();
    }

    private String toJSONArray(ArrayList<SchoolSubject> schoolSubjects) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (SchoolSubject schoolSubject : schoolSubjects) {
                // Unticked subjects are left out, so with five subjects of which two are ticked
                // the array holds two objects.
                if (schoolSubject.isSelected()) jsonArray.put(schoolSubject.toJSONObject());
            }
        } catch (Exception E) {
        }
        return jsonArray.toString();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_school_subject_selection, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.save) {
            // The save item sends the current selection; other items go to the default handling.
            updateSubjectList();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
