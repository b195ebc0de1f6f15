package com.norvivia.newlms.Timeline;

import android.app.AlertDialog;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Utils.MyBase64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.StandInServer;

import static com.norvivia.newlms.Payment.PaymentTest.pick;
import static com.norvivia.newlms.Payment.PaymentTest.press;
import static com.norvivia.newlms.Payment.PaymentTest.row;
import static com.norvivia.newlms.Payment.PaymentTest.signIn;
import static com.norvivia.newlms.Payment.PaymentTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C13: an app admin boosts a post from its options, and ends the boost. */
@RunWith(RobolectricTestRunner.class)
public class BoostTest {
    StandInServer server;
    HomeActivity home;
    JSONObject post;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        JSONObject admin = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1");
        // The role is put on this user object before signIn(admin) receives it further down.
        admin.put("approle", "ADMIN");
        JSONObject writer = Screens.addUser(server, "Bola", "Ade", "08031234568", "secret2");
        // Title and body are stored MyBase64-encoded, and boosted starts as "false" so the first
        // sheet offers Boost Post.
        post = server.store.insert("posts", row("senderid", writer.getString("id"), "sendername", "Bola",
                "title", MyBase64.encode("Exam tips"), "post", MyBase64.encode("Read early."), "type", "Note",
                "draft", "false", "boosted", "false"));
        home = signIn(admin);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The post's options sheet, as the timeline shows it for the post. */
    void showOptions() throws Exception {
        // Builds a NewViewGenerator with only the home activity and an empty list, and parses the
        // stored row into a fresh Post on every call. Because of that, the second call sees
        // boosted as "true" and offers Cancel Boost.
        new NewViewGenerator(home, null, new ArrayList<>(), null).showPostOptions(new Post(post.toString()));
    }

    @Test
    public void anAdminBoostsAPostAndThenEndsTheBoost() throws Exception {
        showOptions();
        pick("Boost Post");
        // Picking Boost Post starts AdSetUpActivity, and Screens.follow returns that started
        // screen so its boost button can be pressed.
        AdSetUpActivity setUp = (AdSetUpActivity) Screens.follow(home);
        setUp.findViewById(R.id.boost).performClick();
        assertTrue(waitForDialog("Post has been boosted"));
        assertEquals("true", post.getString("boosted"));

        showOptions();
        pick("Cancel Boost");
        assertTrue(waitForDialog("Are you sure you cancel this boost?"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(waitForDialog("Post boost ended successfully"));
        assertEquals("false", post.getString("boosted"));
    }
}
