/*
 * Robolectric tests of assignments in the school portal, from the student's side and the
 * teacher's. Setup builds a school and two users, and places the student in class c1, arm a1 with
 * a school_members row. The assignment helper stores a subjective assignment for that class, with
 * its question list Base64-encoded by Classroom.encode. Each test signs in through
 * Classroom.signIn with a role string, "3" for the student and "2" for the teacher. It opens the
 * assignment list from the portal's side drawer, acts through menus and dialogs, and then decodes
 * the stored processcontent with the JDK's Base64 decoder to check what was saved.
 */
package com.norvivia.newlms.AssignmentManager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norvivia.newlms.R;
import com.norvivia.newlms.SchoolManager.SchoolPortalHomeActivity;
import com.norvivia.newlms.SchoolManager.SchoolSteps;
import com.norvivia.newlms.SchoolManager.SideListAdapter;
import com.norvivia.newlms.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AssignmentTest {
    StandInServer server;
    /**
     * The JSON rows created in setUp. Their ids tie assignments, responses and members together.
     */
    JSONObject school, teacher, student;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        school = Classroom.school(server);
        teacher = Screens.addUser(server, "Tunde", "Bello", "08030000001", "pass1");
        student = Screens.addUser(server, "Ada", "Obi", "08030000002", "pass2");
        // the student's place in the school as the portal keeps it: JSS 1 (c1), arm A (a1)
        server.store.insert("school_members", new JSONObject().put("school_id", school.getString("id")).put("user_id", student.getString("id"))
                .put("role", "3").put("class", "c1").put("arm", "a1"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The row is returned after insert, so a test can change fields such as arm or class
     * afterwards and the stored assignment changes with them.
     */
    JSONObject assignment(String topic, String question) throws Exception {
        return server.store.insert("assignments", new JSONObject().put("school_id", school.getString("id"))
                .put("topic", topic).put("type", "SUBJECTIVE").put("class", "c1").put("arm", "a1").put("processsubject", "s1")
                .put("time", "0").put("date", "2026-12-01 09:00:00").put("poster", teacher.getString("id"))
                .put("processcontent", Classroom.encode(new JSONArray().put(new JSONObject().put("question", question)).toString())));
    }

    /** The portal's side list, its "Assignments" entry clicked: the assignment list the user then sees. */
    Activity openAssignments() {
        // A new portal is built for each call. Every side-list entry whose text is "Assignments"
        // is clicked, and the loop does not stop at the first match.
        Activity portal = Robolectric.buildActivity(SchoolPortalHomeActivity.class).setup().get();
        ListView side = portal.findViewById(R.id.left_drawer);
        SideListAdapter adapter = (SideListAdapter) side.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.entries.get(i).getText().equals("Assignments")) side.performItemClick(null, i, i);
        // The list screen starts after a pause, so the test waits for the started intent before
        // following it.
        assertTrue(Screens.waitFor(() -> shadowOf(portal).peekNextStartedActivity() != null));
        return Screens.follow(portal);
    }

    /**
     * The adapter builds the row at a position directly, whether or not the ListView has laid it
     * out.
     */
    static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.ListView10);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void aStudentSeesTheAssignmentsOfTheirClassWithTheirStatus() throws Exception {
        assignment("Cells", "What is a cell?");
        // An empty arm counts for the whole class, so this assignment is shown, while other
        // classes and other arms are not.
        assignment("Genes", "What is a gene?").put("arm", "");
        assignment("Algebra", "Solve x + 1 = 2").put("class", "c2");
        assignment("Rocks", "Name a rock").put("arm", "a2");
        JSONObject plants = assignment("Plants", "Name two plants");
        // A response with score 80 marks the "Plants" assignment as done. The rest show "Pending".
        server.store.insert("assignment_responses", new JSONObject().put("assignmentid", plants.getString("id"))
                .put("userid", student.getString("id")).put("score", "80").put("date", "2026-12-02 10:00:00"));
        Classroom.signIn(student, school, "3");

        Activity list = openAssignments();
        assertTrue(list instanceof AssignmentListActivity);
        // "Plants" is the last assignment inserted, so waiting for it makes sure the list has
        // loaded.
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(list).contains("Plants")));
        String shown = SchoolSteps.text(list);
        // "Cells\n" requires the topic to end a line, so the text does not also match something
        // longer.
        assertTrue(shown, shown.contains("Cells\n") && shown.contains("Genes") && shown.contains("Pending") && shown.contains("80"));
        assertTrue(shown, !shown.contains("Algebra") && !shown.contains("Rocks"));
    }

    @Test
    public void aStudentAnswersAnAssignmentAndSubmitsIt() throws Exception {
        JSONObject cells = assignment("Cells", "What is a cell?");
        Classroom.signIn(student, school, "3");
        Activity list = openAssignments();
        assertTrue(Screens.waitFor(() -> Screens.text(list).contains("Cells")));

        row(list, 0).performClick();
        Screens.settle();
        Classroom.pick("View Assignment");
        assertTrue(Screens.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null));
        Activity viewer = Screens.follow(list);
        assertTrue(Screens.text(viewer).contains("What is a cell?"));

        row(viewer, 0).findViewById(R.id.mycard).performClick();
        // The editor's request is captured before following it, so the editor's result can be
        // handed back to the viewer.
        Intent asked = shadowOf(viewer).peekNextStartedActivity();
        AssignmentProviderActivity editor = (AssignmentProviderActivity) Screens.follow(viewer);
        ((EditText) editor.findViewById(R.id.edit_md)).setText("The unit of life");
        // Saving sets the editor's result code and intent. These are then delivered to the viewer
        // by hand.
        shadowOf(editor).clickMenuItem(R.id.save);
        shadowOf(viewer).receiveResult(asked, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(viewer).clickMenuItem(R.id.submit);

        assertTrue(Screens.waitFor(() -> "Your answers have been submitted".equals(Screens.dialogMessage())));
        JSONObject response = server.store.find("assignment_responses", r -> r.optString("userid").equals(student.optString("id")));
        // The answers are stored as a Base64 JSON array. Each answer sits under the "question" key
        // at its question's index.
        String answers = new String(java.util.Base64.getDecoder().decode(response.getString("processcontent")));
        assertEquals("The unit of life", new JSONArray(answers).getJSONObject(0).getString("question"));
        assertEquals(cells.getString("id"), response.getString("assignmentid"));
    }

    @Test
    public void aTeacherGradesASubmission() throws Exception {
        JSONObject cells = assignment("Cells", "What is a cell?");
        // A response with score 0 stands for a submission not yet graded. Its row is kept so the
        // new score can be read later.
        JSONObject submission = server.store.insert("assignment_responses", new JSONObject().put("assignmentid", cells.getString("id"))
                .put("userid", student.getString("id")).put("score", "0").put("date", "2026-12-02 10:00:00"));
        Classroom.signIn(teacher, school, "2");
        Activity list = openAssignments();
        // The teacher must choose a class before the list loads.
        Classroom.chooseClass();
        assertTrue(Screens.waitFor(() -> Screens.text(list).contains("Cells")));

        row(list, 0).performClick();
        Screens.settle();
        Classroom.pick("View Submissions");
        Activity submissions = Screens.follow(list);
        assertTrue(Screens.waitFor(() -> Screens.text(submissions).contains("Ada Obi")));
        assertTrue(Screens.text(submissions).contains("Submitted"));

        row(submissions, 0).performClick();
        Screens.settle();
        Classroom.pick("Grade Assignment");
        // The score typed into the dialog is saved into the same response row.
        Classroom.answer("75");
        assertTrue(Screens.waitFor(() -> "Score saved".equals(Screens.dialogMessage())));
        assertEquals("75", submission.getString("score"));
    }

    @Test
    public void aTeacherCreatesASubjectiveAssignment() throws Exception {
        Classroom.signIn(teacher, school, "2");
        Activity list = openAssignments();
        Classroom.chooseClass();
        Screens.settle();
        // The subjective menu item first asks for the topic. The creator screen opens after that.
        shadowOf(list).clickMenuItem(R.id.action_subjective);
        Classroom.answer("Photosynthesis");
        Activity creator = Screens.follow(list);
        // The creator asks for a class again before questions can be entered.
        Classroom.chooseClass();

        ((EditText) row(creator, 0).findViewById(R.id.text)).setText("Explain photosynthesis");
        shadowOf(creator).clickMenuItem(R.id.submit);
        assertTrue(Screens.waitFor(() -> "Assignment posted successfully".equals(Screens.dialogMessage())));
        JSONObject posted = server.store.find("assignments", a -> a.optString("topic").equals("Photosynthesis"));
        // The posted assignment takes the class and subject from the choice.
        assertEquals("c1", posted.getString("class"));
        assertEquals("s1", posted.getString("processsubject"));
        String questions = new String(java.util.Base64.getDecoder().decode(posted.getString("processcontent")));
        assertEquals("Explain photosynthesis", new JSONArray(questions).getJSONObject(0).getString("question"));
    }

    @Test
    public void anAssignmentWithNoQuestionIsNotPosted() throws Exception {
        Classroom.signIn(teacher, school, "2");
        // The creator is built directly with a topic extra, skipping the list screen.
        Activity creator = Robolectric.buildActivity(NewSubjectiveAssignmentActivity.class,
                new Intent().putExtra("topic", "Empty")).setup().get();
        Classroom.chooseClass();
        shadowOf(creator).clickMenuItem(R.id.submit);
        Screens.settle();
        assertEquals("You should enter at least one question before saving", ShadowToast.getTextOfLatestToast());
        // With no question entered, saving gives only a toast, and the assignments table stays
        // empty.
        assertEquals(0, server.store.table("assignments").size());
    }
}
