package com.norvivia.newlms.DashBoard;

import android.app.Activity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Timeline.TimelineScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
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
    public void theTimelineTabShowsThePublishedPostsButNotDrafts() throws Exception {
        TimelineScreens.signIn(server, "Ada", "Obi");
        TimelineScreens.addPost(server, "Chika", "Welcome to the new term", false);
        TimelineScreens.addPost(server, "Chika", "Half-written notes", true);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_timeline);

        assertTrue(TimelineScreens.shows(home, "Welcome to the new term"));
        assertFalse(Screens.text(home).contains("Half-written notes"));
    }
}
