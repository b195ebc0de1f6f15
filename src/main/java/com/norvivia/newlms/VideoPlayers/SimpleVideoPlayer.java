/*
 * Plays one video and pauses it at quiz timestamps stored for that video. The source is a bundled
 * demo clip in demo mode, a plain file path when the intent's "post" extra is set, or otherwise
 * the offline file of a Video parsed from the "data" extra, streamed with progress shown. A
 * one-second polling task compares the playback position with the question times from Database. On
 * a match it pauses and opens a VideoQuizDialog with the questions for that time. Finishing the
 * dialog resumes playback, or closes the player when the time is empty. The polling, the dialog
 * and the teardown share lastTime, matchedTime, isDialogShowing and isTimerCanceled.
 */
package com.norvivia.newlms.VideoPlayers;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvivia.newlms.Exams.Question;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.OnAnswerClickedListener;
import com.norvivia.newlms.OfflineStudy.Database;
import com.norvivia.newlms.OfflineStudy.VideoQuizDialog;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.streamingplayer.OnBufferingListener;
import com.norvivia.streamingplayer.OnStreamProgressChangedListener;
import com.norvivia.streamingplayer.StreamingVideoView;

import java.io.File;
import java.util.ArrayList;

public class SimpleVideoPlayer extends ManagedActivity {
    StreamingVideoView vv;
    /**
     * Stays an empty Video unless the "data" extra parses in playVideo, because a parsing
     * exception is swallowed there.
     */
    Video currentVideo = new Video();
    /**
     * When true, onResume calls vv.start() on a source already set instead of startStreaming on
     * the offline file. It is set in demo mode or from the "post" extra.
     */
    boolean notificationVideo = false;
    /**
     * Once true, the polling task stops reposting itself, so no further ticks run after the
     * pending one is removed.
     */
    boolean isTimerCanceled = false;
    Handler updateHandler = new Handler();
    progressUpdateThread progressUpdateThread = new progressUpdateThread();
    /**
     * Guards the lazy load in getVideoPauses, so questions is read from the database once per
     * activity.
     */
    boolean isQuestionsLoaded = false;
    ArrayList<Question> questions = new ArrayList<>();
    /**
     * Index into the getQuizQuestions order at which isTimeMatch found the match. It is reset to 0
     * on every call.
     */
    int matchedTimePosition = 0;
    /**
     * Raw time string of the matched question. showQuiz uses it to pick every question with that
     * same time.
     */
    String matchedTime = "";
    /**
     * Playback position in ms of the last quiz pause. It is compared by whole second, so the same
     * timestamp is not shown again on the next tick.
     */
    int lastTime = 0;
    int playTimer = 0;
    boolean isPlaying = true;
    public Database dbase;
    /**
     * Holds the questions for the current pause only. showQuiz rebuilds it each time.
     */
    ArrayList<Question> questionsArrayList = new ArrayList<>();
    VideoQuizDialog videoQuizDialog;
    ProgressBar progressBar;
    TextView tv;
    /**
     * Prevents a second quiz dialog from opening while one is on screen. It is cleared by the
     * dialog's onFinish.
     */
    boolean isDialogShowing = false;
    Thread progressThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_video_player);
        tv = findViewById(R.id.textView62);
        vv = findViewById(R.id.video);
        dbase = new Database(global, this);
        videoQuizDialog = new VideoQuizDialog(this, questionsArrayList);
        progressBar = findViewById(R.id.progressBar17);
        // The polling starts before a source is chosen. Early ticks find no match, or throw inside
        // the caught block, until playback passes 10 s.
        updateVideoProgress();
        if (getCurrentSchoolSingleton().isDemoMode(this)) {
            notificationVideo = true;
            playDemoVideo();
        } else {
            playVideo();
        }

    }

    private void playDemoVideo() {
        tv.setVisibility(View.GONE);
        findViewById(R.id.demo).setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // android.resource URI that points at the raw clip packaged with this app.
        Uri uri = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.topdefendworld);
        vv.setVideoURI(uri);
    }

    void playVideo() {

        // A true "post" extra means the intent carries a ready file path in "path", so no Video is
        // parsed and no stream progress is tracked.
        notificationVideo = getIntent().getBooleanExtra("post", false);
        if (!notificationVideo) {
            try {
                currentVideo = new Video(getIntent().getStringExtra("data"));
            } catch (Exception ex) {

            }
            vv.setOnBufferingListener(new OnBufferingListener() {
                @Override
                public void onBufferingStarted() {

                }

                @Override
                public void onBufferingCompleted() {
                    // Listener callbacks post view changes with runOnUiThread, so the spinner and
                    // label are only touched on the main thread.
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        tv.setVisibility(View.GONE);
                    });
                }

                @Override
                public void onBufferLoaded() {

                }
            });
            vv.setOnStreamProgressChangedListener(new OnStreamProgressChangedListener() {
                @Override
                public void onProgressChanged(int progress) {
                    // Streaming progress is shown as a percentage in the label until buffering or
                    // streaming completes.
                    runOnUiThread(() ->tv.setText(progress + "%"));
                }

                @Override
                public void onProgressCompleted() {
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        tv.setVisibility(View.GONE);
                    });
                }
            });
            Log.d("xxxxx", "cvideo is " + currentVideo.getOfflineFileToBePlayed(global));
            File note_storage_file = new File(currentVideo.getOfflineFileToBePlayed(global));
            Log.d("xxxxxx", note_storage_file.getAbsolutePath());
            // A missing offline file shows an alert whose "Close" button finishes the activity.
            // Cancelling the alert leaves the activity open.
            if (!note_storage_file.exists()) {
                showAlert("This video is currently unavailable", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "Close");
            }
        } else {
            tv.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            vv.setVideoPath(getIntent().getStringExtra("path"));
        }
    }


    @Override
    protected void onDestroy() {
        // Setting the flag first stops a tick that is already running from reposting itself after
        // the pending callback is removed below.
        isTimerCanceled = true;
        try {
            updateHandler.removeCallbacks(progressUpdateThread);
        } catch (Exception ex) {

        }
        try {
            // Waits for the thread that ran the first tick. Later ticks run through updateHandler.
            // Any exception here is ignored.
            progressThread.join();
        } catch (Exception ex) {

        }
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        isTimerCanceled = true;
        updateHandler.removeCallbacks(progressUpdateThread);
        try {
            progressThread.join();
        } catch (Exception ex) {

        }
        // Streaming is stopped explicitly before finish, after the same polling teardown as
        // onDestroy.
        vv.stopStreaming();
        finish();
    }
    @Override
    public void onResume() {
        if (!notificationVideo) {
            // Streaming restarts from the offline file path on every resume. Demo and path sources
            // just resume with start().
            vv.startStreaming(this, currentVideo.getOfflineFileToBePlayed(global));
        } else {
            vv.start();
        }
        super.onResume();
    }

    class progressUpdateThread implements Runnable {
        public void run() {
            try {
                // The first run happens on progressThread, so reading the position and pausing are
                // posted to the UI thread. Later runs come from updateHandler.
                runOnUiThread(() -> {
                    try {
                        // Position in ms, for example 75400 at 1:15.4.
                        int itemPosition = vv.getCurrentPosition();
                        Log.d("dfdfdfdfdfdfdfd", isTimeMatch(itemPosition) + ">>" + (Math.abs(lastTime - itemPosition) > 10) + ">>>" + (itemPosition > 10000));
                        // A pause needs a matching second, a position in a different second from
                        // the last pause, and at least 10 s of playback. The lastTime check keeps
                        // one timestamp from firing again on the next one-second tick.
                        if (isTimeMatch(itemPosition) && roundUpTime(lastTime) != roundUpTime(itemPosition) && itemPosition > 10000) {
                            isPlaying = false;
                            vv.pause();
                            lastTime = itemPosition;
                            Log.d("dfdfdfdfdfdfdfd", "attempted pausing >>>>" + vv.isPlaying());
                            showQuiz(matchedTime);
                        }
                    } catch (Exception ex) {

                    }
                });
            } catch (Exception ex) {

            }
            if (!isTimerCanceled) {
                // Reposts itself every 1000 ms through the handler created with the activity,
                // until isTimerCanceled is set.
                updateHandler.postDelayed(this, 1000);
            }
        }
    }


    public void updateVideoProgress() {
        progressThread = new Thread(progressUpdateThread);
        progressThread.start();
    }


    /**
     * Returns each question's time in ms, in the same order as getQuizQuestions. isTimeMatch
     * relies on that order to map an index back to a question.
     */
    ArrayList<Integer> getVideoPauses() {
        ArrayList<Integer> list = new ArrayList<>();
        if (!isQuestionsLoaded) {
            questions = dbase.getQuizQuestions(currentVideo.getVideoId());
            isQuestionsLoaded = true;
        }
        System.out.println("time>>> time found is " + questions.size());
        for (int i = 0; i < questions.size(); i++) {

            String time = questions.get(i).getTime();
            System.out.println(questions.get(i).getTime() + " time>>>" + convertedStringToTime(time));
            list.add(convertedStringToTime(time));

        }
        return list;
    }

    /**
     * Two parts are read as minutes and seconds, and three parts as hours, minutes and seconds.
     * For example "1:30" gives 90000 and "1:02:05" gives (5+120+3600)×1000 = 3725000. Any other
     * part count, or an all-zero time, gives 0 and then falls back to the video's duration, which
     * places that quiz at the end. Parts that are not numbers throw NumberFormatException.
     */
    int convertedStringToTime(String time) {
        int seconds = 0, minutes = 0, hours = 0;
        String[] times = Global.split(time, ":");
        if (times.length == 2) {
            seconds = Integer.parseInt(times[1]);
            minutes = Integer.parseInt(times[0]) * 60;
        }
        if (times.length == 3) {
            seconds = Integer.parseInt(times[2]);
            minutes = Integer.parseInt(times[1]) * 60;
            hours = Integer.parseInt(times[0]) * 60 * 60;
        }
        int millis = (seconds + minutes + hours) * 1000;
        if (millis == 0) {
            return vv.getDuration();
        }
        return millis;
    }

    /**
     * Positions under 10 s never match. Otherwise the method walks the pause list and compares
     * whole seconds. For example, a position of 75400 and a question at "1:15" (75000) both give
     * 75 and match, and the question's raw time is stored in matchedTime.
     */
    boolean isTimeMatch(int time) {
        matchedTimePosition = 0;
        if (roundUpTime(time) < 10) {
            return false;
        }
        for (int timestamp : getVideoPauses()) {
            Log.d("dfdfdfdfdfdfdfd", "ffff " + roundUpTime(time) + " " + roundUpTime(timestamp));
            if (roundUpTime(timestamp) == roundUpTime(time)) {
                Log.d("dfdfdfdfdfdfdfd", "ffff time has matched " + "ooo");

                matchedTime = dbase.getQuizQuestions(currentVideo.getVideoId()).get(matchedTimePosition).getTime();
                return true;
            } else {
                matchedTimePosition++;
            }
        }
        return false;
    }

    /**
     * Integer division truncates, so 75999 ms gives 75.
     */
    int roundUpTime(int millis) {
        int secs = millis / 1000;

        return secs;
    }

    boolean hasPlayed() {
        int threshold = 7;
        return playTimer > threshold;
    }

    /**
     * Takes every question from getAllQuizQuestions whose time equals finalTime, ignoring case. If
     * none match, playback resumes at once.
     */
    void showQuiz(String finalTime) {
        //get whether time exists
        questionsArrayList = new ArrayList<>();
        ArrayList<Question> questions = dbase.getAllQuizQuestions(currentVideo.getVideoId());
        for (Question q : questions) {
            Log.d("dfdfdfdfdfdfdfd", "comparing>>>" + q.getTime() + ">>>" + finalTime);
            if (q.getTime().equalsIgnoreCase(finalTime)) {

                questionsArrayList.add(q);
            }
        }
        if (questionsArrayList.size() < 1) {
            runOnUiThread(() -> vv.start());
        } else {
            videoQuizDialog = new VideoQuizDialog(this, questionsArrayList);
            videoQuizDialog.setOnAnswerClickedListener(new OnAnswerClickedListener() {
                @Override
                public void onAnswerClicked(boolean isCorrect) {
                    runOnUiThread(() -> {
                    });
                }

                @Override
                public void onFinish() {
                    runOnUiThread(() -> {
                        isDialogShowing = false;
                        // An empty finalTime closes the player, saves position 0 and clears the
                        // "lastvid" record. Any other time resumes playback.
                        if (finalTime.length() < 1 && finalTime.equalsIgnoreCase("")) {
                            finish();
                            saveVideoPosition(0);
                            global.saverec("lastvid", "");
                        } else {
                            vv.start();
                        }
                    });


                }


            });
            // If a dialog is already showing, the newly built one is not shown. isDialogShowing is
            // set even if show() throws.
            if (isDialogShowing) {
                return;
            } else {
                try {
                    videoQuizDialog.show();
                } catch (Exception ex) {

                }
                isDialogShowing = true;
            }
        }


    }

    void saveVideoPosition(int position) {
        try {
            // Stores the position as text under "vidpos". Save failures are ignored.
            global.saverec("vidpos", String.valueOf(position));
        } catch (Exception ex) {

        }
    }
}
