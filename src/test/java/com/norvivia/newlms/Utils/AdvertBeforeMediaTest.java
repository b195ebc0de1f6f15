package com.norvivia.newlms.Utils;

import com.norvivia.newlms.DashBoard.Advert;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Objects.Events.PublishAdvertEvent;
import com.norvivia.newlms.Screens;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StandInServer;
import tcking.github.com.giraffeplayer2.VideoView;

import static com.norvivia.newlms.Payment.PaymentTest.row;
import static com.norvivia.newlms.Payment.PaymentTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The running advert that plays before a post's video or audio, and the watch counted for it. */
@RunWith(RobolectricTestRunner.class)
public class AdvertBeforeMediaTest {
    StandInServer server;
    HomeActivity home;
    JSONObject ada;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        ada = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1");
        home = signIn(ada);
        // EventBus.getDefault is one bus for the process, so a sticky advert from an earlier test
        // would still be there; removing it means the title check in the first test proves this
        // test published it.
        EventBus.getDefault().removeStickyEvent(PublishAdvertEvent.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a new VideoView on the signed-in home screen and plays the lesson URL for the given
     * post id with the source SOURCE_POSTPAGE, the source the view rows are then expected to
     * carry.
     */
    VideoAdvertProcessor playLesson(String postId) {
        // as a post's video attachment plays it (PostOptions)
        VideoView videoView = new VideoView(home);
        VideoAdvertProcessor processor = new VideoAdvertProcessor(home, videoView);
        processor.playVideo("http://127.0.0.1/lesson.mp4", postId, "SOURCE_POSTPAGE");
        return processor;
    }

    @Test
    public void aVideoAdvertPlaysFirstThenTheLessonAndTheWatchIsCounted() throws Exception {
        // Only kind "video" with status "running" is expected to play; the second test uses status
        // "ended" for the other case.
        JSONObject advert = server.store.insert("adverts", row("kind", "video", "status", "running", "title", "Learn to code", "subtitle", "Evening classes",
                "rtmp_url", "http://127.0.0.1/advert.mp4", "action_button", "View", "action_object", "code.example"));
        playLesson("501");

        // The view is recorded asynchronously, so the test waits for a row. Any row will do,
        // because each test's server starts with an empty table.
        assertTrue(Screens.waitFor(() -> server.store.find("advertviews", v -> true) != null));
        JSONObject view = server.store.find("advertviews", v -> true);
        assertEquals(advert.getString("id"), view.getString("ad"));
        assertEquals("ACTION_WATCH", view.getString("action_type"));
        assertEquals("SOURCE_POSTPAGE", view.getString("advert_source"));
        assertEquals(ada.getString("id"), view.getString("userid"));
        // currentPath is static and holds the last path handed to the player, so the lesson URL
        // here shows that playback moved on from the advert to the lesson.
        assertEquals("http://127.0.0.1/lesson.mp4", VideoAdvertProcessor.currentPath);
        assertEquals("Learn to code", EventBus.getDefault().getStickyEvent(PublishAdvertEvent.class).getAdvert().getTitle());
    }

    @Test
    public void withNoRunningAdvertTheLessonPlaysAndNothingIsCounted() throws Exception {
        // The only advert has ended, so nothing is eligible; settle lets any pending request
        // finish before the empty table is checked, or a late write could go unseen.
        server.store.insert("adverts", row("kind", "video", "status", "ended", "rtmp_url", "http://127.0.0.1/old.mp4"));
        playLesson("502");
        Screens.settle();
        assertEquals("http://127.0.0.1/lesson.mp4", VideoAdvertProcessor.currentPath);
        assertEquals(0, server.store.table("advertviews").size());
    }

    @Test
    public void anAudioAdvertIsFetchedForThePostAndItsListenCounted() throws Exception {
        JSONObject advert = server.store.insert("adverts", row("kind", "audio", "status", "running", "title", "Exam prep", "subtitle", "Past questions",
                "rtmp_url", "http://127.0.0.1/advert.mp3"));
        AtomicReference<Object> found = new AtomicReference<>();
        // The advert comes back through a callback; found::set keeps whatever it is handed, and
        // that value is cast to Advert below.
        AudioAdvertProcessor.getInstance(home).getAdvert("503", found::set);
        assertTrue(Screens.waitFor(() -> found.get() != null));
        assertEquals("http://127.0.0.1/advert.mp3", ((Advert) found.get()).getRTMPUrl());

        AudioAdvertProcessor.getInstance(home).notifyWatchToServer("SOURCE_POSTPAGE");
        // The row is matched on the id of the advert inserted above, not on any row, so the listen
        // is tied to that advert.
        assertTrue(Screens.waitFor(() -> server.store.find("advertviews", v -> advert.optString("id").equals(v.optString("ad"))) != null));
    }

    @Test
    public void anAdvertsViewButtonOpensItsSiteWithTheSchemeAdded() {
        android.widget.Button button = new android.widget.Button(home);
        new com.norvivia.newlms.Objects.AdvertProcessor(home, "code.example/learn", button, "View", "501", true).process();
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://code.example/learn", opened.getDataString());
    }
}
