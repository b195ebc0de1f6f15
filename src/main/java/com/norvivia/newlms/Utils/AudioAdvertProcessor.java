/*
 * Fetches one audio advert from the server, keeps the parsed result as the current advert, reports
 * a watch event for it and drives a skip countdown on a text view. The instance is held in a
 * static field, so every caller shares the same current advert, skip flag and timer. getAdvert
 * fills currentAdvert asynchronously through InternetReader, and notifyWatchToServer sends
 * whatever advert is held at the moment it is called. startCountDown is independent of the fetch
 * and only updates the view and canSkip.
 */
package com.norvivia.newlms.Utils;

import android.widget.TextView;

import com.norvivia.newlms.DashBoard.Advert;
import com.norvivia.newlms.ManagedActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioAdvertProcessor {
    ManagedActivity managedActivity;
    private static AudioAdvertProcessor audioAdvertProcessor;

    /**
     * Starts as an empty Advert and is replaced only when a response parses, so a watch
     * notification sent before a successful fetch reports this empty object.
     */
    public Advert currentAdvert = new Advert();
/**
 * Written only inside the UI-thread runnable posted by onTick, becoming true once the countdown
 * reaches zero time left.
 */
public boolean canSkip=false;
    /**
     * Each call replaces the held activity with the caller's own, so the latest activity is used
     * for requests and UI posting.
     */
    public static AudioAdvertProcessor getInstance(ManagedActivity managedActivity) {
        if (audioAdvertProcessor == null) {
            audioAdvertProcessor = new AudioAdvertProcessor(managedActivity);
        } else {
            audioAdvertProcessor.managedActivity = managedActivity;
        }


        return audioAdvertProcessor;
    }


    private AudioAdvertProcessor(ManagedActivity managedActivity) {
        this.managedActivity = managedActivity;

    }


    public void getAdvert(String advertId, OnActionCompleteListener onActionCompleteListener) {

        InternetReader reader = new InternetReader(managedActivity);
        reader.setOnInternetCompleteListener(response -> {
            // An empty body, a JSON parse failure and a network error each reach the listener as
            // null, so callers must handle a null advert.
            if (response.equalsIgnoreCase("")) {
                onActionCompleteListener.onComplete(null);
            } else try {
                currentAdvert = new Advert(new JSONObject(response));
                onActionCompleteListener.onComplete(currentAdvert);

            } catch (JSONException e) {
                onActionCompleteListener.onComplete(null);
            }
        });
        reader.setOnErrorListener(s -> {
            onActionCompleteListener.onComplete(null);
        });
        reader.setUrl("functions.php?getaudioad=true");
        reader.addParams("postid", advertId);
        reader.addParams("myid", managedActivity.getMyAccountSingleton().getId());

        reader.setShowProgress(false);
        reader.setProgressMessage("Loading video");
        reader.start();
    }

    public void notifyWatchToServer(String postId) {
        VideoAdvertProcessor.notifyServer(managedActivity,currentAdvert,"ACTION_WATCH",postId);
    }

    CountdownTimer countdownTimer;

    public void startCountDown(TextView skiptextview) {
        // With 6 ticks: the first run sets counter to 1 and shows "SKIP AFTER - 5", then 4, 3, 2
        // and 1, the sixth run leaves 0 and shows "SKIP AD", and the seventh run exceeds 6 and
        // calls onComplete.
        countdownTimer = new CountdownTimer(6, 1000, new TimerTickListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onTick() {
                managedActivity.runOnUiThread(() -> {
                    // Time left is read when the posted runnable executes on the UI thread, not
                    // when the tick fired.
                    if (countdownTimer.getTimeLeft() < 1) {
                        skiptextview.setText("SKIP AD");
                        canSkip = true;
                    } else {
                        canSkip = false;
                        skiptextview.setText("SKIP AFTER - " + countdownTimer.getTimeLeft());
                    }
                });

            }

            @Override
            public void onComplete() {

            }
        });
        // Calling run directly makes the first tick happen at once on the calling thread, and
        // later ticks come from the timer's handler.
        countdownTimer.run();
    }
}
