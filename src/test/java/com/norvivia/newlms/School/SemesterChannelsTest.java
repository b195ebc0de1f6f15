package com.norvivia.newlms.School;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Payment.PaymentTest;
import com.norvivia.newlms.R;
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
import static org.junit.Assert.assertTrue;

/** The auto-add list of a school's channels (a semester's channels run under -Paggregator: InstitutionsAggregatorTest). */
@RunWith(RobolectricTestRunner.class)
public class SemesterChannelsTest {
    StandInServer server;
    /**
     * school_owner "true" makes her an owner, able to open the auto-add list.
     */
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
     * Returns -1 while the recycler has no adapter, so a wait for 1 does not pass early and "not
     * loaded" differs from "empty" (0).
     */
    static int shown(SchoolGroupsActivityViewer screen) {
        RecyclerView list = screen.findViewById(R.id.recycler3);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void theAutoAddListHoldsTheSchoolsAutoAddChannelsOnly() throws Exception {
        HomeActivity home = PaymentTest.signIn(owner);
        String schoolId = home.getCurrentSchoolSingleton().getFixedId(home);
        // Both channels belong to the signed-in owner's school; only the autoadd row below tells
        // them apart.
        server.store.insert("groups", row("id", "501", "name", "Organic Chemistry", "school_id", schoolId));
        // short_desc is stored Base64-encoded; the screen must show it decoded as "Forces and
        // motion".
        server.store.insert("groups", row("id", "502", "name", "Physics 101", "school_id", schoolId,
                "short_desc", java.util.Base64.getEncoder().encodeToString("Forces and motion".getBytes())));
        // The autoadd row ties the school to channel "502" by id, so only Physics 101 qualifies.
        server.store.insert("autoadd", row("schoolid", schoolId, "groupid", "502"));
        // as the assignment screen's auto_add menu item does
        home.getCurrentSchoolSingleton().viewAutoChannels(home);
        SchoolGroupsActivityViewer screen = (SchoolGroupsActivityViewer) Screens.follow(home);
        // The list opens in the AutoAddSchoolGroupsActivity kind of SchoolGroupsActivityViewer.
        assertTrue(screen instanceof AutoAddSchoolGroupsActivity);
        // Exactly one row: Organic Chemistry, which has no autoadd row, must be left out.
        assertTrue(Screens.waitFor(() -> shown(screen) == 1));
        assertEquals("Physics 101", screen.groupArrayList.get(0).getName());
        assertTrue(Screens.text(screen).contains("Forces and motion"));
    }
}
