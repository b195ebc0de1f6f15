package com.norvivia.newlms.Timeline;

import android.widget.ListView;
import android.widget.TextView;

import com.norvivia.newlms.AccountManager.NewStudentRegistrationActivity;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import stubserver.StandInServer;

import static com.norvivia.newlms.Payment.PaymentTest.pick;
import static com.norvivia.newlms.Payment.PaymentTest.row;
import static com.norvivia.newlms.Payment.PaymentTest.signIn;
import static com.norvivia.newlms.Payment.PaymentTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** C15: the app owner's usage stats from the side bar's app options, and the newest students. */
@RunWith(RobolectricTestRunner.class)
public class UsageStatsTest {
    /**
     * Started anew in setUp and stopped in tearDown; the test inserts all its users and rows into
     * this server's store.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theOwnerSeesTheAppsFiguresAndItsNewestStudents() throws Exception {
        // ISO yyyy-MM-dd text, the same shape used for date_registered and as the date part of
        // lastseen below.
        String today = LocalDate.now().toString();
        // The owner is registered long ago, Bola 40 days back and seen today at 09:00, and Chidi
        // today; the three counters asserted as "1" below rest on this spread.
        JSONObject owner = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1");
        owner.put("school_owner", "true");
        owner.put("date_registered", "2020-01-05");
        JSONObject old = Screens.addUser(server, "Bola", "Ade", "08031234568", "secret2");
        old.put("date_registered", LocalDate.now().minusDays(40).toString());
        old.put("lastseen", today + " 09:00:00");
        Screens.addUser(server, "Chidi", "Eze", "08031234569", "secret3").put("date_registered", today);
        server.store.insert("groups", row("name", "Physics 101"));
        HomeActivity home = signIn(owner);
        // The school id is read through the home activity as a Context, so the schools and
        // school_members rows below use the id the app will ask the server about.
        String school = School.getFixedId((android.content.Context) home);
        // date_created "2020-01-01" is the date the dialog is expected to quote.
        server.store.insert("schools", row("id", school, "name", "NewLMS", "date_created", "2020-01-01"));
        // Chidi is fetched back from the store by first name; all three users become members of
        // the school, matching the "gained 3 students" the dialog must show.
        for (JSONObject user : new JSONObject[]{owner, old, server.store.find("users", u -> "Chidi".equals(u.optString("firstname")))})
            server.store.insert("school_members", row("school_id", school, "user_id", user.getString("id")));

        // Opens the app options from the side bar; pick then chooses the Usage Stats entry from
        // what it shows.
        home.findViewById(R.id.appoptions).performClick();
        pick("Usage Stats");
        assertTrue(waitForDialog("This app was downloaded 2020-01-01, and gained 3 students"));
        // The cast fails the test if the screen reached from home is not
        // SubscriberCounterActivity.
        SubscriberCounterActivity stats = (SubscriberCounterActivity) Screens.follow(home);
        TextView users = stats.findViewById(R.id.count);
        // Waits for the total to read 3 before reading the other counters, which are then checked
        // without waiting.
        assertTrue(Screens.waitFor(() -> users.getText().toString().equals("3")));
        assertEquals("1", ((TextView) stats.findViewById(R.id.count2)).getText().toString());
        assertEquals("1", ((TextView) stats.findViewById(R.id.count_online_today)).getText().toString());
        assertEquals("1", ((TextView) stats.findViewById(R.id.regcount2)).getText().toString());

        stats.findViewById(R.id.registrations).performClick();
        NewStudentRegistrationActivity newest = (NewStudentRegistrationActivity) Screens.follow(stats);
        // All three users must be loaded before their order is checked.
        assertTrue(Screens.waitFor(() -> newest.userArrayList.size() == 3));
        assertEquals("Newly Registered", newest.getTitle().toString());
        // Newest first: Chidi, registered today, is at 0 and Ada, registered 2020-01-05, is last
        // at 2, which leaves Bola, 40 days back, at 1.
        assertEquals("Chidi Eze", newest.userArrayList.get(0).getFullName());
        assertEquals("Ada Obi", newest.userArrayList.get(2).getFullName());
        // and the screen shows them in its list
        assertTrue(Screens.waitFor(() -> Screens.text(newest).contains("Chidi Eze")));
        // The empty-list message must not show once rows exist.
        assertFalse(Screens.text(newest).contains("No students yet"));
    }
}
