package com.norvivia.newlms.Groups;

import android.app.Activity;
import android.content.Intent;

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
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

import static com.norvivia.newlms.Groups.ChannelTest.addChannel;
import static com.norvivia.newlms.Groups.ChannelTest.join;
import static com.norvivia.newlms.Groups.ChannelTest.next;
import static com.norvivia.newlms.Groups.ChannelTest.signIn;
import static com.norvivia.newlms.Groups.ChannelTest.tapChannel;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Finding channels (G12, a school's intro page, runs under -Paggregator: HomeAggregatorTest): G13 a department's channels, G14 star levels, G17 a business channel's home. */
@RunWith(RobolectricTestRunner.class)
public class ChannelDiscoveryTest {
    StandInServer server;
    JSONObject owner, student;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        owner = Screens.addUser(server, "Tola", "Ade", "08030000001", "pass1");
        student = Screens.addUser(server, "Ngozi", "Eze", "08030000002", "pass2");
        signIn(student);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static Activity start(Class<? extends Activity> type, String data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("data", data);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // ---- G13 ----

    @Test
    public void aDepartmentShowsItsChannelsAndOneOpens() throws Exception {
        JSONObject group = addChannel(server, owner, "Organic Chemistry", "0")
                .put("categories", new JSONArray().put(new JSONObject().put("id", "55").put("name", "Sciences")));
        addChannel(server, owner, "Poetry", "0");
        join(server, group, student, "");
        // ViewGenerator's department item passes the department as "data"
        Activity department = start(DepartmentViewActivity.class, new JSONObject().put("id", "55").put("name", "Sciences").toString());
        assertTrue(Screens.waitFor(() -> Screens.text(department).contains("Organic Chemistry")));
        assertFalse(Screens.text(department).contains("Poetry"));

        ((androidx.recyclerview.widget.RecyclerView) department.findViewById(R.id.recycler3)).getChildAt(0).performClick();
        assertTrue(next(department) instanceof ChannelViewerActivity);
    }

    // ---- G14 ----

    @Test
    public void starLevelsShowWhatEachLevelMeans() throws Exception {
        server.store.insert("star_levels", new JSONObject().put("id", "1").put("desc", "Watched ten lessons"));
        Activity stars = start(StarLevelsActivity.class, null);
        assertTrue(Screens.waitFor(() -> Screens.text(stars).contains("Watched ten lessons")));
        assertTrue(Screens.text(stars).contains("Level 2"));
    }

    // ---- G17 ----

    @Test
    public void aBusinessChannelOpensItsBusinessHome() throws Exception {
        JSONObject group = addChannel(server, owner, "Shop", "0").put("grouptype", "business");
        join(server, group, student, "");
        assertTrue(tapChannel(group) instanceof BusinessHomeActivity);
    }

    @Test
    public void theOwnersBusinessFiguresInTheSideBarOpenTheIncomeTracker() throws Exception {
        owner.put("school_owner", "true");
        server.store.insert("payments", new JSONObject().put("status", "paid").put("amount", "2500").put("date", java.time.LocalDate.now().toString()));
        signIn(owner);
        Activity home = Robolectric.buildActivity(com.norvivia.newlms.DashBoard.HomeActivity.class).setup().get();
        android.view.View business = home.findViewById(R.id.business);
        assertTrue(Screens.waitFor(() -> business.getVisibility() == android.view.View.VISIBLE));
        assertTrue(((android.widget.TextView) home.findViewById(R.id.registrations_today)).getText().toString().endsWith("2,500"));

        business.performClick();
        assertTrue(ChannelTest.opened(home, IncomeTrackerActivity.class) instanceof IncomeTrackerActivity);
    }

    // ---- G19 ----

    @Test
    public void aStudentsProgressReportShowsTheirChannels() throws Exception {
        JSONObject group = addChannel(server, owner, "Algebra", "0");
        join(server, group, student, "");
        server.store.insert("posts", new JSONObject().put("senderid", student.getString("id")).put("title", ChannelTest.b64("Hello")));
        // User.viewAnalytics passes the user as "data"
        Activity report = start(PerformanceViewActivity.class, student.toString());
        assertTrue(Screens.waitFor(() -> "1".equals(((android.widget.TextView) report.findViewById(R.id.channels)).getText().toString())));
        assertTrue(Screens.text(report).contains("ngozi@school.example"));
        assertTrue("1".equals(((android.widget.TextView) report.findViewById(R.id.posts)).getText().toString()));
    }

    // ---- G10 ----

    @Test
    public void aDownloadedChannelOpensOfflineWithItsLessons() throws Exception {
        JSONObject group = addChannel(server, owner, "Geometry", "0");
        join(server, group, student, "");
        // My Courses' "Download Channel": the channel is fetched, then GroupDownloader saves it
        com.norvivia.newlms.ManagedActivity home = Robolectric.buildActivity(com.norvivia.newlms.DashBoard.HomeActivity.class).setup().get();
        new com.norvivia.newlms.Objects.ActionUtil(home).getGroup(group.getString("id"),
                g -> new GroupDownloader(home, (com.norvivia.newlms.Objects.Group) g).start(), false, true, true);
        assertTrue(ChannelTest.dialogSays("Channel download completed successfully"));

        // what the offline channels screen reads: the channel and its section's lessons
        OfflineChannelDbHelper saved = new OfflineChannelDbHelper(home);
        assertTrue(saved.getChannels().get(0).getName().equals("Geometry"));
        assertTrue(saved.getTab("7001").contains(ChannelTest.b64("Intro to Algebra")));
    }
}
