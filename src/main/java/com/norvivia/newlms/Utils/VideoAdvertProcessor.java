/*
 * Fetches an advert for a post from the server, plays it in a VideoView before the requested
 * video, and then plays that video, resuming from a stored position. The flow runs playVideo, then
 * getAdvert, then startVideo. Either a temporary advert listener or playFinalVideo then installs
 * resumePlayerListener, which seeks to the stored position through resumePlayback once the player
 * is prepared. Each player callback is forwarded to lastListener, the listener the view held
 * before this class replaced it. The static currentAdvert and currentPath hold the last fetched
 * advert and the last requested video for every instance.
 */
package com.norvivia.newlms.Utils;

import android.util.Log;
import android.widget.TextView;

import com.norvivia.newlms.DashBoard.Advert;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Events.PublishAdvertEvent;
import com.norvivia.newlms.VideoPlayers.Video;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import tcking.github.com.giraffeplayer2.GiraffePlayer;
import tcking.github.com.giraffeplayer2.PlayerListener;
import tcking.github.com.giraffeplayer2.VideoView;

import tv.danmaku.ijk.media.player.IjkTimedText;

/**
 * Each instance drives one VideoView for one activity, while its static fields are overwritten by
 * whichever instance fetches or plays last.
 */
public class VideoAdvertProcessor {

    /**
     * Replaced each time an advert is prepared; the tick callback reads its remaining time to
     * update the skip label.
     */
    CountdownTimer countdownTimer;
    ManagedActivity managedActivity;
    VideoView videoView;
    /**
     * The main video URL that playFinalVideo loads once the advert ends or is skipped.
     */
    public static String currentPath = "";
    /**
     * Stays false while an advert plays, so onPause does not store the advert's position under the
     * main video's key; playFinalVideo and resumePlayback set it, and completion clears it.
     */
    boolean shouldSavePosition = false;
    /**
     * When false, resumePlayback still enables position saving but does not seek.
     */
    boolean shouldResumePlayBack = true;
    /**
     * Starts as an empty Advert and is replaced by every response that getAdvert parses.
     */
    public static Advert currentAdvert = new Advert();
    /**
     * Set on the first -10000 player error and not cleared here, so that retry happens at most
     * once for this processor.
     */
    boolean isPlayerErrorOccurred = false;
    /**
     * Decides in startVideo whether the advert branch runs or the main video plays directly.
     */
    boolean showAdvert = true;
    /**
     * The key under which PlayBackDatabase stores and reads the resume position.
     */
    String playUrl = "";
    String currentAdvertSource = "";
    /**
     * Toggled by the countdown ticks; the skip button ignores clicks while it is false.
     */
    boolean canSkip = false;
    /**
     * Rebuilt on every startVideo call, so each play gets a new forwarding listener.
     */
    PlayerListener resumePlayerListener;
    AdvertProcessListener advertProcessListener;

    public void setAdvertProcessListener(AdvertProcessListener advertProcessListener) {
        this.advertProcessListener = advertProcessListener;
    }

    /**
     * Receives every callback from resumePlayerListener; the calls are wrapped in try/catch, so a
     * null value here does not stop the resume handling.
     */
    public PlayerListener lastListener;


    /**
     * Lets a caller react when an advert starts playing and when playback moves on to the main
     * video.
     */
    public interface AdvertProcessListener {
        void onAdvertStarted();

        void onAdvertCompleted();
    }

