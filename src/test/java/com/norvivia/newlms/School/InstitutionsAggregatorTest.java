/*
 * Drives the institution admin screens as a school owner: the list of institutions, creating one,
 * and walking down from institution to faculty, department, level and semester. At the semester it
 * moves a channel into that semester. Other tests cover a user picking an institution from the
 * side bar and an owner filing an institution's channels under a dashboard category and a
 * department. Each test seeds rows straight into the server's store, finds screens by their
 * visible text, and checks results by reading the stored rows back. Every test gets a fresh server
 * from setUp, which is stopped in tearDown.
 */
package com.norvivia.newlms.School;

import android.app.Activity;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Payment.PaymentTest;
import com.norvivia.newlms.R;
import com.norvivia.newlms.SchoolManager.SchoolSteps;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The aggregator's institutions (run under -Paggregator): made and listed, walked down to a semester's channels, picked by a user. */
@RunWith(RobolectricTestRunner.class)
public class InstitutionsAggregatorTest {
    /**
     * A new server for each test; assertions read its store directly.
     */
    StandInServer server;
    /**
     * The signed-in owner's record; tests add institution fields to it before opening screens that
     * depend on them.
     */
    JSONObject owner;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // The owner is marked school_owner; the tests open the admin options from this account's
        // side bar.
        owner = Screens.addUser(server, "Bola", "Ade", "08039876543", "pass123").put("school_owner", "true");
        // Institution u1, "Unilag", is the root that the list tests tap and that the seeded
        // faculties and channels point to.
        server.store.insert("youcampusschools", row("id", "u1", "name", "Unilag"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Admin Options -> Manage Institutions, as the owner's side bar opens it. */
    SchoolSelectionActivity institutions() {
        // Opens the owner's side bar, picks Manage Institutions from the app options menu, and
        // starts the activity that this asks for.
        HomeActivity home = AppAdminTest.sideBar(owner);
        home.findViewById(R.id.appoptions).performClick();
        PaymentTest.pick("Manage Institutions");
        return (SchoolSelectionActivity) Screens.follow(home);
    }

    /** Taps the row of the list screen that shows the text, once its first load has brought it, and opens what it starts. */
    static Activity tap(Activity list, String text) {
        // The list fills from the server after the screen opens, so the row is waited for before
        // it is clicked. Nested calls can therefore walk down several levels, one screen at a
        // time.
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(list).contains(text)));
        SchoolSteps.row(list, R.id.listView, text).performClick();
        return SchoolSteps.next(list);
    }

    @Test
    public void appAccessLeavesTheCurrentSchoolsIdAsItWas() throws Exception {
        HomeActivity home = AppAdminTest.sideBar(owner);
        // the owner is in one of the schools, made current as its portal does
        home.setCurrentSchool(new com.norvivia.newlms.Objects.School(row("id", "7", "name", "Unilag Staff School", "address", "Akoka")));
        // Reads back the school that setCurrentSchool just made current, which is "7".
        String id = home.getCurrentSchoolSingleton().getId();
        assertEquals("7", id);
        home.findViewById(R.id.appoptions).performClick();
        PaymentTest.pick("Manage App Access");
        assertTrue(Screens.follow(home) instanceof AppAccessManagementActivity);
        // Opening App Access must leave the current school's id unchanged.
        assertEquals(id, home.getCurrentSchoolSingleton().getId());
    }

