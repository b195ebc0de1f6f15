package com.norvivia.newlms.Messenger;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivia.newlms.AccountManager.SingleUserProfileActivity;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.StandInServer;

import static com.norvivia.newlms.Messenger.MessengerTest.shows;
import static com.norvivia.newlms.Messenger.MessengerTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D2: a private chat opened from another user's profile; the message sent reaches the other user's inbox. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts the screen of the given kind that the app asked for, as the host would. It is looked for by its
     * class among all the app asked for, not taken as the oldest of them: other screens may have asked too.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Screens.settle();
        Intent found = null;
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; )
            if (type.getName().equals(next.getComponent().getClassName())) found = next;
        assertNotNull(type.getSimpleName(), found);
        return Robolectric.buildActivity(type, found).setup().get();
    }

    @Test
    public void aMessageSentFromTheProfileReachesTheOtherUsersInbox() throws Exception {
        JSONObject bola = Screens.addUser(server, "Bola", "Ade", "08039876543", "pass123");
        JSONObject chidi = Screens.addUser(server, "Chidi", "Eze", "08031112222", "pass456");
        signIn(bola);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        new User(chidi).viewProfile(home);
        Activity profile = open(home, SingleUserProfileActivity.class);
        profile.findViewById(R.id.message).performClick();
        P2PMessenger chat = open(profile, P2PMessenger.class);
        // the chat's first page (none yet) is in before the user types
        ListView messages = chat.findViewById(R.id.listView2);
        assertTrue(Screens.waitFor(() -> messages.getAdapter() != null));

        ((TextView) chat.findViewById(R.id.input)).setText("Is the physics class on today?");
        chat.findViewById(R.id.copy).performClick();
        assertTrue(Screens.waitFor(() -> server.store.find("messages", m -> true) != null));
        JSONObject sent = server.store.find("messages", m -> true);
        assertEquals(bola.getString("id"), sent.getString("sender_id"));
        assertEquals(chidi.getString("id"), sent.getString("userid"));
        assertEquals("Is the physics class on today?", MyBase64.decodeToString(sent.getString("message")));
        assertEquals("", ((TextView) chat.findViewById(R.id.input)).getText().toString());
        // the chat shows it, no longer marked as sending
        assertTrue(shows(chat, "Is the physics class on today?"));
        ArrayList<Message> shown = chat.p2PFragment.messageArrayList;
        assertTrue(Screens.waitFor(() -> !shown.get(shown.size() - 1).isPosting()));

        // Chidi signs in on this device and finds it in his inbox, from Bola
        Screens.settle();
        signIn(chidi);
        Activity inbox = Robolectric.buildActivity(Messages.class).setup().get();
        assertTrue(shows(inbox, "Is the physics class on today?"));
        assertTrue(Screens.text(inbox).contains("Bola Ade"));
        assertFalse(Screens.text(inbox).contains("Chidi Eze"));
    }
}
