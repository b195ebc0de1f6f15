/*
 * Reads the assessment, its questions and any earlier answers from the intent, and onCreate then
 * picks one of four states for the page: already answered, no questions, outside its opening
 * window, or ready. The checks run in that order, so an answered assessment shows its score even
 * after it closes or loses its questions. Only the ready state attaches a listener to Start.
 * startAssessment picks the questions, hands them to ActionUtil.loadPastQuestions and closes this
 * page. The answered state can open ExamCorrectionActivity with the full question list and the
 * stored answers.
 */
package com.norvivia.newlms.Exams;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Assignment;
import com.norvivia.newlms.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The page before an objective assessment (ActionUtil.getAssignmentAndResponse): its topic, how
 * many questions and how long, and when it is open. Start takes it in ExamActivity, timed when it
 * has a time and submitted as the assessment "id"; it cannot be started before its start date,
 * after its end date, or again once answered ("response" holds the answers given), when the score
 * and, if allowed, the corrections are shown instead. Extras: question, response, topic, time, id,
 * postid, data (the assessment).
 */
public class ExamPreviewActivity extends ManagedActivity {

    /**
     * Never null after onCreate: a missing or unreadable "data" extra, or any failure building it,
     * gives an empty Assignment instead.
     */
    Assignment assignment;
    /**
     * Every question from the "question" extra, in its given order; startAssessment works on a
     * copy, so this list is never shuffled.
     */
    final ArrayList<Question> questions = new ArrayList<>();
    /**
     * Never null after onCreate; isAnswered and openCorrections both read it.
     */
    String response = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_preview);
        String topic = getIntent().getStringExtra("topic");
        setTitle(topic);
        try {
            assignment = new Assignment(this, new JSONObject(getIntent().getStringExtra("data")));
        } catch (Exception e) {
            assignment = new Assignment();
        }
        // Question.parse gives an empty list for a missing extra or for text that is not an array,
        // which leads to the "no questions yet" state.
        questions.addAll(Question.parse(getIntent().getStringExtra("question")));
        response = getIntent().getStringExtra("response");
        if (response == null) response = "";

        // The details line shows getCountToAnswer, not the total. A time is shown as a limit only
        // when its integer value is above zero, and "0" reads as no time limit.
        String time = getTime();
        int count = getCountToAnswer();
        ((TextView) findViewById(R.id.topic)).setText(topic);
        ((TextView) findViewById(R.id.details)).setText(Global.formatText(count, "question")
                + (Global.getIntegerValue(time) > 0 ? " - " + time + " minutes" : " - no time limit"));
        TextView dates = findViewById(R.id.dates);
        String window = "";
        // Either date may be blank. A blank date gets no line, and with neither date set the whole
        // view is hidden.
        if (assignment.getStartDate().trim().length() > 0) window += "Opens: " + Global.formatDateWithDay(assignment.getStartDate());
        if (assignment.getEndDate().trim().length() > 0) window += (window.length() > 0 ? "\n" : "") + "Closes: " + Global.formatDateWithDay(assignment.getEndDate());
        dates.setText(window);
        dates.setVisibility(window.length() > 0 ? View.VISIBLE : View.GONE);

        TextView status = findViewById(R.id.status);
        Button start = findViewById(R.id.start);
        Button corrections = findViewById(R.id.corrections);
        corrections.setVisibility(View.GONE);
        // Checked before the question and date checks, so a completed assessment always shows its
        // result and never offers Start again.
        if (isAnswered()) {
            // The score and its "%" are added only when the score text is non-empty.
            status.setText("You have taken this assessment" + (assignment.getScore().length() > 0 ? ". Score: " + assignment.getScore() + "%" : ""));
            start.setVisibility(View.GONE);
            if (assignment.getShowCorrections()) {
                corrections.setVisibility(View.VISIBLE);
                corrections.setOnClickListener(v -> openCorrections());
            }
            return;
        }
        // Start stays visible but disabled, and it never gets a click listener on this path.
        if (questions.isEmpty()) {
            status.setText("This assessment has no questions yet");
            start.setEnabled(false);
            return;
        }
        Date now = new Date();
        Date opens = parseDate(assignment.getStartDate());
        Date closes = parseDate(assignment.getEndDate());
        // A closing date with no time part parses to midnight at the start of that day, which
        // would close it a whole day early. Adding one day and taking off 1 ms moves the close to
        // 23:59:59.999 of that day. Calendar.getInstance uses the same default time zone as the
        // parse.
        if (closes != null && !assignment.getEndDate().contains(":")) {
            Calendar endOfDay = Calendar.getInstance();
            endOfDay.setTime(closes);
            endOfDay.add(Calendar.DAY_OF_MONTH, 1);
            closes = new Date(endOfDay.getTimeInMillis() - 1);
        }
        // An opening date without a time needs no such shift, because midnight at the start of its
        // day is already the right moment.
        if (opens != null && now.before(opens)) {
            status.setText("This assessment has not started yet");
            start.setEnabled(false);
            return;
        }
        if (closes != null && now.after(closes)) {
            status.setText("This assessment has closed");
            start.setEnabled(false);
            return;
        }
        // Reaching this line means the assessment is not answered, has questions and is inside its
        // window; only here does Start get its action.
        status.setText("Tap Start when you are ready" + (Global.getIntegerValue(time) > 0 ? ". The time starts at once." : ""));
        start.setOnClickListener(v -> startAssessment());
    }

    /**
     * A JSON array counts as answered only when it has elements, so "[]" is not answered. Any
     * other non-blank text that is not an array also counts as answered.
     */
    boolean isAnswered() {
        try {
            return new JSONArray(response).length() > 0;
        } catch (Exception e) {
            return response.trim().length() > 0;
        }
    }

    /**
     * Gives "0" when there is no "time" extra; every caller treats a value that is not above zero
     * as untimed.
     */
    String getTime() {
        String time = getIntent().getStringExtra("time");
        return time == null ? "0" : time;
    }

    /**
     * All the questions, or the number the assessment says to answer when it is fewer.
     */
    int getCountToAnswer() {
        // A count of zero, a negative count, or one at or above the number of questions means all
        // of them. With 20 questions, a count of 10 gives 10, and a count of 25 gives 20.
        int toAnswer = Global.getIntegerValue(assignment.getQuestionCount());
        return toAnswer > 0 && toAnswer < questions.size() ? toAnswer : questions.size();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; null for an empty or unreadable date (no limit).
     */
    static Date parseDate(String date) {
        // The full pattern is tried first. This matters because parse(String) accepts trailing
        // text, so the date-only pattern would read a date with a time and silently drop the time.
        if (date == null || date.trim().isEmpty()) return null;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date.trim());
        } catch (Exception e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date.trim());
            } catch (Exception e1) {
                return null;
            }
        }
    }

    /**
     * When only some of the questions are to be answered, each student gets that many of them,
     * picked at random.
     */
    void startAssessment() {
        // A copy, so shuffling leaves the questions field in its original order.
        ArrayList<Question> selection = new ArrayList<>(questions);
        int toAnswer = getCountToAnswer();
        // When fewer are to be answered, the copy is shuffled and its first toAnswer items are
        // kept. Each Start can therefore give a different set.
        if (toAnswer < selection.size()) {
            Collections.shuffle(selection);
            selection = new ArrayList<>(selection.subList(0, toAnswer));
        }
        JSONArray jsonArray = new JSONArray();
        // A question that fails to serialise is left out, so the array sent can hold fewer than
        // toAnswer questions.
        for (Question q : selection) {
            try {
                jsonArray.put(q.getContentAsJsonObject());
            } catch (Exception ignored) {

            }
        }
        String time = getTime();
        // Sends the selection as JSON, along with the topic, whether it is timed, the time, the
        // assessment "id" and "postid", the mode "assignment", and, as the last flag, the
        // assessment's show-corrections setting.
        new ActionUtil(this).loadPastQuestions(jsonArray.toString(), "", getIntent().getStringExtra("topic"),
                Global.getIntegerValue(time) > 0, false, "assignment", time, getIntent().getStringExtra("id"),
                false, true, "", "", "", false, getIntent().getStringExtra("postid"), false, assignment.getShowCorrections());
        // Closes the preview, so backing out of the assessment does not return to this page with
        // Start still enabled.
        finish();
    }

    void openCorrections() {
        // Sends the whole "question" extra, not the random pick made at start, together with the
        // stored answers.
        Intent intent = new Intent(this, ExamCorrectionActivity.class);
        intent.putExtra("data", getIntent().getStringExtra("question"));
        intent.putExtra("answers", response);
        intent.putExtra("title", getIntent().getStringExtra("topic"));
        startActivity(intent);
    }
}
