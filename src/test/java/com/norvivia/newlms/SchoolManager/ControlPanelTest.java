package com.norvivia.newlms.SchoolManager;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** P3: the school's control panel, for its admin. */
@RunWith(RobolectricTestRunner.class)
public class ControlPanelTest {
    StandInServer server;
    /**
     * The school row from SchoolSteps; tests read its id to filter server rows, and one test
     * rewrites that id to "0".
     */
    JSONObject school;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        school = SchoolSteps.school(server);
        // Tola, the school owner whose phone number panel signs in with for every test.
        SchoolSteps.member(server, school, "Tola", "Ade", "08030000001", "2", new JSONArray().put("6").put("2"), "", "").put("school_owner", "true");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the control panel from the portal and picks an entry of its side list. */
    Activity panel(String entry) {
        // The portal is reached by signing in with Tola's number; its Control Panel row then
        // starts the panel screen, which next returns.
        Activity portal = SchoolSteps.portal("08030000001");
        SchoolSteps.row(portal, R.id.recycler, "Control Panel").performClick();
        Activity panel = SchoolSteps.next(portal);
        pick(panel, entry);
        return panel;
    }

    void pick(Activity panel, String entry) {
        // The side list's rows are matched through the panel's own settings adapter entries, read
        // at the same index as the list's rows.
        ListView side = panel.findViewById(R.id.left_drawer);
        for (int i = 0; i < side.getAdapter().getCount(); i++) {
            // Every matching row is clicked, and no match clicks nothing and throws nothing, so a
            // misspelt entry shows up only through later assertions.
            if (entry.equals(((SchoolManagerActivityMy) panel).schoolManagerSettingsAdapter.entries.get(i).getText())) side.performItemClick(null, i, i);
        }
        // Settling lets the picked page load before the caller reads the title or text.
        Screens.settle();
    }

    @Test
    public void theGradingSystemOpensAfterTheSubjects() throws Exception {
        Activity panel = panel("Manage Subjects");
        // Picking an entry sets the panel's title, which is how each page is recognised here.
        assertEquals("School Subject Selection", panel.getTitle().toString());
        pick(panel, "Manage Grading System");
        assertEquals("Score Grading System", panel.getTitle().toString());
        assertTrue(SchoolSteps.text(panel), SchoolSteps.text(panel).contains("Score Grading System"));
        // grade F's maximum box, typed into from the keyboard, takes three digits, and the digits of "25o" only
        android.widget.EditText maximum = SchoolSteps.row(panel, R.id.listView, "Grade - F").findViewById(R.id.maximum);
        maximum.setText("");
        // Text committed through an input connection goes through the box's filters as typed text
        // would: eleven digits are cut to their first three, "123".
        maximum.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText("12345678901", 1);
        assertEquals("123", maximum.getText().toString());
        maximum.setText("");
        // The letter in "25o" is dropped, leaving "25" within the three-digit limit.
        maximum.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText("25o", 1);
        Screens.settle();
        assertEquals("25", maximum.getText().toString());
        // the default scale so changed, saved, is kept where the school's settings read it
        panel.findViewById(R.id.save).performClick();
        assertTrue(Screens.waitFor(() -> "Grading system updated".equals(Screens.dialogMessage())));
        // Saving writes the whole scale: six grade rows under this school's id.
        assertEquals(6, server.store.all("grading_system", g -> school.optString("id").equals(g.optString("school_id"))).length());
        // Grade F keeps the typed maximum 25, and grade E's minimum is also 25, the same number as
        // F's new maximum.
        assertEquals("25", server.store.find("grading_system", g -> "F".equals(g.optString("name"))).getString("maximum"));
        assertEquals("25", server.store.find("grading_system", g -> "E".equals(g.optString("name"))).getString("minimum"));
    }

