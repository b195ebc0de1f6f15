/*
 * Self-rescheduling countdown that reports onTick once per step for `time` steps, posting itself
 * again every `delay` milliseconds, then reports onComplete.
 */
package com.norvivia.newlms.Utils;

import android.os.Handler;

public class CountdownTimer implements Runnable {
    int time = 0;
    int delay = 1000;
    int counter = 0;
    Handler handler;
    TimerTickListener timerTickListener;


    public CountdownTimer(int timeInSeconds, int delayInMillis, TimerTickListener timerTickListener) {
        this.time = timeInSeconds;
        this.delay = delayInMillis;
        this.timerTickListener = timerTickListener;
        // new Handler() binds to the constructing thread's Looper, so the timer must be built on a
        // thread that has one, such as the UI thread.
        handler = new Handler();
        // onStart fires during construction, before any tick.
        timerTickListener.onStart();
    }

    /**
     * Only clears the counter; it does not post or start the timer.
     */
    public CountdownTimer reset() {
        counter = 0;
        return this;
    }

    @Override
    public void run() {

        counter++;
        // With time 6, runs 1 to 6 tick and reschedule, and run 7 completes without rescheduling.
        if (counter > time) {
            timerTickListener.onComplete();
        } else {
            timerTickListener.onTick();
            handler.postDelayed(this, delay);

        }
    }

    public int getCurrentCount() {
        return counter;

    }

    public int getTimeLeft() {
        return time - counter;

    }
}
