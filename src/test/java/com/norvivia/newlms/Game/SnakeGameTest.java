/*
 * Drives the snake-and-ladder game with Robolectric against a local server that is seeded fresh
 * for each test. startGame signs a user in, gives one subject ten questions and walks from the
 * home tab through the subject list and year choice into the game. rollAndAnswer rolls through a
 * menu item and then sends the answer straight to the page's JavaScript interface, the way the
 * page's own script would. The tests then check the token's square and whether the game is
 * finishing.
 */
package com.norvivia.newlms.Game;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.AssignmentManager.Classroom;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Exams.QuizCategoryActivity;
import com.norvivia.newlms.Exams.JSGameInterface;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SnakeGameTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // The question counter is a static field, so it would keep its value from an earlier test
        // in the same run; resetting it lets the six-question limit count from zero.
        gameQuizActivity.counter = 0;
    }

    @After
    public void tearDown() {
        // setUp starts a new server for every test, so each one is stopped here.
        server.stop();
    }

    /**
     * The game from its tile in the home tab's Past Questions section: the game's subject list, a subject, a year.
     * Without the premium plan the list is covered, except for the app's managers.
     */
    SnakeGameActivity startGame(boolean premium) throws Exception {
        JSONObject user = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1").put("institution", "inst1");
        // A user without premium is given the ADMIN role so the covered subject list still opens,
        // and a premium user gets an empty role; premium is stored as the string "true" or
        // "false".
        user.put("premium", String.valueOf(premium)).put("approle", premium ? "" : "ADMIN");
        ((Global) RuntimeEnvironment.getApplication()).saverec("login", user.toString());
        // The subject's categoryid matches the user's institution, inst1, which is presumably what
        // places Maths in this user's list.
        JSONObject maths = server.store.insert("exam_subjects", new JSONObject().put("subject", "Maths").put("categoryid", "inst1"));
        // Question i asks "What is i + i?" and option B, 2·i, is always the answer, so for i = 2
        // the text is "What is 2 + 2?" and B is "4".
        for (int i = 1; i <= 10; i++) {
            server.store.insert("questions", new JSONObject().put("subjectid", maths.getString("id")).put("categoryid", "inst1").put("year", "2021")
                    .put("question", "What is " + i + " + " + i + "?").put("optiona", "" + i).put("optionb", "" + (2 * i))
                    .put("optionc", "" + (3 * i)).put("optiond", "0").put("answer", "B").put("explanation", ""));
        }
        // the server's Past Questions section holds the game's tile (id -2) among the quiz categories
        server.store.insert("quizcategories", new JSONObject().put("id", "-2").put("name", "Snake and Ladder").put("description", "Play and learn").put("image", ""));
        // setup() runs the home activity through create, start and resume, so it asks the server
        // for its sections.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView tiles = home.findViewById(R.id.recycler4);
        assertTrue(Screens.waitFor(() -> {
            // Moving the clock forward on each poll gives the RecyclerView time to load and lay
            // out its rows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return Screens.text(home).contains("Snake and Ladder");
        }));
        // Only one quiz category was seeded, so the first child is the game's tile.
        tiles.getChildAt(0).performClick();
        Activity subjects = Screens.follow(home);
        assertTrue(subjects instanceof QuizCategoryActivity);
        assertTrue(Screens.waitFor(() -> Screens.text(subjects).contains("Maths")));
        ListView list = subjects.findViewById(R.id.listView3);
        // getView with a null convertView builds a new row, and clicking it runs that row's own
        // listener.
        list.getAdapter().getView(0, null, list).performClick();
        Screens.settle();
        // 2021 is the only year the seeded questions carry.
        Classroom.pick("2021");
        assertTrue(Screens.waitFor(() -> shadowOf(subjects).peekNextStartedActivity() != null));
        // The subject list starts one more screen before the game opens, so two follows are needed
        // to reach it.
        Activity game = Screens.follow(Screens.follow(subjects));
        assertTrue(game instanceof SnakeGameActivity);
        return (SnakeGameActivity) game;
    }

    /** Rolls the given number (the game's own test-mode moves) and answers the question as its page does. */
    static void rollAndAnswer(SnakeGameActivity game, int menuId, boolean correct) {
        // The menu item chooses the roll, so a test can pick the number and land on a known
        // square.
        shadowOf(game).clickMenuItem(menuId);
        Screens.settle();
        WebView page = game.game.webview;
        ((JSGameInterface) shadowOf(page).getJavascriptInterface("AndroidFunction")).processScores(correct, "B");
        // Lets the move and the next state of the page finish before the caller checks positions.
        Screens.settle();
    }

    @Test
    public void aRightAnswerMovesTheTokenByTheRollAndUpItsLadder() throws Exception {
        SnakeGameActivity game = startGame(true);
        // The m1 item rolls a one.
        shadowOf(game).clickMenuItem(R.id.m1);
        Screens.settle();
        // The question opens as a gameQuizActivity dialog over the board.
        assertTrue(ShadowDialog.getLatestDialog() instanceof gameQuizActivity);
        // The question is loaded into the WebView as HTML data, so the last loadDataWithBaseURL
        // call holds its text.
        String page = shadowOf(game.game.webview).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("What is 2 + 2?"));
        ((JSGameInterface) shadowOf(game.game.webview).getJavascriptInterface("AndroidFunction")).processScores(true, "B");
        // square 1 + 1 = 2, the foot of the ladder to 38
        assertTrue(Screens.waitFor(() -> game.playerObjects.get(0).getCurrentPosition() == 38 && !game.isClickDisabled));

        // A wrong answer after rolling m4 leaves the token where it was, still on 38.
        rollAndAnswer(game, R.id.m4, false);
        assertEquals(38, game.playerObjects.get(0).getCurrentPosition());
    }

    @Test
    public void withoutASubscriptionTheGameEndsAfterSixQuestions() throws Exception {
        SnakeGameActivity game = startGame(false);
        // Six wrong answers use up the questions allowed without a subscription.
        for (int i = 0; i < 6; i++) {
            rollAndAnswer(game, R.id.m3, false);
        }
        // After the sixth question the game is still open; the limit shows only on the next roll.
        assertTrue(!game.isFinishing());
        // The seventh roll brings up the subscription dialog instead of a question.
        shadowOf(game).clickMenuItem(R.id.m3);
        Screens.settle();
        assertEquals("You need an active subscription to continue.", Screens.dialogMessage());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        // Its positive button closes the game.
        assertTrue(game.isFinishing());
    }
}
