package com.norvivia.newlms.SchoolManager;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.ManageUsers.IDCardResultViewerActivity;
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

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P1: the portal from the home screen, and switching to another school of the user. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the role line's text, e.g. "TEACHER", "STUDENT" or "ADMIN" in the assertions below.
     */
    String role(Activity portal) {
        return ((TextView) portal.findViewById(R.id.role)).getText().toString();
    }

    /** The entries of the portal's side list. */
    String side(Activity portal) {
        // Empty until the side list has an adapter, so waits can poll before loading ends; entries
        // are joined one per line.
        android.widget.ListAdapter list = ((android.widget.ListView) portal.findViewById(R.id.left_drawer)).getAdapter();
        return list == null ? "" : ((SideListAdapter) list).entries.stream().map(e -> e.getText()).collect(java.util.stream.Collectors.joining("\n"));
    }

    @Test
    public void switchingSchoolLoadsItsSettingsAndShowsTheRoleAndEntriesThere() throws Exception {
        JSONObject hill = SchoolSteps.school(server);
        // Kemi is a member of Hill Crest College with role "2", and the assertions expect TEACHER
        // there.
        JSONObject kemi = SchoolSteps.member(server, hill, "Kemi", "Ola", "08030000005", "2", new JSONArray().put("2"), "", "");
        // Bay School is inserted directly with one class and Kemi as role "3", which the portal
        // must show as STUDENT.
        JSONObject bay = server.store.insert("schools", new JSONObject().put("name", "Bay School").put("address", "1 Bay Road"));
        server.store.insert("classes", new JSONObject().put("school_id", bay.getString("id")).put("class", "Primary 1"));
        server.store.insert("school_members", new JSONObject().put("school_id", bay.getString("id")).put("user_id", kemi.getString("id")).put("role", "3"));

        Activity portal = SchoolSteps.portal("08030000005");
        // The intro screen SchoolSteps passed on the way to the portal must offer Get Started and
        // Set Up a New School.
        String intro = Screens.text(SchoolSteps.intro);
        assertTrue(intro, intro.contains("Get Started") && intro.contains("Set Up a New School"));
        // With two schools, the portal first opens on Hill Crest College.
        assertEquals("Hill Crest College", ((TextView) portal.findViewById(R.id.currentSchool)).getText().toString());
        assertTrue(Screens.text(portal).contains("Connected Schools"));
        // the side list, the role line and the grid have the teacher's entries on the first visit
        assertTrue(Screens.waitFor(() -> side(portal).contains("Assignments")));
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(portal).contains("Attendance Register")));
        assertEquals("TEACHER", role(portal));

        // The school list button opens a picker; choosing Bay School starts a new portal screen,
        // which next returns.
        portal.findViewById(R.id.schoollist).performClick();
        SchoolSteps.pick("Bay School");
        Activity bayPortal = SchoolSteps.next(portal);
        assertEquals("Bay School", ((TextView) bayPortal.findViewById(R.id.currentSchool)).getText().toString());
        assertEquals("STUDENT", role(bayPortal));
        assertTrue(SchoolSteps.text(bayPortal).contains("Report Cards"));

        // Switching back must load Hill's settings again, not keep Bay's.
        bayPortal.findViewById(R.id.schoollist).performClick();
        SchoolSteps.pick("Hill Crest College");
        Activity hillPortal = SchoolSteps.next(bayPortal);
        assertEquals("TEACHER", role(hillPortal));
        String entries = SchoolSteps.text(hillPortal);
        assertTrue(entries, entries.contains("Attendance Register") && entries.contains("Grade Students"));
        // Bay's student entry "Report Cards" must not carry over, and the admin-only Control Panel
        // must not appear for a teacher.
        assertFalse(entries.contains("Report Cards") || entries.contains("Control Panel"));
    }

    /** Logs out from the timeline's menu, then goes back to the home tab, whose menu offers the portal. */
    void signOut() {
        // A new home screen is built for the sign-out, as the timeline tab's menu holds the logout
        // item.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_timeline);
        shadowOf(home).clickMenuItem(R.id.status_logout);
        // The logout asks for confirmation in a dialog; its positive button confirms.
        SchoolSteps.dialog(d -> true).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the home screen asks to show again, signed out (taken here, so the next sign-in's screen is not that one)
        assertTrue(Screens.waitFor(() -> shadowOf(home).getNextStartedActivity() != null));
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_home);
    }

    @Test
    public void anotherUserSigningInAfterASignOutPicksFromTheirOwnSchools() throws Exception {
        JSONObject hill = SchoolSteps.school(server);
        // Kemi has an extra role and owns the school, so her portal must show ADMIN with Control
        // Panel.
        SchoolSteps.member(server, hill, "Kemi", "Ola", "08030000005", "2", new JSONArray().put("6").put("2"), "", "").put("school_owner", "true");
        SchoolSteps.member(server, hill, "Ada", "Obi", "08030000002", "2", new JSONArray().put("2"), "", "");
        Activity first = SchoolSteps.portal("08030000002");
        // Ada's first portal shows TEACHER; her server session from this sign-in is still held
        // when she signs in again at the end.
        assertTrue(Screens.waitFor(() -> role(first).equals("TEACHER")));

        // Ada, a teacher, logs out; Kemi, the school's admin, signs in on the same phone and picks her school
        signOut();
        // Kemi signs in on the same phone after Ada's sign-out.
        Activity admin = SchoolSteps.portal("08030000005");
        assertTrue(Screens.waitFor(() -> role(admin).equals("ADMIN") && SchoolSteps.text(admin).contains("Control Panel")));

        // Kemi, the school's owner, switches to Ada's account (Add New Account): her portal opens at once with none of Kemi's roles
        Activity teacher = SchoolSteps.opened(switchAccount("Add New Account", "08030000002", "pass123"));
        assertTrue(Screens.waitFor(() -> role(teacher).equals("TEACHER") && SchoolSteps.text(teacher).contains("Attendance Register")));
        // Ada's portal after the account switch must not keep Kemi's admin entry.
        assertFalse(SchoolSteps.text(teacher).contains("Control Panel"));
        // and back to Kemi's saved account, whose portal loads her own settings again
        Activity owner = SchoolSteps.opened(switchAccount("Kemi Ola"));
        // Switching back to the saved account needs no login details and restores Kemi's ADMIN
        // role.
        assertTrue(Screens.waitFor(() -> role(owner).equals("ADMIN")));

        // Kemi logs out; Ada signs in again (the server still holds her first session: she continues on this phone)
        // and her portal opens on her school at once, with none of Kemi's roles
        signOut();
        Activity login = SchoolSteps.signIn("08030000002");
        // Ada's earlier session makes the server warn about another device. String.valueOf turns a
        // missing dialog message into "null" rather than failing while polling.
        assertTrue(Screens.waitFor(() -> String.valueOf(Screens.dialogMessage()).contains("another device")));
        // Confirming continues the session on this phone and moves on from the login screen.
        SchoolSteps.dialog(d -> true).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity portal = SchoolSteps.opened(SchoolSteps.next(login));
        assertEquals("Hill Crest College", ((TextView) portal.findViewById(R.id.currentSchool)).getText().toString());
        assertTrue(Screens.waitFor(() -> role(portal).equals("TEACHER") && SchoolSteps.text(portal).contains("Attendance Register")));
        assertFalse(SchoolSteps.text(portal).contains("Control Panel"));
    }

    /** Switches account from the home screen's side bar (Switch Account, then the entry); the home screen it opens again. */
    Activity switchAccount(String entry, String... login) {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The edituser view opens the side bar that holds Switch Account.
        home.findViewById(R.id.edituser).performClick();
        SchoolSteps.pick("Switch Account");
        SchoolSteps.pick(entry);
        // Login details are typed only when given: a new account needs phone number and password,
        // while a saved account such as "Kemi Ola" needs none.
        if (login.length > 0) SchoolSteps.type(login);
        // The home screen starts another screen after the switch; next returns it for the caller
        // to follow to the portal.
        return SchoolSteps.next(home);
    }

    @Test
    public void anAccountAddedBySwitchingPicksFromItsOwnSchools() throws Exception {
        JSONObject hill = SchoolSteps.school(server);
        SchoolSteps.member(server, hill, "Kemi", "Ola", "08030000005", "2", new JSONArray().put("6").put("2"), "", "").put("school_owner", "true");
        SchoolSteps.member(server, hill, "Ada", "Obi", "08030000002", "2", new JSONArray().put("2"), "", "");
        // Kemi signs in first, so the account added next is a second account on the phone.
        SchoolSteps.portal("08030000005");
        // Kemi, the school's owner, adds Ada's account: Ada's Connected Schools lists her school, not an empty list
        Activity teacher = SchoolSteps.portal(switchAccount("Add New Account", "08030000002", "pass123"));
        // Ada's portal must reach her own school and show TEACHER there.
        assertTrue(Screens.waitFor(() -> role(teacher).equals("TEACHER")));
    }

    @Test
    public void scanningAStudentsIdCardLooksThemUp() throws Exception {
        JSONObject hill = SchoolSteps.school(server);
        // Tola's extra roles make her portal show ADMIN with the full grid.
        SchoolSteps.member(server, hill, "Tola", "Ade", "08030000001", "2", new JSONArray().put("6").put("2"), "", "");
        // Ada is a student of JSS1 A with an address, both of which the lookup screen must show.
        JSONObject ada = SchoolSteps.member(server, hill, "Ada", "Obi", "08030000002", "3", new JSONArray(), "JSS1", "A").put("address", "2 Lane");
        Activity portal = SchoolSteps.portal("08030000001");
        // on the first opening the role line and the grid are the admin's
        assertTrue(Screens.waitFor(() -> role(portal).equals("ADMIN") && SchoolSteps.text(portal).contains("Attendance Register")));

        // The QR menu item starts the scanner; the scanned value is handed over just below.
        shadowOf(portal).clickMenuItem(R.id.action_qrcode);
        // the camera's part: the code printed on Ada's card (as IDCardViewer makes it) comes before the scanner
        String card = "http://lms-host.example/incometracker/locate/" + hill.getString("id") + "/" + ada.getString("id");
        // The card text is MyBase64-encoded before it reaches the scanner; scanned must return
        // true for the value to be taken.
        assertTrue(MaterialBarcodeScanner.scanned(MyBase64.encode(card.getBytes())));

        Activity found = SchoolSteps.next(portal);
        // The portal reads the code and opens IDCardResultViewerActivity for the student it names.
        assertTrue(found instanceof IDCardResultViewerActivity);
        // The lookup shows the student's full name as the title, and her phone number and address
        // in their fields.
        assertEquals("Ada Obi", found.getTitle().toString());
        assertEquals("08030000002", ((TextView) found.findViewById(R.id.phonenumber)).getText().toString());
        assertEquals("2 Lane", ((TextView) found.findViewById(R.id.address)).getText().toString());
    }
}
