/*
 * Runs a score sheet in three stages. A chooser sets the four current ids. loadScores then fills
 * students with one User each, carrying a Scores object. saveScores turns those Scores back into
 * one JSON row per student. The adapter is given the same students list that saveScores reads, so
 * whatever the adapter stores in a student's scores is what gets sent. Both requests send the four
 * ids, and choosing another class from the menu reloads the sheet for the new ones.
 */
package com.norvivia.newlms.ManageUsers.Grading;

import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Scores;
import com.norvivia.newlms.Objects.SchoolSettingSelectionListener;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Grade Students": the score sheet of one class arm in one subject and term. The teacher picks
 * the class, arm, term and subject, the students come with their scores
 * (schoolfunctions.php?getclassscores), each score cell is typed in on a keypad capped at that
 * column's highest score (RecordClassScoreAdapter), and Save sends the whole sheet
 * (schoolfunctions.php?savescores). Opened from a student (User.viewGrades, extras id, name,
 * class, arm), the sheet scrolls to that student.
 */
public class RecordClassScoreActivity extends ManagedActivity {

    /**
     * Owned by this activity and shared with the adapter; it is only cleared and refilled, never
     * replaced.
     */
    final ArrayList<User> students = new ArrayList<>();
    RecordClassScoreAdapter adapter;
    ListView listView;
    /**
     * These hold ids, not names: the chooser's names are turned into ids through the current
     * school before they are stored.
     */
    String currentClass = "", currentArm = "", currentTerm = "", currentSubject = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_class_score);
        setTitle("Grade Students");
        listView = findViewById(R.id.listView);
        adapter = new RecordClassScoreAdapter(students, this);
        listView.setAdapter(adapter);
        showClassDialog(true);
    }

    /**
     * With doFinish, backing out of the first choice closes the screen, as there is nothing to show.
     */
    void showClassDialog(boolean doFinish) {
        // The four true flags are passed as they stand. The listener also receives hostel and
        // room, which this screen ignores.
        new FunctionCaller(this).showSubjectOrClassChooserDialog(true, true, true, true, new SchoolSettingSelectionListener() {
            @Override
            public void onSelected(String subject, String term, String schoolClass, String arm, String hostel, String room) {
                currentSubject = getCurrentSchoolSingleton().findSubjectId(subject);
                currentTerm = getCurrentSchoolSingleton().findTermId(term);
                currentClass = getCurrentSchoolSingleton().findClassId(schoolClass);
                currentArm = getCurrentSchoolSingleton().findArmId(arm);
                // The title shows the chosen names, while the requests use the ids found above.
                setTitle(schoolClass + " " + arm);
                getSupportActionBar().setSubtitle(subject + " - " + term);
                loadScores();
            }

            @Override
            public void onNothingSelected() {
                if (doFinish) finish();
            }
        });
    }

    void loadScores() {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("schoolfunctions.php?getclassscores=true");
        reader.addParams("school_id", getCurrentSchoolSingleton().getId());
        reader.addParams("class", currentClass);
        reader.addParams("subclass", currentArm);
        reader.addParams("subject", currentSubject);
        reader.addParams("term", currentTerm);
        reader.setShowProgress(true);
        reader.setProgressMessage("Loading class scores");
        reader.setOnInternetCompleteListener(result -> {
            // Cleared before parsing. A failure partway through leaves only the rows added before
            // the error, and that partial list is still shown.
            students.clear();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    students.add(parseStudent(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                // A reply that is not a JSON array is taken as a server message and shown as it
                // came.
                showalert(result);
            }
            adapter.notifyDataSetChanged();
            TextView empty = findViewById(R.id.empty);
            empty.setVisibility(students.size() > 0 ? View.GONE : View.VISIBLE);
            // Runs after every load, so a requested student is scrolled to again on each reload,
            // even for another class.
            scrollToRequestedStudent();
        });
        reader.setOnErrorListener(error -> showalert(error));
        reader.start();
    }

    /**
     * A student with the scores of the chosen subject and term (the first of "scores"; none yet
     * gives empty scores for that subject, class, arm and term).
     */
    User parseStudent(JSONObject jo) {
        User user = new User();
        user.setId(jo.optString("id"));
        user.setFirstName(jo.optString("firstname"));
        user.setLastname(jo.optString("lastname"));
        user.setImage(jo.optString("photo"));
        // Class and arm fall back to the chosen ones when the row lacks them.
        user.getCurrentSchoolSettings().setCurrentClass(jo.optString("class", currentClass));
        user.getCurrentSchoolSettings().setArm(jo.optString("arm", currentArm));
        user.getCurrentSchoolSettings().setMatricNumber(jo.optString("matric_num"));
        // This prefilled object is kept whenever "scores" cannot be read: the key is missing, the
        // array is empty, or its first entry is not an object.
        Scores scores = new Scores();
        scores.setSubject(currentSubject);
        scores.setCurrentClass(currentClass);
        scores.setSubclass(currentArm);
        scores.setTerm(currentTerm);
        try {
            scores = new Scores(jo.getJSONArray("scores").getJSONObject(0));
        } catch (Exception ignored) {

        }
        user.getCurrentSchoolSettings().setScores(scores);
        return user;
    }

    private void scrollToRequestedStudent() {
        String id = getIntent().getStringExtra("id");
        if (id == null) return;
        for (int i = 0; i < students.size(); i++) {
            // The first student whose id equals the extra exactly is selected; with no match the
            // list is not moved.
            if (students.get(i).getId().equals(id)) {
                listView.setSelection(i);
                return;
            }
        }
    }

    /**
     * Asks for one score. Only a number from 0 to highestScore is passed on to the listener;
     * anything else is refused with a toast and the score stays as it was.
     */
    public void showKeyPad(String title, String currentValue, int highestScore, StringSelectionListener listener) {
        showTextProviderDialog(title + " - maximum " + highestScore, currentValue,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, new StringSelectionListener() {
                    @Override
                    public void onSelection(String value) {
                        float score;
                        try {
                            // Trimmed before parsing; empty or non-numeric text falls into the
                            // catch.
                            score = Float.parseFloat(value.trim());
                        } catch (Exception e) {
                            toast("Please enter a valid score");
                            return;
                        }
                        // Both ends are allowed: with highestScore 10, both 0 and 10 pass, while
                        // 10.5 is refused.
                        if (score < 0 || score > highestScore) {
                            toast("The score should be between 0 and " + highestScore);
                            return;
                        }
                        // The listener gets the float's own text, so a typed "7" comes back as
                        // "7.0".
                        listener.onSelection(String.valueOf(score));
                    }

                    @Override
                    public void onCancel() {
                        // The cancel is passed on, so the caller can leave the score untouched.
                        listener.onCancel();
                    }
                });
    }

    void saveScores() {
        // Also stops a save made before any sheet has loaded.
        if (students.isEmpty()) {
            toast("There are no students to grade");
            return;
        }
        JSONArray data = new JSONArray();
        try {
            for (User student : students) {
                Scores scores = student.getCurrentSchoolSettings().getScores();
                JSONObject object = new JSONObject();
                object.put("student_id", student.getId());
                // Every row carries score1 to score6, whatever number of columns the school uses.
                // Each value is the text form of what getScore returns.
                for (int i = 1; i <= 6; i++) {
                    object.put("score" + i, String.valueOf(scores.getScore(i)));
                }
                data.put(object);
            }
        } catch (JSONException ignored) {

        }
        InternetReader reader = new InternetReader(this);
        reader.setUrl("schoolfunctions.php?savescores=true");
        reader.addParams("school_id", getCurrentSchoolSingleton().getId());
        // The saver is identified by the signed-in account.
        reader.addParams("staff_id", getMyAccountSingleton().getId());
        reader.addParams("class", currentClass);
        reader.addParams("subclass", currentArm);
        reader.addParams("subject", currentSubject);
        reader.addParams("term", currentTerm);
        reader.addParams("data", data.toString());
        reader.setShowProgress(true);
        reader.setProgressMessage("Saving scores");
        // Success and failure both appear as an alert with different text, and the sheet is not
        // reloaded after a save.
        reader.setOnInternetCompleteListener(response -> showalert(response.equalsIgnoreCase("OK") ? "Scores saved" : response));
        reader.setOnErrorListener(error -> toast("Could not connect"));
        reader.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_record_class_score, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            saveScores();
            return true;
        }
        if (id == R.id.action_class) {
            // Passing false keeps the current sheet open when the new chooser is dismissed.
            showClassDialog(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
