package com.norvivia.newlms.Messenger;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Global;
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
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessengerTest {
    StandInServer server;
    JSONObject bola, chidi;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        bola = Screens.addUser(server, "Bola", "Ade", "08039876543", "pass123");
        chidi = Screens.addUser(server, "Chidi", "Eze", "08031112222", "pass456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signed in as the log-in leaves it: the account saved under "login". */
    static void signIn(JSONObject user) throws Exception {
        JSONObject saved = new JSONObject(user.toString());
        saved.remove("password");
        ((Global) RuntimeEnvironment.getApplication()).saverec("login", saved.toString());
        // the app reads the saved account again when it holds none
        java.lang.reflect.Field account = com.norvivia.newlms.ManagedActivity.class.getDeclaredField("myAccount");
        account.setAccessible(true);
        account.set(null, null);
    }

    static void message(StandInServer server, JSONObject from, JSONObject to, String text) throws Exception {
        server.store.insert("messages", new JSONObject().put("sender_id", from.getString("id")).put("userid", to.getString("id"))
                .put("message", MyBase64.encode(text)).put("isgroup", "false").put("group_id", "").put("status", "unread")
                .put("type", "").put("path", "").put("snapshot", "").put("encoded", "true").put("reply", "").put("realid", "")
                .put("date", "2026-12-14 09:30:00"));
    }

    /** Runs the main looper with the clock moving, so that lists lay out their rows, until the condition holds. */
    static boolean frames(java.util.function.BooleanSupplier condition) {
        return Screens.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    static boolean shows(Activity activity, String text) {
        return frames(() -> Screens.text(activity).contains(text));
    }

    Activity openInbox() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        home.findViewById(R.id.messenger).performClick();
        return Screens.follow(home);
    }

    @Test
    public void theSideBarsMessengerOpensTheInboxWithTheConversation() throws Exception {
        message(server, chidi, bola, "Is the physics class on today?");
        signIn(bola);
        Activity inbox = openInbox();
        assertTrue(inbox instanceof Messages);
        assertTrue(shows(inbox, "Is the physics class on today?"));
        assertTrue(Screens.text(inbox).contains("Chidi Eze"));
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        signIn(bola);
        Activity chat = Robolectric.buildActivity(P2PMessenger.class, new android.content.Intent()
                .putExtra("userid", chidi.getString("id")).putExtra("username", "Chidi Eze").putExtra("photo", "")).setup().get();
        Screens.settle();
        chat.findViewById(R.id.copy).performClick();
        Screens.settle();
        assertEquals(0, server.store.table("messages").size());
    }

    @Test
    public void aChannelAdminBansAStudentAndLetsOnlyAdminsPost() throws Exception {
        JSONObject channel = server.store.insert("groups", new JSONObject().put("name", "Physics 101").put("userid", bola.getString("id"))
                .put("members", new org.json.JSONArray().put(chidi.getString("id"))));
        server.store.insert("messages", new JSONObject().put("sender_id", chidi.getString("id")).put("userid", "")
                .put("message", MyBase64.encode("When is the test?")).put("isgroup", "true").put("group_id", channel.getString("id"))
                .put("status", "unread").put("type", "").put("path", "").put("snapshot", "").put("encoded", "true").put("reply", "")
                .put("realid", "").put("date", "2026-12-14 09:30:00"));
        signIn(bola);
        Activity inbox = openInbox();
        assertTrue(shows(inbox, "When is the test?"));
        ((ListView) inbox.findViewById(R.id.ListView10)).getChildAt(0).performClick();
        assertTrue(Screens.waitFor(() -> shadowOf(inbox).peekNextStartedActivity() != null));
        Activity chat = Screens.follow(inbox);
        assertTrue(chat instanceof P2PMessenger);
        assertTrue(shows(chat, "When is the test?"));

        ListView messages = chat.findViewById(R.id.listView2);
        frames(() -> messages.getChildCount() > 0);
        for (int i = 0; i < messages.getChildCount(); i++)
            if (messages.getChildAt(i).findViewById(R.id.chata).getVisibility() == View.VISIBLE)
                messages.getChildAt(i).findViewById(R.id.chata).performLongClick();
        Screens.settle();
        clickItem("Ban account");
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> "User has been banned".equals(Screens.dialogMessage())));
        assertTrue(server.store.find("group_bans", b -> b.optString("groupid").equals(channel.optString("id"))
                && b.optString("userid").equals(chidi.optString("id"))) != null);

        shadowOf(chat).clickMenuItem(R.id.admin);
        assertTrue(Screens.waitFor(() -> "Channel updated".equals(Screens.dialogMessage())));
        assertEquals("true", server.store.byId("groups", channel.getString("id")).optString("onlyadmincanpost"));
    }

    static void clickItem(String title) {
        androidx.appcompat.app.AlertDialog options = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView items = options.getListView();
        for (int i = 0; i < items.getCount(); i++)
            if (title.equals(items.getItemAtPosition(i))) items.performItemClick(null, i, i);
        Screens.settle();
    }
}
