/*
 * Animates a die image. roll fixes the final value first, then plays a shake sound, shows the view
 * and starts a background RollerThread that calls showDie every 20 ms while isRolling is true.
 * showDie counts ticks in rollcounter and redraws the image through Glide from tick 30 on. After
 * tick 60 it clears isRolling, resets the counter, hides the view and reports generated to the
 * listener on the UI thread. init must run before roll, because the sound, image updates and
 * visibility changes all go through the stored activity and dieObject.
 */
package com.norvivia.newlms.Game;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.GlideApp;

import java.util.Random;

public class DieObject extends AppCompatImageView {

    ManagedActivity activity;
    DieObject dieObject;
    OnDieRollingCompleteListener onDieRollingCompleteListener;
    Context context;
    private Thread rollerThread;
    /**
     * Final face value, from 1 to 6, set by random() at the start of each roll and read by the
     * listener and getGenerated.
     */
    private int generated = 1;
    private int rollcounter = 1;
    /**
     * Scales the animation length: the thresholds in showDie are 6*factor = 30 and 6*factor*2 = 60
     * ticks.
     */
    private int factor = 5;
    boolean isRolling = false;
    MediaPlayer mPlayer;

    public DieObject(Context context) {
        super(context);
        this.context = context;
    }

    public DieObject(Context context,  AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }

    public DieObject(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public DieObject(Context context, AttributeSet attrs, int defStyle, int input) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * The listener is invoked without a null check when rolling ends, so it must be set before a
     * roll completes.
     */
    public void setOnDieRollingCompleteListener(OnDieRollingCompleteListener onDieRollingCompleteListener)
    {
        this.onDieRollingCompleteListener = onDieRollingCompleteListener;
    }

    public void init(ManagedActivity managedActivity, DieObject dieObject)
    {
        this.activity = managedActivity;
        this.dieObject = dieObject;
    }


    private int getDie(int no)
    {
        if(no >6)
        {
            return getDie(no - 6);
        }
        return 0;
    }

    public int getGenerated() {
        return generated;
    }

    /**
     * nextInt(6) yields 0 to 5, so generated ends up between 1 and 6.
     */
    private int random()
    {
        Random r = new Random(System.currentTimeMillis());
        int e = r.nextInt(6) & Integer.MAX_VALUE;
        System.out.println("e is " + e);
        generated = e + 1;
        return generated;
    }

    /**
     * random() runs before the thread starts, so generated is already final for the whole
     * animation.
     */
    public void roll()
    {
        isRolling = true;
        playsound();
        random();
        dieObject.setVisibility(VISIBLE);
        rollerThread = new Thread(new RollerThread());
        rollerThread.start();
    }

    /**
     * Releases any earlier MediaPlayer before creating the next one, and does both on the UI
     * thread through the activity.
     */
    private void playsound()
    {
        activity.runOnUiThread(()-> {
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = MediaPlayer.create(activity.getApplicationContext(), R.raw.shake_dice);
            mPlayer.start();
        });
    }

    class RollerThread implements Runnable
    {
        @Override
        public void run() {
            while (isRolling)
            {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                showDie();
            }
        }
    }

    void showDie() {
        Random r = new Random(System.currentTimeMillis());
        r.nextInt(6);

        // The counter starts at 1 and goes up once per call, so image updates begin on the 30th
        // tick.
        if(rollcounter == 6*factor)
        {
            update(getDie(generated));
        }

        if((rollcounter > 6*factor))
        {
            update(getDie(generated));
        }

        // The roll ends on the call where rollcounter reaches 61, roughly 61 * 20 ms ≈ 1.2 s after
        // it started; resetting the counter here lets the next roll start again from 1.
        if(rollcounter > 6*factor*2)
        {
            isRolling = false;

            rollcounter = 1;
            activity.runOnUiThread(()-> {
                dieObject.setVisibility(GONE);
                onDieRollingCompleteListener.onRollingComplete(generated);
            });
        }
        rollcounter++;
    }

    void update(int value)
    {
        activity.runOnUiThread(()->{
            GlideApp.with(activity)
                    .load(value)
                    .dontAnimate()
                    .into(dieObject);
        });

    }
}
