/*
 * Covers revision quizzes in the school portal: access by premium plan, taking a quiz through
 * ExamActivity to its score and ExamCorrectionActivity, editors changing questions and adding
 * subjects, and the rule Question.isComplete keeps. setUp stores one Biology subject for category
 * "inst1" and two 2020 questions, and sets Ada's institution to "inst1" to match.
 * openRevisionQuizzes and startExam form the shared path from the portal's side list to the
 * subject list and on to the test screen. Each test signs in through Classroom.signIn before using
 * them.
 */
package com.norvivia.newlms.Exams;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.norvivia.newlms.AssignmentManager.Classroom;
import com.norvivia.newlms.R;
import com.norvivia.newlms.SchoolManager.SchoolPortalHomeActivity;
import com.norvivia.newlms.SchoolManager.SideListAdapter;
import com.norvivia.newlms.Screens;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RevisionTest {
    StandInServer server;
    /**
     * q1 keeps the first question's row, so tests can read its fields after an edit or a refused
     * save.
     */
    JSONObject school, user, biology, q1;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        school = Classroom.school(server);
        user = Screens.addUser(server, "Ada", "Obi", "08030000002", "pass2").put("institution", "inst1");
        biology = server.store.insert("exam_subjects", new JSONObject().put("subject", "Biology").put("categoryid", "inst1"));
        q1 = question("The unit of life is the", "cell", "atom", "C");
        question("Plants make food by", "eating", "photosynthesis", "B");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    JSONObject question(String text, String c, String b, String answer) throws Exception {
        // The argument order differs from the option order: c goes into optionc and b into
        // optionb, while options a and d are always water and stone. For q1 that gives A water, B
        // atom, C cell and D stone, with answer C; the second question's answer B is
        // photosynthesis.
        return server.store.insert("questions", new JSONObject().put("subjectid", biology.getString("id")).put("categoryid", "inst1")
                .put("year", "2020").put("question", text).put("optiona", "water").put("optionb", b).put("optionc", c)
                .put("optiond", "stone").put("answer", answer).put("explanation", ""));
    }

    /** The portal's side list, its "Revision Quizzes" entry clicked. */
    Activity openRevisionQuizzes() {
        Activity portal = Robolectric.buildActivity(SchoolPortalHomeActivity.class).setup().get();
        ListView side = portal.findViewById(R.id.left_drawer);
        SideListAdapter adapter = (SideListAdapter) side.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.entries.get(i).getText().equals("Revision Quizzes")) side.performItemClick(null, i, i);
        Activity quizzes = Screens.follow(portal);
        assertTrue(Screens.waitFor(() -> Screens.text(quizzes).contains("Biology")));
        return quizzes;
    }

    /** Opens the 2020 questions of Biology from the subject list: the test screen. */
    ExamActivity startExam(Activity quizzes) {
        ListView list = quizzes.findViewById(R.id.listView3);
        // The subject row is built from the adapter and clicked directly; Biology is the only
        // subject, so position 0 is Biology.
        list.getAdapter().getView(0, null, list).performClick();
        Screens.settle();
        // Picking the year 2020 opens the questions stored with that year.
        Classroom.pick("2020");
        assertTrue(Screens.waitFor(() -> shadowOf(quizzes).peekNextStartedActivity() != null));
        return (ExamActivity) Screens.follow(quizzes);
    }

    @Test
    public void withoutThePremiumPlanTheSubjectsStayCovered() throws Exception {
        Classroom.signIn(user, school, "3");
        Activity quizzes = openRevisionQuizzes();
        // Without "premium" on the user, the disabled cover stays visible over the subjects.
        assertEquals(View.VISIBLE, quizzes.findViewById(R.id.disabled).getVisibility());
        assertTrue(Screens.text(quizzes).contains("Subscribe to the premium plan"));
    }

    @Test
    public void aPremiumStudentTakesARevisionQuizAndSeesTheScoreAndCorrections() throws Exception {
        user.put("premium", "true");
        Classroom.signIn(user, school, "3");
        Activity quizzes = openRevisionQuizzes();
        assertEquals(View.GONE, quizzes.findViewById(R.id.disabled).getVisibility());
        assertTrue(Screens.text(quizzes).contains("1 year"));

        ExamActivity exam = startExam(quizzes);
        assertTrue(Screens.text(exam).contains("The unit of life is the"));
        // Option C, cell, is right for the first question and A, water, is wrong for the second,
        // so one of two correct gives the 50% checked below.
        exam.findViewById(R.id.optionc).performClick();
        exam.findViewById(R.id.next).performClick();
        exam.findViewById(R.id.optiona).performClick();
        exam.findViewById(R.id.next).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> String.valueOf(Screens.dialogMessage()).startsWith("You scored 50%")));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity corrections = Screens.follow(exam);
        assertTrue(corrections instanceof ExamCorrectionActivity);
        String shown = Screens.text(corrections);
        // For the wrong answer the corrections show the chosen option and then the right one; for
        // the right answer both lines name C. cell.
        assertTrue(shown, shown.contains("A. water\nAnswer: B. photosynthesis"));
        assertTrue(shown, shown.contains("C. cell\nAnswer: C. cell"));
    }

    @Test
    public void anEditorCorrectsAPastQuestion() throws Exception {
        user.put("premium", "true").put("approle", "EDITOR");
        Classroom.signIn(user, school, "3");
        ExamActivity exam = startExam(openRevisionQuizzes());
        shadowOf(exam).clickMenuItem(R.id.action_edit);
        // The intent is kept so the editor's result can be handed back to ExamActivity with
        // receiveResult.
        Intent asked = shadowOf(exam).peekNextStartedActivity();
        EditExamActivity editor = (EditExamActivity) Screens.follow(exam);
        ((EditText) editor.findViewById(R.id.editText7)).setText("a molecule");
        shadowOf(editor).clickMenuItem(R.id.action_post);
        assertTrue(Screens.waitFor(() -> "Questions saved".equals(Screens.dialogMessage())));
        assertEquals("a molecule", q1.getString("optionb"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        // The editor's result code and intent are passed back to the exam with receiveResult, as
        // if the editor had returned, and the exam must then show the new option.
        shadowOf(exam).receiveResult(asked, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(Screens.text(exam).contains("a molecule"));
    }

    @Test
    public void anIncompleteQuestionIsNotSaved() throws Exception {
        Classroom.signIn(user, school, "3");
        // The editor is built directly with q1 as its "data" extra, without going through the exam
        // screen.
        Activity editor = Robolectric.buildActivity(EditExamActivity.class, new Intent().putExtra("data", q1.toString())).setup().get();
        ((EditText) editor.findViewById(R.id.editText11)).setText("");
        shadowOf(editor).clickMenuItem(R.id.action_post);
        Screens.settle();
        assertEquals("Please complete this question", ShadowToast.getTextOfLatestToast());
        // q1 still has answer "C" after the refused save.
        assertEquals("C", q1.getString("answer"));
    }

    @Test
    public void anEditorAddsASubject() throws Exception {
        user.put("approle", "EDITOR");
        Classroom.signIn(user, school, "3");
        Activity quizzes = openRevisionQuizzes();
        shadowOf(quizzes).clickMenuItem(R.id.newcourse);
        // An empty name is refused with a toast, so the menu item is clicked again to enter a
        // valid name.
        Classroom.answer("");
        assertEquals("Please enter the subject name", ShadowToast.getTextOfLatestToast());
        shadowOf(quizzes).clickMenuItem(R.id.newcourse);
        Classroom.answer("Chemistry");
        assertTrue(Screens.waitFor(() -> "New Subject created successfully".equals(Screens.dialogMessage())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> Screens.text(quizzes).contains("Chemistry")));
    }

    @Test
    public void aQuestionIsCompleteWithFourOptionsAndAnAnswerAmongThem() throws Exception {
        Question question = new Question(q1.toString());
        // q1 has four non-blank options and answer C, which is among them.
        assertTrue(question.isComplete());
        question.setAnswer("E");
        // Answer E points at an option that is not set, so the question is incomplete.
        assertFalse(question.isComplete());
        question.setOptionE("bone");
        // Once option E is set the question is complete again, isCorrect accepts lower-case "e"
        // for answer E, and an empty answer is not correct.
        assertTrue(question.isComplete() && question.isCorrect("e") && !question.isCorrect(""));
        question.setOptionD(" ");
        // An option of a single space counts as missing, so a blank option D makes the question
        // incomplete.
        assertFalse(question.isComplete());
    }
}
