/*
 * Serves one past-question category for the subject list. getPastQuestionSettings applies the
 * cached copy of the settings first and then the server's copy, and both set examTime. A subject
 * row opens a bottom sheet of its years, and choosing a year fetches that year's questions and
 * passes them to ActionUtil.loadPastQuestions. examTime is shared state, so a year opened before
 * the server answers runs with the cached time, or with "0" if there is none. Only a mode equal to
 * "exam", in any case, is timed.
 */
package com.norvivia.newlms.Exams;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.StringRequestSuccessFailListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * What the past-question subject list does with a subject: draw its row, offer its years, and
 * open the questions of the year chosen. In "exam" mode the questions are timed with the time the
 * past-question settings give; in "study" mode they are not.
 */
public class PastQuestionFunctions {
    final ManagedActivity managedActivity;
    /**
     * Starts from the constructor values and is overwritten by openYear with the subject tapped.
     * The load and its callback then use these fields.
     */
    String currentSubject;
    String currentSubjectId;
    final String currentCategoryId;
    final String mode;
    /**
     * Minutes allowed in exam mode, from the settings; "0" (no limit) until they arrive.
     */
    String examTime = "0";

    public PastQuestionFunctions(ManagedActivity managedActivity, String currentSubject, String currentSubjectId, String currentCategoryId, String mode) {
        this.managedActivity = managedActivity;
        this.currentSubject = currentSubject;
        this.currentSubjectId = currentSubjectId;
        this.currentCategoryId = currentCategoryId;
        this.mode = mode;
    }

    /**
     * Reads the past-question settings of the category (functions.php?getpastquestionsettings:
     * {"time", "message"}), the cached copy first: the message goes into the scrolling text of
     * root and the listener gets the settings object.
     */
    public void getPastQuestionSettings(OnActionCompleteListener onActionCompleteListener, View root) {
        String record = "pastquestionsettings_" + currentCategoryId;
        // Applying the cache first shows the message and time at once. The listener is never
        // called for the cache; cache text that is not a settings object is simply ignored.
        applySettings(managedActivity.global.readrec(record), root);
        InternetReader reader = new InternetReader(managedActivity);
        reader.setUrl("functions.php?getpastquestionsettings=true");
        reader.addParams("schoolid", managedActivity.getCurrentSchoolSingleton().getId());
        reader.addParams("categoryid", currentCategoryId);
        reader.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        reader.setShowProgress(false);
        // Only a response that is a settings object is applied, saved and passed to the listener.
        // Any other response leaves the cached values in place.
        reader.setOnInternetCompleteListener(response -> {
            JSONObject settings = applySettings(response, root);
            if (settings != null) {
                managedActivity.global.saverec(record, response);
                onActionCompleteListener.onComplete(settings);
            }
        });
        // On an error, the cached settings stay in force and the listener is not called.
        reader.setOnErrorListener(error -> {
        });
        reader.start();
    }

    /**
     * Null when the text is not a settings object.
     */
    private JSONObject applySettings(String data, View root) {
        try {
            JSONObject settings = new JSONObject(data);
            // A missing "time" gives "0", meaning no limit. examTime is set before the message
            // view is looked up, so it is kept even when root has no message view.
            examTime = settings.optString("time", "0");
            TextView message = root.findViewById(R.id.message);
            if (message != null) {
                message.setText(settings.optString("message"));
            }
            return settings;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Draws the subject row: its initial, its name and the share of its years already started.
     * A tap offers the years.
     */
    public void setUpView(View view, Object object, View root, ArrayList<Exam> exams, int position) {
        Exam exam = (Exam) object;
        TextView subject = view.findViewById(R.id.subject);
        TextView progress = view.findViewById(R.id.progress);
        ImageView image = view.findViewById(R.id.image);
        subject.setText(exam.getSubject());
        // Example: three years whose total progress is 40 read "3 years - 40% started", using
        // Global.formatText for the count. A subject with no years reads "No questions yet".
        progress.setText(exam.getYears().size() > 0
                ? Global.formatText(exam.getYears().size(), "year") + " - " + exam.getTotalProgress() + "% started"
                : "No questions yet");
        // The initial image is drawn only for a non-empty name; otherwise the image view is left
        // as it is.
        if (exam.getSubject().length() > 0) {
            image.setImageBitmap(Global.getFirstTextDrawable(exam.getSubject(), false));
        }
        view.setOnClickListener(v -> selectYear(exam));
    }

    private void selectYear(Exam exam) {
        // A toast is shown instead of an empty bottom sheet.
        if (exam.getYears().isEmpty()) {
            managedActivity.toast("No questions have been added to " + exam.getSubject() + " yet");
            return;
        }
        ArrayList<DynamicMenuButton> years = new ArrayList<>();
        for (ExamYear examYear : exam.getYears()) {
            // A year with progress "40" gets " (40%)" after the year. A year not yet started shows
            // the year alone.
            String label = examYear.getYear() + (examYear.hasProgressed() ? " (" + examYear.getProgress() + "%)" : "");
            years.add(new DynamicMenuButton(label, () -> openYear(exam, examYear)));
        }
        managedActivity.showBottomSheet(exam.getSubject(), years, R.drawable.def_logo);
    }

    /**
     * Loads the year's questions and opens them, timed in exam mode; an editor may correct them.
     */
    private void openYear(Exam exam, ExamYear examYear) {
        currentSubject = exam.getSubject();
        currentSubjectId = exam.getId();
        ActionUtil actionUtil = new ActionUtil(managedActivity);
        actionUtil.getExamsOnline(currentCategoryId, currentSubjectId, examYear.getYear(), new StringRequestSuccessFailListener() {
            @Override
            public void onSuccess(String result) {
                // The result is parsed only to check that it has questions; the raw text is what
                // gets passed on.
                if (Question.parse(result).isEmpty()) {
                    managedActivity.showAlert("No questions found for " + currentSubject + " " + examYear.getYear());
                    return;
                }
                // Any mode other than "exam" runs untimed, with "0" as its time.
                boolean timed = mode.equalsIgnoreCase("exam");
                // The editor flag comes from the account's app role.
                actionUtil.loadPastQuestions(result, "", currentSubject + " " + examYear.getYear(), timed, false, mode,
                        timed ? examTime : "0", "", false, false, currentSubjectId, examYear.getYear(), currentCategoryId,
                        managedActivity.getMyAccountSingleton().getAppRole().isEditor(), "");
            }

            @Override
            public void onFail(String message) {
            }
        });
    }
}
