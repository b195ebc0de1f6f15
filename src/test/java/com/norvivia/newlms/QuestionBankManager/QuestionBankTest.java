package com.norvivia.newlms.QuestionBankManager;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.norvivia.newlms.AssignmentManager.AssignmentListActivity;
import com.norvivia.newlms.AssignmentManager.Classroom;
import com.norvivia.newlms.Exams.ExamActivity;
import com.norvivia.newlms.Exams.ExamPreviewActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionBankTest {
    StandInServer server;
    /**
     * Recreated in setUp together with the server, so each test starts with new ids.
     */
    JSONObject school, teacher, student;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        school = Classroom.school(server);
        teacher = Screens.addUser(server, "Tunde", "Bello", "08030000001", "pass1");
        student = Screens.addUser(server, "Ada", "Obi", "08030000002", "pass2");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The teacher's assignment list, its "objective" menu item and the title typed: the quiz builder. */
    QuestionManagerActivity newQuiz() throws Exception {
        // The teacher signs in with role "2", and the student later signs in with role "3".
        Classroom.signIn(teacher, school, "2");
        // setup() takes the activity through create, start and resume so its menu and first load
        // are ready.
        Activity list = Robolectric.buildActivity(AssignmentListActivity.class).setup().get();
        // A class must be chosen before the objective menu item is clicked.
        Classroom.chooseClass();
        shadowOf(list).clickMenuItem(R.id.action_objective);
        // The typed title becomes the assignment topic, which the publishing test later looks up.
        Classroom.answer("Genetics");
        return (QuestionManagerActivity) Screens.follow(list);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aTeacherBuildsAQuizWithTheMathsEditorAndPublishesIt() throws Exception {
        QuestionManagerActivity quiz = newQuiz();
        // Opening the maths editor and handing its result back by hand simulates the round trip
        // that onActivityResult normally completes.
        quiz.findViewById(R.id.question_editor).performClick();
        // The request intent is peeked before following, so the same intent can be passed to
        // receiveResult with the editor's result code and data.
        Intent asked = shadowOf(quiz).peekNextStartedActivity();
        Activity maths = Screens.follow(quiz);
        type(maths, R.id.editor, "Solve \\(x^2 = 4\\)");
        shadowOf(maths).clickMenuItem(R.id.action_done);
        shadowOf(quiz).receiveResult(asked, shadowOf(maths).getResultCode(), shadowOf(maths).getResultIntent());
        // The editor's text reaches editText5 unchanged; each doubled backslash in the Java
        // literal is a single backslash in the text.
        assertEquals("Solve \\(x^2 = 4\\)", ((EditText) quiz.findViewById(R.id.editText5)).getText().toString());

        type(quiz, R.id.editText6, "A. 1");
        type(quiz, R.id.editText7, "B. 2");
        type(quiz, R.id.editText8, "C. 3");
        type(quiz, R.id.editText9, "D. 4");
        // The answer field takes the option letter, here B for "2".
        type(quiz, R.id.editText11, "B");
        shadowOf(quiz).clickMenuItem(R.id.action_save);
        // Saving asks for the class a second time before posting.
        Classroom.chooseClass();
        // Posting is asynchronous, so the test waits for the confirmation dialog instead of
        // reading it at once.
        assertTrue(Screens.waitFor(() -> "Assignment posted successfully".equals(Screens.dialogMessage())));

        JSONObject posted = server.store.find("assignments", a -> a.optString("topic").equals("Genetics"));
        assertEquals("OBJECTIVE", posted.getString("type"));
        // Decodes processcontent from Base64, parses it as a JSON array, and takes the first
        // question object.
        JSONObject question = new JSONArray(new String(java.util.Base64.getDecoder().decode(posted.getString("processcontent")))).getJSONObject(0);
        assertEquals("Solve \\(x^2 = 4\\)", question.getString("question"));
        assertEquals("B", question.getString("answer"));
    }

    @Test
    public void anIncompleteQuestionIsNotPublished() throws Exception {
        QuestionManagerActivity quiz = newQuiz();
        // Only the question and option A are filled, so the question is incomplete.
        type(quiz, R.id.editText5, "What is 2 + 2?");
        type(quiz, R.id.editText6, "A. 4");
        shadowOf(quiz).clickMenuItem(R.id.action_save);
        // settle lets pending main-looper work run so the validation toast is shown before it is
        // read.
        Screens.settle();
        assertEquals("Please complete question 1", ShadowToast.getTextOfLatestToast());
        // No assignment row exists, so validation stopped the save before any request.
        assertEquals(0, server.store.table("assignments").size());
    }

    @Test
    public void aStudentTakesThePublishedQuizAndTheScoreReachesTheServer() throws Exception {
        JSONArray questions = new JSONArray()
                .put(new JSONObject().put("question", "2 + 2 =").put("optiona", "3").put("optionb", "4").put("optionc", "5").put("optiond", "6").put("answer", "B"));
        // A time of "0" is what the preview later reports as having no time limit.
        JSONObject quiz = server.store.insert("assignments", new JSONObject().put("school_id", school.getString("id"))
                .put("topic", "Sums").put("type", "OBJECTIVE").put("class", "c1").put("arm", "a1").put("processsubject", "s1")
                .put("time", "0").put("date", "2026-12-01 09:00:00").put("processcontent", Classroom.encode(questions.toString()))
                // today is its last day: it is still open
                .put("start_date", "").put("end_date", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date())));
        // the student's place in the school as the portal keeps it: JSS 1 (c1), arm A (a1)
        server.store.insert("school_members", new JSONObject().put("school_id", school.getString("id")).put("user_id", student.getString("id"))
                .put("role", "3").put("class", "c1").put("arm", "a1"));
        Classroom.signIn(student, school, "3");
        Activity list = Robolectric.buildActivity(AssignmentListActivity.class).setup().get();
        // The list loads from the server, so the test waits for the seeded topic to appear before
        // touching rows.
        assertTrue(Screens.waitFor(() -> Screens.text(list).contains("Sums")));
        ListView rows = list.findViewById(R.id.ListView10);
        // Builds the first row view directly from the adapter and clicks it, which fires the row's
        // own click listener.
        rows.getAdapter().getView(0, null, rows).performClick();
        Screens.settle();
        Classroom.pick("View Assignment");
        // Choosing the option starts the preview asynchronously, so the test waits until an
        // activity has been started.
        assertTrue(Screens.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null));
        ExamPreviewActivity preview = (ExamPreviewActivity) Screens.follow(list);
        // One question in the array and a time of "0" give this summary line.
        assertTrue(Screens.text(preview).contains("1 question - no time limit"));
        // The screen text is passed as the failure message so a mismatch shows what was actually
        // displayed.
        assertTrue(Screens.text(preview), Screens.text(preview).contains("Tap Start when you are ready"));

        preview.findViewById(R.id.start).performClick();
        ExamActivity exam = (ExamActivity) Screens.follow(preview);
        // Option B is correct, and Next on the only question leads to the submit confirmation
        // whose positive button is pressed.
        exam.findViewById(R.id.optionb).performClick();
        exam.findViewById(R.id.next).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // String.valueOf turns a missing dialog message into "null", so polling does not fail
        // before the dialog appears.
        assertTrue(Screens.waitFor(() -> String.valueOf(Screens.dialogMessage()).contains("You scored 100%")));
        JSONObject response = server.store.find("assignment_responses", r -> r.optString("assignmentid").equals(quiz.optString("id")));
        // One correct answer out of one gives a score of 100, stored against the student's id.
        assertEquals("100", response.getString("score"));
        assertEquals(student.getString("id"), response.getString("userid"));
    }

    /** The settings screen as a channel section's "add assessment" opens it once its questions are built. */
    Activity assessmentSettings() throws Exception {
        Classroom.signIn(teacher, school, "2");
        // Builds the questions extra as a JSON array string holding one question.
        String questions = new JSONArray().put(new JSONObject().put("question", "2 + 2 =").put("optiona", "3").put("optionb", "4")
                .put("optionc", "5").put("optiond", "6").put("answer", "B")).toString();
        // The extras carry the questions, a default topic, the section's tab and group ids, the
        // question count and a time of 10.
        return Robolectric.buildActivity(AssessmentSettingsActivity.class, new Intent().putExtra("data", questions)
                .putExtra("topic", "Sums").putExtra("tab", "tab7").putExtra("datacount", "1").putExtra("groupid", "g5")
                .putExtra("time", "10")).setup().get();
    }

    @Test
    public void aChannelAssessmentIsPublishedToItsSection() throws Exception {
        Activity settings = assessmentSettings();
        // The typed topic replaces the "Sums" extra, and the stored row is found under the new
        // topic.
        type(settings, R.id.topic, "Quick sums");
        shadowOf(settings).clickMenuItem(R.id.action_save);
        assertTrue(Screens.waitFor(() -> "Assessment published".equals(ShadowToast.getTextOfLatestToast())));
        JSONObject assessment = server.store.find("assignments", a -> a.optString("topic").equals("Quick sums"));
        assertEquals("10", assessment.getString("time"));
        // num_to_be_answered takes the question count, 1 in this case.
        assertEquals("1", assessment.getString("num_to_be_answered"));
        // The post that places the assessment in the section is linked to it through its quiz
        // field.
        JSONObject post = server.store.find("posts", p -> p.optString("quiz").equals(assessment.optString("id")));
        assertEquals("tab7", post.getString("tab_id"));
        assertEquals("g5", post.getString("groupid"));
    }

    @Test
    public void anAssessmentAskingForMoreQuestionsThanItHasIsNotPublished() throws Exception {
        Activity settings = assessmentSettings();
        // Asking for 3 questions when datacount is 1 falls outside the allowed range of 1 to 1.
        type(settings, R.id.count, "3");
        shadowOf(settings).clickMenuItem(R.id.action_save);
        Screens.settle();
        assertEquals("The number of questions to answer should be from 1 to 1", ShadowToast.getTextOfLatestToast());
        // An empty posts table shows the range check blocks publishing before anything is sent.
        assertEquals(0, server.store.table("posts").size());
    }

    @Test
    public void aQuestionBankIsKeptAndComesBackUnderItsName() throws Exception {
        Classroom.signIn(teacher, school, "2");
        // as the quiz list's "New Question Bank" opens it, with the name typed
        Intent bank = new Intent().putExtra("topic", "Biology bank").putExtra("shareable", true)
                .putExtra("class", "").putExtra("subject", "").putExtra("term", "");
        // Opens the builder straight from the intent, without going through the quiz list.
        Activity first = Robolectric.buildActivity(QuestionManagerActivity.class, bank).setup().get();
        // Lets the builder's first load finish before its fields are typed into.
        Screens.settle();
        type(first, R.id.editText5, "Cells are the units of");
        type(first, R.id.editText6, "A. life");
        type(first, R.id.editText7, "B. rock");
        type(first, R.id.editText8, "C. water");
        type(first, R.id.editText9, "D. air");
        type(first, R.id.editText11, "A");
        shadowOf(first).clickMenuItem(R.id.action_save);
        // A bank save confirms with a dialog rather than the assignment message.
        assertTrue(Screens.waitFor(() -> "Questions saved".equals(Screens.dialogMessage())));

        // A second builder opened with the same intent fetches the saved bank by its topic, so its
        // first question reappears in editText5 once the load finishes.
        Activity again = Robolectric.buildActivity(QuestionManagerActivity.class, bank).setup().get();
        assertTrue(Screens.waitFor(() -> "Cells are the units of".equals(((EditText) again.findViewById(R.id.editText5)).getText().toString())));
    }
}
