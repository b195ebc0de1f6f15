/*
 * Stand-in for the VideoView of the modified GiraffePlayer2 the app was built with (com.github.tcking:giraffeplayer2
 * on the native ijkplayer, not served by any registry). A FrameLayout that accepts a video (path or VideoInfo) and
 * plays nothing: its GiraffePlayer reports prepared and completion of a video of length 0. It holds the views the
 * app reaches (cover image, play button, full-screen button, loading indicator, advert skip button and counter);
 * after hideAllControls(listener) it shows none of its controls and reports to the listener instead.
 */
package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class VideoView extends FrameLayout {

    private final GiraffePlayer player = new GiraffePlayer(this);
    private VideoInfo videoInfo;
    private PlayerListener playerListener;
    private VideoControlListener controlListener;
    private Runnable startPlayOverride;
    private Runnable onReplayListener;
    private Runnable onCloseClickListener;
    private boolean controlsShown = true;
    private boolean playButtonVisible = true;
    private boolean fullScreenButtonVisible = true;

    private final ImageView coverView;
    private final ImageView playButton;
    private final ImageView fullScreenButton;
    private final ProgressBar loading;
    private final TextView skipButton;
    private final TextView counter;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);

        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loading = new ProgressBar(context);
        loading.setVisibility(GONE);
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setOnClickListener(v -> onPlayClicked());
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        fullScreenButton = new ImageView(context);
        fullScreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        fullScreenButton.setOnClickListener(v -> player.toggleFullScreen());
        addView(fullScreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));

        counter = new TextView(context);
        counter.setTextColor(Color.WHITE);
        counter.setVisibility(GONE);
        addView(counter, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));

        skipButton = new TextView(context);
        skipButton.setText("SKIP AD");
        skipButton.setTextColor(Color.WHITE);
        skipButton.setVisibility(GONE);
        addView(skipButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    private void onPlayClicked() {
        if (startPlayOverride != null) {
            startPlayOverride.run();
        } else if (onReplayListener != null && player.isCompleted()) {
            onReplayListener.run();
        } else {
            player.start();
        }
    }

    public VideoView setVideoPath(String path) {
        return videoInfo(new VideoInfo(Uri.parse(path)));
    }

    public VideoView videoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        player.reset();
        coverView.setVisibility(VISIBLE);
        loading.setVisibility(GONE);
        updateControls();
        return this;
    }

    Uri getVideoUri() {
        return videoInfo == null ? null : videoInfo.getUri();
    }

    public GiraffePlayer getPlayer() {
        return player;
    }

    public VideoView setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
        return this;
    }

    public PlayerListener getPlayerListener() {
        return playerListener;
    }

    public ImageView getCoverView() {
        return coverView;
    }

    public View getSkipButton() {
        return skipButton;
    }

    public TextView getCounter() {
        return counter;
    }

    public void showControls() {
        controlsShown = true;
        updateControls();
        if (controlListener != null) {
            controlListener.onShowControls();
        }
    }

    public void hideControls() {
        controlsShown = false;
        updateControls();
    }

    /** From now on the view shows none of its controls and reports its states to listener. */
    public void hideAllControls(VideoControlListener listener) {
        this.controlListener = listener;
        updateControls();
    }

    public void showAdvertControls() {
        skipButton.setVisibility(VISIBLE);
        counter.setVisibility(VISIBLE);
    }

    public void hideAdvertControls() {
        skipButton.setVisibility(GONE);
        counter.setVisibility(GONE);
    }

    public void showLoadingScreen() {
        onLoading();
    }

    public void setPlayButtonVisible(boolean visible) {
        playButtonVisible = visible;
        updateControls();
    }

    public void hideFullScreenButton() {
        fullScreenButtonVisible = false;
        updateControls();
    }

    public void overrideTouchListener(View.OnTouchListener listener) {
        setOnTouchListener(listener);
    }

    /** A tap on the play button runs this instead of starting the player. */
    public void setStartPlayOverride(Runnable override) {
        this.startPlayOverride = override;
    }

    /** A tap on the play button after completion runs this instead of starting again. */
    public void setOnReplayListener(Runnable listener) {
        this.onReplayListener = listener;
    }

    /** Kept for the caller; this stand-in has no close button, so it is never run. */
    public void setOnCloseClickListener(Runnable listener) {
        this.onCloseClickListener = listener;
    }

    private void updateControls() {
        boolean own = controlListener == null && controlsShown;
        playButton.setVisibility(own && playButtonVisible && !player.isPlaying() ? VISIBLE : GONE);
        fullScreenButton.setVisibility(own && fullScreenButtonVisible ? VISIBLE : GONE);
    }

    void onLoading() {
        if (controlListener != null) {
            controlListener.onShowLoadingProgress();
        } else {
            loading.setVisibility(VISIBLE);
        }
    }

    void onPlaying() {
        loading.setVisibility(GONE);
        coverView.setVisibility(GONE);
        updateControls();
        if (controlListener != null) {
            controlListener.onSetPlaying();
        }
    }

    void onPaused() {
        updateControls();
        if (controlListener != null) {
            controlListener.onSetPaused();
        }
    }

    void onCompleted() {
        loading.setVisibility(GONE);
        coverView.setVisibility(VISIBLE);
        updateControls();
        if (controlListener != null) {
            controlListener.onShowCompleted();
        }
    }
}
