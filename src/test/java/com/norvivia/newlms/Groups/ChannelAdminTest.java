/*
 * Tests the owner's side of a channel end to end: each test signs the owner in, opens the channel,
 * picks a menu item, then works the next screen through its lists, dialogs and menus. Results are
 * checked against what the local server holds, read through storedGroup and the server's tables,
 * instead of what the screen shows, so every change has to reach the server. tapRow, row and
 * textOf find a list row by its visible text. choose runs the user picker and hands its result
 * back to the settings screen by hand.
 */
package com.norvivia.newlms.Groups;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.norvivia.newlms.R;
import com.norvivia.newlms.School.ProfileManager.ProfileManagerActivity;
import com.norvivia.newlms.School.ProfileWizardTest;
import com.norvivia.newlms.SchoolManager.SchoolSteps;
import com.norvivia.newlms.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import stubserver.StandInServer;

import static com.norvivia.newlms.Groups.ChannelTest.addChannel;
import static com.norvivia.newlms.Groups.ChannelTest.dialogSays;
import static com.norvivia.newlms.Groups.ChannelTest.join;
import static com.norvivia.newlms.Groups.ChannelTest.member;
import static com.norvivia.newlms.Groups.ChannelTest.next;
import static com.norvivia.newlms.Groups.ChannelTest.pick;
import static com.norvivia.newlms.Groups.ChannelTest.press;
import static com.norvivia.newlms.Groups.ChannelTest.signIn;
import static com.norvivia.newlms.Groups.ChannelTest.tapChannel;
import static com.norvivia.newlms.Groups.ChannelTest.typeInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The owner's side of a channel: G4 settings (its category: an institution's semester), sections, admins; G5 join requests; G6 members; G7 bans; G8 events; G9 analytics. */
@RunWith(RobolectricTestRunner.class)
public class ChannelAdminTest {
    StandInServer server;
    /**
     * setUp creates these again for every test. The owner is a member of group and is signed in;
     * the student starts outside it.
     */
    JSONObject owner, student, group;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        owner = Screens.addUser(server, "Tola", "Ade", "08030000001", "pass1");
        student = Screens.addUser(server, "Ngozi", "Eze", "08030000002", "pass2");
        // Creates the channel Algebra with one section and one lesson, which later tests count on:
        // one tab, a lesson named "Intro to Algebra" and a post count of 1.
        group = addChannel(server, owner, "Algebra", "0");
        // The owner joins their own channel, so the channel opens from their list and analytics
        // count them as a member.
        join(server, group, owner, "");
        signIn(owner);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The owner opens the channel and picks an item of its menu. */
    Activity fromChannelMenu(int item) throws Exception {
        // tapChannel opens the channel for the signed-in user, here the owner.
        Activity channel = tapChannel(group);
        assertTrue(channel instanceof ChannelViewerActivity);
        shadowOf(channel).clickMenuItem(item);
        // next returns the screen that the menu item started.
        return next(channel);
    }

    /** Taps the row of a list whose text holds the given words, once it shows. */
    static void tapRow(Activity activity, String words, int child) {
        // Every list screen used with tapRow keeps its rows in a ListView with the id listView.
        ListView list = activity.findViewById(R.id.listView);
        assertTrue(Screens.waitFor(() -> row(list, words) != null));
        // row is called again here, so the view clicked is a fresh one built by the adapter, not
        // the one the wait found.
        View row = row(list, words);
        (child == 0 ? row : row.findViewById(child)).performClick();
        Screens.settle();
    }