    /**
     * Registers pause handling with the activity and builds a new resumePlayerListener; startVideo
     * captures the old one before calling this.
     */
    private void setUpResumeListener() {
        managedActivity.setRuntimeListener(new RuntimeListener() {
            @Override
            public void onResume() {

            }

            @Override
            public void onPause() {
                // Only the main video's position is stored, and it is keyed by playUrl.
                if (shouldSavePosition)
                    PlayBackDatabase.getInstance().saveCurrentPosition(playUrl, String.valueOf(videoView.getPlayer().getCurrentPosition()));
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onDestroy() {

            }
        });

        // Each callback delegates to lastListener first and swallows its exceptions, then applies
        // this class's own handling.
        resumePlayerListener = new PlayerListener() {
            @Override
            public void onPrepared(GiraffePlayer giraffePlayer) {
                try {
                    lastListener.onPrepared(giraffePlayer);
                } catch (Exception e) {
                }
                // Runs after the delegate, so the seek to the stored position comes after the
                // outer listener has handled onPrepared.
                resumePlayback();
            }

            @Override
            public void onBufferingUpdate(GiraffePlayer giraffePlayer, int i) {
                try {
                    lastListener.onBufferingUpdate(giraffePlayer, i);
                } catch (Exception e) {
                }
            }

            @Override
            public boolean onInfo(GiraffePlayer giraffePlayer, int i, int i1) {
                try {
                    return lastListener.onInfo(giraffePlayer, i, i1);
                } catch (Exception e) {
                }
                // Returns false only when the delegate threw or is missing; otherwise the
                // delegate's answer is returned.
                return false;
            }

            @Override
            public void onCompletion(GiraffePlayer giraffePlayer) {
                try {
                    lastListener.onCompletion(giraffePlayer);
                } catch (Exception e) {
                }
                // Resets the stored position to "0" so the next play starts at the beginning, and
                // stops later pauses from overwriting it.
                PlayBackDatabase.getInstance().saveCurrentPosition(playUrl, "0");
                shouldSavePosition = false;
            }

            @Override
            public void onSeekComplete(GiraffePlayer giraffePlayer) {
                try {
                    lastListener.onSeekComplete(giraffePlayer);
                } catch (Exception e) {
                }
            }

            @Override
            public boolean onError(GiraffePlayer giraffePlayer, int i, int i1) {
                Log.d("fasldfakdfjasdf", "error playing>>>" + i + ">>>>" + i1);
                // On the first -10000 error, try resuming playback once instead of reporting it
                switch (i) {

                    case -10000:
                        if (!isPlayerErrorOccurred) {
                            isPlayerErrorOccurred = true;
                            resumePlayback();
                            return true;
                        }

                }
                // Any other error code, or a second -10000, goes to lastListener; the result is
                // false if that call throws.
                try {
                    return lastListener.onError(giraffePlayer, i, i1);
                } catch (Exception e) {
                }

                return false;
            }

            @Override
            public void onPause(GiraffePlayer giraffePlayer) {
                try {
                    lastListener.onPause(giraffePlayer);
                } catch (Exception e) {
                }
            }

            @Override
            public void onRelease(GiraffePlayer giraffePlayer) {
                try {
                    lastListener.onRelease(giraffePlayer);
                } catch (Exception e) {
                }
            }

            @Override
            public void onStart(GiraffePlayer giraffePlayer) {
                try {
                    lastListener.onStart(giraffePlayer);
                } catch (Exception e) {
                }
            }

            @Override
            public void onTargetStateChange(int i, int i1) {
                try {
                    lastListener.onTargetStateChange(i, i1);
                } catch (Exception e) {
                }
            }

            @Override
            public void onCurrentStateChange(int i, int i1) {
                try {
                    lastListener.onCurrentStateChange(i, i1);
                } catch (Exception e) {
                }
            }

            @Override
            public void onDisplayModelChange(int i, int i1) {
                try {
                    lastListener.onDisplayModelChange(i, i1);
                } catch (Exception e) {
                }
            }

            @Override
            public void onPreparing(GiraffePlayer giraffePlayer) {
                try {
                    lastListener.onPreparing(giraffePlayer);
                } catch (Exception e) {
                }
            }

            @Override
            public void onTimedText(GiraffePlayer giraffePlayer, IjkTimedText ijkTimedText) {
                try {
                    lastListener.onTimedText(giraffePlayer, ijkTimedText);
                } catch (Exception e) {
                }

            }

            @Override
            public void onLazyLoadProgress(GiraffePlayer giraffePlayer, int i) {
                try {
                    lastListener.onLazyLoadProgress(giraffePlayer, i);
                } catch (Exception e) {
                }
            }

            @Override
            public void onLazyLoadError(GiraffePlayer giraffePlayer, String s) {
                try {
                    lastListener.onLazyLoadError(giraffePlayer, s);
                } catch (Exception e) {
                }

            }
        };
    }

    /**
     * Uses the default shouldResumePlayBack of true.
     */
    public VideoAdvertProcessor(ManagedActivity managedActivity, VideoView videoView) {
        this.videoView = videoView;
        this.managedActivity = managedActivity;
        resetVideoView();
    }

    public VideoAdvertProcessor(ManagedActivity managedActivity, VideoView videoView, boolean shouldResumePlayBack) {
        this.videoView = videoView;
        this.managedActivity = managedActivity;
        this.shouldResumePlayBack = shouldResumePlayBack;
        resetVideoView();
    }

    /**
     * Puts the view back in normal mode with advert controls hidden, so a new processor never
     * starts with leftover skip UI.
     */
    private void resetVideoView() {
        videoView.hideAdvertControls();
        videoView.showControls();
    }

    /**
     * Calls back with null when postId is null, the response is empty, the JSON does not parse, or
     * the request reports an error. Otherwise it stores the parsed advert in currentAdvert and
     * passes on its RTMP URL, which may be an empty string.
     */
    public static void getAdvert(String postId, boolean isVideo, OnActionCompleteListener onActionCompleteListener) {
        if (postId == null) {
            onActionCompleteListener.onComplete(null);
            return;
        }

        InternetReader internetReader = new InternetReader(ManagedActivity.getInstance());
        internetReader.setOnInternetCompleteListener(response -> {
            if (response.equalsIgnoreCase("")) {
                onActionCompleteListener.onComplete(null);
                return;
            }
            try {
                currentAdvert = new Advert(new JSONObject(response));
                onActionCompleteListener.onComplete(currentAdvert.getRTMPUrl());

            } catch (JSONException e) {
                onActionCompleteListener.onComplete(null);
            }
        });
        internetReader.setOnErrorListener(message -> onActionCompleteListener.onComplete(null));
        // isVideo selects between the video-advert query and the static-advert query.
        internetReader.setUrl((isVideo ? "functions.php?getvideoad=true" : "functions.php?getstaticad=true"));
        internetReader.addParams("postid", postId);
        internetReader.addParams("myid", ManagedActivity.getInstance().getMyAccountSingleton().getId());
        internetReader.setShowProgress(false);
        internetReader.setProgressMessage("Loading video");
        internetReader.start();
    }

    /**
     * Reports an advert action to the server with empty listeners, so neither the result nor a
     * failure has any effect.
     */
    public static void notifyServer(ManagedActivity managedActivity, Advert advert, String actionType, String advertSource) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setOnInternetCompleteListener(response -> {
        });
        internetReader.setOnErrorListener(message -> {
        });
        internetReader.setUrl("functions.php?setvideoadviewed=true");
        internetReader.addParams("ad", advert.getId());
        internetReader.addParams("action_type", actionType);
        internetReader.addParams("advert_source", advertSource);
        internetReader.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        internetReader.setShowProgress(false);
        internetReader.setProgressMessage("Loading video");
        internetReader.start();
    }

