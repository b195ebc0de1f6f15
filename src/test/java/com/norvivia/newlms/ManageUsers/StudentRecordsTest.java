/*
 * Checks that a student's menu in the school's list of students opens the summary and transcript
 * screens. setUp seeds a school with an owner, Tola, and one student, Ada, in JSS1 arm A. The test
 * opens View Students as Tola and chooses only class and arm, then picks each menu entry in turn
 * and checks the type of activity started.
 */
package com.norvivia.newlms.ManageUsers;

import android.app.Activity;

import com.norvivia.newlms.R;
import com.norvivia.newlms.SchoolManager.SchoolSteps;
import com.norvivia.newlms.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

import static org.junit.Assert.assertTrue;

/** P13: a student's summary and transcript, from the student's menu in the school's list of students. */
@RunWith(RobolectricTestRunner.class)
public class StudentRecordsTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        JSONObject school = SchoolSteps.school(server);
        SchoolSteps.member(server, school, "Tola", "Ade", "08030000001", "2", new JSONArray().put("6").put("2"), "", "").put("school_owner", "true");
        SchoolSteps.member(server, school, "Ada", "Obi", "08030000002", "3", new JSONArray(), "JSS1", "A");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aStudentsMenuOpensTheirSummaryAndTranscript() {
        Activity portal = SchoolSteps.portal("08030000001");
        SchoolSteps.row(portal, R.id.recycler, "View Students").performClick();
        Activity students = SchoolSteps.next(portal);
        // Only the class and arm are given, and both the first and last choices are null.
        SchoolSteps.choose(null, "JSS1", "A", null);
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(students).contains("Ada Obi")));

        SchoolSteps.row(students, R.id.recycler, "Ada Obi").findViewById(R.id.bottomOptions).performClick();
        SchoolSteps.pick("Student Summary");
        assertTrue(SchoolSteps.next(students) instanceof StudentSummaryActivity);

        // The student's menu is opened again before the second pick.
        SchoolSteps.row(students, R.id.recycler, "Ada Obi").findViewById(R.id.bottomOptions).performClick();
        SchoolSteps.pick("Transcript");
        assertTrue(SchoolSteps.next(students) instanceof TranscriptActivity);
    }
}
