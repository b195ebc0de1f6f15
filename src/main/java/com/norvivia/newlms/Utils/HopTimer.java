/*
 * A repeating one-second timer on a daemon thread. onHopStarted fires at once on the caller's
 * thread, and onHop fires on each of the first maximumHops seconds. On the next tick the timer
 * stops itself and calls OnTimeExceeded instead. Worked example: with maximumHops 3, onHop runs at
 * about 1, 2 and 3 s, and OnTimeExceeded runs at about 4 s.
 */
package com.norvivia.newlms.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls its listener once a second (a "hop") on a background thread until stopped, or until the
 * given number of hops has passed, when OnTimeExceeded is called and the timer stops.
 */
public class HopTimer {

    public interface HopTimeListener {
        void onHopStarted();

        void onHop();

        void OnTimeExceeded();
    }

    private static final long HOP_MILLIS = 1000;

    private final int maximumHops;
    private final HopTimeListener hopTimeListener;
    private Timer timer;
    private int hops = 0;

    public HopTimer(int maximumHops, HopTimeListener hopTimeListener) {
        this.maximumHops = maximumHops;
        this.hopTimeListener = hopTimeListener;
    }

    /**
     * Starts counting from zero; a timer already running is stopped first.
     */
    public synchronized void start() {
        stopTimer();
        hops = 0;
        // The daemon timer thread does not keep the process alive.
        timer = new Timer("HopTimer", true);
        hopTimeListener.onHopStarted();
        // The first hop comes a full second after start, not immediately.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                hops++;
                // A maximum of 0 means the first tick, at about 1 s, already counts as exceeded.
                if (hops > maximumHops) {
                    stopTimer();
                    hopTimeListener.OnTimeExceeded();
                    return;
                }
                hopTimeListener.onHop();
            }
        }, HOP_MILLIS, HOP_MILLIS);
    }

    public synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
