/*
 * Drives the attendance register against StandInServer. setUp seeds one school with an owner,
 * Tola, and three students: Ada and Ben in JSS1 arm A, and Chi in arm B. Each test signs into the
 * portal with Tola's phone and picks a kind of register, then checks both the screen's text and
 * the attendance rows in the server's store. The roll-call test checks the per-student info flags
 * and the stored class id. The staff test signs Tola in, then walks the calendar's views with
 * today() to read the colour of today's cell.
 */
package com.norvivia.newlms.ManageUsers;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.SchoolManager.SchoolSteps;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P4: the roll call, staff attendance and one person's attendance calendar, from the portal. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    /**
     * Created fresh in every setUp and stopped in tearDown, so no store rows carry over between
     * tests.
     */
    StandInServer server;
    JSONObject school, ada, ben, tola;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        school = SchoolSteps.school(server);
        tola = SchoolSteps.member(server, school, "Tola", "Ade", "08030000001", "2", new JSONArray().put("6").put("2"), "", "").put("school_owner", "true");
        ada = SchoolSteps.member(server, school, "Ada", "Obi", "08030000002", "3", new JSONArray(), "JSS1", "A");
        ben = SchoolSteps.member(server, school, "Ben", "Eze", "08030000003", "3", new JSONArray(), "JSS1", "A");
        // Chi is the only student in arm B, which lets the roll call show that the arm filter
        // leaves him out.
        SchoolSteps.member(server, school, "Chi", "Uche", "08030000004", "3", new JSONArray(), "JSS1", "B");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens the portal as Tola, taps the Attendance Register tile and picks the given entry from
     * the chooser. It returns the activity the portal started, so the pick must start one.
     */
    Activity attendance(String kind) {
        Activity portal = SchoolSteps.portal("08030000001");
        SchoolSteps.row(portal, R.id.recycler, "Attendance Register").performClick();
        SchoolSteps.pick(kind);
        return Screens.follow(portal);
    }

    /**
     * Returns the first attendance row whose student_id equals the person's id, or null when none
     * has been stored yet.
     */
    JSONObject record(JSONObject person) {
        return server.store.find("attendance", a -> a.optString("student_id").equals(person.optString("id")));
    }

    @Test
    public void theRollCallOfAClassArmIsStoredWithWhoIsPresent() throws Exception {
        Activity rollCall = attendance("Attendance for students");
        SchoolSteps.choose(null, "JSS1", "A", "First Term");
        assertTrue(Screens.waitFor(() -> Screens.text(rollCall).contains("Ben Eze")));
        assertTrue(!Screens.text(rollCall).contains("Chi Uche"));

        // Only Ada is toggled. Ben is left untouched, so his saved row must carry info "false"
        // while hers carries "true".
        SchoolSteps.row(rollCall, R.id.recycler, "Ada Obi").findViewById(R.id.imageView21).performClick();
        shadowOf(rollCall).clickMenuItem(R.id.action_save);

        assertTrue(Screens.waitFor(() -> "Roll Call Submitted".equals(Screens.dialogMessage())));
        assertEquals("true", record(ada).optString("info"));
        assertEquals("false", record(ben).optString("info"));
        // The row's class holds the id found by name in the classes table, not the text "JSS1".
        assertEquals(SchoolSteps.find(server, "classes", "class", school.optString("id"), "JSS1"), record(ben).optString("class"));
    }

    @Test
    public void staffAttendanceIsSignedForAndShowsInTheirCalendar() {
        Activity rollCall = attendance("Attendance for teachers");
        assertTrue(Screens.waitFor(() -> Screens.text(rollCall).contains("Tola Ade")));
        SchoolSteps.row(rollCall, R.id.recycler, "Tola Ade").findViewById(R.id.bottomOptions).performClick();
        SchoolSteps.pick("Mark Daily Attendance");
        // The signature dialog is chosen by its title, because other dialogs may also be showing
        // at this point, and is then confirmed with its positive button.
        SchoolSteps.dialog(d -> "Staff Signature".equals(String.valueOf(((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText())))
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> "Staff attendance updated successfully".equals(Screens.dialogMessage())));
        assertEquals("true", record(tola).optString("info"));

        SchoolSteps.row(rollCall, R.id.recycler, "Tola Ade").findViewById(R.id.bottomOptions).performClick();
        SchoolSteps.pick("View Previous Attendance");
        Activity calendar = Screens.follow(rollCall);
        // today() stays null until the calendar has loaded and coloured a cell, so the test waits
        // for it before reading the background.
        assertTrue(Screens.waitFor(() -> today(calendar) != null));
        assertEquals(calendar.getResources().getColor(R.color.normalgreen), ((ColorDrawable) today(calendar).getBackground()).getColor());
    }

    /** Today's cell of the calendar, once it is coloured. */
    static View today(Activity calendar) {
        // Walks the grid depth first with a stack, looking for a TextView whose text is today's
        // day number and whose background is a ColorDrawable. For example, on the 7th it returns
        // the cell reading "7" once that cell has a colour, and null if no such cell exists.
        String day = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH));
        ViewGroup grid = calendar.findViewById(R.id.calendar1);
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.List.of(grid));
        while (!views.isEmpty()) {
            View view = views.pop();
            if (view instanceof TextView && day.equals(((TextView) view).getText().toString()) && view.getBackground() instanceof ColorDrawable) return view;
            if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views.push(((ViewGroup) view).getChildAt(i));
        }
        return null;
    }
}
