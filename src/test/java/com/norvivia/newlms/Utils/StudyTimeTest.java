/*
 * Checks the usage timer. The server holds 3600 seconds for the user, and the progress report,
 * opened from the profile tab, must show a running total that counts on from that hour. Pausing
 * the report must send the new count to the server and keep the same value locally under "usage".
 * UsageTimer lives in static fields for the whole process, so setup stops any running instance and
 * clears its fields, and teardown stops the one the test started.
 */
package com.norvivia.newlms.Utils;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvivia.newlms.AccountManager.UserProfileFragment;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.Groups.PerformanceViewActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L21: the time spent in the app is counted on from the server's count and kept when a screen is left. */
@RunWith(RobolectricTestRunner.class)
public class StudyTimeTest {
    StandInServer server;
    JSONObject user;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // the timer is one for the process: a new test's device starts with none running
        for (String name : new String[]{"usageTimer", "thread"}) {
            java.lang.reflect.Field field = UsageTimer.class.getDeclaredField(name);
            field.setAccessible(true);
            // Only a UsageTimer value is stopped; the thread field fails the instanceof check and
            // is simply set to null by the same loop.
            if (field.get(null) instanceof UsageTimer) ((UsageTimer) field.get(null)).stop();
            field.set(null, null);
        }
        user = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1");
        ((Global) RuntimeEnvironment.getApplication()).saverec("login", user.toString());
        ((Global) RuntimeEnvironment.getApplication()).saverec("usage", "0");
        // 3600 seconds is one hour, which the report shows as 01:00:00.
        server.store.insert("usage", new JSONObject().put("userid", user.getString("id")).put("seconds", "3600"));
    }

    @After
    public void tearDown() {
        UsageTimer.getInstance().stop();
        server.stop();
    }

    @Test
    public void myProgressReportCountsOnFromMyHourAndTheServerKeepsTheTimeWhenILeave() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_profile);
        Screens.settle();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        for (Fragment tab : home.getSupportFragmentManager().getFragments())
            if (tab instanceof UserProfileFragment) tab.getView().findViewById(R.id.recharge).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        ActivityController<PerformanceViewActivity> report = Robolectric.buildActivity(PerformanceViewActivity.class, open).setup();
        TextView total = report.get().findViewById(R.id.textView58);

        // Starting with 01:00:0 but not equal to 01:00:00 shows the count began at the server's
        // hour and has ticked on by one to nine seconds.
        assertTrue(Screens.waitFor(() -> total.getText().toString().startsWith("01:00:0") && !total.getText().toString().equals("01:00:00")));
        // Pausing stands for leaving the screen, which is what must send the count to the server.
        report.pause();
        assertTrue(Screens.waitFor(() -> Integer.parseInt(server.store.find("usage", u -> true).optString("seconds")) > 3600));
        String saved = server.store.find("usage", u -> true).getString("seconds");
        assertEquals(saved, ((Global) RuntimeEnvironment.getApplication()).readrec("usage"));
        // Above 3600 (waited for above) and below 3630, so the saved value is the hour plus only
        // the seconds this test ran.
        assertTrue(Integer.parseInt(saved) < 3630);
    }
}
