/*
 * Follows a shared post link from outside the app. The link is built with Post.getShareUrl and
 * handed to SplashActivity as an ACTION_VIEW intent, and it must end on CommentActivity for that
 * post. The path runs from splash to HomeActivity, which starts the post screen only after the
 * test's wait, and then on to the post.
 */
package com.norvivia.newlms.DashBoard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Timeline.CommentActivity;
import com.norvivia.newlms.Timeline.TimelineScreens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs with the Robolectric resource qualifier h3000dp, a screen 3000dp tall.
 */
@Config(qualifiers = "h3000dp")
@RunWith(RobolectricTestRunner.class)
public class OpenLinkTest {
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
    public void aSharedPostLinkOpensThePost() throws Exception {
        TimelineScreens.signIn(server, "Ada", "Obi");
        JSONObject stored = TimelineScreens.addPost(server, "Chika", "Results are out", false);
        // the link as the app shares a post (from a screen that is then closed)
        org.robolectric.android.controller.ActivityController<HomeActivity> sharer = Robolectric.buildActivity(HomeActivity.class).setup();
        String link = new Post(stored).getShareUrl("", "");
        // Closing the sharer first leaves only the activities started from the link alive when it
        // is opened.
        sharer.pause().stop().destroy();

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Activity splash = Robolectric.buildActivity(SplashActivity.class, view).setup().get();
        Activity home = Screens.follow(splash);
        // HomeActivity starts the post screen later than its own setup, so the test waits until a
        // started activity is queued before following it.
        assertTrue(Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        Activity opened = Screens.follow(home);
        assertTrue(opened instanceof CommentActivity);
        // The intent's "id" extra must carry the stored post's id, which ties the opened
        // CommentActivity to the shared post.
        assertEquals(stored.getString("id"), opened.getIntent().getStringExtra("id"));
        assertTrue(TimelineScreens.shows(opened, "Results are out"));
    }
}
