/*
 * Stand-in for DMAudioStreamer's AudioStreamingManager (JitPack only, not served by any registry), an audio
 * streaming player. It plays nothing: onPlay reports, on the main thread, the current audio, buffering, and then
 * that it stopped at the end of an audio of length 0. It shows no notification.
 */
package dm.audiostreamer;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;

public class AudioStreamingManager {

    private static AudioStreamingManager instance;

    private CurrentSessionCallback callback;
    private MediaMetaData current;
    private int state = PlaybackStateCompat.STATE_STOPPED;
    private boolean showPlayerNotification;
    private PendingIntent pendingIntent;
    /** Bumped when playback stops or changes, so steps posted before it are dropped. */
    private int generation;

    private AudioStreamingManager() {
    }

    public static synchronized AudioStreamingManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioStreamingManager();
        }
        return instance;
    }

    public void subscribesCallBack(CurrentSessionCallback callback) {
        this.callback = callback;
    }

    public void unSubscribeCallBack() {
        this.callback = null;
    }

    public boolean isPlaying() {
        return state == PlaybackStateCompat.STATE_PLAYING;
    }

    public void onPlay(MediaMetaData media) {
        current = media;
        state = PlaybackStateCompat.STATE_BUFFERING;
        int expected = ++generation;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (generation != expected) {
                return;
            }
            if (callback != null) {
                callback.playCurrent(0, media);
                callback.updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING);
            }
            handler.post(() -> {
                if (generation != expected) {
                    return;
                }
                state = PlaybackStateCompat.STATE_STOPPED;
                if (callback != null) {
                    callback.updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
                    callback.playSongComplete();
                }
            });
        });
    }

    public void onPause() {
        if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING) {
            generation++;
            state = PlaybackStateCompat.STATE_PAUSED;
            report(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    public void onStop() {
        if (state != PlaybackStateCompat.STATE_STOPPED) {
            generation++;
            state = PlaybackStateCompat.STATE_STOPPED;
            report(PlaybackStateCompat.STATE_STOPPED);
        }
    }

    /** The audio has length 0, so there is nowhere else to go. */
    public void onSeekTo(long position) {
    }

    /** Length of the current audio in milliseconds: 0, as nothing is loaded. */
    public int getAudioLength() {
        return 0;
    }

    /** Progress is reported only while something plays, and nothing does. */
    public void scheduleSeekBarUpdate() {
    }

    public void setShowPlayerNotification(boolean show) {
        this.showPlayerNotification = show;
    }

    public void setPendingIntentAct(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    /** Stops and forgets the current audio. */
    public void cleanupPlayer(boolean releasePlayer, boolean removeNotification) {
        generation++;
        state = PlaybackStateCompat.STATE_STOPPED;
        current = null;
    }

    private void report(int newState) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.updatePlaybackState(newState);
            }
        });
    }
}
