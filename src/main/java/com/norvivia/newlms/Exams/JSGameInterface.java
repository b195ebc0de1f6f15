/*
 * Carries a picked answer from the game's web page to the snake game. The page calls processScores
 * on a WebView thread, and the work is moved to the activity's UI thread before the sound plays
 * and the quiz is told.
 */
package com.norvivia.newlms.Exams;

import android.webkit.JavascriptInterface;

import com.norvivia.newlms.Game.SnakeGameActivity;
import com.norvivia.newlms.Game.gameQuizActivity;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.R;

/**
 * The "AndroidFunction" bridge of the game's question page: a picked option comes back here, the
 * right or wrong sound plays (unless sounds are off) and the quiz dialog is told on the main
 * thread.
 */
public class JSGameInterface {
    final SnakeGameActivity snakeGameActivity;
    final gameQuizActivity quiz;

    public JSGameInterface(SnakeGameActivity snakeGameActivity, gameQuizActivity quiz) {
        this.snakeGameActivity = snakeGameActivity;
        this.quiz = quiz;
    }

    @JavascriptInterface
    public void processScores(boolean correct, String correctString) {
        // JavascriptInterface methods are not called on the main thread, so this hop keeps the
        // sound and the quiz dialog on the UI thread.
        snakeGameActivity.runOnUiThread(() -> {
            // The sound setting is read on every answer, and it defaults to "true" when it has
            // never been saved.
            if (Global.toBoolean(snakeGameActivity.global.readrec("playsound", "true"))) {
                snakeGameActivity.playsound(correct ? R.raw.correct : R.raw.incorrect);
            }
            quiz.processScores(correct, correctString);
        });
    }
}
