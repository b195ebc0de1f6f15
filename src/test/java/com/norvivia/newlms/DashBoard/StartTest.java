package com.norvivia.newlms.DashBoard;

import android.app.Activity;

import com.norvivia.newlms.AccountManager.LoginActivity;
import com.norvivia.newlms.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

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
}
