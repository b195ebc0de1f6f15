/*
 * Edits a school's score-to-grade table, with one list row per grade: the minimum is fixed and the
 * maximum can be typed. Typing a maximum also sets the next grade's minimum, so the bands stay
 * joined end to end. setUpFragment loads the list from the current school, and setUpListView binds
 * each row and tells the parent's adapter to redraw after every edit. save checks the chain of
 * bands before posting them to the server as JSON. Both row binding and save read the list that
 * setUpFragment loads.
 */
package com.norvivia.newlms.SchoolManager;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.norvivia.newlms.Objects.GradingSystem;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.CustomTextWatcher;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreGradingFragment extends GradingFragment{

    /**
     * Grades in display order. Both save and the chaining of edits rely on this order, and
     * position 5 is treated as the last row.
     */
    ArrayList<GradingSystem> gradingSystemArrayList = new ArrayList<>();


    @Override
    public void save() {
        JSONArray jsonArray = new JSONArray();
        // each grade must start where the previous one ended
        int lowest = 0;
        for (GradingSystem gradingSystem:gradingSystemArrayList) {
            if(!(gradingSystem.getMinumumScore() == lowest)){
                activity.toast("The minimum score for Grade - "+gradingSystem.getName()+" should be the same for the grade above");
                return;
            }
            if(gradingSystem.getMinumumScore() > gradingSystem.getMaximumScore()){
                activity.toast("The minimum score for Grade - "+gradingSystem.getName()+" should be less than the maximum score");
                return;
            }
            // A JSON error drops only that grade from the payload; the save itself carries on.
            try {
                JSONObject object = new JSONObject();
                object.put("id",gradingSystem.getId());
                object.put("name",gradingSystem.getName());
                object.put("min",gradingSystem.getMinumumScore());
                object.put("max",gradingSystem.getMaximumScore());
                jsonArray.put(object);
            }
            catch (Exception e){

            }
            // The next grade's minimum is checked against this maximum.
            lowest = gradingSystem.getMaximumScore();
        }
        // The request starts only after every grade has passed, and the server's reply text is
        // shown as it is in an alert.
        InternetReader internetReader = new InternetReader(activity);
        internetReader.setUrl("schoolfunctions.php?updategrading=true");
        internetReader.addParams("data",jsonArray.toString());
        internetReader.addParams("school_id",activity.getCurrentSchoolSingleton().getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Upgrading school grading system");
        internetReader.setOnInternetCompleteListener(response->{
            activity.showalert(response);
        });
        internetReader.setOnErrorListener(e->{
            activity.toast("Could not connect");
        });
        internetReader.start();

    }

    @Override
    public View setUpListView(View convertView, Integer position) {
        GradingSystem gradingSystem = gradingSystemArrayList.get(position);
        TextView grade = convertView.findViewById(R.id.examname);
        EditText minimum = convertView.findViewById(R.id.minimum);
        EditText maximum = convertView.findViewById(R.id.maximum);

        grade.setText("Grade - "+gradingSystem.getName());

        // Views are recycled, so watchers left by an earlier binding are detached before the
        // setText calls below; otherwise filling in this row's numbers would fire them and write
        // into another grade.
        CustomTextWatcher customTextWatcher = (CustomTextWatcher) minimum.getTag();
        if(customTextWatcher != null){
            minimum.removeTextChangedListener(customTextWatcher);
        }

       customTextWatcher =  (CustomTextWatcher) maximum.getTag();
        if(customTextWatcher != null){
            maximum.removeTextChangedListener(customTextWatcher);
        }

       // Colour by grade id: 1–2 red, 3–5 amber, 6 dark green.
       if(gradingSystem.getId().equalsIgnoreCase("1")){
           grade.setTextColor(ActivityCompat.getColor(activity,R.color.red));
       }
        if(gradingSystem.getId().equalsIgnoreCase("2")){
            grade.setTextColor(ActivityCompat.getColor(activity,R.color.red));
        }
        if(gradingSystem.getId().equalsIgnoreCase("3")){
            grade.setTextColor(ActivityCompat.getColor(activity,R.color.amber));
        }
        if(gradingSystem.getId().equalsIgnoreCase("4")){
            grade.setTextColor(ActivityCompat.getColor(activity,R.color.amber));
        }
        if(gradingSystem.getId().equalsIgnoreCase("5")){
            grade.setTextColor(ActivityCompat.getColor(activity,R.color.amber));
        }
        if(gradingSystem.getId().equalsIgnoreCase("6")){
            grade.setTextColor(ActivityCompat.getColor(activity,R.color.darkgreen));
        }

        // Minimums are never typed; they change only through the previous row's maximum.
        minimum.setEnabled(false);

        // Grade id 6 has its maximum reset to 100 in the model on every binding, and its box is
        // locked.
        if(gradingSystem.getId().equalsIgnoreCase("6")){
            gradingSystem.setMaximumScore(100);
            maximum.setEnabled(false);
        }
        else{
            maximum.setEnabled(true);
        }


        minimum.setText(String.valueOf(gradingSystem.getMinumumScore()));
        maximum.setText(String.valueOf(gradingSystem.getMaximumScore()));

        // Typing 49 as row 2's maximum sets row 2's max and row 3's min to 49, then refreshes the
        // list so row 3 shows the new value.
        customTextWatcher =  new CustomTextWatcher(convertView, new StringSelectionListener() {
            @Override
            public void onSelection(String string) {
                // Clearing the field is ignored, which leaves the last value in the model. The box
                // takes three digits at most, so parseInt gets a number.
                if(string.length() < 1){
                    return;
                }
                // Position 5 is the sixth and last row, so it has no following grade to update.
                if(position != 5){
                    gradingSystemArrayList.get(position+1).setMinumumScore(Integer.parseInt(string));
                }
                gradingSystem.setMaximumScore(Integer.parseInt(string));
                dynamicListAdapter.notifyDataSetChanged();
                // notifyDataSetChanged rebinds the rows, so focus is requested again for this box.
                maximum.requestFocus();
            }

            @Override
            public void onCancel() {

            }
        });
        // Kept in the tag so the next binding of this view can find the watcher and remove it.
        maximum.setTag(customTextWatcher);

        maximum.addTextChangedListener(customTextWatcher);
        return convertView;
    }

    @Override
    public ArrayList<?> getArray() {
        return gradingSystemArrayList;
    }

    @Override
    public void setUpFragment() {
        // Both row binding and save read this list, and getArray hands the same list to the
        // adapter.
        this.gradingSystemArrayList = activity.getCurrentSchoolSingleton().getGradingSystemArrayList();
    }

    @Override
    public int getViewForList() {
        return R.layout.score_grading_item;
    }
}