    /**
     * A null result plays the video without an advert. An empty URL also skips the advert but
     * still publishes currentAdvert. Any other URL plays the advert first.
     */
    public void playVideo(String videoUrl, String videoId, String advertSource) {
        currentAdvertSource = advertSource;
        showAdvert = true;
        videoView.showLoadingScreen();
        getAdvert(videoId, true, o -> {
            if (o == null) {
                showAdvert = false;
                startVideo(null, videoUrl);
            } else {
                String advertUrl = (String) o;
                if (advertUrl.equalsIgnoreCase("")) {
                    showAdvert = false;
                    startVideo(null, videoUrl);
                    // Posted sticky, so subscribers that register later still receive the latest
                    // advert through EventBus.
                    EventBus.getDefault().postSticky(new PublishAdvertEvent(currentAdvert));

                } else {
                    startVideo(advertUrl, videoUrl);
                }
            }
        });
    }


    /**
     * The previous resume listener is saved before setUpResumeListener replaces it. That way, if
     * the view still holds this class's own old listener, it is not recorded as lastListener, and
     * the real outer listener keeps receiving callbacks.
     */
    private void startVideo(String advertUrl, String videoUrl) {
        playUrl = videoUrl;
        PlayerListener previousResumeListener = resumePlayerListener;
        setUpResumeListener();
        try {
            // Stops any current playback; exceptions, for example when the view has no player yet,
            // are ignored.
            if (videoView.getPlayer().isPlaying())
                videoView.getPlayer().stop();
        } catch (Exception ignored) {
        }

        // No-advert path: installs the forwarding listener and plays the main video without
        // reporting an advert view.
        if (!showAdvert) {
            PlayerListener currentListener = videoView.getPlayerListener();
            if (currentListener != previousResumeListener)
                lastListener = currentListener;
            videoView.setPlayerListener(resumePlayerListener);
            currentPath = videoUrl;
            playFinalVideo(false);
            return;
        }

        // Advert path: position saving stays off until playFinalVideo runs, so the advert's
        // progress never reaches PlayBackDatabase.
        shouldSavePosition = false;
        try {
            videoView.hideControls();
            currentPath = videoUrl;
            Video.setUpVideoView(videoView, advertUrl);
            // Read after setUpVideoView, so lastListener is whatever listener the view holds once
            // the advert source is loaded.
            if (videoView.getPlayerListener() != previousResumeListener)
                lastListener = videoView.getPlayerListener();
            // The skip button only takes effect after the countdown has set canSkip; a skip counts
            // as a watch and is reported.
            videoView.getSkipButton().setOnClickListener(view -> {
                if (canSkip)
                    playFinalVideo(true);
            });

            // The advert's own listener. Preparing shows the advert controls, starts the
            // countdown, publishes the advert and signals onAdvertStarted. Completion reports a
            // watch, while an error moves to the main video without reporting.
            videoView.setPlayerListener(new PlayerListener() {
                @Override
                public void onPrepared(GiraffePlayer giraffePlayer) {
                    videoView.showAdvertControls();
                    startCountDown();
                    EventBus.getDefault().postSticky(new PublishAdvertEvent(currentAdvert));
                    if (advertProcessListener != null)
                        advertProcessListener.onAdvertStarted();
                }

                @Override
                public void onBufferingUpdate(GiraffePlayer giraffePlayer, int i) {

                }

                @Override
                public boolean onInfo(GiraffePlayer giraffePlayer, int i, int i1) {
                    return false;
                }

                @Override
                public void onCompletion(GiraffePlayer giraffePlayer) {
                    playFinalVideo(true);
                }

                @Override
                public void onSeekComplete(GiraffePlayer giraffePlayer) {

                }

                @Override
                public boolean onError(GiraffePlayer giraffePlayer, int i, int i1) {
                    playFinalVideo(false);
                    return false;
                }

                @Override
                public void onPause(GiraffePlayer giraffePlayer) {

                }

                @Override
                public void onRelease(GiraffePlayer giraffePlayer) {

                }

                @Override
                public void onStart(GiraffePlayer giraffePlayer) {

                }

                @Override
                public void onTargetStateChange(int i, int i1) {

                }

                @Override
                public void onCurrentStateChange(int i, int i1) {

                }

                @Override
                public void onDisplayModelChange(int i, int i1) {

                }

                @Override
                public void onPreparing(GiraffePlayer giraffePlayer) {

                }

                @Override
                public void onTimedText(GiraffePlayer giraffePlayer, IjkTimedText ijkTimedText) {

                }

                @Override
                public void onLazyLoadProgress(GiraffePlayer giraffePlayer, int i) {

                }

                @Override
                public void onLazyLoadError(GiraffePlayer giraffePlayer, String s) {

                }
            });
            // Any exception during advert setup is swallowed, which leaves the loading screen from
            // playVideo in place.
            videoView.getPlayer().start();
        } catch (Exception ignored) {
        }
    }


