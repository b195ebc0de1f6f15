/*
 * Covers a comment's own thread and its options. It tests replying to a comment from its row, and
 * editing, marking as the answer and deleting a comment the signed-in user wrote on their own
 * post. setUp signs in Ada and seeds Chika's post. addComment inserts one comment straight into
 * the store and keeps it in the comment field, which the tests then poll for the changes the
 * screen sends. openComments reuses CommentTest's path from the timeline, and row finds a
 * comment's list row by its shown text.
 */
package com.norvivia.newlms.Timeline;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Utils.MyBase64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** C3: a reply to a comment; the comment's author (and post's owner) edits it, marks it as the answer, deletes it. */
@Config(qualifiers = "h3000dp")
@RunWith(RobolectricTestRunner.class)
public class CommentThreadTest {
    StandInServer server;
    /**
     * comment is the JSONObject from the last addComment; the assertions poll it to see edits and
     * the answer mark.
     */
    JSONObject me, post, comment;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        me = TimelineScreens.signIn(server, "Ada", "Obi");
        post = TimelineScreens.addPost(server, "Chika", "The test is on Friday", false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void addComment(JSONObject by, String name, String text) throws Exception {
        // isanswer starts at "0" and content is MyBase64-encoded. The row has no objectid, which
        // is how the reply test tells it apart from the reply.
        comment = server.store.insert("comments", new JSONObject().put("postid", post.getString("id"))
                .put("content", MyBase64.encode(text)).put("senderid", by.getString("id")).put("sendername", name)
                .put("senderimage", "").put("isanswer", "0").put("time", "2026-01-05 11:00:00"));
    }

    /** The post's comments, opened from its row in the timeline, with the comment on screen. */
    Activity openComments(String shown) {
        Activity comments = CommentTest.clickInFirstPost(Robolectric.buildActivity(HomeActivity.class).setup().get(), R.id.commentlayout);
        assertTrue(TimelineScreens.shows(comments, shown));
        return comments;
    }

    /** The row of the comment list that shows the text. */
    static View row(Activity comments, String text) {
        // Scans only the rows currently laid out as children, which the tall screen keeps in view.
        // A child without a comment TextView is skipped.
        ViewGroup list = comments.findViewById(R.id.listView2);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.comment);
            if (shown != null && text.contentEquals(shown.getText())) return list.getChildAt(i);
        }
        // When no laid-out row shows the text, this fails the test at once.
        throw new AssertionError("no comment " + text);
    }

    @Test
    public void aReplyToACommentIsKeptUnderItAndShown() throws Exception {
        // Looks up the post's sender so that the comment comes from Chika, not from the signed-in
        // reader.
        JSONObject chika = server.store.byId("users", post.getString("senderid"));
        addComment(chika, "Chika Eze", "Bring a calculator");
        Activity comments = openComments("Bring a calculator");
        // The comment area on a comment's row opens another CommentActivity, this one for that
        // comment's replies.
        row(comments, "Bring a calculator").findViewById(R.id.commentlayout).performClick();
        Activity replies = Screens.follow(comments);
        assertTrue(replies instanceof CommentActivity);
        // the replies there are so far have come in
        SwipeRefreshLayout loading = replies.findViewById(R.id.activity_main_swipe_refresh_layout);
        Screens.settle();
        assertTrue(Screens.waitFor(() -> !loading.isRefreshing()));

        ((TextView) replies.findViewById(R.id.input)).setText("A scientific one?");
        ((Toolbar) replies.findViewById(R.id.panel)).getMenu().performIdentifierAction(R.id.action_mic, 0);

        // A reply is told apart as the comments row carrying objectid, since the seeded comment
        // has none.
        assertTrue(Screens.waitFor(() -> server.store.find("comments", c -> c.has("objectid")) != null));
        JSONObject reply = server.store.find("comments", c -> c.has("objectid"));
        // objectid points at the id of the comment replied to.
        assertEquals(comment.getString("id"), reply.getString("objectid"));
        assertEquals(me.getString("id"), reply.getString("senderid"));
        assertEquals("A scientific one?", MyBase64.decodeToString(reply.getString("content")));
        assertTrue(TimelineScreens.shows(replies, "A scientific one?"));
    }

    @Test
    public void theOwnerEditsMarksAsAnswerAndDeletesAComment() throws Exception {
        // Makes the reader the post's owner and sender as well as the comment's author, the case
        // whose options this test exercises.
        post.put("ownerid", me.getString("id")).put("senderid", me.getString("id")).put("sendername", "Ada Obi");
        addComment(me, "Ada Obi", "Chapters 1 to 3");
        Activity comments = openComments("Chapters 1 to 3");

        // The imageView3 control on the row opens the comment's options list.
        row(comments, "Chapters 1 to 3").findViewById(R.id.imageView3).performClick();
        TimelineScreens.pick("Edit Comment");
        TimelineScreens.answer("Chapters 1 to 4");
        // Polls the seeded comment object until its decoded content holds the edited text.
        // optString keeps the poll from throwing while the key is absent.
        assertTrue(Screens.waitFor(() -> "Chapters 1 to 4".equals(MyBase64.decodeToString(comment.optString("content")))));
        assertTrue(TimelineScreens.shows(comments, "Chapters 1 to 4"));

        // The marker on the row should set isanswer to "1" on the stored comment.
        row(comments, "Chapters 1 to 4").findViewById(R.id.marker).performClick();
        assertTrue(Screens.waitFor(() -> "1".equals(comment.optString("isanswer"))));

        row(comments, "Chapters 1 to 4").findViewById(R.id.imageView3).performClick();
        TimelineScreens.pick("Delete Comment");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the delete dialog removes the only comment, so the whole table empties.
        assertTrue(Screens.waitFor(() -> server.store.table("comments").isEmpty()));
        assertTrue(Screens.waitFor(() -> !Screens.text(comments).contains("Chapters 1 to 4")));
        // Neither the edited text nor the original text may remain on screen.
        assertFalse(Screens.text(comments).contains("Chapters 1 to 3"));
    }
}
