/*
 * Shows one weekday's subjects with start and end times, and lets admins add, retime or remove
 * them. All five days share one JSON array file named by the activity's getFileName, and each
 * entry's "id" is its day index. Loading keeps only entries whose id equals this page's index.
 * Saving rewrites the file with the other days' entries followed by this day's list. Every edit
 * goes through reloadList, which saves and then reloads, so the list on screen is always rebuilt
 * from the file.
 */
package com.norvivia.newlms.TimeTableManager;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.SchoolSettingSelectionListener;
import com.norvivia.newlms.R;
import com.norvivia.newlms.SchoolManager.Subject;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.MyBaseAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeTableFragment extends Fragment {
    ListView lv;
    /**
     * Replaced by a new list on each load; the adapter is rebuilt then, so the adapter and
     * fragment share the same list object.
     */
    ArrayList<Subject> subjects = new ArrayList<>();
    TimeTableListAdapter timeTableListAdapter;
    /**
     * Day position from 0 to 4, also written as the id of every entry this page saves.
     */
    int index;
    String currentSubject = "";
    TimeTableActivity timeTableActivity;
    Global global;
    ViewGroup root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.time_table_fragment, container, false);
        Bundle bundle = getArguments();
        timeTableActivity = (TimeTableActivity) getActivity();
        global = timeTableActivity.global;
        index = Integer.parseInt(bundle.getString("position"));

        Button addnew = root.findViewById(R.id.button3);
        // Adding entries is limited to admins.
        if (!timeTableActivity.getCurrentSchoolSingleton().isAdmin()) {

            addnew.setVisibility(View.GONE);
        }


        lv = root.findViewById(R.id.listView);
        timeTableListAdapter = new TimeTableListAdapter(subjects, timeTableActivity);
        lv.setAdapter(timeTableListAdapter);
        addnew.setOnClickListener(v -> new FunctionCaller(timeTableActivity).showSubjectOrClassChooserDialog(false, false, false, true, false, false, new SchoolSettingSelectionListener() {
            @Override
            public void onSelected(String subject, String subjectId, String className, String armName, String extra4, String extra5) {
                currentSubject = subject;
                // The end-time prompt opens only after a start time is picked, and the subject is
                // added only after both. Times are not zero-padded, so 9:05 is stored as "9:5".
                timeTableActivity.showClock((view, hourOfDay, minute) -> {
                    // The subject's id is the day index, which is what loadTimeTable filters on.
                    Subject sub = new Subject(index + "", currentSubject);
                    sub.setStartTime(hourOfDay + ":" + minute);
                    timeTableActivity.showClock((view1, hourOfDay1, minute1) -> {
                        sub.setEndTime(hourOfDay1 + ":" + minute1 + "");
                        subjects.add(sub);
                        reloadList();
                    }, "What time will the class end?");
                }, "What time will the class start?");
            }

            @Override
            public void onNothingSelected() {

            }
        }, true, false, true));
        loadTimeTable();
        return root;
    }

    void loadTimeTable() {
        // The file holds every day's entries; a missing or malformed file leaves this page's list
        // empty.
        String data = global.readrec(timeTableActivity.getFileName());
        write("load: " + data);
        subjects = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Subject subject = new Subject(jsonObject.getString("id"), jsonObject.getString("name"));
                subject.setStartTime(jsonObject.getString("start"));
                subject.setEndTime(jsonObject.getString("end"));
                // Entries with another day's id are skipped; e.g. on the Wednesday page (index 2)
                // only entries with id "2" are shown.
                if (subject.getId().equalsIgnoreCase(index + "")) {
                    subjects.add(subject);
                    write("added ");
                }
            }
            // The adapter must be recreated because subjects now points at a new list.
            timeTableListAdapter = new TimeTableListAdapter(subjects, timeTableActivity);
            lv.setAdapter(timeTableListAdapter);

        } catch (Exception e) {
        }


    }

    void saveTimeTable() {
        String data = global.readrec(timeTableActivity.getFileName());
        try {
            // Keep entries for the other days, then append this day's subjects
            JSONArray jsonArray = new JSONArray(data);
            JSONArray toSave = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Entries belonging to other days are kept unchanged.
                if (!jsonObject.getString("id").equalsIgnoreCase(index + "")) {
                    toSave.put(jsonObject);
                }
            }
            saveArrayList(toSave);
        } catch (Exception e) {
            try {
                // If the existing file cannot be parsed, it is rewritten with only this day's
                // entries.
                saveArrayList(new JSONArray());
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Appends this day's subjects after the kept entries and writes the whole array. For example,
     * a file holding Monday A and Tuesday B, saved from the Monday page with [A, C], becomes [B,
     * A, C].
     */
    void saveArrayList(JSONArray jsonArray) {
        try {
            for (Subject s : subjects) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", index + "");
                jsonObject.put("name", s.getName());
                jsonObject.put("start", s.getStartTime());
                jsonObject.put("end", s.getEndTime());
                jsonArray.put(jsonObject);
            }

            global.saverec(timeTableActivity.getFileName(), jsonArray.toString());
            write("save: " + jsonArray.toString());

        } catch (Exception ignored) {
        }
    }

    void write(String s) {
        // Debug output of the loaded and saved JSON.
        Log.d("xxxxx", s);
    }

    /**
     * Saving must come first: loadTimeTable replaces subjects from the file, so reloading before
     * saving would discard the in-memory edit.
     */
    void reloadList() {
        saveTimeTable();
        loadTimeTable();
    }

    /**
     * Renders rows from time_table_item. Each row's popup edits the Subject objects in the list
     * shared with the fragment, so changes made here are what saveArrayList writes.
     */
    class TimeTableListAdapter extends MyBaseAdapter {
        ArrayList<Subject> subjects;
        Activity activity;

        public TimeTableListAdapter(ArrayList<Subject> subjects, ManagedActivity managedActivity) {
            super(subjects, managedActivity);
            this.subjects = subjects;
            activity = managedActivity;
        }

        @Override
        public View getView(View viewToUse, int position) {
            TextView name = viewToUse.findViewById(R.id.name);
            TextView need = viewToUse.findViewById(R.id.need);
            TextView notice_date = viewToUse.findViewById(R.id.date);
            CircleImageView staffImage = viewToUse.findViewById(R.id.senderImage);
            // Every row shows the school logo, with a default user image as the placeholder.
            global.loadWebImage(staffImage, timeTableActivity.getCurrentSchoolSingleton().getLogoUrl(), R.drawable.user, activity);
            ImageView viewscore = viewToUse.findViewById(R.id.viewscore);
            Subject subject = subjects.get(position);
            name.setText(subject.getName());
            need.setText("Starts: " + subject.getStartTime());
            notice_date.setText("Ends: " + subject.getEndTime());
            viewscore.setOnClickListener(v -> {
                PopupMenu pop = new PopupMenu(activity, v);
                pop.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.start:
                            timeTableActivity.showClock((view, hourOfDay, minute) -> {
                                // The Subject is changed in place, then reloadList persists it and
                                // rebuilds the list.
                                subject.setStartTime(hourOfDay + ":" + minute);
                                reloadList();
                            }, "What time will the class start?");

                            return true;
                        case R.id.end:
                            timeTableActivity.showClock((view, hourOfDay, minute) -> {
                                subject.setEndTime(hourOfDay + ":" + minute);
                                reloadList();
                            }, "What time will the class end?");

                            return true;
                        case R.id.remove:
                            // Removes the entry from the shared list, so the following save writes
                            // the file without it.
                            subjects.remove(subject);
                            reloadList();
                            return true;
                    }
                    // Returning false leaves other menu items unhandled.
                    return false;
                });
                pop.inflate(R.menu.time_table_pop_menu);
                pop.show();
            });

            return viewToUse;
        }

        @Override
        public int getLayout(int position) {
            return R.layout.time_table_item;
        }
    }

}
