/*
 * Holds one MediaPlayer rendering into the view's SurfaceTexture and applies a clamped
 * scale-and-translate matrix for pinch zoom and drag. A source requested before the texture exists
 * is kept in pendingSource and played once onSurfaceTextureAvailable supplies a Surface. For local
 * files a VideoStreamingServer is started on the loopback address. Its file-ready callback plays
 * the served address, and its decryption-complete callback switches to the decrypted copy at the
 * same position. The view also serves as the MediaController's player, forwarding each control to
 * the current player or returning neutral values when there is none.
 */
package com.norvivia.streamingplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.widget.MediaController;

import java.io.File;

/**
 * A TextureView that plays a video with a MediaPlayer and lets the user pinch to zoom and drag
 * the zoomed picture. startStreaming plays an online address directly, or a local encrypted file
 * through the decrypting streaming server (as StreamingVideoView does).
 */
public class ZoomableTextureView extends TextureView implements MediaController.MediaPlayerControl {
    private static final String TAG = "ZoomableTextureView";
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Current zoom, kept between 1 and MAX_SCALE; limitTranslation computes the allowed offsets
     * from it.
     */
    private float scale = 1f;
    private float lastX, lastY;

    private MediaPlayer player;
    private Surface surface;
    /**
     * The last source asked for. It survives a destroyed texture so that a new texture replays it,
     * and stopStreaming clears it.
     */
    private String pendingSource;
    private VideoStreamingServer server;
    private MediaController mediaController;
    private boolean showMediaController = true;
    private Activity activity;
    private OnBufferingListener onBufferingListener;
    private OnStreamProgressChangedListener onStreamProgressChangedListener;

    public ZoomableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The total scale is clamped, then turned back into a step factor. Example: scale
                // 3.5 with a pinch factor of 1.5 gives 5.25, which is clamped to 4, so the matrix
                // is scaled by 4 / 3.5 ≈ 1.14.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = newScale / scale;
                scale = newScale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Scaling around the focus point can pull an edge inside the view; clamping after
                // each step puts it back.
                limitTranslation();
                setTransform(matrix);
                return true;
            }
        });
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                if (pendingSource != null) {
                    play(pendingSource);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // The player renders into this texture's Surface, so it goes with it; returning
                // true lets the texture be released.
                releasePlayer();
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    public void setOnBufferingListener(OnBufferingListener onBufferingListener) {
        this.onBufferingListener = onBufferingListener;
        updateListeners();
    }

    public void setOnStreamProgressChangedListener(OnStreamProgressChangedListener onStreamProgressChangedListener) {
        this.onStreamProgressChangedListener = onStreamProgressChangedListener;
        updateListeners();
    }

    /**
     * Hands the current listeners to the streaming server, if one is running.
     */
    public void updateListeners() {
        if (server != null) {
            server.setOnBufferingListener(onBufferingListener);
            server.setOnStreamProgressChangedListener(onStreamProgressChangedListener);
        }
    }

    public void setMediaController(boolean showMediaController) {
        this.showMediaController = showMediaController;
    }

    /**
     * @param isOnline true when path is a web address to play as it is; false for a local
     *                 encrypted file, which is decrypted and served on the loopback server
     */
    public void startStreaming(Activity activity, String path, boolean isOnline) {
        this.activity = activity;
        // Stops any earlier server and player first, so they are not left running alongside the
        // new video.
        stopStreaming();
        if (isOnline) {
            play(path);
            return;
        }
        server = new VideoStreamingServer(activity, new File(path), true);
        server.init("127.0.0.1");
        updateListeners();
        // Callbacks run later on the UI thread; comparing with current drops those from a server
        // that stopStreaming or a newer startStreaming has already replaced.
        final VideoStreamingServer current = server;
        server.setOnFileReadyListener(() -> activity.runOnUiThread(() -> {
            if (server == current) {
                play(current.getFileUrl());
            }
        }));
        server.setOnDecryptionCompleteListener(() -> activity.runOnUiThread(() -> {
            if (server != current) {
                return;
            }
            // switch to the decrypted copy, keeping the position
            int position = player != null ? player.getCurrentPosition() : 0;
            play(current.getDecryptPath(activity), position);
        }));
        server.start(false);
    }

    private void play(String source) {
        play(source, 0);
    }

    private void play(String source, final int position) {
        // Recorded before the surface check, so a call made before the texture is ready is
        // replayed by onSurfaceTextureAvailable.
        pendingSource = source;
        if (surface == null) {
            return;
        }
        // The old player is released before the new one takes the surface, so only one renders
        // into it.
        releasePlayer();
        try {
            player = new MediaPlayer();
            player.setSurface(surface);
            player.setDataSource(source);
            // Runs once preparation ends: seeks to the kept position, starts playback, and
            // attaches the controller, which is created once and then reused.
            player.setOnPreparedListener(mp -> {
                if (position > 0) {
                    mp.seekTo(position);
                }
                mp.start();
                if (showMediaController && activity != null) {
                    if (mediaController == null) {
                        mediaController = new MediaController(activity);
                    }
                    mediaController.setMediaPlayer(this);
                    mediaController.setAnchorView(this);
                    mediaController.setEnabled(true);
                }
            });
            // Preparation is asynchronous; playback begins in the prepared listener above.
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "Could not play " + source, e);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception ignored) {
            }
            player = null;
        }
    }

    public void stopStreaming() {
        if (server != null) {
            server.stop();
            server = null;
        }
        releasePlayer();
        // Cleared so that a later texture does not replay a stopped video.
        pendingSource = null;
    }

    void destroy() {
        stopStreaming();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, so isInProgress is up to date when a move is handled
        // below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                if (mediaController != null && showMediaController) {
                    mediaController.show();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging works only when zoomed in and not during a pinch, so a two-finger
                // gesture does not also pan.
                if (!scaleDetector.isInProgress() && scale > 1f) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    limitTranslation();
                    setTransform(matrix);
                }
                // The last point is updated even when nothing moves, so a drag that follows a
                // pinch starts from the current finger position instead of jumping.
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        return true;
    }

    /**
     * Keeps the zoomed picture covering the view.
     */
    private void limitTranslation() {
        float[] values = new float[9];
        matrix.getValues(values);
        float width = getWidth(), height = getHeight();
        // Example: a 1000-pixel-wide view at scale 2 has content 2000 wide, so the x offset is
        // held between -1000 and 0, which keeps both edges outside the view.
        float minX = width - width * scale, minY = height - height * scale;
        float x = Math.min(0, Math.max(minX, values[Matrix.MTRANS_X]));
        float y = Math.min(0, Math.max(minY, values[Matrix.MTRANS_Y]));
        matrix.postTranslate(x - values[Matrix.MTRANS_X], y - values[Matrix.MTRANS_Y]);
    }

    @Override
    public void start() {
        if (player != null) player.start();
    }

    @Override
    public void pause() {
        if (player != null) player.pause();
    }

    @Override
    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int position) {
        if (player != null) player.seekTo(position);
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // No server means an online address, which is reported as fully buffered.
        return server != null ? server.getBufferingPercentage() : 100;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return player != null ? player.getAudioSessionId() : 0;
    }
}
