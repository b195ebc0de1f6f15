/*
 * Tests ticking a student's subjects on SubjectRegistrationActivity, which is opened through
 * ActionUtil.updateSubjects from the owner's home screen. The store holds Mathematics and Physics,
 * with Ada already subscribed to Mathematics. Each tick waits for isReloading to clear, then the
 * test checks the subscription rows in the store. A final getSubscriptions reload checks that the
 * boxes match what was stored. box() reads a row's checkbox at a position in the list.
 */
package com.norvivia.newlms.ManageUsers;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Payment.PaymentTest;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Utils.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

import static com.norvivia.newlms.Payment.PaymentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A student's subjects, ticked on and off as the per-person menu's Add/Edit Subjects opens them. */
@RunWith(RobolectricTestRunner.class)
public class SubjectRegistrationTest {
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
     * Builds the row fresh from the adapter with no recycled view, so the box reflects the
     * adapter's current state.
     */
    CheckBox box(SubjectRegistrationActivity screen, int position) {
        ListView list = screen.findViewById(R.id.listView);
        View row = list.getAdapter().getView(position, null, list);
        return row.findViewById(R.id.checkBox);
    }

    @Test
    public void aSubjectTickedIsRegisteredAndOneUntickedIsDropped() throws Exception {
        JSONObject owner = Screens.addUser(server, "Bola", "Ade", "08039876543", "pass123").put("school_owner", "true");
        JSONObject ada = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1");
        server.store.insert("subjects", row("school_id", "", "subject", "Mathematics"));
        server.store.insert("subjects", row("school_id", "", "subject", "Physics"));
        // Ada's existing Mathematics subscription with status "true" should leave position 0
        // ticked and Physics, at position 1, unticked.
        server.store.insert("subjectsubscriptions", row("school_id", "", "student_id", ada.getString("id"), "subject", "Mathematics", "status", "true"));
        HomeActivity home = PaymentTest.signIn(owner);
        new ActionUtil(home).updateSubjects(new User(ada));
        SubjectRegistrationActivity screen = (SubjectRegistrationActivity) Screens.follow(home);
        // The list is only read once loading has finished and both subjects are present.
        assertTrue(Screens.waitFor(() -> !screen.isReloading && screen.subjects.size() == 2));
        assertTrue(box(screen, 0).isChecked());
        assertFalse(box(screen, 1).isChecked());

        CheckBox physics = box(screen, 1);
        // Ticking Physics must create a subscription row. Unticking Mathematics, next, must remove
        // its row entirely rather than change its status.
        physics.performClick();
        assertTrue(Screens.waitFor(() -> !screen.isReloading));
        assertNotNull(server.store.find("subjectsubscriptions", s -> s.optString("subject").equals("Physics")));
        box(screen, 0).performClick();
        assertTrue(Screens.waitFor(() -> !screen.isReloading));
        assertNull(server.store.find("subjectsubscriptions", s -> s.optString("subject").equals("Mathematics")));

        // Reloading from the server shows that the boxes come from the stored rows: Mathematics is
        // now unticked, Physics ticked, and both subjects are still listed.
        screen.getSubscriptions();
        assertTrue(Screens.waitFor(() -> !screen.isReloading));
        assertFalse(box(screen, 0).isChecked());
        assertTrue(box(screen, 1).isChecked());
        assertEquals(2, screen.subjects.size());
    }
}
