/*
 * Runs a snakes-and-ladders board where each die roll is gated by a quiz question. Tapping the
 * toucher rolls DieObject, and its completion calls movePlayer, which shows the next
 * gameQuizActivity question; a correct answer moves the local player forward by the roll, while a
 * wrong one leaves it in place. isClickDisabled and the blinking yellowLayout together mark when a
 * new roll is allowed: both switch off on a tap and back on when the player arrives or answers
 * wrong. Game notifications pass through GameUtil back into the GameActionListener methods here,
 * which add, hide or reposition PlayerObjects matched by jid. stage selects the snake and ladder
 * square lists and the stage artwork.
 */
package com.norvivia.newlms.Game;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvivia.newlms.Exams.Question;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.BlinkLayout;
import com.norvivia.newlms.Objects.OnAnswerClickedListener;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SnakeGameActivity extends ManagedActivity implements GameActionListener {

    /**
     * Only decides whether the options menu with fixed rolls 1 to 6 is inflated.
     */
    public static boolean isTestMode = true;
    private DieObject dieObject;
    RelativeLayout parentLayout;
    /**
     * Stages 1 to 4 have artwork and board lists; updateStage treats any value above 4 as a win.
     */
    public int stage = 1;
    /**
     * True from a tap until the player arrives or answers wrong, so a second roll cannot start
     * mid-turn.
     */
    boolean isClickDisabled = false;
    /**
     * Static, so the last back-press time is kept across instances of this screen; it starts at 0,
     * so the first press always shows the toast.
     */
    private static long back_pressed;
    public ImageView back, stager;
    public PowerManager.WakeLock wakelock;
    BlinkLayout yellowLayout;
    gameQuizActivity game;
    GameUtil gameUtil;

    /**
     * Holds the roll so the answer listener, which runs later, can add it to the current position.
     */
    public int lastGenerated = 0;
    public boolean lastAnswer = false;

    ArrayList<PlayerObject> playerObjects = new ArrayList<>();
    ArrayList<Question> questionArrayList = new ArrayList<>();
    /**
     * Starts empty and is resized to one slot per question only when parseSocialData succeeds.
     */
    public Boolean[] answerArray = new Boolean[0];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        gameUtil = new GameUtil(this, this);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_snake_game);

        parentLayout = findViewById(R.id.parentLayout);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created here, acquired only in onResume and released only in onPause, which keeps
        // acquire and release paired.
        wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "wake");

        // The data extra is a JSON array of question objects; it is parsed before gameQuizActivity
        // is constructed below.
        String socialdata = getIntent().getStringExtra("data");

        if(socialdata!=null)
        {
            parseSocialData(socialdata);
        }

        back = findViewById(R.id.back);
        stager = findViewById(R.id.stage);

        game = new gameQuizActivity(this);

        dieObject = findViewById(R.id.die);
        // The die is passed itself as the view to show, hide and redraw.
        dieObject.init(this, dieObject);

        yellowLayout = findViewById(R.id.yellowRect);
        yellowLayout.init(this, yellowLayout);
        // The blink signals that a roll is allowed; it is stopped on each tap and restarted when
        // the turn ends.
        yellowLayout.setColor(Color.rgb(255, 0, 0));
        yellowLayout.startBlink();

        LinearLayout toucher = findViewById(R.id.toucher);

        // Taps are ignored while a turn is in progress; the completion listener is registered on
        // every tap, after roll() starts but well before its roughly 1.2 s animation ends.
        toucher.setOnClickListener(view -> {
            if(isClickDisabled)
                return;
            dieObject.roll();
            isClickDisabled = true;
            yellowLayout.stopBlink();

            dieObject.setOnDieRollingCompleteListener(this::movePlayer);
        });



        // The admin path adds two players, the local one first so it gets id 0; otherwise only the
        // local player from the account is added.
        if(getIntent().getBooleanExtra("admin", false))
        {
            addNewPlayer(getIntent().getStringExtra("myjid"), true);
            addNewPlayer(getIntent().getStringExtra("jid"), false);
        }else
        {
            addNewPlayer(getMyAccountSingleton().getJid(), true);
        }
    }


    void addNewPlayer(String jid, boolean isMine)
    {
        // runOnUiThread runs at once when already on the UI thread, as from onCreate, and
        // otherwise posts, so off-thread callers such as onGameAccept may see the player appear
        // later.
        runOnUiThread(()->{
            PlayerObject playerObject = new PlayerObject(this);
            // The id is the list size before adding, giving 0, 1, 2 in insertion order; hidden
            // players stay in the list, so ids are not reused.
            playerObject.setId(playerObjects.size());
            playerObject.init(this);
            playerObject.show();
            playerObject.setUniqueId(jid);
            playerObject.setIsMine(isMine);

            parentLayout.addView(playerObject);
            playerObjects.add(playerObject);

            // Arrival ends the turn: tapping is re-enabled and the blink restarts.
            playerObject.setOnPlayerDestinationReachedListener(()->{
                yellowLayout.startBlink();
                isClickDisabled = false;
            });
        });
    }

    /**
     * Returns the first player flagged isMine, or null; movePlayer, onOptionsItemSelected and
     * updateStage use the result directly, so a local player must already exist.
     */
    private PlayerObject getMyPlayer()
    {
        for (PlayerObject playerObject : playerObjects)
        {
            if(playerObject.isMine())
            {
                return playerObject;
            }
        }

        return null;
    }


    /**
     * Matches jid ignoring case, or returns null. Callers check the result for null.
     */
    private PlayerObject findPlayerByJid(String jid)
    {
        for (PlayerObject playerObject : playerObjects)
        {
            // Every stored uniqueId must be non-null, since equalsIgnoreCase is called on it.
            if(playerObject.getUniqueId().equalsIgnoreCase(jid))
            {
                return playerObject;
            }
        }

        return null;
    }

    /**
     * A correct answer moves from the current square by the roll, e.g. square 12 with a roll of 4
     * goes to 16. A wrong answer calls modifier(false) and ends the turn at once, since no move
     * will trigger the arrival listener.
     */
    void movePlayer(int no)
    {
        lastGenerated = no;
        try
        {
            game.show();
            game.next();
        }catch (Exception e)
        {
            toast("error in game " + e.toString());
        }

        // The listener is attached after the question is shown, even when showing it failed above.
        game.setOnAnswerClickedListener(new OnAnswerClickedListener() {
            @Override
            public void onAnswerClicked(boolean answer) {
                try {
                    // Dismiss failures are ignored so the answer is still processed.
                    game.dismiss();
                } catch (Exception ignored) {

                }
                lastAnswer = answer;
                if(answer)
                {
                    getMyPlayer().moveplayer(getMyPlayer().getCurrentPosition()+lastGenerated);
                    getMyPlayer().modifier(answer);
                }else
                {
                    getMyPlayer().modifier(false);
                    yellowLayout.startBlink();
                    isClickDisabled = false;
                }
            }

            @Override
            public void onFinish() {

            }
        });

    }

    @Override
    public void onResume() {
        this.wakelock.acquire();
        super.onResume();

    }

    @Override
    public void onPause() {
        Log.d("is pausing", "is pausing");
        this.wakelock.release();
        super.onPause();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Always returns true, but the menu only gets items in test mode.
        if(isTestMode)
        {
            getMenuInflater().inflate(R.menu.menu_snake_game, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Runs for every selected item before its id is checked: tapping is blocked, the blink
        // stops, and the arrival listener is set again to end the turn.
        isClickDisabled = true;
        yellowLayout.stopBlink();
        getMyPlayer().setOnPlayerDestinationReachedListener(()->{
            yellowLayout.startBlink();
            isClickDisabled = false;
        });
        // Items m1 to m6 feed a fixed roll straight into movePlayer, skipping the die animation.
        if(id == R.id.m1)
        {
            movePlayer(1);
            return true;
        }

        if(id == R.id.m2)
        {
            movePlayer(2);
            return true;
        }

        if(id == R.id.m3)
        {
            movePlayer(3);
            return true;
        }

        if(id == R.id.m4)
        {
            movePlayer(4);
            return true;
        }

        if(id == R.id.m5)
        {
            movePlayer(5);
            return true;
        }

        if(id == R.id.m6)
        {
            movePlayer(6);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onBackPressed() {
        double_press_back();
    }

    @Override
    public void double_press_back() {
        // Exits only if the previous press was within 2000 ms: presses at t and t + 1500 exit,
        // while a press at t + 2500 only shows the toast again, because the time is stored on
        // every press.
        if (back_pressed + 2000 > System.currentTimeMillis()) {
            stopThreads();
            finish();
        }
        else Toast.makeText(getBaseContext(), "Press back again to exit.",
                Toast.LENGTH_SHORT).show();
        back_pressed = System.currentTimeMillis();
    }

    /**
     * Example: stage 3 picks lback, the stage3 image and the regression message; stage 5 shows the
     * win dialog and returns before any image change or player reset.
     */
    public void updateStage() {
        if(stage > 4)
        {

            showEndAlert("Congratulations. You win!");
            return;
        }
        if(stage == 1 || stage == 3)
        {
            back.setImageResource(R.drawable.lback);
        }else
        {
            back.setImageResource(R.drawable.lback2);
        }
        switch(stage)
        {
            case 1:
                stager.setImageResource(R.drawable.stage1);
                break;
            case 2:
                stager.setImageResource(R.drawable.stage2);
                break;
            case 3:
                stager.setImageResource(R.drawable.stage3);
                break;
            case 4:
                stager.setImageResource(R.drawable.stage4);
                break;
        }

        if(stage > 2)
        {
            endOrContinue("Great job. Welcome to stage " + stage + ". You regress for every wrong answer.");
        }else
        {
            endOrContinue("Great job. Welcome to stage " + stage + ".");
        }

        getMyPlayer().init(this);
        stopThreads();
    }

    public void showEndAlert(String message) {
        AlertDialog endDialog = new AlertDialog.Builder(this).create();
        endDialog.setMessage(message);
        endDialog.setButton("Exit", (dialog, which) -> finish());
        endDialog.show();
    }

    /**
     * OK closes the alert with no other action; Exit finishes the activity.
     */
    public void endOrContinue(String message) {
        showAlert(message, new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
            }

            @Override
            public void onCancel() {
                SnakeGameActivity.this.finish();
                stopThreads();
            }
        }, "OK", "Exit");
    }



    /**
     * Stages 1 and 3 share one layout and stages 2 and 4 another; any other stage returns an empty
     * array. For each stage, the head and tail arrays have equal length, and every head square is
     * higher than the tail at the same index.
     */
    public int[] getSnakehead() {
        int[] shead = new int[0];

        if(stage == 1 || stage == 3)
        {
            shead = new int[] { 99, 95, 92, 89, 74, 62, 64, 46, 49, 16 };
        }
        else if(stage == 2 || stage == 4)
        {
            shead = new int[] { 44, 46, 48, 52, 55, 59, 69, 64, 73, 83, 92, 95, 98 };
        }

        return shead;
    }

    public int[] getSnaketail() {
        int[] stail = new int[0];
        if(stage == 1 || stage == 3)
        {
            stail = new int[] { 80, 75, 88, 68, 53, 19, 60, 25, 11, 6 };
        }
        else if(stage == 2 || stage == 4)
        {
            stail = new int[] { 22, 5, 9, 11, 7, 17, 33, 36, 1, 19, 51, 24, 28 };
        }
        return stail;
    }


    /**
     * Ladder start and end arrays also match in length per stage, and each start is lower than the
     * end at the same index; e.g. index 0 on odd stages pairs 2 with 38.
     */
    public int[] getLadderStart() {
        int[] lstart = new int[0];
        if(stage == 1 || stage == 3)
        {
            lstart = new int[] { 2, 7, 8, 15, 21, 28, 36, 51, 78, 71, 87 };
        }
        else if(stage == 2 || stage == 4)
        {
            lstart = new int[] { 8, 21, 50, 43, 62, 66, 54, 80 };
        }
        return lstart;
    }

    public int[] getLadderEnd() {
        int[] lend = new int[0];
        if(stage == 1 || stage == 3)
        {
            lend = new int[] { 38, 14, 31, 26, 42, 84, 44, 67, 98, 91, 94 };
        }
        else if(stage == 2 || stage == 4)
        {
            lend = new int[] { 26, 82, 91, 77, 96, 87, 93, 100 };
        }
        return lend;
    }

    /**
     * Clears earlier questions, then reads question, optiona to optiond and answer from each
     * object. On any failure a toast shows the exception, the list keeps the questions read so
     * far, and answerArray keeps its old size.
     */
    void parseSocialData(String data) {
        try {
            JSONArray array = new JSONArray(data);
            questionArrayList.clear();
            for(int i =0; i < array.length(); i++) {
                Question question = new Question();
                JSONObject object = array.getJSONObject(i);
                question.setQuestion(object.getString("question"));
                question.setOptionA(object.getString("optiona"));
                question.setOptionB(object.getString("optionb"));
                question.setOptionC(object.getString("optionc"));
                question.setOptionD(object.getString("optiond"));
                question.setAnswer(object.getString("answer"));
                questionArrayList.add(question);
            }

            answerArray = new Boolean[questionArrayList.size()];
        }catch (Exception ignored) {
            toast(ignored.toString());
        }
    }

    void stopThreads() {

    }

    @Override
    public void onNotificationIntercepted(JSONObject jsonObject, String to, String title, String sender, String image, String id, String category, JSONObject message) {
        // Only the Game category is handled here, with a sound; every other category goes to the
        // base class, so category must be non-null.
        if(category.equalsIgnoreCase("Game"))
        {
            gameUtil.parseGameRequest(message);
            playsound(R.raw.post_main);
        }else
        {
            super.onNotificationIntercepted(jsonObject, to, title, sender, image, id, category, message);
        }
    }

    @Override
    public void onGameRequestReceived(User user) {
        showAlert(user.getFullName() + " wants to join you in this game", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                gameUtil.acceptGameRequest(user);
            }

            @Override
            public void onCancel() {
                gameUtil.declineGameRequest(user);
            }
        }, "Accept", "Decline");
    }

    @Override
    public void onGameAccept(User user) {
        showalert(user.getFullName() + " accepted your game request");
        // The accepting user joins as a remote player, so isMine is false.
        addNewPlayer(user.getJid().toString(), false);
    }

    @Override
    public void onGameDecline(User user) {
        showalert(user.getFullName() + " declined your game request");
    }

    @Override
    public void onGameExit(User user) {
        showalert(user.getFullName() + " has quit the game");
        // The player is only hidden, not removed, so it stays in playerObjects; an unknown jid is
        // ignored.
        PlayerObject exiting = findPlayerByJid(user.getJid().toString());
        if(exiting != null)
            exiting.hide();
    }

    @Override
    public void onGameSync(User user, String position) {
        // Repositions a matching player to the square parsed from position; messages for unknown
        // jids are dropped.
        PlayerObject synced = findPlayerByJid(user.getJid().toString());
        if(synced != null)
            synced.moveplayer(Application.getIntegerValue(position));
    }

    @Override
    public void onGameLoaded(User user) {

    }
}
