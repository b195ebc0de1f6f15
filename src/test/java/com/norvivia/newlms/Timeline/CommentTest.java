package com.norvivia.newlms.Timeline;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// a tall screen, so that a post and its comments show at once
@Config(qualifiers = "h3000dp")
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The timeline tab, with the first post's row on screen; its part of the given id is clicked. */
    static Activity clickInFirstPost(Activity home, int id) {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_timeline);
        assertTrue(TimelineScreens.shows(home, "Comment"));
        ListView list = home.findViewById(R.id.recycler);
        list.getChildAt(0).findViewById(id).performClick();
        return Screens.follow(home);
    }

    @Test
    public void aCommentIsPostedUnderThePostAndShown() throws Exception {
        JSONObject me = TimelineScreens.signIn(server, "Ada", "Obi");
        JSONObject post = TimelineScreens.addPost(server, "Chika", "The test is on Friday", false);
        Activity comments = clickInFirstPost(Robolectric.buildActivity(HomeActivity.class).setup().get(), R.id.commentlayout);
        assertTrue(comments instanceof CommentActivity);
        assertTrue(TimelineScreens.shows(comments, "The test is on Friday"));
        // the comments there are so far have come in
        SwipeRefreshLayout loading = comments.findViewById(R.id.activity_main_swipe_refresh_layout);
        Screens.settle();
        assertTrue(Screens.waitFor(() -> !loading.isRefreshing()));

        ((TextView) comments.findViewById(R.id.input)).setText("Which chapters?");
        ((Toolbar) comments.findViewById(R.id.panel)).getMenu().performIdentifierAction(R.id.action_mic, 0);

        assertTrue(Screens.waitFor(() -> server.store.find("comments", c -> true) != null));
        JSONObject comment = server.store.find("comments", c -> true);
        assertEquals(post.getString("id"), comment.getString("postid"));
        assertEquals(me.getString("id"), comment.getString("senderid"));
        assertEquals("Which chapters?", new String(Base64.getDecoder().decode(comment.getString("content")), StandardCharsets.UTF_8));
        assertTrue(TimelineScreens.shows(comments, "Which chapters?"));
    }
}
