/*
 * Drives the timeline's MCQ posts end to end under Robolectric, against a local server that each
 * test starts in setUp and stops in tearDown, with a freshly signed-in account. Each post is a
 * server row whose "post" field holds question JSON encoded with MyBase64. A single question
 * object is voted on as a poll, and an array of questions is taken as a quiz through ExamActivity.
 * The tests tap the screens, then check the rows the app wrote, the chart's bar heights, or the
 * texts of the list dialog. The rows and collect helpers turn a list dialog's rows into plain
 * strings for those checks.
 */
package com.norvivia.newlms.Timeline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Exams.ExamActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Utils.MyBase64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C5: a vote in a post's poll and its distribution; a post's quiz taken, then its score board. */
@Config(qualifiers = "h3000dp")
@RunWith(RobolectricTestRunner.class)
public class PollAndQuizTest {
    /**
     * Started fresh for every test and stopped in tearDown, so no row is carried from one test
     * into the next.
     */
    StandInServer server;
    /**
     * The signed-in account; votes and quiz attempts written by the app are matched to it by its
     * "id".
     */
    JSONObject me;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // Must follow startServer, because signIn adds the user to this server's store before
        // saving the login on the device.
        me = TimelineScreens.signIn(server, "Ada", "Obi");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every question built here has the same four options and an empty fifth, so answer "b" always
     * names the second option; "id" and "explanation" are left as empty strings.
     */
    static JSONObject question(String text, String answer) throws Exception {
        return new JSONObject().put("id", "").put("question", text).put("optiona", "Lagos").put("optionb", "Abuja")
                .put("optionc", "Kano").put("optiond", "Enugu").put("optione", "").put("answer", answer).put("explanation", "");
    }

    /** A post of the MCQ type whose text is the question (or the quiz's questions) as JSON. */
    JSONObject mcqPost(String content) throws Exception {
        // The post is created with empty text because mcqPost replaces its body straight away;
        // only its ids and author are kept.
        JSONObject post = TimelineScreens.addPost(server, "Chika", "", false);
        // Sets the type to MCQ and stores the question JSON encoded with MyBase64, the same form
        // the last test decodes from a post the app wrote.
        return post.put("type", "MCQ").put("post", MyBase64.encode(content));
    }

    /** The post in full, as News.viewContent opens it. */
    static Activity openFullPost(JSONObject post, String shown) throws Exception {
        // The intent carries only the post's id, so the activity has to fetch the rest of the post
        // from the server.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewFullPostActivity.class).putExtra("id", post.getString("id"));
        Activity full = Robolectric.buildActivity(NewFullPostActivity.class, open).setup().get();
        // Fails here if the question never appears, before any caller uses the returned activity.
        assertTrue(TimelineScreens.shows(full, shown));
        return full;
    }

    @Test
    public void aVoteIsCountedOnceAndTheDistributionShowsIt() throws Exception {
        JSONObject post = mcqPost(question("Which is the capital?", "b").toString());
        // Seeds a vote for A by another user, so after this user votes B the chart should show one
        // vote for each of A and B.
        server.store.insert("votes", new JSONObject().put("postid", post.getString("id")).put("userid", "other").put("selection", "A"));
        NewFullPostActivity full = (NewFullPostActivity) openFullPost(post, "Which is the capital?");

        full.header.findViewById(R.id.optionb).performClick();
        assertEquals("Thank you for voting", ShadowToast.getTextOfLatestToast());
        // The vote is sent asynchronously, so the store is polled until this user's row shows up
        // rather than checked at once.
        assertTrue(Screens.waitFor(() -> server.store.find("votes", v -> v.optString("userid").equals(me.optString("id"))) != null));
        assertEquals("B", server.store.find("votes", v -> v.optString("userid").equals(me.optString("id"))).optString("selection"));
        // Bar heights in option order A to D: 1 from the seeded vote for A, 1 from this vote for
        // B, 0 for C and 0 for D.
        assertEquals("[1.0, 1.0, 0.0, 0.0]", bars(full.header.findViewById(R.id.layout_adder).findViewById(R.id.chart)).toString());

        // a second tap is no second vote
        full.header.findViewById(R.id.optionc).performClick();
        // Lets any request that the second tap might send finish before the rows are counted.
        Screens.settle();
        // Two rows means only the seeded vote and the first tap were stored, so the tap on C added
        // nothing.
        assertEquals(2, server.store.table("votes").size());
        assertEquals("[1.0, 1.0, 0.0, 0.0]", bars(full.header.findViewById(R.id.layout_adder).findViewById(R.id.chart)).toString());
    }

