package com.norvivia.newlms.School;

import android.app.Activity;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Groups.ChannelSelectorActivity;
import com.norvivia.newlms.Payment.PaymentTest;
import com.norvivia.newlms.R;
import com.norvivia.newlms.School.ProfileManager.ProfileManagerActivity;
import com.norvivia.newlms.Screens;
import com.tech.freak.wizardpager.ui.SingleChoiceFragment;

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

/** The academic profile wizard: faculty, department, level and semester picked and kept on the account. */
@RunWith(RobolectricTestRunner.class)
public class ProfileWizardTest {
    /**
     * Started in setUp and stopped in tearDown, so the seeded rows belong to one test only.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // The four rows form one chain: faculty f1 belongs to school u1, department d1 to f1,
        // level l2 to d1, and semester s1 to l2. Each pick therefore leaves exactly one choice on
        // the next page.
        server.store.insert("faculties", row("id", "f1", "schoolid", "u1", "name", "Science"));
        server.store.insert("departments", row("id", "d1", "facultyid", "f1", "name", "Chemistry", "levels", "4"));
        server.store.insert("levels", row("id", "l2", "deptid", "d1", "name", "200 Level"));
        server.store.insert("semesters", row("id", "s1", "levelid", "l2", "name", "First Semester"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Picks the choice on the wizard page showing the given title, as a tap on its row does. */
    public static void pick(ProfileManagerActivity wizard, String title, String choice) {
        // Choices load from the server after the page shows, so this polls until the page titled
        // so exists and has rows before searching it.
        assertTrue(Screens.waitFor(() -> list(wizard, title) != null && list(wizard, title).getCount() > 0));
        ListView list = list(wizard, title);
        // Items are matched by equality with the choice string, so the adapter's items must be the
        // plain names.
        for (int i = 0; i < list.getCount(); i++)
            if (choice.equals(list.getItemAtPosition(i))) {
                // Position and id are both i, as a tap on that row reports; settling afterwards
                // lets the wizard move on to its next page.
                list.performItemClick(null, i, i);
                Screens.settle();
                return;
            }
        // Fails the test at once when the page lacks the choice, instead of leaving later picks to
        // wait on a page that never comes.
        throw new AssertionError("no choice " + choice + " on " + title);
    }

    /**
     * Only a resumed SingleChoiceFragment with a view counts, so pages kept in the fragment
     * manager but off screen are skipped. The title plus a newline must be the first line of its
     * text, so a title that only begins another title does not match. The list is taken as the
     * second child of the page's view.
     */
    static ListView list(ProfileManagerActivity wizard, String title) {
        for (Fragment f : wizard.getSupportFragmentManager().getFragments())
            if (f instanceof SingleChoiceFragment && f.getView() != null && f.isResumed()
                    && PaymentTest.texts(f.getView()).startsWith(title + "\n"))
                return (ListView) ((android.view.ViewGroup) f.getView()).getChildAt(1);
        // Null means no matching page is on screen yet; pick's wait treats this as not ready.
        return null;
    }

    @Test
    public void thePickedFacultyDepartmentLevelAndSemesterAreKeptOnTheAccount() throws Exception {
        // Institution "u1" is the schoolid of the seeded faculty, so the wizard's first page
        // offers "Science".
        JSONObject ada = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1").put("institution", "u1");
        HomeActivity home = PaymentTest.signIn(ada);
        // as the profile page's Update Profile does
        home.getMyAccountSingleton().updateProfile(home, false, home.getMyAccountSingleton().getInstitution());
        assertTrue(Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        ProfileManagerActivity wizard = (ProfileManagerActivity) Screens.follow(home);
        pick(wizard, "Faculty", "Science");
        pick(wizard, "Department", "Chemistry");
        pick(wizard, "Level", "200 Level");
        pick(wizard, "Semester", "First Semester");
        // After the last page is answered, the next button reads SUBMIT instead of moving on.
        assertEquals("SUBMIT", ((android.widget.Button) wizard.findViewById(R.id.next_button)).getText().toString());
        wizard.findViewById(R.id.next_button).performClick();

        // The update reaches the server before this dialog shows, so the account row can be read
        // right after.
        assertTrue(PaymentTest.waitForDialog("Your profile has been updated"));
        // Joining the five fields compares them in one assertion, e.g. "u1" + " " + "f1" + … gives
        // "u1 f1 d1 l2 s1".
        assertEquals("u1 f1 d1 l2 s1", ada.getString("institution") + " " + ada.getString("faculty") + " "
                + ada.getString("department") + " " + ada.getString("level") + " " + ada.getString("semester"));
        // Confirming the dialog is what sends the user on to channel selection.
        PaymentTest.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Screens.waitFor(() -> shadowOf(wizard).peekNextStartedActivity() != null));
        Activity next = Screens.follow(wizard);
        assertTrue(next instanceof ChannelSelectorActivity);
    }
}
