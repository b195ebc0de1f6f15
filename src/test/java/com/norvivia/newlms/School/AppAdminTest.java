package com.norvivia.newlms.School;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Groups.SetUp.AllChannelOrganiser;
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

import java.time.Duration;

import stubserver.StandInServer;

import static com.norvivia.newlms.Payment.PaymentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app owner's tools: the Admin Options sheet, app access roles and tutor requests. */
@RunWith(RobolectricTestRunner.class)
public class AppAdminTest {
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

    /**
     * Static so InstitutionsAggregatorTest can reuse it. Passing false opens the drawer without
     * animation, and settle then runs pending layout work.
     */
    static HomeActivity sideBar(JSONObject user) {
        HomeActivity home = PaymentTest.signIn(user);
        ((androidx.drawerlayout.widget.DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.START, false);
        Screens.settle();
        return home;
    }

    /** Opens App Access Management from the side bar's Admin Options sheet. */
    AppAccessManagementActivity appAccess() {
        HomeActivity home = sideBar(owner);
        home.findViewById(R.id.appoptions).performClick();
        // The sheet is checked by its title before an entry is picked from it.
        assertTrue(PaymentTest.waitForDialog("Admin Options"));
        PaymentTest.pick("Manage App Access");
        return (AppAccessManagementActivity) Screens.follow(home);
    }

    @Test
    public void theOwnersAdminOptionsOpenTheAppAccessListOfRoleHolders() throws Exception {
        // Only this user holds an app role, with an empty approle_school. The second user has none
        // and must stay off the list.
        Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1").put("approle", "INSTRUCTOR").put("approle_school", "");
        Screens.addUser(server, "Chi", "Eze", "08030000001", "secret2");
        AppAccessManagementActivity access = appAccess();
        ListView list = access.findViewById(R.id.listView);
        // Waiting for at least one adapter row first means the name check below runs against a
        // loaded list.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() > 0));
        assertTrue(Screens.waitFor(() -> Screens.text(access).contains("Ada Obi")));
        assertTrue(Screens.text(access).contains("INSTRUCTOR"));
        assertTrue(!Screens.text(access).contains("Chi Eze"));
    }

    /** G15: with a cart (has_cart) the Admin Options offer the Channel Organiser, where the owner features a channel. */
    @Test
    public void theOwnerFeaturesAChannelInTheChannelOrganiser() throws Exception {
        HomeActivity home = sideBar(owner);
        // The group is inserted under the signed-in school's fixed id, so the organiser lists it.
        String school = home.getCurrentSchoolSingleton().getFixedId(home);
        // short_desc is stored as Base64 of "Numbers", and the organiser later shows it decoded
        // after "Featured - ".
        JSONObject group = server.store.insert("groups", row("name", "Algebra", "school_id", school, "short_desc", java.util.Base64.getEncoder().encodeToString("Numbers".getBytes())));
        home.findViewById(R.id.appoptions).performClick();
        PaymentTest.pick("Channel Organiser");
        Activity organiser = Screens.follow(home);
        assertTrue(organiser instanceof AllChannelOrganiser);
        RecyclerView list = organiser.findViewById(R.id.listView);
        assertTrue(Screens.waitFor(() -> {
            // Each poll advances the main looper clock by 50 ms so the RecyclerView can bind and
            // lay out its one row.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.getChildCount() == 1 && Screens.text(organiser).contains("Algebra");
        }));
        // Clicking the row opens its options sheet.
        list.getChildAt(0).performClick();
        PaymentTest.pick("Feature Channel");
        // The server marks the same stored row, so the test polls its featured field.
        assertTrue(Screens.waitFor(() -> "true".equals(group.optString("featured"))));
        assertTrue(Screens.waitFor(() -> Screens.text(organiser).contains("Featured - Numbers")));
        // "Add Category" offers the school's departments, as the home tab shows them, not another school's
        JSONObject sciences = server.store.insert("departments", row("name", "Sciences", "school_id", school));
        // A department in another school is seeded so the single adapter row below shows the list
        // is filtered by school.
        server.store.insert("departments", row("name", "Arts", "school_id", "another school"));
        list.getChildAt(0).performClick();
        PaymentTest.pick("Add Category");
        assertTrue(Screens.waitFor(() -> SchoolSteps.dialog(d -> d.findViewById(R.id.listView4) != null) != null));
        assertEquals(1, ((ListView) SchoolSteps.dialog(d -> d.findViewById(R.id.listView4) != null).findViewById(R.id.listView4)).getAdapter().getCount());
        SchoolSteps.pickObject("Sciences");
        // categories gains the department's id; String.valueOf gives "null" while the array is
        // still absent.
        assertTrue(Screens.waitFor(() -> String.valueOf(group.optJSONArray("categories")).contains(sciences.optString("id"))));
    }

    @Test
    public void theAdminOptionsListTheActivationPinsOnSaleAndABuyOpensTheUnpaidPayment() throws Exception {
        // One pin on sale at a price of 500.
        server.store.insert("activationcodeprices", row("id", "p1", "name", "Term pin", "price", "500"));
        HomeActivity home = sideBar(owner);
        home.findViewById(R.id.appoptions).performClick();
        assertTrue(PaymentTest.waitForDialog("Admin Options"));
        PaymentTest.pick("Purchase Activation Pins");
        android.app.Activity pins = Screens.follow(home);
        assertTrue(Screens.waitFor(() -> Screens.text(pins).contains("Term pin")));
        ListView list = pins.findViewById(R.id.listView);
        list.getAdapter().getView(0, null, list).performClick();
        // A quantity of 3 at 500 each gives the total of 1500 checked below.
        PaymentTest.answer("3");
        assertTrue(Screens.waitFor(() -> org.robolectric.Shadows.shadowOf(pins).peekNextStartedActivity() != null));
        assertEquals("1500", org.robolectric.Shadows.shadowOf(pins).peekNextStartedActivity().getStringExtra("total"));
        // Buying only opens the payment screen with the total, so no purchase row is written yet.
        assertTrue(server.store.table("purchases").isEmpty());
    }

    @Test
    public void theAdminOptionsAreTheOwnersOnly() throws Exception {
        HomeActivity home = sideBar(Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1"));
        // A user without school_owner finds the Admin Options button hidden.
        assertEquals(View.GONE, home.findViewById(R.id.appoptions).getVisibility());
    }

    @Test
    public void aRoleRemovedLeavesTheListAndTheAccount() throws Exception {
        JSONObject ada = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1").put("approle", "MARKETER").put("approle_school", "");
        AppAccessManagementActivity access = appAccess();
        // The single role holder must be loaded before its row is built and clicked.
        assertTrue(Screens.waitFor(() -> access.userArrayList.size() == 1));
        ListView list = access.findViewById(R.id.listView);
        list.getAdapter().getView(0, null, list).performClick();
        PaymentTest.pick("Remove Role");
        assertTrue(PaymentTest.waitForDialog("Ada Obi has been removed"));
        // Removing the role clears approle on the account to an empty string, and the screen drops
        // the user from its list.
        assertEquals("", ada.getString("approle"));
        assertEquals(0, access.userArrayList.size());
    }

    @Test
    public void anApprovedTutorRequestLeavesTheListAndMarksTheTutor() throws Exception {
        JSONObject tutor = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1");
        // A pending request addressed to the owner, carrying the tutor's institution, faculty,
        // course and level.
        server.store.insert("teacherrequests", row("owner", owner.getString("id"), "userid", tutor.getString("id"),
                "institution", "Unilag", "faculty", "Science", "course", "Chemistry", "level", "200", "date", "2026-03-01", "status", "pending"));
        HomeActivity home = PaymentTest.signIn(owner);
        home.startActivity(TeacherRequestsActivity.class);
        TeacherRequestsActivity requests = (TeacherRequestsActivity) Screens.follow(home);
        // The request list loads asynchronously, so the test waits for its one entry.
        assertTrue(Screens.waitFor(() -> requests.joinRequestArrayList.size() == 1));
        ListView list = requests.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        // The row joins institution, faculty and course with " | " and ends with the level after
        // "Level: ".
        assertTrue(PaymentTest.texts(row).contains("Unilag | Science | Chemistry | Level: 200"));

        // The row's add button approves the request and removes it from the list.
        row.findViewById(R.id.add).performClick();
        assertTrue(Screens.waitFor(() -> requests.joinRequestArrayList.isEmpty()));
        assertEquals("approved", tutor.getString("teacher_request"));
        // Both the tutor's account and the request row end up marked approved.
        assertEquals("approved", server.store.find("teacherrequests", q -> true).getString("status"));
    }
}
