/*
 * Tests the channel admin's lesson options by moving a lesson to a new position in its section.
 * setUp seeds a free channel whose owner is also a member, gives the lesson made by addChannel
 * level "1", adds a second lesson at level "2" in the same section, and signs the owner in. The
 * test long-presses a lesson, walks the option lists, types a new position, and checks both the
 * stored level and the order of the list after the channel is opened again. The helpers come from
 * ChannelTest, and the @Config qualifier runs it on a 3000dp-high screen.
 */
package com.norvivia.newlms.Groups;

import android.app.Activity;

import com.norvivia.newlms.Screens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

import static com.norvivia.newlms.Groups.ChannelTest.addChannel;
import static com.norvivia.newlms.Groups.ChannelTest.b64;
import static com.norvivia.newlms.Groups.ChannelTest.join;
import static com.norvivia.newlms.Groups.ChannelTest.pick;
import static com.norvivia.newlms.Groups.ChannelTest.row;
import static com.norvivia.newlms.Groups.ChannelTest.signIn;
import static com.norvivia.newlms.Groups.ChannelTest.tapChannel;
import static com.norvivia.newlms.Groups.ChannelTest.typeInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C7: a lesson's options in a channel section, by the channel's admin: its position in the section. */
@Config(qualifiers = "h3000dp")
@RunWith(RobolectricTestRunner.class)
public class LessonOptionsTest {
    /**
     * A fresh server for each test, stopped in tearDown.
     */
    StandInServer server;
    /**
     * intro is the same object the store holds, so reading its level after the update shows the
     * value the server wrote.
     */
    JSONObject owner, group, intro;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        owner = Screens.addUser(server, "Tola", "Ade", "08030000001", "pass1");
        group = addChannel(server, owner, "Algebra", "0");
        // The owner needs a membership so that tapping the channel opens the viewer rather than
        // the preview.
        join(server, group, owner, "");
        // The only post at this point is the one from addChannel; find(p -> true) returns it, and
        // level "1" sets its place in the section.
        intro = server.store.find("posts", p -> true).put("level", "1");
        server.store.insert("posts", new JSONObject().put("groupid", group.getString("id")).put("tab_id", "7001").put("type", "text")
                .put("title", b64("Linear equations")).put("post", b64("x + 1 = 2")).put("level", "2"));
        signIn(owner);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The channel as the admin opens it, once its section lists both lessons. */
    static Activity open(JSONObject group) throws Exception {
        // Waits until both rows are built, because the lessons arrive from the server after the
        // channel opens.
        Activity channel = tapChannel(group);
        assertTrue(Screens.waitFor(() -> row(channel.getWindow().getDecorView(), "Linear equations") != null
                && row(channel.getWindow().getDecorView(), "Intro to Algebra") != null));
        return channel;
    }

    static boolean listedBefore(Activity channel, String first, String second) {
        String text = Screens.text(channel);
        // Both texts must be present: when second is missing, indexOf gives -1, so for example 10
        // < -1 is false and the check fails.
        return text.contains(first) && text.indexOf(first) < text.indexOf(second);
    }

    @Test
    public void theAdminMovesALessonDownTheSection() throws Exception {
        Activity channel = open(group);
        assertTrue(listedBefore(channel, "Intro to Algebra", "Linear equations"));

        // The long press opens the lesson's option list, and "See More..." leads to the list that
        // holds "Update Position".
        row(channel.getWindow().getDecorView(), "Intro to Algebra").performLongClick();
        Screens.settle();
        pick("See More...");
        pick("Update Position");
        // Position 3 is above the other lesson's level 2, so the lesson should sort after it.
        typeInDialog("3");
        assertTrue(Screens.waitFor(() -> "Post order updated".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("3", intro.getString("level"));

        // opened again, the section lists the lesson after the other
        Activity again = open(group);
        assertTrue(Screens.waitFor(() -> listedBefore(again, "Linear equations", "Intro to Algebra")));
    }
}
