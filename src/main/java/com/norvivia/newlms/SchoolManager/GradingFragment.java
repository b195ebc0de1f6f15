/*
 * Shows one editable row per item and writes each edit straight into that item, then checks and
 * posts the whole list on Save. onCreateView calls setUpFragment first and then builds the adapter
 * over getArray, so a subclass that overrides these hooks sees its own list used everywhere. Rows
 * bind through setUpListView with the layout from getViewForList. The rows read and write the
 * school singleton's own objects, so changes that are never saved still stay in memory for the
 * rest of the session.
 */
package com.norvivia.newlms.SchoolManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ExamSetting;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.CustomTextWatcher;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "Examinations and Scores": edits the school's assessment columns (name, highest score, whether
 * the school uses it) and saves them with the Save button. The list page is built from four hooks
 * that ScoreGradingFragment overrides for the grading bands: setUpFragment (load the list),
 * getArray, getViewForList (the row layout) and setUpListView (bind a row); save sends the list.
 */
public class GradingFragment extends Fragment {
    public ManagedActivity activity;
    public ViewGroup root;
    /**
     * Public so that subclasses can call notifyDataSetChanged after they change their list.
     */
    public DynamicListAdapter dynamicListAdapter;
    /**
     * Replaced by setUpFragment with the singleton's list before the adapter is built.
     */
    ArrayList<ExamSetting> examSettingArrayList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.grading_fragment, container, false);
        activity = (ManagedActivity) getActivity();
        setUpFragment();
        ListView listView = root.findViewById(R.id.listView);
        // getArray is read once, here, so a later change of examSettingArrayList to another list
        // object is not seen by the adapter.
        dynamicListAdapter = new DynamicListAdapter(getArray(), activity) {
            @Override
            public View setUpView(View convertView, Object object, int position) {
                // Only the position is passed on; setUpListView looks the item up again in
                // examSettingArrayList.
                return setUpListView(convertView, position);
            }

            @Override
            public int getView(int position, Object object) {
                return getViewForList();
            }

            @Override
            public boolean isFiltered(Object object, String constraint) {
                return false;
            }
        };
        listView.setAdapter(dynamicListAdapter);
        root.findViewById(R.id.save).setOnClickListener(v -> save());
        return root;
    }

    /**
     * Takes the school singleton's own list, so edits go straight into it.
     */
    public void setUpFragment() {
        examSettingArrayList = activity.getCurrentSchoolSingleton().getExamSettingArrayList();
    }

    public ArrayList<?> getArray() {
        return examSettingArrayList;
    }

    public int getViewForList() {
        return R.layout.exam_setting_item;
    }

    /**
     * Binds row position to the item at that index; position must be inside examSettingArrayList.
     */
    public View setUpListView(View convertView, Integer position) {
        ExamSetting examSetting = examSettingArrayList.get(position);
        EditText name = convertView.findViewById(R.id.examname);
        EditText score = convertView.findViewById(R.id.maximum);
        CheckBox activated = convertView.findViewById(R.id.activated);

        // Rows are recycled: the watchers of the item the row showed before are taken off first.
        CustomTextWatcher oldWatcher = (CustomTextWatcher) name.getTag();
        if (oldWatcher != null) name.removeTextChangedListener(oldWatcher);
        oldWatcher = (CustomTextWatcher) score.getTag();
        if (oldWatcher != null) score.removeTextChangedListener(oldWatcher);
        // The checkbox listener is cleared before setChecked below, so showing the new item's
        // state does not write into the item the row held before.
        activated.setOnCheckedChangeListener(null);

        // The old watchers were removed above, so these setText calls fire only the new watchers
        // and do not write into the old item.
        name.setText(examSetting.getName());
        // The int score is shown as text, for example 40 as "40".
        score.setText(String.valueOf(examSetting.getHighestScore()));
        activated.setChecked(examSetting.isActivated());

        CustomTextWatcher nameWatcher = new CustomTextWatcher(convertView, new StringSelectionListener() {
            @Override
            public void onSelection(String string) {
                examSetting.setName(string);
            }

            @Override
            public void onCancel() {

            }
        });
        // The tag keeps this watcher so the next bind of this row can remove it.
        name.setTag(nameWatcher);
        name.addTextChangedListener(nameWatcher);
        CustomTextWatcher scoreWatcher = new CustomTextWatcher(convertView, new StringSelectionListener() {
            @Override
            public void onSelection(String string) {
                // The typed text is turned into an int by Application.getIntegerValue before it is
                // stored.
                examSetting.setHighestScore(Application.getIntegerValue(string));
            }

            @Override
            public void onCancel() {

            }
        });
        score.setTag(scoreWatcher);
        score.addTextChangedListener(scoreWatcher);
        // A tick changes isActivated at once; nothing is sent until save.
        activated.setOnCheckedChangeListener((buttonView, isChecked) -> examSetting.setActivated(isChecked));
        return convertView;
    }

    /**
     * The highest scores of the columns in use must add up to 100, as the default scheme does.
     */
    public void save() {
        // Sums only the columns in use; columns not in use are still sent, with their flag false.
        int total = 0;
        JSONArray jsonArray = new JSONArray();
        for (ExamSetting examSetting : examSettingArrayList) {
            if (examSetting.isActivated()) {
                // Inactive columns may have blank names; an active one with a blank name stops the
                // save before any request.
                if (examSetting.getName().trim().isEmpty()) {
                    activity.toast("Please enter a name for every test/examination in use");
                    return;
                }
                total += examSetting.getHighestScore();
            }
            try {
                JSONObject object = new JSONObject();
                object.put("id", examSetting.getId());
                object.put("name", examSetting.getName());
                // Score and flag are sent as strings, for example "30" and "true".
                object.put("highestscore", String.valueOf(examSetting.getHighestScore()));
                object.put("isactivated", String.valueOf(examSetting.isActivated()));
                jsonArray.put(object);
            } catch (Exception ignored) {

            }
        }
        // Example: active scores 10, 20 and 70 give 100 and are sent; 10, 20 and 60 give 90 and
        // show "(now 90)" with nothing sent.
        if (total != 100) {
            activity.toast("The highest scores of the tests/examinations in use should add up to 100 (now " + total + ")");
            return;
        }
        InternetReader internetReader = new InternetReader(activity);
        internetReader.setUrl("schoolfunctions.php?updateexamsettings=true");
        // The whole list goes as one JSON text in the "data" parameter.
        internetReader.addParams("data", jsonArray.toString());
        internetReader.addParams("school_id", activity.getCurrentSchoolSingleton().getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Updating school examinations");
        // Whatever text the server returns is shown in an alert.
        internetReader.setOnInternetCompleteListener(response -> activity.showalert(response));
        internetReader.setOnErrorListener(e -> activity.toast("Could not connect"));
        internetReader.start();
    }
}
