/*
 * Covers the drafts screen reached from the new post screen's menu: publishing a draft turns it
 * into a normal post that then appears on the timeline, and deleting one removes it from the
 * server. setUp seeds one published post by another user and one draft of the signed-in user,
 * built by hand so its id, realid and albumid share a single issued id. openDrafts also asserts
 * that the published post is absent, so both tests start from a drafts list holding just the one
 * draft.
 */
package com.norvivia.newlms.Timeline.InputManager;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Timeline.TimelineScreens;
import com.norvivia.newlms.Utils.MyBase64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StandInServer;

import static com.norvivia.newlms.Payment.PaymentTest.pick;
import static com.norvivia.newlms.Payment.PaymentTest.press;
import static com.norvivia.newlms.Payment.PaymentTest.row;
import static com.norvivia.newlms.Payment.PaymentTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C10: my drafts, from the new post screen's "View Drafts": publish one, delete one. */
@Config(qualifiers = "h3000dp")
@RunWith(RobolectricTestRunner.class)
public class DraftsTest {
    StandInServer server;
    /**
     * draft is the row object the store holds, so the tests watch its draft flag change in place.
     */
    JSONObject me, draft;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        me = TimelineScreens.signIn(server, "Ada", "Obi");
        // a published post of another user, and a draft of mine
        TimelineScreens.addPost(server, "Bola", "Bola's published post", false);
        // The id is issued before the insert so the same value can be written into id, realid and
        // albumid.
        String id = server.store.nextId();
        draft = server.store.insert("posts", row("id", id, "realid", id, "albumid", id, "senderid", me.getString("id"),
                "ownerid", me.getString("id"), "sendername", "Ada Obi", "title", MyBase64.encode("Week two plan"),
                "post", MyBase64.encode("Vectors and scalars"), "type", "Note", "draft", "true", "time", "2026-01-05 10:00:00"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The draft viewer, opened from the new post screen's menu, showing my draft. */
    DraftViewerActivity openDrafts() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_timeline);
        // Waiting for the published post confirms the timeline has loaded before its menu is used.
        assertTrue(TimelineScreens.shows(home, "Bola's published post"));
        shadowOf(home).clickMenuItem(R.id.status_update);
        Activity newPost = Screens.follow(home);
        shadowOf(newPost).clickMenuItem(R.id.viewdraft);
        DraftViewerActivity drafts = (DraftViewerActivity) Screens.follow(newPost);
        assertTrue(TimelineScreens.shows(drafts, "Week two plan"));
        assertTrue(!Screens.text(drafts).contains("Bola's published post"));
        return drafts;
    }

    @Test
    public void aPublishedDraftLeavesTheDraftsAndShowsInTheTimeline() throws Exception {
        DraftViewerActivity drafts = openDrafts();
        // The more button belongs to the only draft row, and the chosen entry applies to that
        // draft.
        drafts.findViewById(R.id.more).performClick();
        pick("Publish Draft");

        assertTrue(Screens.waitFor(() -> "false".equals(draft.optString("draft"))));
        // The drafts list must drop the published draft without the screen being reopened.
        assertTrue(Screens.waitFor(() -> drafts.blogFragment.postArrayList.isEmpty()));
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_timeline);
        assertTrue(TimelineScreens.shows(home, "Vectors and scalars"));
    }

    @Test
    public void aDeletedDraftIsGoneFromTheServer() throws Exception {
        DraftViewerActivity drafts = openDrafts();
        drafts.findViewById(R.id.more).performClick();
        pick("Delete Draft");
        assertTrue(waitForDialog("Click OK to delete post"));
        press(AlertDialog.BUTTON_POSITIVE);

        assertTrue(Screens.waitFor(() -> server.store.byId("posts", draft.optString("id")) == null));
        assertTrue(Screens.waitFor(() -> drafts.blogFragment.postArrayList.isEmpty()));
        // The one remaining row is the other user's published post.
        assertEquals(1, server.store.table("posts").size());
    }
}
