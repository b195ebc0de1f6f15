/*
 * Tests hostel allocation from the control panel against StandInServer. setUp seeds a school with
 * an owner, Tola, plus Ada in JSS1 arm A, Chi in JSS1 arm B, and two hostels. The test opens the
 * control panel as Tola and reaches Allocate Hostels through the side drawer. It then drives the
 * class/hostel/room chooser with choose(), which fills in the dialog and uses select() for its
 * spinners, moves Ada, posts, and checks both the stored member row and the filtered list. shows()
 * finds a drawer entry by its text.
 */
package com.norvivia.newlms.ManageUsers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvivia.newlms.HostelManagement.HostelViewerActivityMy;
import com.norvivia.newlms.R;
import com.norvivia.newlms.SchoolManager.SchoolSteps;
import com.norvivia.newlms.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P10: the school's admin puts a student in a hostel and room, from the control panel. */
@RunWith(RobolectricTestRunner.class)
public class HostelTest {
    StandInServer server;
    /**
     * red is kept because its generated id is what a moved member's hostel field must hold.
     */
    JSONObject school, ada, chi, red;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        school = SchoolSteps.school(server);
        SchoolSteps.member(server, school, "Tola", "Ade", "08030000001", "2", new JSONArray().put("6").put("2"), "", "").put("school_owner", "true");
        ada = SchoolSteps.member(server, school, "Ada", "Obi", "08030000002", "3", new JSONArray(), "JSS1", "A");
        chi = SchoolSteps.member(server, school, "Chi", "Uche", "08030000004", "3", new JSONArray(), "JSS1", "B");
        server.store.insert("hostels", new JSONObject().put("school_id", school.getString("id")).put("hostel", "Blue House"));
        red = server.store.insert("hostels", new JSONObject().put("school_id", school.getString("id")).put("hostel", "Red House"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Chooses in the class/hostel/room chooser shown last (null leaves the class alone) and presses OK. */
    static void choose(String schoolClass, String hostel, String room) {
        // waitFor only reports whether the chooser appeared, so the dialog is fetched again by the
        // same test before it is filled in.
        assertTrue(Screens.waitFor(() -> SchoolSteps.dialog(d -> d.findViewById(R.id.hostel) != null) != null));
        AlertDialog dialog = SchoolSteps.dialog(d -> d.findViewById(R.id.hostel) != null);
        ((TextView) dialog.findViewById(R.id.roomNumber)).setText(room);
        if (schoolClass != null) select(dialog.findViewById(R.id.classes), schoolClass);
        select(dialog.findViewById(R.id.hostel), hostel);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    static void select(Spinner spinner, String text) {
        // Every matching position is selected, so the last of any duplicate items wins. No match
        // leaves the spinner as it was. Settling afterwards lets selection listeners run before
        // the next step.
        for (int i = 0; i < spinner.getCount(); i++) if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) spinner.setSelection(i);
        Screens.settle();
    }

    /**
     * Recursive search that is true when the view, or any descendant, is a TextView whose text
     * equals the given string. contentEquals compares the CharSequence directly, without
     * converting it with toString.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void aStudentPutInAHostelIsSavedAndListedInIt() throws Exception {
        Activity portal = SchoolSteps.portal("08030000001");
        SchoolSteps.row(portal, R.id.recycler, "Control Panel").performClick();
        Activity panel = SchoolSteps.next(portal);
        ListView side = panel.findViewById(R.id.left_drawer);
        // Each drawer row is built fresh from the adapter to read its text. The row showing
        // Allocate Hostels is then clicked by position, with no view passed.
        for (int i = 0; i < side.getAdapter().getCount(); i++) {
            if (shows(side.getAdapter().getView(i, null, side), "Allocate Hostels")) side.performItemClick(null, i, i);
        }
        Activity hostels = SchoolSteps.next(panel);
        assertTrue(hostels instanceof HostelViewerActivityMy);

        // Lists JSS1 in Blue House room 1. Both Ada and Chi appear because both are in JSS1,
        // whatever their arm.
        choose("JSS1", "Blue House", "1");
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(hostels).contains("Ada Obi") && SchoolSteps.text(hostels).contains("Chi Uche")));
        SchoolSteps.row(hostels, R.id.recycler, "Ada Obi").findViewById(R.id.bottomOptions).performClick();
        SchoolSteps.pick("Update Hostel");
        // Moves Ada alone to Red House room 12. Chi keeps the first allocation.
        choose(null, "Red House", "12");

        shadowOf(hostels).clickMenuItem(R.id.action_post);
        SchoolSteps.dialog(d -> true).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> "Hostels updated successfully".equals(Screens.dialogMessage())));
        JSONObject adaIn = server.store.find("school_members", m -> m.optString("user_id").equals(ada.optString("id")));
        // The member row stores the hostel's id, not its name, and the room as the typed string.
        assertEquals(red.getString("id"), adaIn.getString("hostel"));
        assertEquals("12", adaIn.getString("room"));

        // The view action reuses the same chooser to filter the list to Red House room 12. Only
        // Ada should then be listed, and the heading reads "Red House Room 12".
        shadowOf(hostels).clickMenuItem(R.id.action_view);
        choose(null, "Red House", "12");
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(hostels).contains("Red House Room 12")));
        assertTrue(SchoolSteps.text(hostels).contains("Ada Obi"));
        assertFalse(SchoolSteps.text(hostels).contains("Chi Uche"));
    }
}
