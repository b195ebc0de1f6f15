package com.norvivia.newlms.Timeline;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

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
import org.robolectric.annotation.Config;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A tall screen, so the post and its reaction counters lay out at once.
 */
@Config(qualifiers = "h3000dp")
@RunWith(RobolectricTestRunner.class)
public class FullPostTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The full post screen, as News.viewContent opens a post. */
    static Activity open(JSONObject post) throws Exception {
        // Only the post id goes into the intent; the screen has to load the rest by that id.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewFullPostActivity.class).putExtra("id", post.getString("id"));
        return Robolectric.buildActivity(NewFullPostActivity.class, open).setup().get();
    }

    @Test
    public void theFullPostShowsItsTextAndAuthor() throws Exception {
        TimelineScreens.signIn(server, "Ada", "Obi");
        JSONObject post = TimelineScreens.addPost(server, "Chika", "Photosynthesis makes sugar from light", false);
        Activity full = open(post);

        assertTrue(TimelineScreens.shows(full, "Photosynthesis makes sugar from light"));
        // Given "Chika" by addPost, the author is shown as "Chika Eze".
        assertTrue(Screens.text(full).contains("Chika Eze"));
    }

    @Test
    public void aReactionSwitchedFromAwesomeToThumbsDownIsKept() throws Exception {
        JSONObject me = TimelineScreens.signIn(server, "Ada", "Obi");
        JSONObject post = TimelineScreens.addPost(server, "Chika", "Homework is due Monday", false);
        Activity full = open(post);
        assertTrue(TimelineScreens.shows(full, "Homework is due Monday"));
        full.findViewById(R.id.awesome).performClick();
        // Awesome writes a like row with degree "2".
        assertTrue(Screens.waitFor(() -> server.store.find("likes", l -> "2".equals(l.optString("degree"))) != null));
        full.findViewById(R.id.dislike).performClick();
        // Dislike then writes degree "1". The single row asserted next shows the reaction was
        // changed, not added.
        assertTrue(Screens.waitFor(() -> server.store.find("likes", l -> "1".equals(l.optString("degree"))) != null));
        assertEquals(1, server.store.table("likes").size());
        // The counters follow the switch: thumbs-down at 1, awesome back to 0.
        assertEquals("1", ((TextView) full.findViewById(R.id.thumbsdown_count)).getText().toString());
        assertEquals("0", ((TextView) full.findViewById(R.id.awesome_count)).getText().toString());

        // a post this reader reacted to with a thumbs-down before, and another reader with a thumbs-up
        JSONObject earlier = TimelineScreens.addPost(server, "Bola", "Bring your lab coats", false);
        // Seeds two likes on earlier, degree "0" from the post's ownerid and degree "1" from this
        // reader. The screen should therefore open with one thumbs-up and one thumbs-down.
        for (String[] like : new String[][]{{earlier.getString("ownerid"), "0"}, {me.getString("id"), "1"}})
            server.store.insert("likes", new JSONObject().put("postid", earlier.getString("id")).put("userid", like[0]).put("degree", like[1]));
        Activity again = open(earlier);
        assertTrue(TimelineScreens.shows(again, "Bring your lab coats"));
        assertEquals("1", ((TextView) again.findViewById(R.id.thumbsup_count)).getText().toString());
        assertEquals("1", ((TextView) again.findViewById(R.id.thumbsdown_count)).getText().toString());
        assertEquals("0", ((TextView) again.findViewById(R.id.awesome_count)).getText().toString());
        // the thumbs-up switches this reader's thumbs-down, it does not take it away
        again.findViewById(R.id.love).performClick();
        // Two degree-0 rows should exist after the tap: the owner's, and the reader's row changed
        // from 1.
        assertTrue(Screens.waitFor(() -> server.store.all("likes", l -> "0".equals(l.optString("degree"))).length() == 2));
        // The thumbs-up count rises from 1 to 2 rather than staying at 1.
        assertEquals("2", ((TextView) again.findViewById(R.id.thumbsup_count)).getText().toString());
    }

    @Test
    public void aFirstReactionTappedAgainIsTakenAway() throws Exception {
        TimelineScreens.signIn(server, "Ada", "Obi");
        JSONObject post = TimelineScreens.addPost(server, "Chika", "Quiz on Thursday", false);
        Activity full = open(post);
        assertTrue(TimelineScreens.shows(full, "Quiz on Thursday"));
        // a thumbs-down, then an awesome, each tapped twice: the second tap takes it away and no count falls below 0
        for (int reaction : new int[]{R.id.dislike, R.id.awesome}) {
            full.findViewById(reaction).performClick();
            // Any row will do here because the table is empty before each first tap.
            assertTrue(Screens.waitFor(() -> server.store.find("likes", l -> true) != null));
            full.findViewById(reaction).performClick();
            // The second tap on the same reaction deletes the row.
            assertTrue(Screens.waitFor(() -> server.store.table("likes").isEmpty()));
            // After each round all three counters read 0, so removing a reaction never pushes a
            // count below zero.
            for (int count : new int[]{R.id.thumbsup_count, R.id.thumbsdown_count, R.id.awesome_count})
                assertEquals("0", ((TextView) full.findViewById(count)).getText().toString());
        }
    }

    @Test
    public void anAuthorNameWithAnApostropheComesBackFromTheDeviceCopyUnchanged() throws Exception {
        TimelineScreens.signIn(server, "Ada", "Obi");
        JSONObject post = TimelineScreens.addPost(server, "O'Neil", "Bring your calculators", false);
        // The first open must show the name with its apostrophe as given.
        assertTrue(TimelineScreens.shows(open(post), "O'Neil Eze"));
        // opened again, the post is shown from the copy kept on the device
        Activity again = open(post);
        assertTrue(TimelineScreens.shows(again, "Bring your calculators"));
        // The screen text is the failure message, printed if a doubled apostrophe shows up in the
        // device copy.
        assertFalse(Screens.text(again), Screens.text(again).contains("O''Neil"));
        assertTrue(Screens.text(again).contains("O'Neil Eze"));
    }
}
