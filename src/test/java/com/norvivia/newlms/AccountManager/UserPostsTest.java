package com.norvivia.newlms.AccountManager;

import android.view.View;
import android.widget.TextView;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.DashBoard.Timeline;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StandInServer;

import static com.norvivia.newlms.AccountManager.AccountJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A13: another user's profile lists the posts that user wrote. */
@RunWith(RobolectricTestRunner.class)
public class UserPostsTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void post(JSONObject author, String title, String text) throws Exception {
        server.store.insert("posts", new JSONObject().put("senderid", author.getString("id"))
                .put("sendername", author.getString("firstname") + " " + author.getString("lastname"))
                .put("title", MyBase64.encode(title)).put("post", MyBase64.encode(text)).put("type", "Note")
                .put("time", "2026-12-10 09:00:00").put("draft", "false"));
    }

    @Test
    public void anotherUsersProfileListsThePostsTheyWrote() throws Exception {
        JSONObject bola = Screens.addUser(server, "Bola", "Ade", "08039876543", "pass123");
        JSONObject chidi = Screens.addUser(server, "Chidi", "Okafor", "08031112222", "chidi1");
        post(chidi, "Motion", "Speed is distance over time.");
        post(bola, "Cells", "The cell is the unit of life.");
        post(chidi, "Waves", "Light travels as a wave.");
        HomeActivity home = signIn("08039876543", "pass123");
        new User(chidi).viewProfile(home);
        SingleUserProfileActivity profile = (SingleUserProfileActivity) Screens.follow(home);
        assertEquals("Chidi Okafor", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        // the newest first, and none of another user's
        assertTrue(Screens.waitFor(() -> Screens.text(profile).contains("Light travels as a wave.")));
        List<String> titles = new ArrayList<>();
        for (Timeline row : profile.postArrayList) titles.add(((News) row.getDataArray().get(0)).getTitle());
        assertEquals(Arrays.asList("Waves", "Motion"), titles);
        assertEquals(View.GONE, profile.findViewById(R.id.empty_Layout).getVisibility());
    }
}
