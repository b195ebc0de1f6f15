package com.norvivia.newlms.Game;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.norvivia.newlms.Exams.ExamActivity;
import com.norvivia.newlms.Exams.JSGameInterface;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;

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
        gameQuizActivity.counter = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The game as a past-question year opens it in game mode (ExamActivity with type "game"). */
    SnakeGameActivity startGame(boolean premium) throws Exception {
        JSONObject user = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1");
        user.put("premium", String.valueOf(premium));
        ((Global) RuntimeEnvironment.getApplication()).saverec("login", user.toString());
        JSONArray questions = new JSONArray();
        for (int i = 1; i <= 10; i++) {
            questions.put(new JSONObject().put("question", "What is " + i + " + " + i + "?").put("optiona", "" + i)
                    .put("optionb", "" + (2 * i)).put("optionc", "" + (3 * i)).put("optiond", "0").put("answer", "B"));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamActivity.class);
        intent.putExtra("data", questions.toString());
        intent.putExtra("type", "game");
        Activity game = Screens.follow(Robolectric.buildActivity(ExamActivity.class, intent).setup().get());
        assertTrue(game instanceof SnakeGameActivity);
        return (SnakeGameActivity) game;
    }

    /** Rolls the given number (the game's own test-mode moves) and answers the question as its page does. */
    static void rollAndAnswer(SnakeGameActivity game, int menuId, boolean correct) {
        shadowOf(game).clickMenuItem(menuId);
        Screens.settle();
        WebView page = game.game.webview;
        ((JSGameInterface) shadowOf(page).getJavascriptInterface("AndroidFunction")).processScores(correct, "B");
        Screens.settle();
    }

    @Test
    public void aRightAnswerMovesTheTokenByTheRollAndUpItsLadder() throws Exception {
        SnakeGameActivity game = startGame(true);
        shadowOf(game).clickMenuItem(R.id.m1);
        Screens.settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof gameQuizActivity);
        String page = shadowOf(game.game.webview).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("What is 2 + 2?"));
        ((JSGameInterface) shadowOf(game.game.webview).getJavascriptInterface("AndroidFunction")).processScores(true, "B");
        // square 1 + 1 = 2, the foot of the ladder to 38
        assertTrue(Screens.waitFor(() -> game.playerObjects.get(0).getCurrentPosition() == 38 && !game.isClickDisabled));

        rollAndAnswer(game, R.id.m4, false);
        assertEquals(38, game.playerObjects.get(0).getCurrentPosition());
    }

    @Test
    public void withoutASubscriptionTheGameEndsAfterSixQuestions() throws Exception {
        SnakeGameActivity game = startGame(false);
        for (int i = 0; i < 6; i++) {
            rollAndAnswer(game, R.id.m3, false);
        }
        assertTrue(!game.isFinishing());
        shadowOf(game).clickMenuItem(R.id.m3);
        Screens.settle();
        assertEquals("You need an active subscription to continue.", Screens.dialogMessage());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertTrue(game.isFinishing());
    }
}