    /**
     * Builds each position's view new from the adapter and returns the first whose text holds the
     * words. It returns null when the adapter is not set yet or no row matches, which is what lets
     * tapRow keep waiting.
     */
    private static View row(ListView list, String words) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (textOf(view).contains(words)) return view;
        }
        return null;
    }

    /**
     * Collects text depth first. A TextView gives its text plus a newline, a ViewGroup joins its
     * children's text, and any other view adds nothing, so a row holding "Ngozi Eze" and a button
     * reads "Ngozi Eze\n" plus the button's text.
     */
    static String textOf(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.append(textOf(((android.view.ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    JSONObject storedGroup() {
        // Reads the channel again on every call, so each check sees the latest copy the app saved.
        return server.store.byId("groups", group.optString("id"));
    }

    // ---- G4 ----

    @Test
    public void theOwnerRenamesTheChannelInItsSettings() throws Exception {
        Activity settings = fromChannelMenu(R.id.action_settings);
        assertTrue(settings instanceof ChannelSettingsActivity);
        // Channel Name opens a dialog with a text field, and typeInDialog fills it and confirms.
        tapRow(settings, "Channel Name", 0);
        typeInDialog("Algebra Made Easy");
        // Waits until the new name reaches the server. The next check then decodes the stored
        // short_desc from Base64 to show the description was saved back unchanged.
        assertTrue(Screens.waitFor(() -> "Algebra Made Easy".equals(storedGroup().optString("name"))));
        // the rest of the channel is kept
        assertEquals("About Algebra", new String(java.util.Base64.getDecoder().decode(storedGroup().optString("short_desc"))));
    }

    @Test
    public void theOwnerPutsTheChannelInAnInstitutionsSemester() throws Exception {
        // Seeds one chain from school to semester. Each row points at its parent's id, so each
        // step of the wizard offers just one choice.
        server.store.insert("youcampusschools", new JSONObject().put("id", "u1").put("name", "Unilag"));
        server.store.insert("faculties", new JSONObject().put("id", "f1").put("schoolid", "u1").put("name", "Science"));
        server.store.insert("departments", new JSONObject().put("id", "d1").put("facultyid", "f1").put("name", "Chemistry").put("levels", "4"));
        server.store.insert("levels", new JSONObject().put("id", "l2").put("deptid", "d1").put("name", "200 Level"));
        server.store.insert("semesters", new JSONObject().put("id", "s1").put("levelid", "l2").put("name", "First Semester"));
        Activity settings = fromChannelMenu(R.id.action_settings);
        tapRow(settings, "Update Category", 0);
        // The school is chosen in a picker first, and the faculty-to-semester steps then follow in
        // ProfileManagerActivity.
        SchoolSteps.pickObject("Unilag");
        ProfileManagerActivity wizard = (ProfileManagerActivity) next(settings);
        ProfileWizardTest.pick(wizard, "Faculty", "Science");
        ProfileWizardTest.pick(wizard, "Department", "Chemistry");
        ProfileWizardTest.pick(wizard, "Level", "200 Level");
        ProfileWizardTest.pick(wizard, "Semester", "First Semester");
        wizard.findViewById(R.id.next_button).performClick();
        // All five ids have to be stored on the channel, in the order school, faculty, department,
        // level, semester.
        assertTrue(Screens.waitFor(() -> "u1 f1 d1 l2 s1".equals(storedGroup().optString("school") + " " + storedGroup().optString("faculty")
                + " " + storedGroup().optString("dept") + " " + storedGroup().optString("level") + " " + storedGroup().optString("semester"))));
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        Activity settings = fromChannelMenu(R.id.action_settings);
        tapRow(settings, "Channel Name", 0);
        // Confirming an empty name shows a toast, and the stored name is left as it was.
        typeInDialog("");
        assertEquals("Enter a valid name", ShadowToast.getTextOfLatestToast());
        assertEquals("Algebra", storedGroup().optString("name"));
    }

    @Test
    public void theOwnerAddsASection() throws Exception {
        Activity settings = fromChannelMenu(R.id.action_settings);
        tapRow(settings, "Channel Sections", 0);
        Activity sections = next(settings);
        assertTrue(sections instanceof ChannelTabManagerActivity);
        shadowOf(sections).clickMenuItem(R.id.add);
        typeInDialog("Week 2");
        // The channel starts with one section, so a second tab means the new one was saved, at
        // index 1.
        assertTrue(Screens.waitFor(() -> storedGroup().optJSONArray("tabs").length() == 2));
        assertEquals("Week 2", storedGroup().optJSONArray("tabs").optJSONObject(1).optString("tab_name"));
        assertTrue(Screens.waitFor(() -> Screens.text(sections).contains("Week 2")));
    }

    @Test
    public void theOwnerMakesAUserAnAdmin() throws Exception {
        Activity settings = fromChannelMenu(R.id.action_settings);
        tapRow(settings, "Manage Admins", 0);
        // Manage Admins offers a list of actions, and New Admin opens the user picker.
        pick("New Admin");
        Activity finder = choose(settings, "Ngozi");
        pick("Make Admin");
        // The admins array is searched as text for the student's id, so its exact element format
        // does not matter.
        assertTrue(Screens.waitFor(() -> storedGroup().optJSONArray("admins").toString().contains(student.optString("id"))));
    }

    /** In the user picker the settings opened, searches and taps the user; the choice goes back to the settings. */
    Activity choose(Activity settings, String query) {
        Activity finder = next(settings);
        assertTrue(finder instanceof UserSelectionActivity);
        ((MaterialSearchView) finder.findViewById(R.id.search_view)).setQuery(query, true);
        assertTrue(Screens.waitFor(() -> Screens.text(finder).contains("Ngozi Eze")));
        ((RecyclerView) finder.findViewById(R.id.recycler)).getChildAt(0).performClick();
        // The picker ends itself once a user is tapped, which shows it has set its result.
        assertTrue(finder.isFinishing());
        // A Robolectric test has to deliver the result itself. receiveResult passes the picker's
        // result code and intent to the settings screen's onActivityResult.
        shadowOf(settings).receiveResult(finder.getIntent(), shadowOf(finder).getResultCode(), shadowOf(finder).getResultIntent());
        Screens.settle();
        return finder;
    }

    // ---- G5 ----

    @Test
    public void theOwnerApprovesAJoinRequest() throws Exception {
        // Seeds a pending request from the student to join this channel.
        server.store.insert("group_requests", new JSONObject().put("groupid", group.getString("id"))
                .put("userid", student.getString("id")).put("date", LocalDate.now().toString()));
        Activity requests = fromChannelMenu(R.id.action_join_requests);
        assertTrue(requests instanceof GroupJoinRequestActivity);
        // Clicks the approve view inside the student's row, not the row itself.
        tapRow(requests, "Ngozi Eze", R.id.add);
        assertTrue(Screens.waitFor(() -> member(server, group, student) != null));
        // Approving adds the member and also deletes the request.
        assertTrue(server.store.table("group_requests").isEmpty());
    }

    // ---- G6 ----

    @Test
    public void theOwnerAddsAUserAndSeesTheMembers() throws Exception {
        Activity settings = fromChannelMenu(R.id.action_settings);
        tapRow(settings, "Add user to channel", 0);
        choose(settings, "Ngozi");
        // Choosing a user asks for confirmation before the member is added.
        assertTrue(dialogSays("Add Ngozi Eze to channel?"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Screens.waitFor(() -> member(server, group, student) != null));

        tapRow(settings, "View All Members", 0);
        Activity members = next(settings);
        assertTrue(members instanceof ChannelMembersViewerActivity);
        // This wait's result is ignored on purpose. The assert below carries the screen text and
        // the members table in its message, so a failure shows both.
        Screens.waitFor(() -> Screens.text(members).contains("Ngozi Eze"));
        assertTrue(Screens.text(members) + server.store.table("group_members"), Screens.text(members).contains("Ngozi Eze"));
    }

    // ---- G7 ----

    @Test
    public void theOwnerSeesWhoViewedALesson() throws Exception {
        // The predicate matches any post, which returns the channel's lesson. Making it a PDF with
        // an attachment means opening it records a view.
        server.store.find("posts", p -> true).put("type", "PDF").put("attachment", "algebra.pdf");
        join(server, group, student, "");
        // Only the student opens the lesson, so the viewer list should name only them.
        signIn(student);
        Activity channel = tapChannel(group);
        assertTrue(Screens.waitFor(() -> Screens.text(channel).contains("Intro to Algebra")));
        ChannelTest.row(channel.getWindow().getDecorView(), "Intro to Algebra").performClick();
        // Opening the lesson writes a post_views row to the server.
        assertTrue(Screens.waitFor(() -> server.store.find("post_views", v -> true) != null));

        // the owner signs in on the log-in screen
        com.norvivia.newlms.Payment.PaymentTest.signIn(owner);
        // The owner is signed in again and opens the same channel.
        Activity mine = tapChannel(group);
        assertTrue(Screens.waitFor(() -> Screens.text(mine).contains("Intro to Algebra")));
        // A long press on the lesson shows its menu, which includes Viewed by....
        ChannelTest.row(mine.getWindow().getDecorView(), "Intro to Algebra").performLongClick();
        pick("Viewed by...");
        Activity viewers = next(mine);
        assertTrue(Screens.waitFor(() -> Screens.text(viewers).contains("Ngozi Eze")));
        // The owner never opened the lesson, so they must not be listed.
        assertFalse(Screens.text(viewers).contains("Tola Ade"));
    }

    @Test
    public void theOwnerLiftsABanFromTheChannelChat() throws Exception {
        // Seeds a ban on the student for this channel.
        server.store.insert("group_bans", new JSONObject().put("groupid", group.getString("id")).put("userid", student.getString("id")));
        Activity chat = fromChannelMenu(R.id.action_chat);
        // The list of banned users is reached from the chat screen's menu.
        shadowOf(chat).clickMenuItem(R.id.banned);
        Activity banned = next(chat);
        assertTrue(banned instanceof ChannelBannedUsersActivity);
        // Clicks the remove view in the student's row, which lifts the ban on the server.
        tapRow(banned, "Ngozi Eze", R.id.remove);
        assertTrue(Screens.waitFor(() -> server.store.table("group_bans").isEmpty()));
    }

    // ---- G8 ----

    @Test
    public void theOwnerCreatesAnEventAndFindsItUnderManageEvents() throws Exception {
        Activity settings = fromChannelMenu(R.id.action_settings);
        tapRow(settings, "Manage Events", 0);
        pick("Create Events");
        Activity newEvent = next(settings);
        assertTrue(newEvent instanceof NewEventActivity);
        ((EditText) newEvent.findViewById(R.id.title)).setText("Mid-term test");
        shadowOf(newEvent).clickMenuItem(R.id.action_save);
        // Saving without a date is refused with a toast, and the screen stays open.
        assertEquals("Please select the date of the event", ShadowToast.getTextOfLatestToast());

        ((NewEventActivity) newEvent).setDate("2026-12-20");
        // Once a date is set the save goes through, and the screen closes when it is done.
        shadowOf(newEvent).clickMenuItem(R.id.action_save);
        assertTrue(Screens.waitFor(newEvent::isFinishing));
        // The date is stored exactly as given.
        assertEquals("2026-12-20", server.store.find("events", e -> true).optString("date"));

        // The settings screen is still open under the finished event screen, so the same row is
        // tapped again.
        tapRow(settings, "Manage Events", 0);
        pick("Manage Events");
        // Picks the saved event by its title, then chooses to delete it.
        pick("Mid-term test");
        pick("Delete Event");
        assertTrue(Screens.waitFor(() -> server.store.table("events").isEmpty()));
    }

    // ---- G9 ----

    @Test
    public void analyticsCountMembersAndLessons() throws Exception {
        // Joining the student makes two members, counting the owner.
        join(server, group, student, "");
        Activity analytics = fromChannelMenu(R.id.action_analytics);
        assertTrue(analytics instanceof ChannelAnalyticsActivity);
        // The follower count loads from the server, so the test waits for "2" to appear.
        assertTrue(Screens.waitFor(() -> "2".equals(((TextView) analytics.findViewById(R.id.followers)).getText().toString())));
        // The one lesson that addChannel made gives a post count of 1.
        assertEquals("1", ((TextView) analytics.findViewById(R.id.postscount)).getText().toString());
    }

    // ---- G18 ----

    @Test
    public void theDiscussionCountOpensTheChannelsDiscussion() throws Exception {
        // A post with no section, with its title and text Base64-encoded by b64, so it counts as
        // discussion.
        server.store.insert("posts", new JSONObject().put("groupid", group.getString("id")).put("type", "text")
                .put("title", ChannelTest.b64("When is the test?")).put("post", ChannelTest.b64("Asking for the class")));
        Activity analytics = fromChannelMenu(R.id.action_analytics);
        TextView count = analytics.findViewById(R.id.discussioncount);
        // Only that post is counted; the section's lesson is left out.
        assertTrue(Screens.waitFor(() -> "1".equals(count.getText().toString())));

        count.performClick();
        Activity discussion = next(analytics);
        assertTrue(discussion instanceof GroupDiscussionActivity);
        assertTrue(Screens.waitFor(() -> Screens.text(discussion).contains("When is the test?")));
        // The discussion screen's header shows the channel's name.
        assertEquals("Algebra", ((TextView) discussion.findViewById(R.id.name)).getText().toString());
        // a section's lesson is not part of the discussion
        assertFalse(Screens.text(discussion).contains("Intro to Algebra"));
    }
}
