/*
 * Plays a post's audio through the shared AudioStreamingManager and keeps play/pause buttons, a
 * progress spinner, seek bars and time labels inside a sliding-up panel in step with playback.
 * playAudio turns a Post into MediaMetaData and starts streaming, then setUpPlayerView wires the
 * buttons, seek listeners and a note/comment toggle. The manager reports back through
 * updatePlaybackState and currentSeekBarPosition, which switch the views between playing, paused,
 * buffering and stopped. Callbacks are subscribed in onStart and unsubscribed in onStop. In advert
 * mode a skip countdown is shown, and when playback stops the pending onPlayCompletedListener runs
 * once and is then cleared.
 */
package com.norvivia.newlms.Groups;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.easyandroidanimations.library.BlinkAnimation;
import com.easyandroidanimations.library.SlideInAnimation;
import com.easyandroidanimations.library.SlideOutAnimation;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Timeline.CommentFragment;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.AudioAdvertProcessor;
import com.norvivia.newlms.Utils.ImageLoadingUtils;
import com.norvivia.newlms.Utils.MySlidingUpPanelLayout;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.VideoDownloader;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import dm.audiostreamer.AudioStreamingManager;
import dm.audiostreamer.CurrentSessionCallback;
import dm.audiostreamer.MediaMetaData;

public class AudioPlayerActivity extends ManagedActivity implements CurrentSessionCallback, SeekBar.OnSeekBarChangeListener {
    ProgressBar progressBar;
    AudioStreamingManager streamingManager;
    MediaMetaData mediaMetaData;
    ImageButton play, pause;
    SeekBar seekBar, externalSeekbar;
    TextView currentTime, totalTime;
    CommentFragment commentFragment;
    /**
     * True means the next tap on the note layout shows the note; each tap flips it.
     */
    boolean isCommentView = true;
    /**
     * Seek-bar drag state: 1 while the user drags, 2 after release, back to 0 on the next
     * user-driven progress change.
     */
    int userTrackState = 0;
    public MySlidingUpPanelLayout mLayout;
    /**
     * lastProgressValue and bufferTracker detect stalls by counting repeated identical progress
     * reports in currentSeekBarPosition.
     */
    int lastProgressValue = 0;
    int bufferTracker = 0;

