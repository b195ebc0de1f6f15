/*
 * Counts seconds of app usage in a process-wide singleton. The constructor seeds the count from
 * the local record "usage". start() creates the single counting thread and first fetches the
 * server's count, which replaces the local value, before starting the thread; each loop sleeps a
 * second, calls the tick listener and adds one. saveTime writes the count locally and posts it to
 * the server. stop() ends the loop after its current sleep, and because run is never reset and
 * thread stays set, later start() calls do nothing.
 */
package com.norvivia.newlms.Utils;

import android.util.Log;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Post;

public class UsageTimer implements Runnable {
    private static UsageTimer usageTimer;

    /**
     * Nothing sets this back to true, so a stopped instance does not count again.
     */
    private boolean run = true;
    /**
     * Static, so a non-null value means a start is pending or the thread exists. The error
     * callback resets it to null so the next start() fetches again.
     */
    private static Thread thread;
    TimerTickListener timerTickListener;
    private int timeInSeconds = 0;


    private UsageTimer() {

        timeInSeconds = Application.getIntegerValue(Application.getInstance().readrec("usage"));
    }

    public static UsageTimer getInstance() {

        if (usageTimer == null) {
            usageTimer = new UsageTimer();
        }

        return usageTimer;
    }

    @Override
    public void run() {


        while (run) {

            try {
                // An interrupt is swallowed and the loop keeps going; only stop() ends it.
                Thread.sleep(1000);

            } catch (InterruptedException e) {
            }
            // A local copy, so a listener cleared between the null check and the call cannot cause
            // a NullPointerException.
            TimerTickListener timerTickListener = this.timerTickListener;
            if (timerTickListener != null) {
                timerTickListener.onTick();
            }

            timeInSeconds++;


        }

    }

    public UsageTimer start(ManagedActivity managedActivity) {

        // The thread is created only once, and it starts once the server usage arrives; if the
        // request fails a later call asks again.
        if (thread == null) {
            thread = new Thread(this);
            Log.d("ddddddd", "fetching usage online " + " time is " + timeInSeconds);
            getUsageOnline(managedActivity, new OnActionCompleteListener() {
                @Override
                public void onComplete(Object response) {
                    try {
                        // If the server response does not parse, the seeded local count is kept
                        // and the thread still starts.
                        timeInSeconds = Application.getIntegerValue((String) response);

                    } catch (Exception e) {

                    }
                    Log.d("ddddddd", "got usage online " + response + " new time is " + timeInSeconds);
                    try {
                        // Calling start() on a thread that has already finished throws
                        // IllegalThreadStateException, which the catch absorbs.
                        if (!thread.isAlive()) {
                            thread.start();

                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
        // Returns the static instance, which is this one whenever it was obtained through
        // getInstance.
        return usageTimer;
    }

    public void getUsageOnline(ManagedActivity activity, final OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader(activity);
        internetReader.setUrl("schoolfunctions.php?getusage=true");
        internetReader.addParams("myid", activity.getMyAccountSingleton().getId());
        Log.d("ddddddd", "getting usage for " + activity.getMyAccountSingleton().getId());
        internetReader.setOnInternetCompleteListener(data -> onActionCompleteListener.onComplete(data));
        internetReader.setShowProgress(false);
        internetReader.setOnErrorListener(error -> {
            // Without the server count nothing is counted; the next start() asks again.
            thread = null;
        });
        internetReader.setProgressMessage("");

        internetReader.start();
    }

    /**
     * Whether the count is running: it starts once the server's count has arrived.
     */
    public static boolean isRunning() {
        return thread != null && thread.isAlive();
    }

    public void stop() {
        run = false;

    }


    public void saveTime(ManagedActivity managedActivity) {
        // The count is saved locally before the upload, so the local record is updated even if the
        // request fails.
        Application.getInstance().saverec("usage", String.valueOf(timeInSeconds));
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("schoolfunctions.php?updateusage=true");
        internetReader.addParams("id", managedActivity.getMyAccountSingleton().getId());
        internetReader.addParams("usage", getTime());
        internetReader.setShowProgress(false);
        internetReader.setProgressMessage("Loading quiz");
        internetReader.setOnInternetCompleteListener(data -> {
        });
        internetReader.setOnErrorListener(error -> {
        });
        internetReader.start();

    }

    public String getTime() {
        return String.valueOf(timeInSeconds);
    }

    public String getFormattedTime() {
        return formattedTime(timeInSeconds);
    }

    public static String formattedTime(int timeInSeconds) {

        // For 90061 seconds: sec = 1, min = (90061 % 3600) / 60 = 61 / 60 = 1, hr = 25, so day = 1
        // and hr = 1. The result is the day text from Post.formatText followed by " 01:01:01".
        int sec = timeInSeconds % 60;
        int min = (timeInSeconds % 3600) / 60;
        int hr = timeInSeconds / 3600;
        int day = hr / 24;
        hr = hr % 24;
        String days = "";
        if (day > 0) {
            days = Post.formatText(day, "day") + " ";
        }

        String hours = String.format("%02d:%02d:%02d", hr, min, sec);
        return days + hours;
    }


    /**
     * onTick is called from the counting thread, not the UI thread.
     */
    public void setTimerTickListener(TimerTickListener timerTickListener) {
        this.timerTickListener = timerTickListener;
    }
}
