/*
 * Checks the app's entry path and the side bar's version label. With no account stored,
 * SplashActivity still goes to HomeActivity first, which then sends the user on to LoginActivity.
 */
package com.norvivia.newlms.DashBoard;

import android.app.Activity;
import android.widget.TextView;

import com.norvivia.newlms.AccountManager.LoginActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.SchoolManager.SchoolSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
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
    public void startOpensHomeAndWithNoAccountTheLogInScreen() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity home = Screens.follow(splash);
        assertTrue(home instanceof HomeActivity);
        assertTrue(Screens.follow(home) instanceof LoginActivity);
    }

    @Test
    public void theSideBarNamesTheAppsVersion() throws Exception {
        // SchoolSteps.home can sign in with this phone number and open the home screen only once
        // this user exists.
        Screens.addUser(server, "Ada", "Obi", "08031234567", "pass123");
        Activity home = SchoolSteps.home("08031234567");
        // The label joins the version name and the build number with " | ".
        assertEquals("Version: 1.0 | Build: 100", ((TextView) home.findViewById(R.id.version)).getText().toString());
    }
}
