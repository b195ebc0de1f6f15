/*
 * Stand-in for GiraffePlayer2's GiraffePlayer (com.github.tcking:giraffeplayer2 on the native ijkplayer, not
 * served by any registry). Nothing is decoded or shown: start() on a view that has a video reports, one step at a
 * time on the main thread, preparing, prepared and started, then completion of a video of length 0. pause, stop
 * and seekTo report as the real player does.
 */
package tcking.github.com.giraffeplayer2;

import android.os.Handler;
import android.os.Looper;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class GiraffePlayer {

    public static final int DISPLAY_NORMAL = 0;
    public static final int DISPLAY_FULL_WINDOW = 1;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_COMPLETED = 4;

    private final VideoView videoView;
    private final IMediaPlayer mediaPlayer = msec -> seekTo((int) msec);
    private int state = STATE_IDLE;
    private int displayModel = DISPLAY_NORMAL;
    private int aspectRatio;
    /** Bumped by every change of course, so steps posted before it are dropped. */
    private int generation;

    GiraffePlayer(VideoView videoView) {
        this.videoView = videoView;
    }

    private interface Step {
        void run(PlayerListener listener);
    }

    /** Runs the steps on the main thread one post after another, while nothing else has happened to the player. */
    private void post(Step... steps) {
        int expected = ++generation;
        Handler handler = new Handler(Looper.getMainLooper());
        postStep(handler, expected, steps, 0);
    }

    private void postStep(Handler handler, int expected, Step[] steps, int index) {
        if (index >= steps.length) {
            return;
        }
        handler.post(() -> {
            if (generation != expected) {
                return;
            }
            PlayerListener listener = videoView.getPlayerListener();
            steps[index].run(listener);
            postStep(handler, expected, steps, index + 1);
        });
    }

    /** Called by the view when it is given another video. */
    void reset() {
        generation++;
        state = STATE_IDLE;
    }

    public void start() {
        if (videoView.getVideoUri() == null || state == STATE_PREPARING || state == STATE_PLAYING) {
            return;
        }
        PlayerManager.getInstance().setCurrentPlayer(this);
        if (state == STATE_PAUSED) {
            state = STATE_PLAYING;
            post(this::started, this::completed);
            return;
        }
        state = STATE_PREPARING;
        post(listener -> {
            videoView.onLoading();
            if (listener != null) {
                listener.onPreparing(this);
            }
        }, listener -> {
            state = STATE_PLAYING;
            if (listener != null) {
                listener.onPrepared(this);
            }
        }, this::started, this::completed);
    }

    private void started(PlayerListener listener) {
        videoView.onPlaying();
        if (listener != null) {
            listener.onStart(this);
        }
    }

    private void completed(PlayerListener listener) {
        state = STATE_COMPLETED;
        videoView.onCompleted();
        if (listener != null) {
            listener.onCompletion(this);
        }
    }

    public void pause() {
        if (state == STATE_PREPARING || state == STATE_PLAYING) {
            state = STATE_PAUSED;
            post(listener -> {
                videoView.onPaused();
                if (listener != null) {
                    listener.onPause(this);
                }
            });
        }
    }

    public void stop() {
        if (state == STATE_IDLE) {
            return;
        }
        state = STATE_IDLE;
        post(listener -> {
            if (listener != null) {
                listener.onRelease(this);
            }
        });
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    boolean isCompleted() {
        return state == STATE_COMPLETED;
    }

    /** The video has length 0, so every seek ends at 0. */
    public void seekTo(int msec) {
        new Handler(Looper.getMainLooper()).post(() -> {
            PlayerListener listener = videoView.getPlayerListener();
            if (listener != null) {
                listener.onSeekComplete(this);
            }
        });
    }

    public int getCurrentPosition() {
        // Always 0 in this stub, where GiraffePlayer gives the playing position of its media
        // player.
        return 0;
    }

    public int getDuration() {
        return 0;
    }

    public GiraffePlayer aspectRatio(int aspectRatio) {
        // This stub only stores the ratio and nothing reads it, while GiraffePlayer applies it to
        // how the video is drawn.
        this.aspectRatio = aspectRatio;
        return this;
    }

    public boolean isFullScreen() {
        return displayModel == DISPLAY_FULL_WINDOW;
    }

    public GiraffePlayer toggleFullScreen() {
        return setDisplayModel(isFullScreen() ? DISPLAY_NORMAL : DISPLAY_FULL_WINDOW);
    }

    public GiraffePlayer setDisplayModel(int displayModel) {
        int old = this.displayModel;
        if (old != displayModel) {
            // In this stub only the field changes and the listener is told; GiraffePlayer also
            // moves its video into or out of a full window.
            this.displayModel = displayModel;
            PlayerListener listener = videoView.getPlayerListener();
            if (listener != null) {
                listener.onDisplayModelChange(old, displayModel);
            }
        }
        return this;
    }

    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
