/*
 * Stand-in for JcPlayer's JcPlayerView (com.github.jeancsanchez:JcPlayer, not served by any registry), an audio
 * player view. It keeps the playlist and plays nothing: playAudio shows the title and reports, on the main thread,
 * prepared and then completion of an audio of length 0. It shows no notification.
 */
package com.example.jean.jcplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class JcPlayerView extends LinearLayout {

    public interface JcPlayerViewStatusListener {
        void onPausedStatus(JcStatus jcStatus);

        void onContinueAudioStatus(JcStatus jcStatus);

        void onPlayingStatus(JcStatus jcStatus);

        void onTimeChangedStatus(JcStatus jcStatus);

        void onCompletedAudioStatus(JcStatus jcStatus);

        void onPreparedAudioStatus(JcStatus jcStatus);
    }

    private final List<JcAudio> playlist = new ArrayList<>();
    private final List<JcPlayerViewStatusListener> statusListeners = new ArrayList<>();
    private final TextView titleView;
    /** Bumped when playback stops or changes, so steps posted before it are dropped. */
    private int generation;

    public JcPlayerView(Context context) {
        this(context, null);
    }

    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        addView(titleView);
    }

    public void initPlaylist(List<JcAudio> audios) {
        playlist.clear();
        playlist.addAll(audios);
    }

    public List<JcAudio> getMyPlaylist() {
        return playlist;
    }

    public void registerStatusListener(JcPlayerViewStatusListener listener) {
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    /** The stand-in shows no notification. */
    public void createNotification(int iconResource) {
    }

    /**
     * Only the prepared and completed callbacks are ever sent here, while the real player also
     * reports playing, time changes and pauses as the audio runs.
     */
    public void playAudio(JcAudio audio) {
        int expected = ++generation;
        titleView.setText(audio.getTitle());
        JcStatus status = new JcStatus(0, 0);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (generation != expected) {
                return;
            }
            for (JcPlayerViewStatusListener listener : new ArrayList<>(statusListeners)) {
                listener.onPreparedAudioStatus(status);
            }
            handler.post(() -> {
                if (generation != expected) {
                    return;
                }
                for (JcPlayerViewStatusListener listener : new ArrayList<>(statusListeners)) {
                    listener.onCompletedAudioStatus(status);
                }
            });
        });
    }

    public void stopPlayBack() {
        // This only drops the callbacks still pending from the last playAudio, because there is no
        // player here to stop.
        generation++;
    }

    /** Stops playback and forgets the playlist and listeners. */
    public void kill() {
        generation++;
        playlist.clear();
        statusListeners.clear();
    }
}