    public OnActionCompleteListener onPlayCompletedListener;
    /**
     * When true, the player box slides in and out and the external seek bar is not moved by
     * progress reports.
     */
    boolean animateUI = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpAudioView();


    }


    public void hideSlideUpLayout() {
        findViewById(R.id.toolbar_layout).setVisibility(View.GONE);

    }

    public void showSlideUpLayout() {
        findViewById(R.id.toolbar_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the manager singleton and subscribes this activity for callbacks, then looks up the
     * player views; failures are swallowed, so any view that is not found stays null.
     */
    public void setUpAudioView() {

        try {


            streamingManager = AudioStreamingManager.getInstance(this);

            streamingManager.subscribesCallBack(AudioPlayerActivity.this);

        } catch (Exception e) {

        }

        try {

            play = findViewById(R.id.play_button);
            pause = findViewById(R.id.pause_button);
            progressBar = findViewById(R.id.progressBar3);
            currentTime = findViewById(R.id.timer);
            totalTime = findViewById(R.id.total);


            seekBar = findViewById(R.id.seekBar2);
            mLayout = findViewById(R.id.mlayout);

        } catch (Exception e) {

        }
    }


    public void setUpPlayerView(Post mediaMetaData) {
        setUpPlayerView(mediaMetaData, true);
    }

    public void setUpImage(String url) {
        CircleImageView songs_cover_one1 = findViewById(R.id.songs_cover_one);
        global.loadWebImage(songs_cover_one1, url, R.drawable.notes, this);

    }

    public void setText(String text) {
        TextView another_song_title1 = findViewById(R.id.songs_title);
        another_song_title1.setText(text);
    }

    public void hideSmallText() {
        findViewById(R.id.notetext).setVisibility(View.GONE);
    }


    /**
     * Fills in the title, wires the note/comment toggle, play/pause and seek listeners, resets
     * both seek bars and starts in the buffering state until the manager reports otherwise.
     */
    private void setUpPlayerView(Post mediaMetaData, boolean remote) {


        try {
            ImageView songs_cover_one = findViewById(R.id.songs_cover_one);
            TextView another_song_title = findViewById(R.id.songs_title);
            TextView notetext = findViewById(R.id.notetext);
            play = findViewById(R.id.play_button);
            pause = findViewById(R.id.pause_button);
            progressBar = findViewById(R.id.progressBar3);

            // An empty post title falls back to the group name.
            another_song_title.setText((mediaMetaData.getTitle().length() > 0 ? mediaMetaData.getTitle() : mediaMetaData.getGroup().getName()));


            findViewById(R.id.noteLayout).setOnClickListener(v -> {

                // The icon and label are set for the view that will be offered after this tap,
                // e.g. while the note is opening the label reads "View Comments".
                songs_cover_one.setImageResource((isCommentView ? R.drawable.attendance : R.drawable.notes));
                notetext.setText((isCommentView ? "View Comments" : "View Note"));

                if (isCommentView) {

                    NoteViewerFragment noteViewerFragment = new NoteViewerFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("note", mediaMetaData.getContent());
                    noteViewerFragment.setArguments(bundle);
                    loadFragment(noteViewerFragment, R.id.insert);
                } else {
                    setUpCommentView(mediaMetaData);
                }

                isCommentView = !isCommentView;

                // Opening a note or comments also expands a collapsed panel so the content is
                // visible.
                if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            });
        } catch (Exception e) {

        }

        //play
        try {
            play.setOnClickListener(v -> {

                // Switches to the playing view at once, before asking the manager, and only calls
                // onPlay when nothing is playing and metadata exists.
                setMediaPlaying();
                if (!streamingManager.isPlaying()) {
                    if (AudioPlayerActivity.this.mediaMetaData != null) {
                        streamingManager.onPlay(AudioPlayerActivity.this.mediaMetaData);
                    }
                }

            });

            pause.setOnClickListener(v -> {
                if (streamingManager.isPlaying()) {
                    streamingManager.onPause();
                }
            });

        } catch (Exception e) {


        }
        setMediaBuffering();


        try {
            seekBar.setProgress(0);
        } catch (Exception e) {

        }
        Log.d("ffffff", "about to set listener on prbars");
        // The external seek bar is optional; when one is set it is reset and gets the same
        // listener as the built-in bar.
        if (externalSeekbar != null) {

            externalSeekbar.setProgress(0);
            externalSeekbar.setOnSeekBarChangeListener(AudioPlayerActivity.this);
            Log.d("vffffff", "set listener on external pbar");
        }


        try {
            seekBar.setOnSeekBarChangeListener(AudioPlayerActivity.this);
        } catch (Exception e) {

        }

        // Posts without audio get the minimal layout that hides seek and progress views.
        if (!mediaMetaData.hasAudio()) {
            setUpMinimal();

        } else {


            setUpFull();

        }


    }

    /**
     * Returns without animating when the note text is hidden.
     */
    private void blink(TextView notetext) {
        if (findViewById(R.id.notetext).getVisibility() == View.GONE) {
            return;

        }
        BlinkAnimation blinkAnimation = (BlinkAnimation) new BlinkAnimation(notetext)
                .setDuration(50000)
                .setNumOfBlinks(50);
        blinkAnimation.animate();

    }

    public void setUpFull() {
        try {
            seekBar.setVisibility(View.VISIBLE);
            ;
            progressBar.setVisibility(View.VISIBLE);
            ;
            findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    public void setUpMinimal() {
        try {


            seekBar.setVisibility(View.GONE);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            findViewById(R.id.bottom_line).setVisibility(View.GONE);

            setText("Swipe up to view comments");


        } catch (Exception e) {

        }

    }

    /**
     * Maps PlaybackStateCompat states to view changes; other states leave the views as they are.
     */
    @Override
    public void updatePlaybackState(int state) {


        Log.d("xxxxxxxx>media state", ">>>>>>" + state);


        switch (state) {
            case PlaybackStateCompat.STATE_PAUSED:
                setMediaPaused();

                break;
            case PlaybackStateCompat.STATE_PLAYING: {
                setMediaPlaying();
                break;
            }
            case PlaybackStateCompat.STATE_BUFFERING:
                setMediaBuffering();
                break;
            case PlaybackStateCompat.STATE_STOPPED:
                // Stopped first resets the buttons to the paused look, then runs the completion
                // handling.
                setMediaPaused();

                setMediaStopped();
                break;
            default:
        }
    }

    /**
     * Fills both seek bars to the full audio length, then on the UI thread runs playRequestedAudio
     * if a completion listener is pending; a null external seek bar only raises a swallowed
     * exception.
     */
    private void setMediaStopped() {

        Log.d("xxxxxx>mediaprogres", "setting media stopped");
        try {
            externalSeekbar.setProgress(streamingManager.getAudioLength());

        } catch (Exception e) {

        }
        try {
            seekBar.setProgress(streamingManager.getAudioLength());


        } catch (Exception e) {

        }
        runOnUiThread(() -> {
            if (onPlayCompletedListener != null) {
                playRequestedAudio();
            }
        });
    }

    /**
     * Progress arrives in milliseconds; an audio length of 0 makes the percent division throw, and
     * the swallowed exception skips the whole update.
     */
    @Override
    public void currentSeekBarPosition(int progress) {

        try {
            publishMediaProgress(progress / 1000);


            Log.d("xxxxxx>mediaprogres", ">>>>" + progress + ">>" + streamingManager.getAudioLength());
            int currentPercent = progress * 100 / streamingManager.getAudioLength();

            // Stall detection: progress 5000, 5000, 5000 raises bufferTracker to 1 then 2 and
            // shows buffering; the next different value, e.g. 6000, resets it to 0 and shows
            // playing again.
            if (lastProgressValue == progress) {
                bufferTracker++;
            } else {
                if (bufferTracker > 0) {
                    bufferTracker = 0;
                    setMediaPlaying();
                }
            }

            if (bufferTracker > 1) {
                setMediaBuffering();
            }
            lastProgressValue = progress;

            try {
                seekBar.setMax(streamingManager.getAudioLength());
                seekBar.setProgress(progress);
            } catch (Exception e) {

            }

            if (externalSeekbar != null) {
                // When animateUI is true the external seek bar is not updated here.
                if (!animateUI) {
                    externalSeekbar.setMax(streamingManager.getAudioLength());
                    externalSeekbar.setProgress(progress);
                }
            }

            // Millisecond values are turned into seconds before formatting, e.g. 125000 ms becomes
            // 125 s, shown as "02:05".
            currentTime.setText(DateUtils.formatElapsedTime(progress / 1000));
            totalTime.setText(DateUtils.formatElapsedTime(streamingManager.getAudioLength() / 1000));
        } catch (Exception e) {

        }
    }

    @Override
    public void playSongComplete() {

    }

    @Override
    public void playCurrent(int indexP, MediaMetaData currentMedia) {
        showMediaInfo(currentMedia);
    }

    @Override
    public void playNext(int indexP, MediaMetaData currentMedia) {
        showMediaInfo(currentMedia);
    }

    @Override
    public void playPrevious(int indexP, MediaMetaData currentMedia) {
        showMediaInfo(currentMedia);

    }

    private void showMediaInfo(final MediaMetaData currentMedia) {
        try {
            Log.d("xxxxxxxxx", ">media duration>>" + currentMedia.getMediaDuration() + ">>");
        } catch (Exception e) {

        }

    }


    /**
     * Runs on the UI thread because the manager may call it from elsewhere; shows play and hides
     * pause and the spinner.
     */
    public void setMediaPaused() {

        Log.d("xxxxxx>mediaprogres", "setting media paused");

        runOnUiThread(() -> {
            try {
                pause.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
            } catch (Exception e) {

            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }


        });
    }

    private void setMediaPlaying() {
        runOnUiThread(() -> {

            play.setVisibility(View.GONE);
            pause.setVisibility(View.VISIBLE);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // Asks the manager to keep sending seek bar updates, which drive
            // currentSeekBarPosition.
            streamingManager.scheduleSeekBarUpdate();


            Log.d("asflasjdflaskdfj", "playing " + isAdvert);

            if (isAdvert) {
                findViewById(R.id.counterlayoutx).setVisibility(View.VISIBLE);
                // advertCounterStarted makes the countdown start only once per advert, even though
                // this method runs on every resume and every stall recovery.
                if (!advertCounterStarted) {
                    AudioAdvertProcessor.getInstance(this).startCountDown((TextView) findViewById(R.id.counterx));
                }


                advertCounterStarted = true;
                findViewById(R.id.counterlayoutx).setOnClickListener(v -> {
                    // Tapping the counter stops the player only after AudioAdvertProcessor reports
                    // canSkip.
                    if (AudioAdvertProcessor.getInstance(this).canSkip) {
                        stopAudioPlayer();
                    }
                });

            }


        });


    }


    /**
     * Clears the advert state, fires the listener once with an empty string and drops it, so later
     * stops do not fire it again; callers must check that it is not null first.
     */
    private void playRequestedAudio() {
        isAdvert = false;
        advertCounterStarted = false;
        onPlayCompletedListener.onComplete("");
        onPlayCompletedListener = null;
        findViewById(R.id.counterlayoutx).setVisibility(View.GONE);

    }

    boolean advertCounterStarted;

    public void setMediaBuffering() {
        runOnUiThread(() -> {
            try {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                play.setVisibility(View.GONE);
                pause.setVisibility(View.GONE);
            } catch (Exception e) {

            }
        });
    }

    /**
     * Plays a local attachment file when one exists, decrypting it first and playing the path the
     * callback returns; otherwise it streams from the attachment URL.
     */
    public void playAudio(Post post) {

        if (post.getFirstAttachmentFile().exists()) {
            new VideoDownloader().decryptFile(post.getFirstAttachmentFile(), path -> {
                playAudio(post, (String) path);
                setMediaPlaying();
            });

        } else {

            playAudio(post, post.getFirstAttachmentURL());

        }

    }

    boolean isAdvert;

    /**
     * If audio is already playing, this call stops and hides the player and returns without
     * starting url, so a second call acts as a toggle.
     */
    public void playAudio(Post post, String url) {


        mediaMetaData = new MediaMetaData();
        Log.d("ffffff>>", "trying to play " + url);

        try {

            if (streamingManager.isPlaying()) {
                stopAudioPlayer();
                hideAudioPlayer();


                return;
            }
        } catch (Exception e) {

        }


        showAudioPlayer();
        mediaMetaData.setMediaUrl(url);
        mediaMetaData.setMediaId(post.getId());
        mediaMetaData.setMediaTitle(post.getTitle());
        // Artist, album and composer all take the group name, and the art always comes from the
        // attachment URL, even when a decrypted local path is playing.
        mediaMetaData.setMediaArtist(post.getGroup().getName());
        mediaMetaData.setMediaAlbum(post.getGroup().getName());
        mediaMetaData.setMediaComposer(post.getGroup().getName());
        mediaMetaData.setMediaArt(post.getFirstAttachmentURL());

        streamingManager.setShowPlayerNotification(true);
        // The player notification opens this activity through the intent built in
        // getNotificationPendingIntent.
        streamingManager.setPendingIntentAct(getNotificationPendingIntent());
        streamingManager.onPlay(mediaMetaData);

        // The views are wired after onPlay starts, using the same post.
        setUpPlayerView(post);
    }

    public void stopAudioPlayer() {
        try {
            streamingManager.onStop();
        } catch (Exception e) {
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops playback before cleanupPlayer releases the player.
        if (streamingManager != null) {
            try {
                streamingManager.onStop();
            } catch (Exception e) {

            }
        }

        streamingManager.cleanupPlayer(true, true);
    }


    /**
     * Subscribes to callbacks again each time the activity becomes visible, undoing the
     * unsubscribe in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (streamingManager != null) {
            streamingManager.subscribesCallBack(AudioPlayerActivity.this);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (streamingManager != null) {
            streamingManager.unSubscribeCallBack();
        }
    }


    /**
     * Intent that reopens this activity class with the action "openplayer"; request code and
     * PendingIntent flags are both 0.
     */
    private PendingIntent getNotificationPendingIntent() {
        Intent openUI = new Intent(this, AudioPlayerActivity.class);
        openUI.setAction("openplayer");
        openUI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getActivity(this, 0, openUI, 0);
    }


    /**
     * Loads the full post by id through ActionUtil, then replaces the R.id.insert container with a
     * CommentFragment tagged "commentf", configured to show no header; a failed commit is
     * swallowed.
     */
    public void setUpCommentView(Post mediaMetaData) {
        new ActionUtil(this).fetchNotification(mediaMetaData.getId(), results -> {
            Post post = (Post) results;

            commentFragment = new CommentFragment();
            Bundle args = new Bundle();

            args.putString("id", post.getId());
            args.putString("content", post.getContent());
            args.putString("type", post.getType());
            args.putString("user", post.getUser().getFullName().trim());
            args.putString("title", post.getTitle());
            args.putString("post", post.toString());
            args.putString("event", "timeline");
            args.putString("addheader", "false");
            args.putBoolean("shouldaddheader", false);
            args.putString("ownerid", post.getUser().getId());
            commentFragment.setArguments(args);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            try {

                transaction.replace(R.id.insert, commentFragment, "commentf").commit();

            } catch (Exception e) {

            }

        }, false);
    }


    @Override
    public void playAudioFromActivity(Post post, String url, boolean animateUI) {
        this.animateUI = animateUI;
        // Looks up the manager and views again before playing, so this path works even if they
        // were not yet found.
        setUpAudioView();

        playAudio(post, url);


    }

    @Override
    public void playAudioFromActivity(Post post, String url, SeekBar externalSeekbar, boolean animateUI) {
       // Delegates with advert mode off and a listener that does nothing; because that listener is
       // not null, the first stop still runs playRequestedAudio and hides the counter layout.
       playAudioFromActivity(post, url, externalSeekbar, animateUI, false, (isplaying) -> {
       });


    }

    @Override
    public void playAudioFromActivity(Post post, String url, SeekBar externalSeekbar, boolean animateUI, boolean isAdvert, OnActionCompleteListener listener) {
        // The external seek bar, flags and listener are stored before playAudio, because
        // setUpPlayerView and the manager callbacks read them.
        this.externalSeekbar = externalSeekbar;
        this.animateUI = animateUI;
        this.isAdvert = isAdvert;

        this.onPlayCompletedListener = listener;
        playAudio(post, url);


    }

    @Override
    public boolean hasAudioPlayer() {
        return true;
    }

    /**
     * Slides the player out and sets the panel height to 0, which collapses the panel.
     */
    public void hideAudioPlayer() {
        animateBoxOut(findViewById(R.id.audioplayer), false);

        try {
            mLayout.setPanelHeight(0);
        } catch (Exception e) {

        }

    }

    /**
     * Does nothing when animateUI is false; in selects slide-in with overshoot, otherwise
     * slide-out with deceleration, both over 500 ms.
     */
    public void animateBoxOut(View target, boolean in) {
        if (!animateUI) {
            return;

        }

        if (in) {
            new SlideInAnimation(target)
                    .setDuration(500)
                    .setDirection(2)
                    .setInterpolator(new OvershootInterpolator())
                    .animate();
        } else {
            new SlideOutAnimation(target)
                    .setDuration(500)//set the animation duration
                    .setDirection(2)
                    .setInterpolator(new DecelerateInterpolator())
                    .animate();
        }


    }

    public void showAudioPlayer() {
        try {
            // Made invisible before the slide-in animation starts, then the panel height is set to
            // 70 dp converted to pixels.
            findViewById(R.id.audioplayer).setVisibility(View.INVISIBLE);
            animateBoxOut(findViewById(R.id.audioplayer), true);

            mLayout.setPanelHeight(ImageLoadingUtils.dpToPx(70, AudioPlayerActivity.this));

        } catch (Exception ex) {
        }

    }

    @Override
    public void onAudioRecorded(Attachment attachment) {
        // commentFragment stays null until the comment view has been opened, so the attachment is
        // dropped through the swallowed exception until then.
        try {
            commentFragment.updateActivityFromAttachment(attachment);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onVideoRecorded(Attachment attachment) {
        try {

            commentFragment.updateActivityFromAttachment(attachment);
        } catch (Exception ignored) {
        }
    }


    @Override
    public void onFileSelected(Attachment attachment) {

        try {
            commentFragment.updateActivityFromAttachment(attachment);
        } catch (Exception ignored) {
        }


    }

    @Override
    public void onImageSelected(Attachment attachment) {
        try {
            commentFragment.updateActivityFromAttachment(attachment);

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Only user-driven changes reset the drag state from 2 back to 0.
        if (b) {
            if (userTrackState == 2) {
                userTrackState = 0;
            }
        }


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        userTrackState = 1;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        userTrackState = 2;
        // Seeks to the bar's position in milliseconds, since currentSeekBarPosition sets the bar's
        // max to the audio length.
        streamingManager.onSeekTo(seekBar.getProgress());
    }
}
