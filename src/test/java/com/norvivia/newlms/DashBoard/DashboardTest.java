package com.norvivia.newlms.DashBoard;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Utils.MyBase64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Recreated for every test in setUp and stopped in tearDown.
     */
    StandInServer server;
    /**
     * The default signed-in user; tests add flags to it before calling signIn.
     */
    JSONObject owner;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // The owner is added first; the later users count against it in the side bar's figures.
        owner = Screens.addUser(server, "Bola", "Ade", "08039876543", "pass123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signed in as the log-in leaves it: the account saved under "login". */
    static void signIn(JSONObject user) throws Exception {
        // The copy lets the password be removed without changing the caller's object, which tests
        // keep using.
        JSONObject saved = new JSONObject(user.toString());
        saved.remove("password");
        ((Global) RuntimeEnvironment.getApplication()).saverec("login", saved.toString());
        // myAccount is a static field on ManagedActivity, so it outlives any one activity; it is
        // set back to null after the login record changes so the next screen does not reuse the
        // earlier value.
        java.lang.reflect.Field account = com.norvivia.newlms.ManagedActivity.class.getDeclaredField("myAccount");
        account.setAccessible(true);
        account.set(null, null);
    }

    static String shown(Activity activity, int id) {
        // Reads the text of a TextView by id and fails with a cast error if the view is of another
        // type.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theSideBarShowsTheOwnersFiguresAndTheUnreadCount() throws Exception {
        // school_owner is set before signIn so that the saved login carries it.
        owner.put("school_owner", "true");
        JSONObject ada = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1");
        // A last-seen time of today is what makes the online-today count 1.
        ada.put("lastseen", LocalDate.now() + " 08:00:00");
        Screens.addUser(server, "Chidi", "Eze", "08031112222", "pass456");
        // Two payments are dated today: 5000 paid and 3000 unpaid. The expected figure is the
        // formatted 5000, so only the paid one counts, not 8000.
        server.store.insert("payments", new JSONObject().put("amount", "5000").put("status", "paid").put("date", LocalDate.now() + " 09:00:00"));
        server.store.insert("payments", new JSONObject().put("amount", "3000").put("status", "unpaid").put("date", LocalDate.now() + " 09:10:00"));
        // One unread message from the second user to the owner makes the message counter 1.
        server.store.insert("messages", new JSONObject().put("sender_id", ada.getString("id")).put("userid", owner.getString("id"))
                .put("message", MyBase64.encode("Hello")).put("isgroup", "false").put("status", "unread"));
        signIn(owner);

        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        // The counters fill in asynchronously, so the test waits for both the message count and
        // the student count; the latter is 2, the two users besides the owner.
        assertTrue(Screens.waitFor(() -> "1".equals(shown(home, R.id.msgcounter)) && "2".equals(shown(home, R.id.totalstudents))));
        assertTrue(Screens.text(home).contains("Bola Ade"));
        assertEquals("1", shown(home, R.id.onlinetoday));
        // The figure is compared with Global.formatCurrency, so the test does not depend on the
        // currency format.
        assertEquals(Global.formatCurrency("5000"), shown(home, R.id.registrations_today));
    }

    /** Runs the main looper with the clock moving, so that lists lay out their rows, until the text shows. */
    static boolean shows(Activity activity, String text) {
        return Screens.waitFor(() -> {
            // Each poll moves the clock by 50 ms, which lets delayed layout and animation work run
            // before the text is read.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return Screens.text(activity).contains(text);
        });
    }

    JSONObject channel(String name, String school, JSONObject member) throws Exception {
        // Creates a channel in the given school with the given user as its only member, and
        // returns the group row.
        JSONObject group = server.store.insert("groups", new JSONObject().put("name", name).put("school_id", school).put("image", ""));
        server.store.insert("group_members", new JSONObject().put("groupid", group.getString("id")).put("userid", member.getString("id")));
        return group;
    }

    @Test
    public void theHomeTabShowsTheSchoolsCourses() throws Exception {
        String school = ""; // the app's raw settings name no school id, so it sends an empty one
        server.store.insert("departments", new JSONObject().put("name", "Sciences").put("school_id", school));
        // The description is stored Base64-encoded, and the card is expected to show it decoded.
        channel("Physics 101", school, owner).put("short_desc", java.util.Base64.getEncoder().encodeToString("Motion and forces".getBytes()));
        server.store.insert("quizcategories", new JSONObject().put("name", "WAEC Physics").put("description", "Past papers").put("image", ""));
        signIn(owner);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(shows(home, "Physics 101"));
        assertTrue(Screens.text(home).contains("Motion and forces"));
        // this app's settings show the departments and past questions too (hasdepartments, showpastquestions)
        assertTrue(shows(home, "Sciences") && shows(home, "WAEC Physics"));
    }

    @Test
    public void myCoursesListsTheChannelsIBelongTo() throws Exception {
        JSONObject other = Screens.addUser(server, "Chidi", "Eze", "08031112222", "pass456");
        // A channel with a live flag and one tab, 7001, to hold the lessons counted below.
        JSONObject physics = channel("Physics 101", "1", owner).put("short_desc", java.util.Base64.getEncoder().encodeToString("Motion and forces".getBytes())).put("is_live", "true")
                .put("tabs", new JSONArray().put(new JSONObject().put("id", "7001").put("tab_name", "Week 1").put("level", "1")));
        // Two lessons go into tab 7001, a Note and a PDF, so progress is measured out of 2.
        for (String[] lesson : new String[][]{{"Forces", "Note"}, {"Motion", "PDF"}})
            server.store.insert("posts", new JSONObject().put("groupid", physics.getString("id")).put("tab_id", "7001").put("type", lesson[1])
                    .put("attachment", lesson[0] + ".pdf").put("title", MyBase64.encode(lesson[0])).put("post", MyBase64.encode(lesson[0])));
        // This channel's only member is the other user, so it must not appear in the owner's list.
        channel("Chemistry 201", "1", other);
        signIn(owner);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        android.view.View row = myCourse(home, "Physics 101");
        assertTrue(shows(home, "No subscription required"));
        assertTrue(Screens.text(home).contains("Motion and forces"));
        // The second channel is absent because membership decides the list.
        assertTrue(!Screens.text(home).contains("Chemistry 201"));
        // the channel's row is its own card: it shows its live badge and not the discover tile's text
        assertTrue(row.findViewById(R.id.livebtn).isShown() && !row.findViewById(R.id.sdcard2).isShown());

        // the card shows my progress: the share of the channel's lessons I have opened, none yet, then one of two
        assertEquals("0%", ((TextView) row.findViewById(R.id.ptext)).getText().toString());
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // The activity queue is emptied first, so the activity followed next is the one this click
        // starts.
        row.performClick();
        assertTrue(Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        Activity channel = Screens.follow(home);
        assertTrue(Screens.waitFor(() -> Screens.text(channel).contains("Forces")));
        // Opening the Note lesson should record a post view, which is what raises the progress.
        com.norvivia.newlms.Groups.ChannelTest.row(channel.getWindow().getDecorView(), "Forces").performClick();
        // a Note opens through the lesson screen (getcontent, no updatepostview), and counts
        assertTrue(Screens.waitFor(() -> shadowOf(channel).peekNextStartedActivity() != null));
        Screens.follow(channel);
        // The view row is written asynchronously, so the test waits for it before rebuilding the
        // home screen.
        assertTrue(Screens.waitFor(() -> server.store.find("post_views", v -> true) != null));
        // a question in the channel's discussion (tab "0") is no lesson: still one of two
        server.store.insert("posts", new JSONObject().put("groupid", physics.getString("id")).put("tab_id", "0").put("type", "Note")
                .put("title", MyBase64.encode("Any questions?")).put("post", MyBase64.encode("Any questions?")));
        // A new HomeActivity loads fresh figures. One of the two tab-7001 lessons has been opened,
        // giving 50%; the tab "0" post is not counted as a lesson.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        myCourse(again, "Physics 101");
        assertTrue(shows(again, "50%"));
    }

    /** My Courses' card of the channel, the user scrolling past the tiles at the top of the list. */
    static android.view.View myCourse(HomeActivity home, String name) {
        // Switching the bottom navigation shows MyCoursesFragment, whose recycler is then looked
        // up among the fragment manager's fragments.
        home.navigation.setSelectedItemId(R.id.navigation_courses);
        androidx.recyclerview.widget.RecyclerView list = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyCoursesFragment).findFirst().get().getView().findViewById(R.id.recycler);
        assertTrue(Screens.waitFor(() -> {
            // Every poll scrolls to the last item and advances the clock 50 ms, so rows below the
            // top tiles are bound until the channel's name appears.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return Screens.text(home).contains(name);
        }));
        // Returns the row holding the name, found with ChannelTest.row in the recycler.
        return com.norvivia.newlms.Groups.ChannelTest.row(list, name);
    }

    @Test
    public void theViewCartTagOpensTheSchoolFeedWithItsSections() throws Exception {
        String school = ""; // the app's raw settings name no school id, so it sends an empty one
        server.store.insert("departments", new JSONObject().put("name", "Sciences").put("school_id", school));
        channel("Physics 101", school, owner);
        server.store.insert("events", new JSONObject().put("title", "Science fair").put("description", "In the hall")
                .put("date", LocalDate.now().plusDays(3) + " 10:00:00").put("groupid", "").put("groupname", "").put("school_id", school));
        server.store.insert("sliders", new JSONObject().put("title", "Welcome back").put("description", "A new term")
                .put("image", "").put("type", "link").put("action", "https://school.example").put("school_id", school));
        server.store.insert("posts", new JSONObject().put("title", MyBase64.encode("Resumption date")).put("post", MyBase64.encode("School resumes on Monday"))
                .put("senderid", owner.getString("id")).put("sendername", "Bola Ade").put("time", "2026-01-05 10:00:00").put("school_id", school));
        signIn(owner);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Processing the #viewcart hashtag starts the school feed activity, which is then
        // followed.
        new com.norvivia.newlms.Timeline.HashTagProcessor(home).process(com.luseen.autolinklibrary.AutoLinkMode.MODE_HASHTAG, "#viewcart");
        Activity feed = Screens.follow(home);
        assertTrue(feed instanceof HomeFragmentViewerActivity);
        assertTrue(shows(feed, "Science fair"));
        // the news card, with its title and text as written
        assertTrue(shows(feed, "Resumption date"));
        assertTrue(shows(feed, "School resumes on Monday"));
        // the course section leads with the past-questions tile (showpastquestions), which opens the school's own exams
        // the user scrolls down the feed to the course section
        android.widget.ListView list = feed.findViewById(R.id.listView);
        // The position lives in a one-element array so the polling lambda can advance it.
        int[] position = {0};
        assertTrue(Screens.waitFor(() -> {
            // The selection steps one row per poll and wraps at the item count, because only
            // laid-out rows can be found by text.
            list.setSelection(position[0]++ % list.getCount());
            return com.norvivia.newlms.Groups.ChannelTest.row(list, "Past Questions") != null;
        }));
        // The tile is looked up again after the wait, since the lambda's result is only a boolean.
        android.view.View tile = com.norvivia.newlms.Groups.ChannelTest.row(list, "Past Questions");
        tile.performClick();
        assertTrue(Screens.follow(feed) instanceof com.norvivia.newlms.Exams.SchoolExams.SchoolCourseExamListActivity);
    }

    @Test
    public void aNewStudyPlanListsTheChannelsLessonsOneADayFromTodayAndIsRenamedAndDeleted() throws Exception {
        // The channel has two posts, Motion then Forces, so a one-a-day plan spans two days
        // starting today.
        JSONObject group = channel("Physics 101", "1", owner);
        server.store.insert("posts", new JSONObject().put("groupid", group.getString("id")).put("title", MyBase64.encode("Motion")));
        server.store.insert("posts", new JSONObject().put("groupid", group.getString("id")).put("title", MyBase64.encode("Forces")));
        signIn(owner);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        new com.norvivia.newlms.Objects.Group(group).viewStudyPlans(home);
        Activity planner = Screens.follow(home);
        Screens.settle();
        shadowOf(planner).clickMenuItem(R.id.newplan);
        // The plan name is typed into the text dialog opened by the new-plan menu item.
        com.norvivia.newlms.Timeline.TimelineScreens.answer("Two-day plan");
        // Creation is confirmed by a message dialog, which must be dismissed before the list is
        // checked.
        assertTrue(Screens.waitFor(() -> "New Study plan created".equals(Screens.dialogMessage())));
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(shows(planner, "Two-day plan"));
        planOption(planner, "View Plan");
        Activity details = Screens.follow(planner);
        assertTrue(details instanceof StudyPlanDetailsActivity);
        // The first lesson is marked as today's and the second follows it.
        assertTrue(shows(details, "Motion (Today's lesson)"));
        assertTrue(shows(details, "Forces"));

        planOption(planner, "Rename Plan");
        com.norvivia.newlms.Timeline.TimelineScreens.answer("Weekend plan");
        assertTrue(shows(planner, "Weekend plan"));
        // The rename must reach the server as well as the list.
        assertEquals("Weekend plan", server.store.find("studyplans", p -> true).getString("name"));
        planOption(planner, "Delete Plan");
        press(android.content.DialogInterface.BUTTON_NEGATIVE); // the button labelled OK
        // Deletion is checked both in the store and on screen, since each updates on its own.
        assertTrue(Screens.waitFor(() -> server.store.table("studyplans").isEmpty()));
        assertTrue(Screens.waitFor(() -> !Screens.text(planner).contains("Weekend plan")));
    }

    /** Taps the first plan of the list and picks the option. */
    static void planOption(Activity planner, String option) {
        ((android.widget.ListView) planner.findViewById(R.id.listView)).getChildAt(0).performClick();
        // The option is picked from the list dialog opened by tapping the row.
        com.norvivia.newlms.Timeline.TimelineScreens.pick(option);
    }

    /**
     * Presses a button of the dialog shown last, then settles the looper.
     */
    static void press(int button) {
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Screens.settle();
    }

    @Test
    public void anAppManagerRemovesASliderFromTheFeed() throws Exception {
        // The ADMIN app role is what lets this user remove a slider from the feed.
        owner.put("approle", "ADMIN");
        server.store.insert("sliders", new JSONObject().put("title", "Welcome back").put("description", "A new term")
                .put("image", "").put("type", "link").put("action", "https://school.example").put("school_id", ""));
        signIn(owner);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        new com.norvivia.newlms.Timeline.HashTagProcessor(home).process(com.luseen.autolinklibrary.AutoLinkMode.MODE_HASHTAG, "#viewcart");
        Activity feed = Screens.follow(home);
        assertTrue(shows(feed, "Welcome back"));
        // Remove asks for confirmation; the positive button confirms it.
        feed.findViewById(R.id.remove).performClick();
        Screens.settle();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Removal is asynchronous, so the test waits until the sliders table is empty.
        assertTrue(Screens.waitFor(() -> server.store.table("sliders").isEmpty()));
    }

    @Test
    public void theOwnerAddsADashboardCategoryFromTheAdminOptions() throws Exception {
        // Marked as school owner, so the admin options are expected in the side bar.
        owner.put("school_owner", "true");
        signIn(owner);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        // The options button in the drawer opens a list dialog, and "Manage Dashboard" starts the
        // dashboard manager.
        home.findViewById(R.id.appoptions).performClick();
        com.norvivia.newlms.Timeline.TimelineScreens.pick("Manage Dashboard");
        Activity manager = Screens.follow(home);
        assertTrue(manager instanceof com.norvivia.newlms.School.DashboardManagerActivity);
        Screens.settle();
        // The add menu item opens a text dialog for the category's name.
        shadowOf(manager).clickMenuItem(R.id.add);
        com.norvivia.newlms.Timeline.TimelineScreens.answer("Science Tools");
        // The message dialog appears after the name is sent, and is dismissed before the list is
        // checked.
        assertEquals("New Category created successfully", Screens.dialogMessage());
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(shows(manager, "Science Tools"));
        // The new category must be in both the on-screen list and the server's store.
        assertEquals("Science Tools", server.store.find("dashboardcategories", c -> true).getString("name"));
    }
}
