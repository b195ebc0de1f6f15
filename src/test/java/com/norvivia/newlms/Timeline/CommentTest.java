package com.norvivia.newlms.Timeline;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Groups.AudioPlayerActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.VoiceRecorder.RecordingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import dm.audiostreamer.MediaMetaData;
import stubserver.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        // Waiting for the "Comment" label means the timeline list has rendered its rows;
        // getChildAt(0) below would be null before that.
        assertTrue(TimelineScreens.shows(home, "Comment"));
        ListView list = home.findViewById(R.id.recycler);
        // Child 0 is the first laid-out row, which with one seeded post is that post's row.
        list.getChildAt(0).findViewById(id).performClick();
        // Returns the activity the click started, so callers can check its type and work on it.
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
        // settle runs pending work first, then the test polls until the spinner stops. This way
        // the first load of comments has finished before anything is typed.
        Screens.settle();
        assertTrue(Screens.waitFor(() -> !loading.isRefreshing()));

        ((TextView) comments.findViewById(R.id.input)).setText("Which chapters?");
        ((Toolbar) comments.findViewById(R.id.panel)).getMenu().performIdentifierAction(R.id.action_mic, 0);

        // The mic action was fired with text in the input, so it sends that text as a comment. The
        // predicate accepts any row because the comments table starts empty in this test.
        assertTrue(Screens.waitFor(() -> server.store.find("comments", c -> true) != null));
        JSONObject comment = server.store.find("comments", c -> true);
        assertEquals(post.getString("id"), comment.getString("postid"));
        assertEquals(me.getString("id"), comment.getString("senderid"));
        // content is stored Base64-encoded; it is decoded here with the JDK decoder as UTF-8 to
        // compare against the typed text.
        assertEquals("Which chapters?", new String(Base64.getDecoder().decode(comment.getString("content")), StandardCharsets.UTF_8));
        assertTrue(TimelineScreens.shows(comments, "Which chapters?"));
    }

    @Test
    public void aVoiceNoteIsRecordedSentAndPlayedOnTheCommentScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the recording and storage permissions on the shadow application before the mic is
        // used.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TimelineScreens.signIn(server, "Ada", "Obi");
        TimelineScreens.addPost(server, "Chika", "Read chapter two aloud", false);
        Activity comments = clickInFirstPost(Robolectric.buildActivity(HomeActivity.class).setup().get(), R.id.commentlayout);
        assertTrue(TimelineScreens.shows(comments, "Read chapter two aloud"));
        Screens.settle();

        // the microphone, with nothing typed, records here: the panel shows the running time and a stop control
        assertFalse(Screens.text(comments).contains("Stop"));
        ((Toolbar) comments.findViewById(R.id.panel)).getMenu().performIdentifierAction(R.id.action_mic, 0);
        // Robolectric does not run started services by itself. The intent the mic action queued is
        // therefore taken from the shadow, and the service is created and given one start command
        // by hand.
        ServiceController<RecordingService> service = Robolectric.buildService(RecordingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The test writes the recording file itself, at this path under external storage. Its
        // bytes are compared at the end with what the player is handed.
        File file = new File(Environment.getExternalStorageDirectory(), "SoundRecorder/My Recording_1.mp4");
        Files.write(file.toPath(), "a short lecture".getBytes());
        // Polls until the panel shows one elapsed second followed by the Stop control.
        assertTrue(Screens.waitFor(() -> Screens.text(comments).contains("00:01\nStop")));
        comments.findViewById(R.id.stopsound).performClick();
        // Stop must have asked to stop RecordingService. destroy is then driven by hand, as create
        // was, before waiting for the sent comment.
        assertEquals(RecordingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(Screens.waitFor(() -> server.store.find("comments", c -> true) != null));
        // A voice note reaches the server as a comment whose attachmenttype is AUDIO.
        assertEquals("AUDIO", server.store.find("comments", c -> true).getString("attachmenttype"));
        assertFalse(Screens.text(comments).contains("Stop"));

        // a tap on the voice note plays it: the player is handed the recording as it was made
        assertTrue(Screens.waitFor(() -> comments.findViewById(R.id.attachlayout) != null && comments.findViewById(R.id.attachlayout).isShown()));
        comments.findViewById(R.id.attachlayout).performClick();
        assertTrue(Screens.waitFor(() -> playing(comments) != null));
        assertArrayEquals("a short lecture".getBytes(), Files.readAllBytes(new File(playing(comments)).toPath()));
    }

    /** The address of the audio the screen's player was handed last (its MediaMetaData's mediaUrl), or null. */
    static String playing(Activity screen) {
        try {
            // Reads AudioPlayerActivity's private mediaMetaData field and the mediaUrl inside it.
            // A missing or renamed field surfaces as a ReflectiveOperationException and is
            // rethrown as IllegalStateException.
            java.lang.reflect.Field media = AudioPlayerActivity.class.getDeclaredField("mediaMetaData"), url = MediaMetaData.class.getDeclaredField("mediaUrl");
            media.setAccessible(true);
            url.setAccessible(true);
            Object played = media.get(screen);
            // Returns null until the player has been handed something to play.
            return played == null ? null : (String) url.get(played);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
