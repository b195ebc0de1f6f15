package com.norvivia.newlms.TimeTableManager;

import android.app.Activity;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P12: a class arm's timetable, shown from the portal and uploaded again by the admin. */
@RunWith(RobolectricTestRunner.class)
public class TimeTableTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    JSONObject timetable(JSONObject school, String arm, String subject) throws Exception {
        String id = school.getString("id");
        return server.store.insert("timetables", new JSONObject().put("school_id", id).put("class", SchoolSteps.find(server, "classes", "class", id, "JSS1"))
                .put("subclass", SchoolSteps.find(server, "arms", "subclass", id, arm))
                .put("timetable", new JSONArray().put(new JSONObject().put("id", "0").put("name", subject).put("start", "8:0").put("end", "9:0"))));
    }

    @Test
    public void theChosenArmsTimetableShowsAndIsUploadedAgain() throws Exception {
        JSONObject school = SchoolSteps.school(server);
        SchoolSteps.member(server, school, "Tola", "Ade", "08030000001", "2", new JSONArray().put("6").put("2"), "", "").put("school_owner", "true");
        JSONObject armA = timetable(school, "A", "Mathematics");
        timetable(school, "B", "English");

        Activity portal = SchoolSteps.portal("08030000001");
        SchoolSteps.row(portal, R.id.recycler, "Time Table").performClick();
        Activity table = SchoolSteps.next(portal);
        SchoolSteps.choose(null, "JSS1", "A", null);
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(table).contains("Mathematics")));
        assertFalse(SchoolSteps.text(table).contains("English"));

        armA.remove("timetable");
        shadowOf(table).clickMenuItem(R.id.action_save);
        assertTrue(Screens.waitFor(() -> "Timetable uploaded".equals(Screens.dialogMessage())));
        assertEquals("Mathematics", armA.getJSONArray("timetable").getJSONObject(0).getString("name"));
    }
}
