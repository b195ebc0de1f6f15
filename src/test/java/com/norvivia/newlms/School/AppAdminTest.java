package com.norvivia.newlms.School;

import android.app.Activity;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.SchoolManager.SchoolSteps;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** I7 the owner's admin options sheet from the side bar, and I4 the app's access roles it opens. */
@RunWith(RobolectricTestRunner.class)
public class AppAdminTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theOwnerRemovesAnInstructorsRoleFromManageAppAccess() throws Exception {
        Screens.addUser(server, "Tola", "Ade", "08030000001", "pass123").put("school_owner", "true");
        JSONObject femi = Screens.addUser(server, "Femi", "Bello", "08030000006", "pass123");
        server.store.insert("app_roles", new JSONObject().put("school_id", "").put("user_id", femi.getString("id")).put("role", "INSTRUCTOR"));

        Activity home = SchoolSteps.home("08030000001");
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        home.findViewById(R.id.appoptions).performClick();
        assertTrue(Screens.waitFor(() -> SchoolSteps.dialog(d -> d.getListView() != null) != null));
        SchoolSteps.pick("Manage App Access");
        Activity access = SchoolSteps.next(home);
        // the list's first page comes with the user's tap on its "load more" footer (its scroller waits for a scroll)
        access.findViewById(R.id.loadmoretext).performClick();
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(access).contains("Femi Bello")));
        assertTrue(SchoolSteps.text(access).contains("INSTRUCTOR"));

        SchoolSteps.row(access, R.id.listView, "Femi Bello").performClick();
        SchoolSteps.pick("Remove Role");
        assertTrue(Screens.waitFor(() -> "Femi Bello has been removed".equals(Screens.dialogMessage())));
        assertNull(server.store.find("app_roles", r -> r.optString("user_id").equals(femi.optString("id"))));
    }
}
