/*
 * Tests how a student finds and opens channels under Robolectric: through a department's list, the
 * star-level screen, a business channel's home, a progress report, and a channel downloaded for
 * offline use. setUp starts a fresh server, adds an owner and a student, and signs the student in,
 * so every test runs as the student unless it signs the owner in itself. Channel seeding, joining,
 * signing in and following started activities come from ChannelTest's static helpers. The two
 * offline tests share downloadFromMyCourses, which drives the My Courses long-press download to
 * its completion dialog.
 */
package com.norvivia.newlms.Groups;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.DashBoard.MyCoursesFragment;
import com.norvivia.newlms.Global;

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

import java.io.File;
import java.time.Duration;

import stubserver.StandInServer;

import static com.norvivia.newlms.Groups.ChannelTest.addChannel;
import static com.norvivia.newlms.Groups.ChannelTest.join;
import static com.norvivia.newlms.Groups.ChannelTest.next;
import static com.norvivia.newlms.Groups.ChannelTest.signIn;
import static com.norvivia.newlms.Groups.ChannelTest.tapChannel;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding channels (G12, a school's intro page, runs under -Paggregator: HomeAggregatorTest): G13 a department's channels, G14 star levels, G17 a business channel's home. */
@RunWith(RobolectricTestRunner.class)
public class ChannelDiscoveryTest {
    StandInServer server;
    /**
     * The owner creates the channels and the student joins them. Both are store rows that tests
     * may edit before signing in.
     */
    JSONObject owner, student;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        owner = Screens.addUser(server, "Tola", "Ade", "08030000001", "pass1");
        student = Screens.addUser(server, "Ngozi", "Eze", "08030000002", "pass2");
        // Signing in as the student before any test body makes the student's view the default.
        signIn(student);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Launches an activity with the given "data" extra, which may be null, as in the star-level
     * test, and runs it through setup.
     */
    static Activity start(Class<? extends Activity> type, String data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("data", data);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // ---- G13 ----

    @Test
    public void aDepartmentShowsItsChannelsAndOneOpens() throws Exception {
        // A department with an empty school_id, to which channels link through their categories
        // array.
        JSONObject sciences = server.store.insert("departments", new JSONObject().put("name", "Sciences").put("school_id", ""));
        // Only this channel names the department in its categories. Poetry has none, so Poetry
        // must stay out of the department's list.
        JSONObject group = addChannel(server, owner, "Organic Chemistry", "0")
                .put("categories", new JSONArray().put(new JSONObject().put("id", sciences.getString("id")).put("name", "Sciences")));
        addChannel(server, owner, "Poetry", "0");
        join(server, group, student, "");
        // the home tab's departments panel (the app's settings: hasdepartments)
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(shows(home, "Sciences"));
        ((RecyclerView) home.findViewById(R.id.recycler1)).getChildAt(0).performClick();
        Activity department = Screens.follow(home);
        assertTrue(department instanceof DepartmentViewActivity);
        assertTrue(Screens.waitFor(() -> Screens.text(department).contains("Organic Chemistry")));
        assertFalse(Screens.text(department).contains("Poetry"));

        ((RecyclerView) department.findViewById(R.id.recycler3)).getChildAt(0).performClick();
        assertTrue(next(department) instanceof ChannelViewerActivity);
    }

    /** Runs the main looper with the clock moving, so that lists lay out their rows, until the text shows. */
    static boolean shows(Activity activity, String text) {
        return Screens.waitFor(() -> {
            // idleFor moves the clock as well as running queued tasks, so work the list posts with
            // a delay runs between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return Screens.text(activity).contains(text);
        });
    }

    // ---- G14 ----

    @Test
    public void starLevelsShowWhatEachLevelMeans() throws Exception {
        // A single star level with id 1 is seeded, and its description must appear on the screen.
        server.store.insert("star_levels", new JSONObject().put("id", "1").put("desc", "Watched ten lessons"));
        Activity stars = start(StarLevelsActivity.class, null);
        assertTrue(Screens.waitFor(() -> Screens.text(stars).contains("Watched ten lessons")));
        // The screen is also expected to show the label "Level 2".
        assertTrue(Screens.text(stars).contains("Level 2"));
    }

    // ---- G17 ----

    @Test
    public void aBusinessChannelOpensItsBusinessHome() throws Exception {
        // Setting grouptype to "business" on the returned channel row is what should send the tap
        // to the business home.
        JSONObject group = addChannel(server, owner, "Shop", "0").put("grouptype", "business");
        join(server, group, student, "");
        assertTrue(tapChannel(group) instanceof BusinessHomeActivity);
    }

    @Test
    public void theOwnersBusinessFiguresInTheSideBarOpenTheIncomeTracker() throws Exception {
        // The owner is flagged as school owner before signing in, which should bring up the
        // business panel in the side bar.
        owner.put("school_owner", "true");
        // One paid payment of 2500 dated today, so today's figure is expected to end in "2,500",
        // with the thousands separator.
        server.store.insert("payments", new JSONObject().put("status", "paid").put("amount", "2500").put("date", java.time.LocalDate.now().toString()));
        signIn(owner);
        Activity home = Robolectric.buildActivity(com.norvivia.newlms.DashBoard.HomeActivity.class).setup().get();
        android.view.View business = home.findViewById(R.id.business);
        assertTrue(Screens.waitFor(() -> business.getVisibility() == android.view.View.VISIBLE));
        assertTrue(((android.widget.TextView) home.findViewById(R.id.registrations_today)).getText().toString().endsWith("2,500"));

        business.performClick();
        // The business panel's tap must open the income tracker.
        assertTrue(ChannelTest.opened(home, IncomeTrackerActivity.class) instanceof IncomeTrackerActivity);
    }

    // ---- G19 ----

    @Test
    public void aStudentsProgressReportShowsTheirChannels() throws Exception {
        JSONObject group = addChannel(server, owner, "Algebra", "0");
        join(server, group, student, "");
        // One post sent by the student, with a Base64 title, so the report's post count is
        // expected to be "1".
        server.store.insert("posts", new JSONObject().put("senderid", student.getString("id")).put("title", ChannelTest.b64("Hello")));
        // User.viewAnalytics passes the user as "data"
        Activity report = start(PerformanceViewActivity.class, student.toString());
        // The channel count "1" comes from the single channel the student joined.
        assertTrue(Screens.waitFor(() -> "1".equals(((android.widget.TextView) report.findViewById(R.id.channels)).getText().toString())));
        assertTrue(Screens.text(report).contains("ngozi@school.example"));
        assertTrue("1".equals(((android.widget.TextView) report.findViewById(R.id.posts)).getText().toString()));
    }

    // ---- G10 ----

    @Test
    public void aChannelDownloadedFromMyCoursesOpensOfflineFromTheMemoryCardTile() throws Exception {
        JSONObject group = addChannel(server, owner, "Geometry", "0");
        join(server, group, student, "");
        // My Courses: a long press on the channel offers "Download Channel" (allowchanneldownload)
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = downloadFromMyCourses(home, "Geometry");

        // the memory card set up, the channel memory-card tile (showchannelmemorycard) opens the offline channels
        File card = new File(Environment.getExternalStorageDirectory(), "Card/" + Global.getRootName());
        assertTrue(new File(card, "Videos").mkdirs() && new File(card, "subject.xml").createNewFile());
        home.global.saverec("xmlfileloc", card.getAbsolutePath() + "/subject.xml");
        // Scrolling and then idling binds the row at adapter position 2, which is expected to be
        // the memory-card tile, before its holder is looked up.
        list.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Activity offline = Screens.follow(home);
        assertTrue(offline instanceof OfflineChannelsActivity);
        assertTrue(shows(offline, "Geometry"));

        // and it opens with its lessons with the server out of reach
        server.stop();
        ChannelTest.row(offline.getWindow().getDecorView(), "Geometry").performClick();
        Activity channel = Screens.follow(offline);
        assertTrue(channel instanceof ChannelViewerActivity);
        assertTrue(shows(channel, "Intro to Algebra"));
    }

    /**
     * Switches to the courses tab and finds MyCoursesFragment's list, failing if that fragment is
     * absent. Each poll scrolls to the last item and idles, so rows further down get bound. Once
     * the named row exists, it long-presses the row, picks the download and waits for the success
     * dialog. The list is returned so callers can keep scrolling it.
     */
    static RecyclerView downloadFromMyCourses(HomeActivity home, String name) {
        home.navigation.setSelectedItemId(R.id.navigation_courses);
        RecyclerView list = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyCoursesFragment).findFirst().get().getView().findViewById(R.id.recycler);
        assertTrue(Screens.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return ChannelTest.row(list, name) != null;
        }));
        ChannelTest.row(list, name).performLongClick();
        ChannelTest.pick("Download Channel");
        assertTrue(ChannelTest.dialogSays("Channel download completed successfully"));
        return list;
    }

    @Test
    public void aChannelDownloadedOverAnOlderOfflineDatabaseIsKept() throws Exception {
        join(server, addChannel(server, owner, "Geometry", "0"), student, "");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // the offline-channel file an older app version left (version 2), so the download upgrades it
        File old = new File(Global.getAppDownloadPath(), "offline_channels" + home.getCurrentSchoolSingleton().getFixedId(home) + ".db");
        assertTrue(old.getParentFile().isDirectory() || old.getParentFile().mkdirs());
        // Creating the file with user_version 2 makes the download open an existing, older
        // database.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
        db.setVersion(2);
        db.close();
        downloadFromMyCourses(home, "Geometry");
        // read back afresh, as the offline My Courses list reads it
        assertTrue(new OfflineChannelDbHelper(home, true).getChannels().stream().anyMatch(g -> g.getName().equals("Geometry")));
    }
}
