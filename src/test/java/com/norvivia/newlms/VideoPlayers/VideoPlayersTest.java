package com.norvivia.newlms.VideoPlayers;

import android.app.Activity;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.Groups.ChannelTest;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Timeline.NewFullPostActivity;
import com.norvivia.newlms.Timeline.TimelineScreens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;
import tcking.github.com.giraffeplayer2.VideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayersTest {
    StandInServer server;
    JSONObject user;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        user = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1");
        ((Global) RuntimeEnvironment.getApplication()).saverec("login", user.toString());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aStreamedVideoPlaysAndIsCounted() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        String url = server.url() + "/functions/uploads/videos/cell-division.mp4";
        // as a post's video attachment streams it
        new ActionUtil(home).streamVideo(url, "VIDEO", home.getMyAccountSingleton(), "Cell division", "", "77", "", false);
        Activity player = Screens.follow(home);
        assertTrue(player instanceof VideoStreamingActivity);
        VideoView view = player.findViewById(R.id.video_view);
        // getDeclaredMethod reaches a private method, but invoke throws IllegalAccessException
        // unless setAccessible comes first.
        java.lang.reflect.Method uri = VideoView.class.getDeclaredMethod("getVideoUri");
        uri.setAccessible(true);
        // String.valueOf compares the URI as text, and turns a null URI into "null", so a missing
        // address fails the equality instead of throwing.
        assertEquals(url, String.valueOf(uri.invoke(view)));
        // The view row is matched on videoid "77", the id passed to streamVideo; the next line
        // then requires myid to be the signed-in user.
        assertTrue(Screens.waitFor(() -> server.store.find("videoviews", v -> "77".equals(v.optString("videoid"))) != null));
        assertEquals(user.getString("id"), server.store.find("videoviews", v -> true).getString("myid"));
    }

    @Test
    public void aVideoOfATimelinePostStreamsFromTheServersVideoFolder() throws Exception {
        // an account that watches through the video server
        ((Global) RuntimeEnvironment.getApplication()).saverec("login", user.put("use_video_server", "true").toString());
        JSONObject post = TimelineScreens.addPost(server, "Chika", "Watch how cells divide", false).put("type", "Video");
        // The album gives only the file name; the expected URL below shows the app puts the
        // server's /functions/uploads/images/original/ path in front of it.
        post.getJSONArray("album").put(new JSONObject().put("id", "9").put("image", "cell.mp4").put("file_name", "cell.mp4"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_timeline);
        assertTrue(TimelineScreens.shows(home, "Watch how cells divide"));
        ((ListView) home.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.play_download).performClick();

        // peek leaves the intent in place so that follow can still take it.
        assertTrue(Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        Activity player = Screens.follow(home);
        assertTrue(player instanceof VideoStreamingActivity);
        java.lang.reflect.Method uri = VideoView.class.getDeclaredMethod("getVideoUri");
        uri.setAccessible(true);
        assertEquals(server.url() + "/functions/uploads/images/original/cell.mp4", String.valueOf(uri.invoke(player.findViewById(R.id.video_view))));
        // A "Could not connect" toast would mean streaming failed; the check also passes when no
        // toast was shown at all.
        assertNotEquals("Could not connect", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChannelsVideoLessonPlaysInItsLessonScreen() throws Exception {
        // The user owns a free channel, lesson_fee "0", with one tab whose id 7001 is the tab_id
        // of the post below, so the lesson is listed in that section.
        JSONObject group = server.store.insert("groups", new JSONObject().put("name", "Biology").put("userid", user.getString("id"))
                .put("lesson_fee", "0").put("grouptype", "NORMAL").put("admins", new JSONArray())
                .put("tabs", new JSONArray().put(new JSONObject().put("id", "7001").put("tab_name", "Week 1").put("level", "1"))));
        // Membership with an empty expiration lets the member open the channel and its lesson.
        server.store.insert("group_members", new JSONObject().put("groupid", group.getString("id")).put("userid", user.getString("id")).put("expiration", ""));
        // Title and body are stored Base64-encoded: b64("Cell division") is
        // "Q2VsbCBkaXZpc2lvbg==", yet the channel must show the decoded text.
        server.store.insert("posts", new JSONObject().put("groupid", group.getString("id")).put("tab_id", "7001").put("type", "Video")
                .put("title", b64("Cell division")).put("post", b64("Watch it twice"))
                .put("album", new JSONArray().put(new JSONObject().put("id", "9").put("image", "cell.mp4").put("file_name", "cell.mp4"))));
        // the member taps the channel, then the lesson in its section
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // The group is fetched and handed to the callback, which opens it from home; the screen it
        // starts is waited for and followed next.
        new ActionUtil(home).getGroup(group.getString("id"), g -> ((Group) g).viewGroup(home));
        assertTrue(Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        Activity channel = Screens.follow(home);
        assertTrue(Screens.waitFor(() -> Screens.text(channel).contains("Cell division")));
        ChannelTest.row(channel.getWindow().getDecorView(), "Cell division").performClick();
        assertTrue(Screens.waitFor(() -> shadowOf(channel).peekNextStartedActivity() != null));
        Activity lesson = Screens.follow(channel);
        assertTrue(lesson instanceof NewFullPostActivity);
        // The lesson's content loads asynchronously, so its play button may not exist right after
        // the screen opens.
        assertTrue(Screens.waitFor(() -> lesson.findViewById(R.id.play_download) != null));

        // its video plays inline from the server's video folder
        lesson.findViewById(R.id.play_download).performClick();
        Screens.settle();
        java.lang.reflect.Method uri = VideoView.class.getDeclaredMethod("getVideoUri");
        uri.setAccessible(true);
        assertEquals(server.url() + "/functions/uploads/images/original/cell.mp4", String.valueOf(uri.invoke(lesson.findViewById(R.id.video_view))));
    }

    /**
     * Encodes with the platform's default charset, which gives the same bytes as UTF-8 for the
     * ASCII text used here.
     */
    static String b64(String text) {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes());
    }
}