    @Test
    public void anInstitutionMadeByTheOwnerJoinsTheList() throws Exception {
        SchoolSelectionActivity list = institutions();
        // Waits for the seeded institution so that adding a new one does not race the list's first
        // load.
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(list).contains("Unilag")));
        shadowOf(list).clickMenuItem(R.id.add);
        // Types the new institution's name into the dialog that the add item opens.
        PaymentTest.answer("Covenant University");
        assertTrue(PaymentTest.waitForDialog("New School created successfully"));
        PaymentTest.press(AlertDialog.BUTTON_POSITIVE);
        // The list shows the new institution only after it reloads following the success dialog.
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(list).contains("Covenant University")));
        assertNotNull(server.store.find("youcampusschools", s -> "Covenant University".equals(s.optString("name"))));
    }

    @Test
    public void aSemesterAddedUnderItsLevelTakesAChannelByItsNumber() throws Exception {
        // The hierarchy is chained by ids: faculty f1 points to school u1, department d1 to
        // faculty f1, and level l2 to department d1.
        server.store.insert("faculties", row("id", "f1", "schoolid", "u1", "name", "Science"));
        server.store.insert("departments", row("id", "d1", "facultyid", "f1", "name", "Chemistry", "levels", "4"));
        server.store.insert("levels", row("id", "l2", "deptid", "d1", "name", "200 Level"));
        owner.put("institution", "u1").put("institution_name", "Unilag");
        // Each tap opens the next level: Unilag shows its faculties, Science its departments, and
        // Chemistry its levels.
        Activity semesters = tap(tap(tap(institutions(), "Unilag"), "Science"), "Chemistry");
        // Tapping the level opens the semesters screen, where the new semester is added.
        semesters = tap(semesters, "200 Level");
        assertTrue(semesters instanceof SemesterViewerActivity);
        shadowOf(semesters).clickMenuItem(R.id.add);
        PaymentTest.answer("First Semester");
        assertTrue(PaymentTest.waitForDialog("New semester created successfully"));
        PaymentTest.press(AlertDialog.BUTTON_POSITIVE);

        SchoolGroupsActivityViewer channels = (SchoolGroupsActivityViewer) tap(semesters, "First Semester");
        // Only one semester exists at this point, so the first row the store finds is the one just
        // created.
        String semesterId = server.store.find("semesters", s -> true).getString("id");
        // Channel 501 is given the school id that the channel screen itself works with, so the
        // screen can find it when asked by number.
        server.store.insert("groups", row("id", "501", "name", "Organic Chemistry", "school_id", channels.getCurrentSchoolSingleton().getFixedId(channels)));
        assertEquals("Chemistry", channels.getTitle().toString());
        assertEquals("200 Level - First Semester", channels.getSupportActionBar().getSubtitle().toString());
        shadowOf(channels).clickMenuItem(R.id.addchannel);
        // The channel to move is named by its id.
        PaymentTest.answer("501");
        assertTrue(PaymentTest.waitForDialog("Channel moved successfully"));
        JSONObject group = server.store.byId("groups", "501");
        // Moving the channel writes the whole path onto it, for example "u1 f1 d1 l2 " followed by
        // the new semester's id.
        assertEquals("u1 f1 d1 l2 " + semesterId, group.getString("school") + " " + group.getString("faculty") + " "
                + group.getString("dept") + " " + group.getString("level") + " " + group.getString("semester"));
        // The moved channel appears on the semester's channel screen.
        assertTrue(Screens.waitFor(() -> SemesterChannelsTest.shown(channels) == 1));
    }

    @Test
    public void anInstitutionPickedFromTheSideBarIsKeptOnTheAccount() throws Exception {
        // Ada starts with no institution, and her own account is used to open the side bar.
        JSONObject ada = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1");
        HomeActivity home = AppAdminTest.sideBar(ada);
        home.findViewById(R.id.edituser).performClick();
        PaymentTest.pick("Update Institution");
        SchoolSteps.pickObject("Unilag");
        assertTrue(PaymentTest.waitForDialog("Institution Updated successfully"));
        // The choice is saved to the server's record and to the account the app holds in memory.
        assertEquals("u1", ada.getString("institution"));
        assertEquals("Unilag", home.getMyAccountSingleton().getInstitutionName());
    }

    @Test
    public void anInstitutionsChannelGoesIntoADashboardCategory() throws Exception {
        owner.put("institution", "u1").put("institution_name", "Unilag").put("should_profile", "true");
        // Channels 501 and 503 belong to u1, and 502 and 504 to u2; the search below must find
        // Geology but not Marine Geology, which belongs to the other institution.
        server.store.insert("groups", row("id", "501", "name", "Organic Chemistry", "school", "u1"));
        server.store.insert("groups", row("id", "502", "name", "Poetry", "school", "u2"));
        server.store.insert("groups", row("id", "503", "name", "Geology", "school", "u1"));
        server.store.insert("groups", row("id", "504", "name", "Marine Geology", "school", "u2"));
        // Each institution has one faculty with one department, so the category picker below
        // should offer only d1.
        server.store.insert("faculties", row("id", "f1", "schoolid", "u1", "name", "Science"));
        server.store.insert("faculties", row("id", "f2", "schoolid", "u2", "name", "Arts"));
        server.store.insert("departments", row("id", "d1", "facultyid", "f1", "name", "Chemistry", "levels", "4"));
        server.store.insert("departments", row("id", "d2", "facultyid", "f2", "name", "Literature", "levels", "4"));
        HomeActivity home = PaymentTest.signIn(owner);
        // The category is tied to the school that the home screen resolves, so it shows up in the
        // organiser's dashboard picker.
        JSONObject category = server.store.insert("dashboardcategories", row("name", "Top Picks", "level", "0",
                "school_id", home.getCurrentSchoolSingleton().getFixedSchoolID(home)));
        // the home tab's courses button opens the institution's courses, whose add item opens the organiser
        home.findViewById(R.id.fabbuttonplay).performClick();
        Activity courses = SchoolSteps.next(home);
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(courses).contains("Organic Chemistry")));
        assertTrue(!SchoolSteps.text(courses).contains("Poetry"));
        // its search looks within the institution's channels only
        ((SearchView) shadowOf(courses).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery("Geology", true);
        // The search for "Geology" replaces the full list, so Organic Chemistry drops out once the
        // results arrive.
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(courses).contains("Geology") && !SchoolSteps.text(courses).contains("Organic Chemistry")));
        assertTrue(!SchoolSteps.text(courses).contains("Marine Geology"));
        shadowOf(courses).clickMenuItem(R.id.add);
        Activity organiser = SchoolSteps.next(courses);
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(organiser).contains("Organic Chemistry")));
        assertTrue(!SchoolSteps.text(organiser).contains("Poetry"));
        SchoolSteps.row(organiser, R.id.listView, "Organic Chemistry").performClick();
        PaymentTest.pick("Add to Dashboard");
        SchoolSteps.pickObject("Top Picks");
        // The channel's dashboard field holds the id of the chosen category.
        assertTrue(Screens.waitFor(() -> category.optString("id").equals(server.store.byId("groups", "501").optString("dashboard"))));
        // "Add Category" offers the departments of the institution's faculties, not another institution's
        SchoolSteps.row(organiser, R.id.listView, "Organic Chemistry").performClick();
        PaymentTest.pick("Add Category");
        assertTrue(Screens.waitFor(() -> SchoolSteps.dialog(d -> d.findViewById(R.id.listView4) != null) != null));
        // The dialog is found by its listView4; one entry means only Chemistry, from the owner's
        // institution, is offered.
        assertEquals(1, ((ListView) SchoolSteps.dialog(d -> d.findViewById(R.id.listView4) != null).findViewById(R.id.listView4)).getAdapter().getCount());
        SchoolSteps.pickObject("Chemistry");
        // The department id is added to the channel's categories array.
        assertTrue(Screens.waitFor(() -> String.valueOf(server.store.byId("groups", "501").optJSONArray("categories")).contains("d1")));
    }
}
