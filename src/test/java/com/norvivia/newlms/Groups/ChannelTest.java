/*
 * Robolectric tests that drive the app's channel screens against an in-process test server. Each
 * test seeds the server's store with users, channels, lessons and memberships, and signs a user in
 * by saving that user's record in the app. It then taps through the screens and checks both what
 * they show and which rows the server holds afterwards. Store helpers (addChannel, join, member)
 * read and write rows directly, while UI helpers (tapChannel, next, press, pick, typeInDialog,
 * row, opened) click views and wait through Screens.settle or Screens.waitFor for the app's
 * asynchronous requests. setUp builds a fresh server and two users for every test and tearDown
 * stops it, so no state carries from one test to the next; other test classes reuse the static
 * helpers.
 */
package com.norvivia.newlms.Groups;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.Groups.NewChannelCreator.NewChannelCreator;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Timeline.NewFullPostActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Base64;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** G1 open a channel, G2 its preview (join, request, free trial, cart and checkout, presale, leave), G3 create a channel. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * A new server for each test, created in setUp and stopped in tearDown.
     */
    StandInServer server;
    /**
     * User records from Screens.addUser; their "id" values link channels, memberships, requests
     * and cart rows to them.
     */
    JSONObject owner, student;

    /**
     * Runs before every test, so each test starts with exactly these two users and an empty set of
     * channels.
     */
    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        owner = Screens.addUser(server, "Tola", "Ade", "08030000001", "pass1");
        student = Screens.addUser(server, "Ngozi", "Eze", "08030000002", "pass2");
    }

    @After
    public void tearDown() {
        // Without this, each test's server would outlive the test that built it.
        server.stop();
    }

    // ---- shared by the channel tests ----

    /** The account as the app keeps it after a log in. */
    static void signIn(JSONObject user) {
        ((Global) RuntimeEnvironment.getApplication()).saverec("login", user.toString());
    }

    /** A channel with one section holding one lesson; fee "0" is a free channel. */
    static JSONObject addChannel(StandInServer server, JSONObject owner, String name, String fee) throws Exception {
        // The descriptions and lesson texts are Base64-encoded, and the tests expect the screens
        // to show them decoded (for example "About Physics"); the single tab with id "7001" is the
        // section that the lesson below is filed under.
        JSONObject group = new JSONObject().put("name", name).put("userid", owner.getString("id")).put("lesson_fee", fee)
                .put("grouptype", "NORMAL").put("admins", new JSONArray()).put("short_desc", b64("About " + name))
                .put("tabs", new JSONArray().put(new JSONObject().put("id", "7001").put("tab_name", "Week 1").put("level", "1")));
        // The code reads group's "id" right after the insert, so insert writes the new id into
        // this same object; the tests also rely on the store keeping this object, because later
        // puts on the returned group (comingsoon, free_period, allow_join_requests) change what
        // the server serves.
        server.store.insert("groups", group);
        // tab_id "7001" places the lesson in the "Week 1" section, which is why tapping into the
        // channel shows both "Week 1" and "Intro to Algebra".
        server.store.insert("posts", new JSONObject().put("groupid", group.getString("id")).put("tab_id", "7001").put("type", "text")
                .put("title", b64("Intro to Algebra")).put("post", b64("Numbers and letters")));
        return group;
    }

    static String b64(String text) {
        // getBytes uses the platform's default charset; the texts passed here are plain ASCII.
        return Base64.getEncoder().encodeToString(text.getBytes());
    }

    /**
     * expiration is the membership's end date as an ISO date string; the tests pass "" for an open
     * membership and a past date for one whose time has run out.
     */
    static void join(StandInServer server, JSONObject group, JSONObject user, String expiration) throws Exception {
        server.store.insert("group_members", new JSONObject().put("groupid", group.getString("id"))
                .put("userid", user.getString("id")).put("expiration", expiration));
    }

    static JSONObject member(StandInServer server, JSONObject group, JSONObject user) {
        // find returns the first matching row or null, and the tests use null to mean "not a
        // member".
        return server.store.find("group_members", m -> m.optString("groupid").equals(group.optString("id"))
                && m.optString("userid").equals(user.optString("id")));
    }

    /** A channel card tapped in My Courses: the channel is fetched, then Group.viewGroup decides what opens. */
    static Activity tapChannel(JSONObject group) throws Exception {
        // setup() takes HomeActivity through create, start and resume, so it has loaded the
        // signed-in user before the channel is fetched.
        ManagedActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Screens.settle();
        // Discards whatever the home screen started on its own, so the peek below can only see the
        // screen opened for this channel.
        shadowOf(home).getNextStartedActivity();
        // getGroup fetches the channel from the server and passes it to the callback; viewGroup
        // then chooses what to start (the channel viewer for a current member, the preview
        // otherwise).
        new ActionUtil(home).getGroup(group.getString("id"), g -> ((Group) g).viewGroup(home));
        // Fails the test if nothing is started before Screens.waitFor gives up.
        assertTrue(Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        return Screens.follow(home);
    }

    /** Follows what the screen opens next, once it opens something. */
    static Activity next(Activity from) {
        assertTrue(Screens.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        // Screens.follow turns the started intent into the next activity, so callers can chain
        // screen after screen.
        return Screens.follow(from);
    }

    /** Presses the given button of the dialog showing last. */
    static void press(int which) {
        // The cast assumes the last dialog is an androidx AlertDialog; any other kind of dialog
        // throws ClassCastException here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        // Settling after the click lets the button's requests and any dialog they open finish
        // before the caller asserts.
        Screens.settle();
    }

    /** Types into the text field of the input dialog showing last and presses OK. */
    static void typeInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Searches the dialog's whole view tree, because the dialog's input field has no id that
        // the test knows.
        EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Depth-first search in child order that returns the first EditText found, or null when the
     * tree holds none.
     */
    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks an entry of the option list (bottom sheet) showing last. */
    static void pick(String title) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Options are matched by the String.valueOf of each adapter item, so only lists whose
        // items print as their titles can be picked.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // The row view is built from the adapter, because the dialog's list may not be
                // laid out under Robolectric.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Screens.settle();
                return;
            }
        // Reached only when no item's text equals the title exactly.
        throw new AssertionError("no option " + title);
    }

    static boolean dialogSays(String start) {
        // String.valueOf turns a missing message (null) into "null", so the wait keeps polling
        // instead of throwing.
        return Screens.waitFor(() -> String.valueOf(Screens.dialogMessage()).startsWith(start));
    }

    // ---- G1 ----

    @Test
    public void aMemberOpensTheChannelAndSeesItsSectionsAndLessons() throws Exception {
        // Fee "0" makes a free channel, and the empty expiration makes the student a plain member,
        // so the tap should open the viewer rather than the preview.
        JSONObject group = addChannel(server, owner, "Algebra", "0");
        join(server, group, student, "");
        signIn(student);

        Activity channel = tapChannel(group);
        assertTrue(channel instanceof ChannelViewerActivity);
        assertTrue(Screens.waitFor(() -> Screens.text(channel).contains("Intro to Algebra")));
        assertTrue(Screens.text(channel).contains("Week 1"));
    }

    @Test
    public void aPaidChannelWhoseTimeRanOutOpensOnlyItsPreview() throws Exception {
        JSONObject group = addChannel(server, owner, "Physics", "2000");
        // Yesterday's date as the expiration: the membership row exists but has lapsed, so the
        // preview opens instead of the channel.
        join(server, group, student, LocalDate.now().minusDays(1).toString());
        signIn(student);

        Activity preview = tapChannel(group);
        assertTrue(preview instanceof ClosedGroupHomeActivity);
        assertTrue(Screens.text(preview).contains("Physics"));
        // its short description, and no long one to read more of
        assertTrue(Screens.text(preview).contains("About Physics"));
        // The channel has only a short description, so the Read More control stays hidden.
        assertEquals(android.view.View.GONE, preview.findViewById(R.id.readmore).getVisibility());
    }

    @Test
    public void aComingSoonChannelOffersItsPresale() throws Exception {
        // These puts come after the insert and still take effect, because the store holds this
        // same object; a long_desc of ten repeated sentences is long enough to need "Read More".
        JSONObject group = addChannel(server, owner, "Robotics", "1500").put("comingsoon", "true")
                .put("long_desc", b64("Build and program robots. ".repeat(10)));
        signIn(student);
        // with a cart (has_cart) a channel still to come is sold before its launch
        Activity preview = tapChannel(group);
        assertTrue(preview instanceof ClosedGroupHomeActivity);
        // The promo line carries the fee in the app's own currency format, so the expected text is
        // built with Global.formatCurrency instead of being written out by hand.
        assertTrue(Screens.text(preview).contains("Promo!!! Get this course for " + Global.formatCurrency("1500")));
        // its long description offers more
        assertTrue(Screens.text(preview).contains("Read More"));
    }

    // ---- G16 ----

    @Test
    public void anAudioLessonOpensInTheLessonScreen() throws Exception {
        JSONObject group = addChannel(server, owner, "Poems", "0");
        // Clearing the posts table drops the text lesson that addChannel made, so the audio post
        // is the only one, which the id check through find(p -> true) below relies on.
        server.store.table("posts").clear();
        // The album entry points at raven.mp3 with file_size "4", the same size as the four bytes
        // put into the server's uploads below.
        server.store.insert("posts", new JSONObject().put("groupid", group.getString("id")).put("tab_id", "7001").put("type", "Audio")
                .put("title", b64("The Raven")).put("post", b64("")).put("attachment", "raven.mp3").put("attachmentpath", "raven.mp3").put("image", "")
                .put("album", new JSONArray().put(new JSONObject().put("id", server.store.nextId()).put("image", "raven.mp3").put("file_size", "4"))));
        // Puts the file where the server serves uploads, under uploads/images/original/ followed
        // by the file name.
        server.uploads.put("uploads/images/original/raven.mp3", new byte[]{1, 2, 3, 4});
        join(server, group, student, "");
        signIn(student);
        Activity channel = tapChannel(group);
        assertTrue(Screens.waitFor(() -> Screens.text(channel).contains("The Raven")));

        // online an audio lesson opens in the lesson screen, once the server lets this user watch it
        row(channel.getWindow().getDecorView(), "The Raven").performClick();
        assertTrue(Screens.waitFor(() -> shadowOf(channel).peekNextStartedActivity() != null));
        // The intent is only peeked, so Screens.follow below can still take it and start the
        // lesson screen.
        android.content.Intent lesson = shadowOf(channel).peekNextStartedActivity();
        // the lesson screen is an AudioPlayerActivity: the audio plays in its player
        assertEquals(com.norvivia.newlms.Timeline.NewFullPostActivity.class.getName(), lesson.getComponent().getClassName());
        // The lesson screen receives the post's server id as its "id" extra.
        assertEquals(server.store.find("posts", p -> true).getString("id"), lesson.getStringExtra("id"));

        // tapping play fetches the lesson and the player bar shows it
        NewFullPostActivity screen = (NewFullPostActivity) Screens.follow(channel);
        // Waits until the screen has fetched the lesson and built its header, which holds the list
        // of attachments.
        assertTrue(Screens.waitFor(() -> screen.header != null && screen.header.findViewById(R.id.recycler2) != null));
        // until something plays, the player bar's strip at the foot of the screen is out of sight
        assertEquals(0, screen.mLayout.getPanelHeight());
        androidx.recyclerview.widget.RecyclerView attachments = screen.header.findViewById(R.id.recycler2);
        // Measuring and laying out the RecyclerView by hand makes it create its row views; without
        // this, getChildAt(0) below would be null.
        attachments.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        attachments.layout(0, 0, 1000, 1000);
        // the phone has room for the lesson
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 100000, 50000, 50000);
        // The first attachment row is the audio file, and its play_download control starts the
        // fetch and playback.
        attachments.getChildAt(0).findViewById(R.id.play_download).performClick();
        assertTrue(Screens.waitFor(() -> screen.findViewById(R.id.audioplayer).getVisibility() == View.VISIBLE
                && Screens.text(screen).contains("The Raven")));
        // Once audio plays, the sliding panel gets a height above zero, which shows the player
        // bar.
        assertTrue(screen.mLayout.getPanelHeight() > 0);
    }

    /** The list row (a child of a RecyclerView) showing the given text. */
    public static android.view.View row(android.view.View view, String text) {
        // contentEquals compares the TextView's CharSequence with the text directly, so styled
        // text matches on its characters alone.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            android.view.View row = view;
            while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (android.view.View) row.getParent();
            return row;
        }
        // Depth-first over the children, so the first row in tree order wins when the text appears
        // more than once.
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = row(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        // Null means no TextView in the tree shows exactly this text.
        return null;
    }

    // ---- G2 ----

    @Test
    public void joiningAFreeChannelFromItsPreviewOpensIt() throws Exception {
        // Fee "0" and no membership: the preview's recharge button joins directly instead of
        // selling.
        JSONObject group = addChannel(server, owner, "Chemistry", "0");
        signIn(student);
        Activity preview = tapChannel(group);
        assertTrue(preview instanceof ClosedGroupHomeActivity);

        preview.findViewById(R.id.recharge).performClick();
        assertTrue(dialogSays("You have been added to channel"));
        // The membership row is already written while the confirmation dialog is still showing.
        assertNotNull(member(server, group, student));
        // Pressing OK on the confirmation is what moves the user from the preview to the channel
        // viewer.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(next(preview) instanceof ChannelViewerActivity);
    }

    @Test
    public void aJoinRequestReachesTheChannel() throws Exception {
        // A paid channel that allows join requests, so the joinnow button sends a request instead
        // of joining.
        JSONObject group = addChannel(server, owner, "Biology", "1500").put("allow_join_requests", "true");
        signIn(student);
        Activity preview = tapChannel(group);

        preview.findViewById(R.id.joinnow).performClick();
        assertTrue(dialogSays("Your request has been sent"));
        // The request row is stored for the student, but no membership is made until the request
        // is accepted.
        assertNotNull(server.store.find("group_requests", q -> q.optString("userid").equals(student.optString("id"))));
        assertNull(member(server, group, student));
    }

    @Test
    public void aFreeTrialOpensAPaidChannelForItsDays() throws Exception {
        // free_period "7" offers a seven-day trial, which the preview announces in its text.
        JSONObject group = addChannel(server, owner, "French", "3000").put("free_period", "7");
        signIn(student);
        Activity preview = tapChannel(group);
        assertTrue(Screens.waitFor(() -> Screens.text(preview).contains("You have 7 days free trial")));

        preview.findViewById(R.id.free_period).performClick();
        assertTrue(dialogSays("Your free trial is active till"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(next(preview) instanceof ChannelViewerActivity);
        // ISO dates sort as strings, so compareTo >= 0 means the trial ends seven days from today
        // or later; for example "2030-01-08" against "2030-01-08" gives 0 and passes.
        assertTrue(member(server, group, student).getString("expiration").compareTo(LocalDate.now().plusDays(7).toString()) >= 0);
    }

    @Test
    public void buyingPutsTheChannelInTheCartWhoseCheckoutOpensThePaymentAndTheChannelStaysLocked() throws Exception {
        JSONObject group = addChannel(server, owner, "Economics", "2500");
        signIn(student);
        Activity preview = tapChannel(group);
        // The bank account is stored under the school that the app has loaded as current, so the
        // payment screen can find and show it.
        String school = String.valueOf(((com.norvivia.newlms.ManagedActivity) preview).getCurrentSchoolSingleton().getId());
        server.store.insert("bankaccounts", new JSONObject().put("school_id", school).put("account", "0123456789 Unity Bank"));

        // the app's settings have a cart (has_cart): the preview's button buys into it
        preview.findViewById(R.id.recharge).performClick();
        Activity cart = next(preview);
        assertTrue(cart instanceof CartViewerActivity);
        // The 2500 fee appears grouped as "2,500".
        assertTrue(Screens.waitFor(() -> Screens.text(cart).contains("Economics") && Screens.text(cart).contains("2,500")));
        // cardx is the cart's checkout control, which opens the payment screen.
        cart.findViewById(R.id.cardx).performClick();
        Activity payment = next(cart);
        assertTrue(payment instanceof com.norvivia.newlms.Payment.SubscriptionPaymentActivity);
        String shown = Screens.text(payment);
        assertTrue(shown, shown.contains("2,500") && shown.contains("0123456789 Unity Bank"));
        // Paying from the wallet asks for confirmation, and pressing OK sends the payment request.
        payment.findViewById(R.id.fromwallet).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // the answer's alert shows under the checkout's progress dialog
        assertTrue(Screens.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(android.R.id.message) != null
                && ((android.widget.TextView) d.findViewById(android.R.id.message)).getText().toString().startsWith("Payment not confirmed"))));
        // nothing is paid: the cart keeps the channel and the preview still guards it
        assertNotNull(server.store.find("cart", c -> c.optString("groupid").equals(group.optString("id"))));
        // No membership means the channel stays locked, which tapping it again confirms.
        assertNull(member(server, group, student));
        Activity again = tapChannel(group);
        assertTrue(again instanceof ClosedGroupHomeActivity);

        // the cart again, now also holding a channel put there before: its row's "Remove from Cart" takes the
        // channel off the server's cart, and the total and the checkout follow the row left
        JSONObject other = addChannel(server, owner, "Statistics", "1500");
        server.store.insert("cart", new JSONObject().put("cartid", server.store.nextId()).put("userid", student.getString("id"))
                .put("groupid", other.getString("id")).put("amount", "1500"));
        again.findViewById(R.id.recharge).performClick();
        Activity cart2 = next(again);
        android.widget.TextView total = cart2.findViewById(R.id.total_amount);
        assertTrue(Screens.waitFor(() -> Screens.text(cart2).contains("Economics") && total.getText().toString().contains("4,000")));
        // Tapping a cart row opens its option list, and the pick is made through PaymentTest's
        // helper.
        row(cart2.getWindow().getDecorView(), "Economics").performClick();
        com.norvivia.newlms.Payment.PaymentTest.pick("Remove from Cart");
        assertTrue(Screens.waitFor(() -> server.store.find("cart", c -> c.optString("groupid").equals(group.optString("id"))) == null));
        // Removing the 2500 channel leaves 4000 - 2500 = 1500, so the total must be recomputed
        // from the rows that remain.
        assertTrue(Screens.waitFor(() -> total.getText().toString().contains("1,500")));
        cart2.findViewById(R.id.cardx).performClick();
        String asked = Screens.text(next(cart2));
        // The payment screen must ask for the remaining 1500 only, showing neither the old total
        // nor the removed channel's fee.
        assertTrue(asked, asked.contains("1,500") && !asked.contains("4,000") && !asked.contains("2,500"));
    }

    @Test
    public void removingTheOnlyChannelFromTheCartShowsTheEmptyCart() throws Exception {
        // A cart holding a single channel, so removing it leaves the cart empty.
        JSONObject group = addChannel(server, owner, "Economics", "2500");
        signIn(student);
        Activity preview = tapChannel(group);
        preview.findViewById(R.id.recharge).performClick();
        Activity cart = next(preview);
        assertTrue(Screens.waitFor(() -> Screens.text(cart).contains("Economics")));
        row(cart.getWindow().getDecorView(), "Economics").performClick();
        com.norvivia.newlms.Payment.PaymentTest.pick("Remove from Cart");
        assertTrue(Screens.waitFor(() -> server.store.find("cart", c -> c.optString("groupid").equals(group.optString("id"))) == null));
        // With no rows left, the cart shows its empty-state message instead of a list.
        assertTrue(Screens.waitFor(() -> Screens.text(cart).contains("Oops. No items in your cart yet")));
    }

    @Test
    public void aMemberLeavesTheChannelFromItsPreview() throws Exception {
        JSONObject group = addChannel(server, owner, "History", "1000");
        // A lapsed membership from three days ago: the member lands on the preview, which offers
        // the unsubscribe control.
        join(server, group, student, LocalDate.now().minusDays(3).toString());
        signIn(student);
        Activity preview = tapChannel(group);

        preview.findViewById(R.id.unsubscribe).performClick();
        assertTrue(dialogSays("Do you want to leave this channel?"));
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the leave deletes the membership row on the server.
        assertTrue(Screens.waitFor(() -> member(server, group, student) == null));
    }

    // ---- G3 ----

    @Test
    public void anInstructorCreatesAChannelFromTheSideBarAndOpensIt() throws Exception {
        // with a cart (has_cart) only the school's owner creates channels; other instructors are referred to customer care
        owner.put("approle", "ADMIN").put("school_owner", "true");
        // signIn stores the record as it is at this moment, so the role fields put on above must
        // be in place before this call.
        signIn(owner);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Screens.settle();
        // The sidebar's instructor item starts the channel creator (after other screens), which
        // opened picks out below.
        home.findViewById(R.id.instructor).performClick();
        Activity creator = opened(home, NewChannelCreator.class);

        ((EditText) creator.findViewById(R.id.name)).setText("Geometry");
        ((EditText) creator.findViewById(R.id.phone)).setText("08031112222");
        ((EditText) creator.findViewById(R.id.short_desc)).setText("Shapes and angles");
        // The create action is a menu item, so it is clicked through the shadow rather than as a
        // view.
        shadowOf(creator).clickMenuItem(R.id.action_create);
        assertTrue(dialogSays("Geometry has been created"));
        JSONObject made = server.store.find("groups", g -> "Geometry".equals(g.optString("name")));
        assertEquals(owner.getString("id"), made.getString("userid"));
        // The form has no fee field, so a new channel is saved with fee "0", which makes it free.
        assertEquals("0", made.getString("lesson_fee"));

        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Screens.waitFor(() -> shadowOf(creator).peekNextStartedActivity() != null));
        // The viewer is started with the creator's intent, so its title comes from the new
        // channel's name.
        Activity channel = opened(creator, ChannelViewerActivity.class);
        assertEquals("Geometry", channel.getTitle().toString());
    }

    /** Starts the screen of the given kind among those the activity asked for, as the host would. */
    public static Activity opened(Activity from, Class<? extends Activity> type) {
        // Idling the main looper lets pending posts run, so every start the activity asked for has
        // been recorded.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.content.Intent next;
        // Drains started intents one by one and skips those for other classes; when none match,
        // next ends as null and the assert below fails, naming the class.
        do next = shadowOf(from).getNextStartedActivity();
        while (next != null && !type.getName().equals(next.getComponent().getClassName()));
        assertNotNull(type.getSimpleName() + " not opened", next);
        // The activity is built with the matched intent, so its extras reach it just as a real
        // start would pass them.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void aChannelWithoutANameIsNotCreated() throws Exception {
        signIn(owner);
        // The creator is built directly, without going through the home screen, since only its
        // name check is under test.
        Activity creator = Robolectric.buildActivity(NewChannelCreator.class).setup().get();
        shadowOf(creator).clickMenuItem(R.id.action_create);
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        // The empty name is refused before anything is sent, so the groups table stays empty.
        assertTrue(server.store.table("groups").isEmpty());
    }
}