    /**
     * Reads the bar heights of the chart's first data set in entry order; the call fails if the
     * chart has no data yet.
     */
    static List<Float> bars(BarChart chart) {
        List<Float> heights = new ArrayList<>();
        for (Entry e : chart.getData().getDataSets().get(0).getValues()) heights.add(e.getY());
        return heights;
    }

    @Test
    public void aQuizIsTakenAndItsScoreBoardRanksTheTakers() throws Exception {
        // The correct answers are b and then a, the same options the test picks below, so every
        // answer is right.
        JSONArray quiz = new JSONArray().put(question("Which is the capital?", "b")).put(question("Which is by the sea?", "a"));
        JSONObject post = mcqPost(quiz.toString());
        JSONObject bola = Screens.addUser(server, "Bola", "Ade", "08030000111", "secret2");
        // A previous attempt by another user with a score of 50, so the board should end up with
        // two takers.
        server.store.insert("quiz_attempts", new JSONObject().put("postid", post.getString("id")).put("userid", bola.getString("id")).put("score", "50"));

        Activity full = openFullPost(post, "Which is the capital?");
        ((NewFullPostActivity) full).header.findViewById(R.id.viewquiz).performClick();
        // The quiz screen is started only after a request completes, so the test waits until an
        // activity is queued before following it.
        assertTrue(Screens.waitFor(() -> org.robolectric.Shadows.shadowOf(full).peekNextStartedActivity() != null));
        Activity exam = Screens.follow(full);
        assertTrue(exam instanceof ExamActivity);
        // Answers b to the first question, moves on, answers a to the second, then moves on past
        // the last question.
        exam.findViewById(R.id.optionb).performClick();
        exam.findViewById(R.id.next).performClick();
        exam.findViewById(R.id.optiona).performClick();
        exam.findViewById(R.id.next).performClick();
        Screens.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The shown message is passed as the failure message, so a wrong score reports what was
        // actually displayed.
        assertTrue(Screens.dialogMessage(), Screens.waitFor(() -> String.valueOf(Screens.dialogMessage()).contains("You scored 100%")));
        // Two of two correct gives 100, which the server stores as a string.
        assertEquals("100", server.store.find("quiz_attempts", a -> a.optString("userid").equals(me.optString("id"))).optString("score"));

        // the score board, from the quiz's row in the timeline
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_timeline);
        // Two takers: the seeded attempt and the one just made.
        assertTrue(Screens.text(home), TimelineScreens.shows(home, "Attempted by 2"));
        ((ListView) home.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.commentLayout).performClick();
        // The board's rows load asynchronously; rows returns an empty list until the dialog's list
        // has an adapter, so the wait keeps polling until it does.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && rows(ShadowDialog.getLatestDialog()).size() == 2));
        List<String> board = rows(ShadowDialog.getLatestDialog());
        // The higher score is expected first: 100 ranks above 50.
        assertTrue(board.get(0), board.get(0).contains("Ada Obi") && board.get(0).contains("100"));
        assertTrue(board.get(1), board.get(1).contains("Bola Ade") && board.get(1).contains("50"));
    }

    @Test
    public void aQuizInAChannelTheUserHasNotPaidForStaysClosed() throws Exception {
        // The channel belongs to another account, so the signed-in user is not its owner.
        JSONObject owner = Screens.addUser(server, "Tola", "Ade", "08030000001", "pass1");
        // A nonzero lesson_fee with an empty admins list, and no payment is seeded for the
        // signed-in user.
        JSONObject group = server.store.insert("groups", new JSONObject().put("name", "Geography").put("userid", owner.getString("id"))
                .put("lesson_fee", "2000").put("admins", new JSONArray()));
        JSONObject post = mcqPost(new JSONArray().put(question("Which is the capital?", "b")).put(question("Which is by the sea?", "a")).toString());
        post.put("groupid", group.getString("id"));

        NewFullPostActivity full = (NewFullPostActivity) openFullPost(post, "Which is the capital?");
        full.header.findViewById(R.id.viewquiz).performClick();
        assertTrue(Screens.waitFor(() -> "You currently do not have access to this quiz".equals(Screens.dialogMessage())));
        // getNextStartedActivity returns null when nothing was started, so the exam screen never
        // opened.
        assertEquals(null, org.robolectric.Shadows.shadowOf(full).getNextStartedActivity());
    }

    @Test
    public void anOpinionPollFromTheSchoolHomeIsPostedToTheChosenChannelsDiscussion() throws Exception {
        // The signed-in user owns this channel, which is why it is offered as a target for the
        // poll.
        JSONObject group = server.store.insert("groups", new JSONObject().put("name", "Civics").put("userid", me.getString("id")).put("admins", new JSONArray()));
        Activity home = Robolectric.buildActivity(com.norvivia.newlms.DashBoard.HomeFragmentViewerActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.opinion);
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && com.norvivia.newlms.Groups.ChannelTest.row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Civics") != null));
        com.norvivia.newlms.Groups.ChannelTest.row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Civics").performClick();
        // The intent is kept so the poll screen's result can later be delivered to home against
        // it.
        Intent asked = shadowOf(home).peekNextStartedActivity();
        Activity poll = Screens.follow(home);
        Screens.settle();
        // the question and its four options
        String[] typed = {"Should school start at nine?", "Yes", "No", "Only on Mondays", "Not sure"};
        int[] fields = {R.id.editText5, R.id.editText6, R.id.editText7, R.id.editText8, R.id.editText9};
        // The five fields are filled in order: the question first, then options one to four.
        for (int i = 0; i < fields.length; i++) ((android.widget.EditText) poll.findViewById(fields[i])).setText(typed[i]);
        shadowOf(poll).clickMenuItem(R.id.action_save);
        // Robolectric does not pass a finished activity's result back on its own, so the poll
        // screen's result code and intent are handed to home by hand, which then posts the poll.
        shadowOf(home).receiveResult(asked, shadowOf(poll).getResultCode(), shadowOf(poll).getResultIntent());
        assertTrue(Screens.waitFor(() -> "Post added successfully".equals(Screens.dialogMessage())));

        JSONObject posted = server.store.find("posts", p -> "MCQ".equals(p.optString("type")));
        assertEquals(group.getString("id"), posted.optString("groupid"));
        // tab_id "0" is the value expected for a poll posted from the school home into a channel's
        // discussion.
        assertEquals("0", posted.optString("tab_id"));
        // The stored body decodes to a single question object, the poll form, not an array.
        assertEquals("Should school start at nine?", new JSONObject(MyBase64.decodeToString(posted.getString("post"))).getString("question"));
    }

    /** The texts of each row of the list dialog. */
    static List<String> rows(Dialog dialog) {
        // Returns an empty list when the dialog has no listView4 or its list has no adapter yet,
        // which lets callers keep polling until rows appear.
        List<String> rows = new ArrayList<>();
        ListView list = dialog.findViewById(R.id.listView4);
        if (list == null || list.getAdapter() == null) return rows;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder text = new StringBuilder();
            // Passing null asks the adapter for a brand-new row view, so this works even for rows
            // that are not on screen.
            collect(list.getAdapter().getView(i, null, list), text);
            rows.add(text.toString());
        }
        return rows;
    }

    /**
     * Walks the view tree depth first and adds each TextView's text followed by a space; Buttons
     * and EditTexts count too, since they are TextViews.
     */
    static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append(' ');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
}
