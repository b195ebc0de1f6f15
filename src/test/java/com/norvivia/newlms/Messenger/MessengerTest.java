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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessengerTest {
    /**
     * Started fresh before each test and stopped after it, so rows inserted by one test never
     * reach another.
     */
    StandInServer server;
    /**
     * Account objects returned by `Screens.addUser`; their "id" values link messages, groups and
     * memberships to a user.
     */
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
        // Parsing the string form builds a separate JSONObject, so removing "password" below
        // leaves the object held by the test and the store unchanged.
        JSONObject saved = new JSONObject(user.toString());
        saved.remove("password");
        ((Global) RuntimeEnvironment.getApplication()).saverec("login", saved.toString());
        // the app reads the saved account again when it holds none
        java.lang.reflect.Field account = com.norvivia.newlms.ManagedActivity.class.getDeclaredField("myAccount");
        account.setAccessible(true);
        // The field is static, so a null target sets it for every activity; without this, a second
        // `signIn` in the same test would keep the first user.
        account.set(null, null);
    }

    static void message(StandInServer server, JSONObject from, JSONObject to, String text) throws Exception {
        // Inserts a direct message with `isgroup` "false" and an empty `group_id`, the text
        // Base64-encoded with `encoded` "true", and status "unread"; every value is a string, as
        // the app's rows hold them.
        server.store.insert("messages", new JSONObject().put("sender_id", from.getString("id")).put("userid", to.getString("id"))
                .put("message", MyBase64.encode(text)).put("isgroup", "false").put("group_id", "").put("status", "unread")
                .put("type", "").put("path", "").put("snapshot", "").put("encoded", "true").put("reply", "").put("realid", "")
                .put("date", "2026-12-14 09:30:00"));
    }

    /** Runs the main looper with the clock moving, so that lists lay out their rows, until the condition holds. */
    static boolean frames(java.util.function.BooleanSupplier condition) {
        // Each poll moves the main looper's clock 50 ms forward, so delayed posts and layout
        // passes run before the condition is read again.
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
        // The click only records a started intent, and `Screens.follow` builds the activity it
        // names.
        return Screens.follow(home);
    }

    @Test
    public void theSideBarsMessengerOpensTheInboxWithTheConversation() throws Exception {
        message(server, chidi, bola, "Is the physics class on today?");
        signIn(bola);
        Activity inbox = openInbox();
        assertTrue(inbox instanceof Messages);
        // `shows` keeps running frames until the list has bound its rows; a plain text read
        // straight after `openInbox` could miss the message.
        assertTrue(shows(inbox, "Is the physics class on today?"));
        // The row names the sender, who is the other party here.
        assertTrue(Screens.text(inbox).contains("Chidi Eze"));
    }

    /**
     * Starts the screen of the given kind that the app asked for, as the host would. It is looked for by its
     * class among all the app asked for, not taken as the oldest of them: other screens may have asked too.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // Lets pending work post its start requests before the queue of started intents is
        // drained.
        Screens.settle();
        android.content.Intent found = null;
        // Every started intent is consumed, and the last one for `type` is kept; intents for other
        // screens are thrown away along the way.
        for (android.content.Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; )
            if (type.getName().equals(next.getComponent().getClassName())) found = next;
        // The simple class name serves as the failure message, so a missing start reports which
        // screen never opened.
        assertTrue(type.getSimpleName(), found != null);
        return Robolectric.buildActivity(type, found).setup().get();
    }

    @Test
    public void aMessageSentFromAProfileReachesTheOtherUsersInbox() throws Exception {
        signIn(bola);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // `viewProfile` on the recipient's `User` asks the home screen to start that user's
        // profile screen.
        new com.norvivia.newlms.Utils.User(chidi).viewProfile(home);
        Activity profile = open(home, com.norvivia.newlms.AccountManager.SingleUserProfileActivity.class);
        profile.findViewById(R.id.message).performClick();
        P2PMessenger chat = open(profile, P2PMessenger.class);
        // the chat's first page (none yet) is in before the user types
        ListView messages = chat.findViewById(R.id.listView2);
        assertTrue(Screens.waitFor(() -> messages.getAdapter() != null));

        ((TextView) chat.findViewById(R.id.input)).setText("Is the physics class on today?");
        chat.findViewById(R.id.copy).performClick();
        // The table starts empty in `setUp`, so any row at all is the message just sent.
        assertTrue(Screens.waitFor(() -> server.store.find("messages", m -> true) != null));
        JSONObject sent = server.store.find("messages", m -> true);
        assertEquals(bola.getString("id"), sent.getString("sender_id"));
        assertEquals(chidi.getString("id"), sent.getString("userid"));
        assertEquals("Is the physics class on today?", MyBase64.decodeToString(sent.getString("message")));
        // The input is cleared once the message has gone out.
        assertEquals("", ((TextView) chat.findViewById(R.id.input)).getText().toString());
        // the chat shows it, no longer marked as sending
        assertTrue(shows(chat, "Is the physics class on today?"));
        java.util.List<Message> shown = chat.p2PFragment.messageArrayList;
        // The last entry in the fragment's list is the one just sent, and it stops posting once
        // the server answers.
        assertTrue(Screens.waitFor(() -> !shown.get(shown.size() - 1).isPosting()));

        // Chidi signs in on this device and finds it in his inbox, from Bola
        Screens.settle();
        signIn(chidi);
        Activity inbox = Robolectric.buildActivity(Messages.class).setup().get();
        assertTrue(shows(inbox, "Is the physics class on today?"));
        assertTrue(Screens.text(inbox).contains("Bola Ade"));
        // The recipient's inbox names the sender, not the signed-in user.
        assertFalse(Screens.text(inbox).contains("Chidi Eze"));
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
        // The signed-in user owns the channel and the other user is its only listed member, so the
        // owner has the admin options used below.
        JSONObject channel = server.store.insert("groups", new JSONObject().put("name", "Physics 101").put("userid", bola.getString("id"))
                .put("members", new org.json.JSONArray().put(chidi.getString("id"))));
        // A group message from the member: `userid` stays empty and `group_id` points at the
        // channel.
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
        // The chat list has no children until frames have run, and the loop below needs its rows
        // laid out.
        frames(() -> messages.getChildCount() > 0);
        // Long-clicks every laid-out row whose `chata` view is visible, which opens the options
        // list that `clickItem` reads.
        for (int i = 0; i < messages.getChildCount(); i++)
            if (messages.getChildAt(i).findViewById(R.id.chata).getVisibility() == View.VISIBLE)
                messages.getChildAt(i).findViewById(R.id.chata).performLongClick();
        Screens.settle();
        clickItem("Ban account");
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> "User has been banned".equals(Screens.dialogMessage())));
        // The ban is stored as a `group_bans` row pairing the channel's id with the member's id.
        assertTrue(server.store.find("group_bans", b -> b.optString("groupid").equals(channel.optString("id"))
                && b.optString("userid").equals(chidi.optString("id"))) != null);

        // The channel's admin menu item sets `onlyadmincanpost` on the group row, as the assertion
        // below reads it.
        shadowOf(chat).clickMenuItem(R.id.admin);
        assertTrue(Screens.waitFor(() -> "Channel updated".equals(Screens.dialogMessage())));
        assertEquals("true", server.store.byId("groups", channel.getString("id")).optString("onlyadmincanpost"));
    }

    /** The live relay (livefunctions.php, when no websocket): the inbox asks which of my channels are live. */
    @Test
    public void theInboxShowsWhichOfMyChannelsAreLive() throws Exception {
        // Physics is live and joined, Chemistry is joined but not live, and Biology is live but
        // not joined, so only Physics should be listed.
        for (String name : new String[]{"Physics 101", "Chemistry 201", "Biology 301"}) {
            JSONObject channel = server.store.insert("groups", new JSONObject().put("name", name).put("image", "")
                    .put("is_live", String.valueOf(!name.startsWith("Chemistry"))).put("live_title", "Revision"));
            if (!name.startsWith("Biology"))
                server.store.insert("group_members", new JSONObject().put("groupid", channel.getString("id")).put("userid", bola.getString("id")));
        }
        signIn(bola);
        Activity inbox = openInbox();
        assertTrue(shows(inbox, "Physics 101"));
        // The live label shows for the one channel that is both live and joined.
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.label).getVisibility());
        assertFalse(Screens.text(inbox).contains("Chemistry 201") || Screens.text(inbox).contains("Biology 301"));
    }

    /** D1: the channel's owner goes live from a lesson's options; a member taps the inbox's live strip and listens. */
    @Test
    public void aLessonGoneLiveIsHeardFromTheInboxsLiveStrip() throws Exception {
        // A free NORMAL channel owned by the signed-in user with an empty `admins` array; its
        // lesson is a text post on tab 7001 with a Base64 title and body.
        JSONObject channel = server.store.insert("groups", new JSONObject().put("name", "Physics 101").put("image", "").put("lesson_fee", "0")
                .put("grouptype", "NORMAL").put("userid", bola.getString("id")).put("admins", new org.json.JSONArray()));
        JSONObject lesson = server.store.insert("posts", new JSONObject().put("groupid", channel.getString("id")).put("tab_id", "7001")
                .put("type", "text").put("title", MyBase64.encode("Waves")).put("post", MyBase64.encode("Bring your notes")));
        for (JSONObject user : new JSONObject[]{bola, chidi})
            server.store.insert("group_members", new JSONObject().put("groupid", channel.getString("id")).put("userid", user.getString("id")));
        // Granted up front so going live does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn(bola);
        // My Courses keeps the channels she runs
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Opening My Courses caches the user's channels under "<id>_groups", which the wait below
        // checks before the lesson is opened.
        home.navigation.setSelectedItemId(R.id.navigation_courses);
        assertTrue(Screens.waitFor(() -> home.global.readrec(bola.optString("id") + "_groups").contains("Physics 101")));
        Activity full = Robolectric.buildActivity(com.norvivia.newlms.Timeline.NewFullPostActivity.class, new android.content.Intent(
                RuntimeEnvironment.getApplication(), com.norvivia.newlms.Timeline.NewFullPostActivity.class).putExtra("id", lesson.getString("id"))).setup().get();
        assertTrue(shows(full, "Bring your notes"));
        while (shadowOf(full).getNextStartedActivity() != null) ;
        full.findViewById(R.id.more).performClick();
        com.norvivia.newlms.Payment.PaymentTest.pick("Go Live");
        assertTrue(Screens.waitFor(() -> shadowOf(full).peekNextStartedActivity() != null));
        // The screen started by "Go Live" shows an RTMP address to stream to.
        assertTrue(Screens.text(Screens.follow(full)).contains("rtmp://"));
        // Reads the same object the store inserted, so the server's update to the channel shows
        // here.
        assertEquals("true", channel.optString("is_live"));

        signIn(chidi);
        Activity inbox = openInbox();
        assertTrue(shows(inbox, "Physics 101"));
        ((androidx.recyclerview.widget.RecyclerView) inbox.findViewById(R.id.cycler)).getChildAt(0).performClick();
        assertTrue(Screens.waitFor(() -> shadowOf(inbox).peekNextStartedActivity() != null));
        // The live strip opens the lesson, whose title is the decoded "Waves".
        assertEquals("Waves", Screens.follow(inbox).getTitle().toString());
    }

    static void clickItem(String title) {
        // Works on the dialog opened most recently.
        androidx.appcompat.app.AlertDialog options = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView items = options.getListView();
        for (int i = 0; i < items.getCount(); i++)
            if (title.equals(items.getItemAtPosition(i))) items.performItemClick(null, i, i);
        Screens.settle();
    }
}
