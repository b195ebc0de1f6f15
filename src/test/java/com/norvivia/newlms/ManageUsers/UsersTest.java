/*
 * Tests the school portal's user screens against a fresh server that each test starts and stops.
 * The setup registers the school, its owner and two students who share class JSS1 but sit in
 * different arms. Every test opens a portal tile as the owner and then acts on the screen that the
 * tile starts. It then checks the result either in the dialog or toast the screen shows, or by
 * reading the server's store directly. The CSV tests write a temporary file and pass it to the
 * form through the file picker's result.
 */
package com.norvivia.newlms.ManageUsers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P5 and P7: the school's lists of students and staff, a person's options, registering students (one, or from a CSV file), a student's subjects. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {
    /**
     * Each test gets a new server, and the assertions read its store directly rather than going
     * through the app.
     */
    StandInServer server;
    /**
     * The password test reads Ada's password back from this object, so it relies on this being the
     * record the server updates.
     */
    JSONObject school, ada;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        school = SchoolSteps.school(server);
        // Tola is the school owner, and open() signs in with this phone number, so every portal in
        // these tests is Tola's.
        SchoolSteps.member(server, school, "Tola", "Ade", "08030000001", "2", new JSONArray().put("6").put("2"), "", "").put("school_owner", "true");
        // Ada's phone number is repeated in the second CSV row, which makes that row the duplicate
        // the import must refuse.
        ada = SchoolSteps.member(server, school, "Ada", "Obi", "08030000002", "3", new JSONArray(), "JSS1", "A");
        // Chi is in the same class as Ada but in arm B, so a filter on arm A must leave Chi out.
        SchoolSteps.member(server, school, "Chi", "Uche", "08030000004", "3", new JSONArray(), "JSS1", "B");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens the owner's portal, taps the tile row whose text matches, and returns the activity
     * that the tap started.
     */
    Activity open(String tile) {
        Activity portal = SchoolSteps.portal("08030000001");
        SchoolSteps.row(portal, R.id.recycler, tile).performClick();
        return SchoolSteps.next(portal);
    }

    @Test
    public void aStudentOfTheChosenClassGetsANewPasswordFromTheirMenu() {
        Activity students = open("View Students");
        // Filters the list to JSS1, arm A; the two assertions below show that the filter covers
        // both class and arm.
        SchoolSteps.choose(null, "JSS1", "A", null);
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(students).contains("Ada Obi")));
        assertFalse(SchoolSteps.text(students).contains("Chi Uche"));

        // The row's options menu is opened from its bottomOptions view, not from the row itself.
        SchoolSteps.row(students, R.id.recycler, "Ada Obi").findViewById(R.id.bottomOptions).performClick();
        SchoolSteps.pick("Change Password");
        // "abc" has three characters, one short of the four the rule needs, so no password is
        // saved, and the menu must be opened again before the second try.
        SchoolSteps.type("abc");
        assertTrue(Screens.waitFor(() -> "The password should have at least 4 characters".equals(Screens.dialogMessage())));
        SchoolSteps.row(students, R.id.recycler, "Ada Obi").findViewById(R.id.bottomOptions).performClick();
        SchoolSteps.pick("Change Password");
        SchoolSteps.type("fresh789");
        assertTrue(Screens.waitFor(() -> "Password updated".equals(Screens.dialogMessage())));
        // The new password shows up in the stored record only after the server's update has gone
        // through.
        assertEquals("fresh789", ada.optString("password"));
    }

    /**
     * Has 15 columns; class and arm are the 13th and 14th, and every data row must follow this
     * order.
     */
    static final String CSV_HEADER = "firstname,lastname,email,phone,sex,dob,address,state,religion,parent,parent phone,parent email,class,arm,number\n";

    /** Imports a CSV file through the form's upload menu and the file picker. */
    static void importCsv(Activity form, File csv) {
        // The upload item first shows a dialog; its negative button is the one that leads on to
        // the file picker.
        shadowOf(form).clickMenuItem(R.id.action_upload);
        SchoolSteps.dialog(d -> true).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle();
        // The picker was started for a result, and that result is fed back with the CSV's file
        // URI, as the picker would return it.
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        // Gives the screen time to read and parse the file before the caller goes on.
        Screens.settle();
    }

    @Test
    public void studentsFromACsvFileAreRegisteredInTheirClassAndDuplicatesRefused() throws Exception {
        File csv = File.createTempFile("students", ".csv");
        // Uju has a new phone number and goes to JSS2 B; Ada's row reuses an existing phone
        // number, so only one account out of the two rows is expected.
        Files.writeString(csv.toPath(), CSV_HEADER
                + "Uju,Nwa,uju@school.example,08030000009,Female,2012-01-02,2 Lane,,,Mrs Nwa,0809,nwa@home.example,JSS2,B,HC/77\n"
                + "Ada,Again,ada2@school.example,08030000002,Female,2012-01-02,3 Lane,,,Mr Obi,0808,obi@home.example,JSS1,A,HC/78\n");
        Activity form = open("New Student");
        importCsv(form, csv);
        shadowOf(form).clickMenuItem(R.id.save);
        // A bulk save asks for confirmation, and the positive button sends the rows.
        SchoolSteps.dialog(d -> true).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        // Only the start of the message is checked, which leaves the rest of it free.
        assertTrue(Screens.waitFor(() -> String.valueOf(Screens.dialogMessage()).startsWith("1 accounts created successfully")));
        JSONObject uju = server.store.find("users", u -> "08030000009".equals(u.optString("phone")));
        JSONObject member = server.store.find("school_members", m -> m.optString("user_id").equals(uju.optString("id")));
        // The member's class and arm are stored as the ids of the school's JSS2 and B rows, not as
        // the names given in the CSV.
        assertEquals(SchoolSteps.find(server, "classes", "class", school.getString("id"), "JSS2"), member.optString("class"));
        assertEquals(SchoolSteps.find(server, "arms", "subclass", school.getString("id"), "B"), member.optString("arm"));
        // A student imported from the CSV gets the same role, "3", as the students in setUp.
        assertEquals("3", member.optString("role"));
    }

    @Test
    public void aCsvFileWithoutUserRowsKeepsTheStudentTypedInAndSavesIt() throws Exception {
        File csv = File.createTempFile("students", ".csv");
        // Holds the header and nothing else, so the file has no user rows.
        Files.writeString(csv.toPath(), CSV_HEADER);
        Activity form = open("New Student");
        ((TextView) form.findViewById(R.id.firstname)).setText("Nne");
        ((TextView) form.findViewById(R.id.lastname)).setText("Eze");
        ((TextView) form.findViewById(R.id.phone)).setText("08030000011");
        ((Spinner) form.findViewById(R.id.state)).setSelection(1);
        ((Spinner) form.findViewById(R.id.cclass)).setSelection(1);
        // Lets the spinner selections take effect before the import runs.
        Screens.settle();
        importCsv(form, csv);
        // An empty import only reports the problem; the next assertion shows that the typed fields
        // are still there.
        assertEquals("The file seems not to contain any user data", Screens.dialogMessage());
        SchoolSteps.dialog(d -> true).dismiss();
        assertEquals("Nne", ((TextView) form.findViewById(R.id.firstname)).getText().toString());

        // A single typed student is saved without a confirmation dialog, unlike the bulk save.
        shadowOf(form).clickMenuItem(R.id.save);
        assertTrue(Screens.waitFor(() -> "Account created successfully".equals(Screens.dialogMessage())));
        assertEquals("Eze", server.store.find("users", u -> "08030000011".equals(u.optString("phone"))).optString("lastname"));
    }

    @Test
    public void aStudentWithoutAFirstNameIsNotSent() {
        Activity form = open("New Student");
        shadowOf(form).clickMenuItem(R.id.save);
        Screens.settle();
        assertEquals("Please add a first name", ShadowToast.getTextOfLatestToast());
        // Three users come from setUp (Tola, Ada, Chi), so the count staying at three means
        // nothing was sent.
        assertEquals(3, server.store.table("users").size());
    }
}
