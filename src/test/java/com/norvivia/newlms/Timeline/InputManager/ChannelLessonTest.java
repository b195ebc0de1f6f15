package com.norvivia.newlms.Timeline.InputManager;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Timeline.HashTagProcessor;
import com.norvivia.newlms.Utils.MyBase64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

import static com.norvivia.newlms.Payment.PaymentTest.row;
import static com.norvivia.newlms.Payment.PaymentTest.signIn;
import static com.norvivia.newlms.Payment.PaymentTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C11: a lesson written into a section of my channel from #postnow, and a post of mine edited. */
@RunWith(RobolectricTestRunner.class)
public class ChannelLessonTest {
    StandInServer server;
    JSONObject tutor;
    JSONObject channel;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        tutor = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1");
        // A photo is set because NewPostTest shows that an empty photo makes saving ask for a
        // profile picture first.
        tutor.put("photo", "ada.jpg");
        channel = server.store.insert("groups", row("name", "Physics 101", "image", "physics.jpg", "userid", tutor.getString("id")));
        channel.put("tabs", new JSONArray().put(row("id", "7", "tab_name", "Week 1", "level", "1")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens the composer the way a #postnow hashtag does, through HashTagProcessor, and lets its
     * startup work settle so callers can use its selectors at once.
     */
    SimpleStatusUpdateActivity openComposer(HomeActivity home) {
        new HashTagProcessor(home).parseHashTag("#postnow");
        SimpleStatusUpdateActivity composer = (SimpleStatusUpdateActivity) Screens.follow(home);
        Screens.settle();
        return composer;
    }

    /** Picks the entry of the list dialog showing that has the given name. */
    static void choose(String name) {
        // Polls until a list dialog is showing with entries; row views are built from the adapter
        // itself rather than the laid-out children, so entries outside the visible area still
        // match.
        assertTrue(Screens.waitFor(() -> list() != null && list().getAdapter().getCount() > 0));
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.text1);
            if (title != null && name.equals(title.getText().toString())) {
                list.performItemClick(null, i, i);
                Screens.settle();
                return;
            }
        }
        // Reaching here means no row's text1 view held the exact name, which fails the test
        // instead of leaving nothing selected.
        throw new AssertionError("no entry " + name);
    }

    static ListView list() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or the latest one is dismissed, so the wait above
        // keeps polling until a list dialog is up.
        return dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.listView4) : null;
    }

    @Test
    public void aLessonGoesIntoTheChosenSectionOfMyChannelAndIsPublished() throws Exception {
        SimpleStatusUpdateActivity composer = openComposer(signIn(tutor));
        composer.findViewById(R.id.postselection).performClick();
        choose("Physics 101");
        composer.findViewById(R.id.tabselection).performClick();
        choose("Week 1");
        assertEquals("Week 1", ((TextView) composer.findViewById(R.id.currentTab)).getText().toString());
        ((TextView) composer.findViewById(R.id.title_edit)).setText("Motion");
        ((TextView) composer.findViewById(R.id.edit_md)).setText("Speed is distance over time.");
        shadowOf(composer).clickMenuItem(R.id.save);

        assertTrue(Screens.waitFor(() -> "Post published successfully".equals(ShadowToast.getTextOfLatestToast())));
        JSONObject post = server.store.table("posts").get(0);
        // The saved row must carry the chosen channel's id and section id 7, the one named Week 1,
        // so both selections are shown to reach the request.
        assertEquals(channel.getString("id"), post.getString("groupid"));
        assertEquals("7", post.getString("tab_id"));
        assertEquals("Motion", MyBase64.decodeToString(post.getString("title")));
        assertEquals("Speed is distance over time.", MyBase64.decodeToString(post.getString("post")));
        assertEquals("false", post.getString("draft"));
        assertTrue(composer.isFinishing());
    }

    @Test
    public void aLessonWithNoChannelIsNotSent() throws Exception {
        SimpleStatusUpdateActivity composer = openComposer(signIn(tutor));
        ((TextView) composer.findViewById(R.id.edit_md)).setText("Speed is distance over time.");
        shadowOf(composer).clickMenuItem(R.id.save);
        // Checked straight after the click with no wait, so the refusal must come before any
        // request; the empty posts table confirms nothing was sent.
        assertEquals("No channel selected", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.table("posts").isEmpty());
    }

    @Test
    public void myPostIsEditedInPlace() throws Exception {
        // The seeded post already sits in the channel and section 7 with a Base64 title and body,
        // so the composer opened for editing can fill every field from it.
        JSONObject post = server.store.insert("posts", row("albumid", "55", "senderid", tutor.getString("id"),
                "sendername", "Ada Obi", "title", MyBase64.encode("Motion"), "post", MyBase64.encode("Speed is distance."),
                "type", "Note", "tab_id", "7", "draft", "false", "groupid", channel.getString("id"),
                "groupname", "Physics 101", "groupimage", "physics.jpg", "groupadmin", tutor.getString("id")));
        HomeActivity home = signIn(tutor);
        new Post(post.toString()).editPost(home);
        SimpleStatusUpdateActivity composer = (SimpleStatusUpdateActivity) Screens.follow(home);
        TextView body = composer.findViewById(R.id.edit_md);
        // Both waits cover the composer loading the body and resolving the section name from
        // tab_id 7 after it opens.
        assertTrue(Screens.waitFor(() -> body.getText().toString().equals("Speed is distance.")));
        assertTrue(Screens.waitFor(() -> "Week 1".equals(((TextView) composer.findViewById(R.id.currentTab)).getText().toString())));
        body.setText("Speed is distance over time.");
        shadowOf(composer).clickMenuItem(R.id.save);

        assertTrue(waitForDialog("Post updated successfully"));
        // Still one row, so the save updated the seeded post rather than inserting another; the
        // checks below read the seeded row object itself, which the store changed in place.
        assertEquals(1, server.store.table("posts").size());
        assertEquals("Speed is distance over time.", MyBase64.decodeToString(post.getString("post")));
        assertEquals("Motion", MyBase64.decodeToString(post.getString("title")));
        assertEquals("false", post.getString("draft"));
    }
}
