package com.norvivia.newlms.QuestionBankManager;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Assignment;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The settings of a channel assessment: its title, the minutes allowed, how many of its questions
 * each student answers, when it opens and closes, and whether students see the corrections.
 * A new assessment (ActionUtil.postAssignment: "data" the questions, "topic", "tab", "datacount",
 * "groupid", "time") is published to that section with functions.php?postassessment; an existing
 * one (ChannelViewFragment, "edit": "data" the assessment, "postid") is changed with
 * functions.php?updateassessmentsettings, and may also be archived (hidden from students).
 */
public class AssessmentSettingsActivity extends ManagedActivity {

    boolean isEdit;
    Assignment assignment;
    EditText topic, time, count;
    TextView startDate, endDate;
    CheckBox showCorrections, archived;
    String selectedStart = "", selectedEnd = "";
    int questionCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_settings);
        isEdit = getIntent().getBooleanExtra("edit", false);
        setTitle(isEdit ? "Assessment Settings" : "Publish Assessment");
        topic = findViewById(R.id.topic);
        time = findViewById(R.id.time);
        count = findViewById(R.id.count);
        startDate = findViewById(R.id.startdate);
        endDate = findViewById(R.id.enddate);
        showCorrections = findViewById(R.id.showcorrections);
        archived = findViewById(R.id.archived);
        questionCount = Global.getIntegerValue(getIntent().getStringExtra("datacount"));
        ((TextView) findViewById(R.id.questions)).setText(Global.formatText(questionCount, "question"));

        if (isEdit) {
            try {
                assignment = new Assignment(this, new JSONObject(getIntent().getStringExtra("data")));
            } catch (Exception e) {
                assignment = new Assignment();
            }
            topic.setText(assignment.getTopic());
            time.setText(assignment.getTime());
            count.setText(assignment.getQuestionCount());
            setStart(dateOnly(assignment.getStartDate()));
            setEnd(dateOnly(assignment.getEndDate()));
            showCorrections.setChecked(assignment.getShowCorrections());
            archived.setChecked(assignment.isArchived());
            archived.setVisibility(View.VISIBLE);
        } else {
            topic.setText(getIntent().getStringExtra("topic"));
            String minutes = getIntent().getStringExtra("time");
            time.setText(minutes == null ? "0" : minutes);
            count.setText(String.valueOf(questionCount));
            showCorrections.setChecked(true);
            archived.setVisibility(View.GONE);
            setStart("");
            setEnd("");
        }
        startDate.setOnClickListener(v -> selectDate((view, year, month, day) -> setStart(format(year, month, day))));
        endDate.setOnClickListener(v -> selectDate((view, year, month, day) -> setEnd(format(year, month, day))));
        startDate.setOnLongClickListener(v -> {
            setStart("");
            return true;
        });
        endDate.setOnLongClickListener(v -> {
            setEnd("");
            return true;
        });
    }

    private static String format(int year, int month, int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
    }

    private static String dateOnly(String date) {
        return date != null && date.length() >= 10 ? date.substring(0, 10) : "";
    }

    void setStart(String date) {
        selectedStart = date;
        startDate.setText(date.length() > 0 ? "Opens: " + Global.formatDateWithDay(date) : getString(R.string.assessment_no_start));
    }

    void setEnd(String date) {
        selectedEnd = date;
        endDate.setText(date.length() > 0 ? "Closes: " + Global.formatDateWithDay(date) : getString(R.string.assessment_no_end));
    }

    void save() {
        String title = topic.getText().toString().trim();
        if (title.isEmpty()) {
            toast("Please enter the title of the assessment");
            return;
        }
        int toAnswer = Global.getIntegerValue(count.getText().toString());
        if (questionCount > 0 && (toAnswer < 1 || toAnswer > questionCount)) {
            toast("The number of questions to answer should be from 1 to " + questionCount);
            return;
        }
        if (selectedStart.length() > 0 && selectedEnd.length() > 0 && selectedEnd.compareTo(selectedStart) < 0) {
            toast("The assessment should close after it opens");
            return;
        }
        InternetReader reader = new InternetReader(this);
        if (isEdit) {
            reader.setUrl("functions.php?updateassessmentsettings=true");
            reader.addParams("id", assignment.getId());
            reader.addParams("postid", String.valueOf(getIntent().getStringExtra("postid")));
            reader.addParams("archived", String.valueOf(archived.isChecked()));
        } else {
            reader.setUrl("functions.php?postassessment=true");
            reader.addParams("tabid", String.valueOf(getIntent().getStringExtra("tab")));
            reader.addParams("assignment", String.valueOf(getIntent().getStringExtra("data")));
            reader.addParams("type", Assignment.OBJECTIVE);
        }
        reader.addParams("groupid", String.valueOf(getIntent().getStringExtra("groupid")));
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.addParams("topic", title);
        reader.addParams("time", String.valueOf(Math.max(0, Global.getIntegerValue(time.getText().toString()))));
        reader.addParams("num_to_be_answered", String.valueOf(toAnswer > 0 ? toAnswer : questionCount));
        reader.addParams("start_date", selectedStart);
        reader.addParams("end_date", selectedEnd);
        reader.addParams("showcorrections", String.valueOf(showCorrections.isChecked()));
        reader.setShowProgress(true);
        reader.setProgressMessage(isEdit ? "Updating assessment" : "Publishing assessment");
        reader.setOnInternetCompleteListener(response -> {
            if (response.equalsIgnoreCase("OK")) {
                toast(isEdit ? "Assessment updated" : "Assessment published");
                EventBus.getDefault().postSticky(new TimelineRefreshEvent());
                setResult(RESULT_OK);
                finish();
                return;
            }
            showalert(response);
        });
        reader.setOnErrorListener(error -> toast("Could not connect"));
        reader.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_assessment_settings, menu);
        menu.findItem(R.id.action_save).setTitle(isEdit ? "Save" : "Publish");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