    @Test
    public void theAppsOwnSchoolTracksItsNewStudents() throws Exception {
        // the app's own e-learning school (id "0") offers Manage Users
        for (String table : new String[]{"classes", "arms", "terms", "subjects", "school_members"})
            for (JSONObject row : server.store.table(table)) row.put("school_id", "0");
        school.put("id", "0");
        // Added after the id change, so Ada's member row carries school id "0".
        SchoolSteps.member(server, school, "Ada", "Obi", "08030000002", "3", new JSONArray(), "JSS1", "A");
        Activity panel = panel("Manage Users");
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(panel).contains("Ada Obi")));
        // Counts how often her name appears: splitting "x Ada Obi y" gives two pieces, so one
        // occurrence. The -1 limit keeps a trailing empty piece, so a name at the very end still
        // counts.
        assertEquals(1, SchoolSteps.text(panel).split("Ada Obi", -1).length - 1);
    }

    @Test
    public void aNewArmIsCreatedForTheSchoolAndListed() {
        Activity panel = panel("Manage Arms");
        // The arm list has loaded once an existing arm ("B") shows; adding before that could race
        // the load.
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(panel).contains("B")));
        panel.findViewById(R.id.add).performClick();
        // The add button asks for the arm's name in a dialog; "Gold" is typed into it and
        // confirmed.
        SchoolSteps.type("Gold");

        assertTrue(Screens.waitFor(() -> "New Arm Created".equals(Screens.dialogMessage())));
        // The new arm is stored for this school with the typed name in subclass.
        assertNotNull(server.store.find("arms", a -> a.optString("school_id").equals(school.optString("id")) && "Gold".equals(a.optString("subclass"))));
        assertTrue(SchoolSteps.text(panel).contains("Gold"));
    }

    @Test
    public void aClassIsTickedFromTheServersListAndUntickedAgain() throws Exception {
        // The store assigns the id; the school's class must later carry this same id.
        String basic7 = server.store.insert("classlist", new JSONObject().put("class", "Basic 7")).getString("id");
        Activity panel = panel("Manage Classes");
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(panel).contains("JSS2")));
        panel.findViewById(R.id.add).performClick();
        // Not ticked at first, since the school has no class with that id yet.
        assertFalse(SchoolSteps.box("Basic 7").isChecked());
        SchoolSteps.box("Basic 7").performClick();

        assertTrue(Screens.waitFor(() -> "New Class Created".equals(Screens.dialogMessage())));
        // Ticking stores a class for the school whose id is the class list row's id, not a new
        // one.
        assertNotNull(server.store.find("classes", c -> c.optString("school_id").equals(school.optString("id")) && basic7.equals(c.optString("id"))));
        assertTrue(SchoolSteps.text(panel).contains("Basic 7"));

        // the list again: the school's class is ticked there (same id); unticking takes it off the school
        SchoolSteps.dialog(d -> d.findViewById(R.id.listView4) != null).dismiss();
        panel.findViewById(R.id.add).performClick();
        Screens.settle();
        // Reopened, the list marks Basic 7 ticked because the school holds a class with its id.
        assertTrue(SchoolSteps.box("Basic 7").isChecked());
        SchoolSteps.box("Basic 7").performClick();
        assertTrue(Screens.waitFor(() -> "Class deleted".equals(Screens.dialogMessage())));
        // Unticking removes the class row by that id from the server altogether.
        assertNull(server.store.find("classes", c -> basic7.equals(c.optString("id"))));
        assertFalse(SchoolSteps.text(panel).contains("Basic 7"));
    }

    @Test
    public void aTeacherIsAssignedToASubjectInAClass() throws Exception {
        // Ngozi joins the school with no extra roles, and only after the panel's data was seeded,
        // so she must appear in the staff picker.
        JSONObject ngozi = SchoolSteps.member(server, school, "Ngozi", "Eze", "08030000002", "2", new JSONArray(), "", "");
        // The Subject Assignment entry starts a further screen; next returns it.
        Activity assign = SchoolSteps.next(panel("Subject Assignment"));
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(assign).contains("English")));
        // the first tab (Mathematics): Add New Teacher, pick her, tick JSS1 and JSS2 and close
        assign.findViewById(R.id.button3).performClick();
        ListView staff = SchoolSteps.dialog(d -> d.findViewById(R.id.listView4) != null).findViewById(R.id.listView4);
        for (int i = 0; i < staff.getAdapter().getCount(); i++)
            if ("Ngozi Eze".equals(((com.norvivia.newlms.Utils.User) staff.getAdapter().getItem(i)).getFullName())) staff.performItemClick(null, i, i);
        Screens.settle();
        SchoolSteps.box("JSS1").performClick();
        SchoolSteps.box("JSS2").performClick();
        // The positive button closes the dialog and saves the assignment with the classes ticked
        // in it.
        SchoolSteps.dialog(d -> d.findViewById(R.id.listView4) != null).getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(Screens.waitFor(() -> SchoolSteps.text(assign).contains("Ngozi Eze")));
        // Looked up by teacher_id in teacher_subjects, the table the assignment screen writes.
        JSONObject assignment = server.store.find("teacher_subjects", a -> ngozi.optString("id").equals(a.optString("teacher_id")));
        // kept apart from the students' assignments (what getmyassignments lists)
        assertEquals(0, server.store.table("assignments").size());
        // The subject is stored as the id of Mathematics, the first tab's subject, not its name.
        assertEquals(SchoolSteps.find(server, "subjects", "subject", school.getString("id"), "Mathematics"), assignment.getString("subject"));
        String jss1 = SchoolSteps.find(server, "classes", "class", school.getString("id"), "JSS1");
        // Class ids are kept as a JSON array in the order ticked, JSS1 then JSS2, e.g. ["<JSS1
        // id>","<JSS2 id>"].
        assertEquals("[\"" + jss1 + "\",\"" + SchoolSteps.find(server, "classes", "class", school.getString("id"), "JSS2") + "\"]", assignment.getJSONArray("classes").toString());

        // the x on her JSS2 label, cancelled, puts it back; the x on it again, confirmed, takes JSS2 off her assignment
        com.dpizarro.autolabel.library.AutoLabelUI labels = SchoolSteps.row(assign, R.id.listView, "Ngozi Eze").findViewById(R.id.autoLabel);
        // The cancel pass runs first: JSS2's label must still be there when the loop's second pass
        // waits for two labels. The confirm pass then removes it.
        for (int button : new int[]{androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE, androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE}) {
            assertTrue(Screens.waitFor(() -> labels.getChildCount() == 2));
            ((android.view.ViewGroup) labels.getChildAt(1)).getChildAt(1).performClick();
            assertTrue(Screens.waitFor(() -> "Would you like to remove Ngozi Eze from JSS2?".equals(Screens.dialogMessage())));
            ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(button).performClick();
        }
        // Waits on the server's row until its classes array is down to one entry.
        assertTrue(Screens.waitFor(() -> assignment.optJSONArray("classes").length() == 1));
        assertEquals("[\"" + jss1 + "\"]", assignment.getJSONArray("classes").toString());
        // The label is gone from the screen as well as from the server.
        assertEquals(1, labels.getChildCount());
    }

    @Test
    public void theSubjectAssignmentScreenIsTurnedAndShowsItsSubjectsAgain() throws Exception {
        Activity first = SchoolSteps.next(panel("Subject Assignment"));
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(first).contains("English")));
        // the phone is turned: the screen is made again, its tabs before its subjects come back
        first.recreate();
        // The new instance registers itself as ManagedActivity's instance, so a change of instance
        // shows recreation is done.
        assertTrue(Screens.waitFor(() -> com.norvivia.newlms.ManagedActivity.getInstance() != first));
        Activity assign = com.norvivia.newlms.ManagedActivity.getInstance();
        assertTrue(assign instanceof TeacherAssignmentActivity);
        // Both subjects must come back after recreation, not only the first tab's.
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(assign).contains("Mathematics") && SchoolSteps.text(assign).contains("English")));
    }

    @Test
    public void theSchoolsWordingNeedsEveryWord() {
        // Manage Texts starts its own wording screen, which next returns.
        Activity panel = panel("Manage Texts");
        Activity wording = SchoolSteps.next(panel);
        ((TextView) wording.findViewById(R.id.classname)).setText("Form");
        ((TextView) wording.findViewById(R.id.subclass)).setText("Stream");
        ((TextView) wording.findViewById(R.id.admission_num)).setText("");
        ((TextView) wording.findViewById(R.id.term)).setText("Semester");
        ((TextView) wording.findViewById(R.id.subjectName)).setText("Course");
        wording.findViewById(R.id.button6).performClick();
        assertTrue(Screens.waitFor(() -> "Please supply all requested data".equals(Screens.dialogMessage())));

        ((TextView) wording.findViewById(R.id.admission_num)).setText("Reg No");
        wording.findViewById(R.id.button6).performClick();
        assertTrue(Screens.waitFor(() -> "Text customizations updated".equals(Screens.dialogMessage())));
        // The saved words land on the school row, e.g. classname under "class_name" and the
        // admission number's name under "admission_num_name".
        assertEquals("Form", school.optString("class_name"));
        assertEquals("Reg No", school.optString("admission_num_name"));
    }
}
