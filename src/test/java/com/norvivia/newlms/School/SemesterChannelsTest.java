package com.norvivia.newlms.School;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Exams.SchoolExams.YouCampusSchool;
import com.norvivia.newlms.Payment.PaymentTest;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

import static com.norvivia.newlms.Payment.PaymentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A semester's channels: listed, a channel moved into the semester by its number, and the auto-add list. */
@RunWith(RobolectricTestRunner.class)
public class SemesterChannelsTest {
    StandInServer server;
    JSONObject owner;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        owner = Screens.addUser(server, "Bola", "Ade", "08039876543", "pass123").put("school_owner", "true");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static int shown(SchoolGroupsActivityViewer screen) {
        RecyclerView list = screen.findViewById(R.id.recycler3);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void aChannelAddedByItsNumberMovesIntoTheSemester() throws Exception {
        HomeActivity home = PaymentTest.signIn(owner);
        String schoolId = home.getCurrentSchoolSingleton().getFixedId(home);
        server.store.insert("groups", row("id", "501", "name", "Organic Chemistry", "school_id", schoolId));
        // as the semester list's row does
        new YouCampusSemester(row("id", "s1", "name", "First Semester")).viewChannels(home,
                new YouCampusSchool(row("id", "u1", "name", "Unilag")), new YouCampusFaculty(row("id", "f1", "name", "Science")),
                new YouCampusDepartment(row("id", "d1", "name", "Chemistry")), new YouCampusLevel(row("id", "l1", "name", "200 Level")));
        SchoolGroupsActivityViewer screen = (SchoolGroupsActivityViewer) Screens.follow(home);
        assertEquals("Chemistry", screen.getTitle().toString());
        assertEquals("200 Level - First Semester", screen.getSupportActionBar().getSubtitle().toString());

        shadowOf(screen).clickMenuItem(R.id.addchannel);
        PaymentTest.answer("501");
        assertTrue(PaymentTest.waitForDialog("Channel moved successfully"));
        JSONObject group = server.store.byId("groups", "501");
        assertEquals("u1 f1 d1 l1 s1", group.getString("school") + " " + group.getString("faculty") + " "
                + group.getString("dept") + " " + group.getString("level") + " " + group.getString("semester"));
        assertTrue(Screens.waitFor(() -> shown(screen) == 1));
    }

    @Test
    public void theAutoAddListHoldsTheSchoolsAutoAddChannelsOnly() throws Exception {
        HomeActivity home = PaymentTest.signIn(owner);
        String schoolId = home.getCurrentSchoolSingleton().getFixedId(home);
        server.store.insert("groups", row("id", "501", "name", "Organic Chemistry", "school_id", schoolId));
        server.store.insert("groups", row("id", "502", "name", "Physics 101", "school_id", schoolId));
        server.store.insert("autoadd", row("schoolid", schoolId, "groupid", "502"));
        // as the assignment screen's auto_add menu item does
        home.getCurrentSchoolSingleton().viewAutoChannels(home);
        SchoolGroupsActivityViewer screen = (SchoolGroupsActivityViewer) Screens.follow(home);
        assertTrue(screen instanceof AutoAddSchoolGroupsActivity);
        assertTrue(Screens.waitFor(() -> shown(screen) == 1));
        assertEquals("Physics 101", screen.groupArrayList.get(0).getName());
    }
}