    /**
     * Loads currentPath and installs resumePlayerListener so that onPrepared seeks to the stored
     * position. notifyServer is true only when the advert completed or was skipped.
     */
    private void playFinalVideo(boolean notifyServer) {
        videoView.showControls();
        videoView.hideAdvertControls();
        Video.setUpVideoView(videoView, currentPath);
        videoView.setPlayerListener(resumePlayerListener);
        Log.d("aslfaksjflasjf", "playing>>>>" + currentPath);
        videoView.getPlayer().start();
        // Set only after the main source is started, so from here on onPause saves the main
        // video's position.
        shouldSavePosition = true;
        if (advertProcessListener != null)
            advertProcessListener.onAdvertCompleted();
        if (notifyServer)
            notifyServer(managedActivity, currentAdvert, "ACTION_WATCH", currentAdvertSource);
    }


    /**
     * Runs on the UI thread and seeks both the GiraffePlayer and its underlying media player to
     * the stored position for playUrl.
     */
    void resumePlayback() {
        managedActivity.runOnUiThread(() -> {
            shouldSavePosition = true;
            if (shouldResumePlayBack) {
                int resumePosition = PlayBackDatabase.getInstance().getResumePosition(playUrl);
                Log.d("fasldfakdfjasdf", "<>>>>selected url " + playUrl + ">>>" + currentPath);
                videoView.getPlayer().seekTo(resumePosition);
                videoView.getPlayer().getMediaPlayer().seekTo(resumePosition);
            }

        });
    }


    /**
     * Each tick updates the advert counter label. While getTimeLeft is 1 or more, for example 3,
     * the label shows "SKIP AFTER - 3" and skipping is blocked. Once it drops below 1, the label
     * shows "SKIP AD" and canSkip becomes true.
     */
    private void startCountDown() {
        TextView textView = videoView.getCounter();
        countdownTimer = new CountdownTimer(6, 1000, new TimerTickListener() {
            @Override
            public void onTick() {
                managedActivity.runOnUiThread(() -> {
                    if (countdownTimer.getTimeLeft() < 1) {
                        textView.setText("SKIP AD");
                        canSkip = true;
                    } else {
                        canSkip = false;
                        textView.setText("SKIP AFTER - " + countdownTimer.getTimeLeft());
                    }
                });
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onStart() {

            }
        });
        countdownTimer.run();
    }

    /**
     * Copies a raw resource to path unless a file already exists there, creating missing parent
     * directories first.
     */
    public void CopyRAWtoSDCard(int id, String path) throws IOException {
        File file = new File(path);
        if (file.exists()) {
            return;
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        InputStream in = managedActivity.getResources().openRawResource(id);
        FileOutputStream out = new FileOutputStream(path);
        byte[] buff = new byte[1024];
        int read;
        try {
            // read returns -1 at end of stream, so the loop copies 1024-byte chunks until then,
            // and both streams are closed in finally even if a write fails.
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

}
