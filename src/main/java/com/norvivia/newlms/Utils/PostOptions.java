/*
 * Opens a post's attachment from a list or detail view by deciding whether to insert an audio
 * advert, cancel a running download, stop playback, download, stream, or open a local copy.
 * processsOnlineOrOffline is the entry point and makes that choice. Downloads run through
 * downloadOrOpenFile, which checks access, subscription and free space, then runs a FileDownloader
 * on an AsyncTask, shows progress on a floating action button and, when done, calls back or opens
 * the file. openFile decrypts the stored file through VideoDownloader and passes the plain path to
 * an audio player, an inline VideoView (startVideo) or ActionUtil streaming. Per-instance state
 * covers the inline audio toggle, the image listener and the video error state; vodPath is cached
 * statically across instances.
 */
package com.norvivia.newlms.Utils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.jean.jcplayer.JcPlayerView;
import com.example.jean.jcplayer.JcStatus;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.norvivia.newlms.DashBoard.Advert;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.Groups.AudioPlayerActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Events.FileDownloadUpdateEvent;
import com.norvivia.newlms.Objects.Events.FileDownloadedEvent;
import com.norvivia.newlms.Objects.Events.PublishAdvertEvent;
import com.norvivia.newlms.Objects.FetchDownloadManager;
import com.norvivia.newlms.Objects.FileDownloader;
import com.norvivia.newlms.Objects.Item;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Timeline.NewGalleryActivity;
import com.norvivia.newlms.VideoPlayers.Video;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import tcking.github.com.giraffeplayer2.GiraffePlayer;
import tcking.github.com.giraffeplayer2.PlayerListener;
import tcking.github.com.giraffeplayer2.VideoView;

import tv.danmaku.ijk.media.player.IjkTimedText;

public class PostOptions {
    /**
     * Host activity; besides starting activities it supplies the shared progress dialog pd,
     * toasts, alerts, the download tracker and, when hasAudioPlayer() is true, its own audio
     * player.
     */
    ManagedActivity activity;
    /**
     * Numeric id of the post last sent to the inline player, parsed from the post id; playAudio
     * compares it to tell a second tap on the same post from a tap on a different one.
     */
    int lastAudioPosition = 0;
    /**
     * Set by sendAudioToPlayer and cleared only by playAudio; it is per instance, so the fresh
     * PostOptions objects created elsewhere in this class start with it false.
     */
    boolean isAudioPlaying = false;
    JcPlayerView playerView;
    /**
     * When set, image attachments are passed to this listener as their image URL instead of
     * opening NewGalleryActivity.
     */
    OnActionCompleteListener imageViewListener;

    public PostOptions(ManagedActivity activity, JcPlayerView playerView) {
        this.activity = activity;
        this.playerView = playerView;
    }

    /**
     * Passes no VideoView, so a downloaded video is handed to ActionUtil.streamVideo rather than
     * played inline.
     */
    public void openFile(View v, Post post, Attachment attachment) {
        openFile(v, post, attachment, null);
    }

    /**
     * Routes by attachment type: audio and video are decrypted first and the decrypted copy's path
     * is played, while any other type goes encrypted to FileOpen.openFileEncrypted.
     */
    public void openFile(View v, Post post, Attachment attachment, VideoView videoView){

        File filePath = attachment.getDownloadPath();
        if (attachment.isAudio()) {


            // The callback receives the decrypted copy's path as an Object holding a String; that
            // path, not the encrypted download path, is what gets played.
            VideoDownloader.getInstance().decryptFile(filePath, item -> {
                Log.d("ffffff>>","now testing>>> is heree8888"+filePath.getAbsolutePath());


                File externalPath = new File((String) item);
                // The cast assumes that any activity reporting hasAudioPlayer() is an
                // AudioPlayerActivity.
                if (activity.hasAudioPlayer()) {

                    ((AudioPlayerActivity) activity).setUpAudioView();
                    activity.playAudioFromActivity(post, externalPath.getAbsolutePath(), null, true, attachment.getIsAdvert(), new OnActionCompleteListener() {
                        @Override
                        public void onComplete(Object item) {
                            // For advert audio, playback completion fires the listener that
                            // processsOnlineOrOffline installs, which restores the real audio URL
                            // and runs the flow again.
                            if (attachment.getIsAdvert()) {
                                attachment.getOnAdvertCompletedListener().onComplete("");
                            }
                        }
                    });

                } else
                    playAudio(v, post.getId(), post.getTitle(), externalPath.getAbsolutePath());

            });


        } else {

            // Exceptions thrown while setting up either branch are caught and ignored, so no
            // message is shown for them.
            try {


                if (attachment.isVideo()){

                    // The activity's shared progress dialog is reused as a 0–100 bar; the decrypt
                    // progress listener fills it, and the completion callback dismisses it before
                    // playback.
                    activity.pd.setMessage("Loading offline video");
                    activity.pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    activity.pd.setIndeterminate(false);
                    activity.pd.setMax(100);
                    activity.pd.show();




                    VideoDownloader.getInstance().decryptFile(filePath, item -> {

                        File externalPath = new File((String) item);

                        activity.pd.dismiss();


                            // With a VideoView the decrypted file plays inline through startVideo;
                            // without one it goes to ActionUtil streaming as a local path.
                            if (videoView != null){
                              startVideo(videoView,externalPath.getAbsolutePath(),post);
                            }else{
                                new ActionUtil(activity).streamVideo(externalPath.getAbsolutePath(), "VIDEO", post.getUser(), post.getTitle(), attachment.getVideoSnapshotUrlFromName(), true);
                            }



                    }, new OnStreamProgressChangedListener() {
                        @Override
                        public void onProgressChanged(int progress) {
                            // Assumes the reported progress is on the 0–100 scale set by
                            // setMax(100).
                            activity.pd.setProgress(progress);

                        }

                        @Override
                        public void onProgressCompleted() {

                        }
                    });

                }else {
                    FileOpen.openFileEncrypted(activity, attachment.getDownloadPath(), post);
                }
            }catch (Exception ex){


            }

        }
    }

    /**
     * Toggles the inline player. Example: post "12" is playing; tapping 12 again kills the player,
     * resets the icon and returns; tapping "15" kills the player, records 15 and sends the new
     * audio. If the id is not numeric, parseInt throws, the exception is ignored and the audio is
     * still sent.
     */
    void playAudio(View v, String audioId, String title, String path) {
        try {
            if (isAudioPlaying) {
                playerView.kill();
                isAudioPlaying = false;
                ((ImageView)v.findViewById(R.id.play_download)).setImageResource(R.drawable.inline_audio_play_normal);

                if (lastAudioPosition == Integer.parseInt(audioId)) {
                    return;
                }

            }
            lastAudioPosition = Integer.parseInt(audioId);
        } catch (Exception ex) {

        }
        // Reached in every case except a repeat tap on the audio that was playing.
        sendAudioToPlayer(v, audioId, title, path, true);

    }

    /**
     * A new ActionUtil is built per call around the shared JcPlayerView. All status callbacks are
     * empty, so isAudioPlaying becomes true as soon as the request is made, not when playback
     * actually starts.
     */
    public void sendAudioToPlayer(View v, String audioId, String title, String path, boolean autoplay) {

        ActionUtil audioUtil = new ActionUtil(activity);
        audioUtil.playAudio(path, title, playerView, autoplay, new JcPlayerView.JcPlayerViewStatusListener() {
            @Override
            public void onCompletedAudioStatus(JcStatus jcStatus) {

            }

            @Override
            public void onContinueAudioStatus(JcStatus jcStatus) {

            }

            @Override
            public void onPausedStatus(JcStatus jcStatus) {

            }

            @Override
            public void onPlayingStatus(JcStatus jcStatus) {

            }

            @Override
            public void onPreparedAudioStatus(JcStatus jcStatus) {

            }

            @Override
            public void onTimeChangedStatus(JcStatus jcStatus) {

            }
        });
        isAudioPlaying = true;
    }

    /**
     * Serializes the post's gallery items with Item.toString into the "data" extra and passes the
     * start index as "position".
     */
    void openGallery(Post notification, int position) {
        Intent intent = new Intent(activity, NewGalleryActivity.class);
        intent.putExtra("data", Item.toString(notification.getGallery().toListItems()));
        intent.putExtra("position",position);
        activity.startActivity(intent);
    }

    /**
     * Two-way choice made by DownloadOrPlayOnline, which calls exactly one of these methods.
     */
    interface DownloadOrPlayChoiceListner {
        void onDownload();

        void OnPlayOnline();
    }

    public void downloadOrOpenFile(Post notification, Attachment attachment,
                                   ImageView downloadIcon,
                                   View v, FloatingActionButton fab, OnActionCompleteListener onDownloadComplete,
                                   boolean hideDownloadButton, Refreshable baseAdapter) {

        // Gate for sequential channels: an inaccessible post only shows a toast, and no download
        // state is touched.
        if (!notification.isPostAccessible()){
            activity.toast("The topics in this channel are to be followed sequentially. Please complete the preceding topics");
            return;
        }

        Log.d("xxxxx", "opening attachmer >>" + attachment.isDownloaded() + ">> "+attachment.getImageUrl());
        // Tapping the progress button while a download runs offers to cancel it.
        fab.setOnClickListener(view -> {
            checkIfDownloadingAndCancel(attachment, fab, downloadIcon);
        });
        // Called immediately as well, so an already running download for this attachment is
        // offered for cancelling before the downloading flag is set again on the next line.
        checkIfDownloadingAndCancel(attachment, fab, downloadIcon);
        attachment.setDownloading(true);

        // Work continues asynchronously after the subscription check; a denial only clears the
        // downloading flag that was just set.
        notification.checkSubscription(activity, new PermissionRequestListener() {
            @Override
            public void onDenied() {
                attachment.setDownloading(false);
            }

            @Override
            public void onGranted() {
                if (!attachment.isDownloaded()) {


                    // Images are never downloaded here; they are shown from their URL, and the
                    // flag is cleared first.
                    if (attachment.isImage()) {
                        attachment.setDownloading(false);

                        if (imageViewListener == null)
                            openGallery(notification,notification.findPositionInGallery(attachment));
                        else
                            imageViewListener.onComplete(attachment.getImageUrl());

                        return;
                    }

                    Long spaceLeft = Global.getInternalAvailableSpace();
                    Log.d("spasdjfasa", "space sent bac >> " + spaceLeft);
                    // A negative value is not treated as low space, so the download proceeds; only
                    // a known amount below Global.MIN_SPACE_SIZE stops it.
                    if (spaceLeft >= 0 && spaceLeft < Global.MIN_SPACE_SIZE) {


                        activity.showAlert("Insufficient space in internal memory");
                        attachment.setDownloading(false);
                        fab.setVisibility(View.GONE);
                        // Posts the same sticky code 0 that the error callback posts; success
                        // posts 2.
                        EventBus.getDefault().postSticky(new FileDownloadUpdateEvent(0));

                    } else {

                        // A one-element array because the lambda cannot reassign a captured local;
                        // it lets the progress callback switch the button to determinate mode
                        // once, on the first update.
                        final boolean[] isDeterminate = {false};

                        fab.setVisibility(View.VISIBLE);
                        if (hideDownloadButton)
                            downloadIcon.setVisibility(View.GONE);

                        fab.setIndeterminate(true);


                        // The downloader is built and run on a background thread. Each callback
                        // re-posts its work with runOnUiThread because it touches views.
                        class async extends AsyncTask<Void, Void, Void> {
                            @Override
                            protected Void doInBackground(Void... voids) {

                                FileDownloader f = new FileDownloader(activity,
                                        attachment.getImageUrl(), (bitmap, text) -> {
                                    activity.runOnUiThread(() -> {


                                        fab.setVisibility(View.GONE);
                                        attachment.setDownloading(false);
                                        // Swaps the icon to "play" because the file is now local.
                                        downloadIcon.setImageResource(R.drawable.inline_audio_play_normal);
                                        // baseAdapter must be non-null here, since it is refreshed
                                        // without a check.
                                        baseAdapter.onRefresh();
                                        // Without a completion listener the file is opened at once
                                        // through a fresh PostOptions sharing the same activity
                                        // and player.
                                        if (onDownloadComplete != null)
                                            onDownloadComplete.onComplete((Object) null);
                                        else
                                            new PostOptions(activity, playerView).openFile(v, notification, attachment);

                                        if (hideDownloadButton)
                                            downloadIcon.setVisibility(View.GONE);

                                        EventBus.getDefault().postSticky(new FileDownloadUpdateEvent(2));

                                        // Records the URL in the activity's download tracker and
                                        // marks it completed.
                                        activity.getDownloadTracker().saveDownload(attachment.getImageUrl(),"");
                                        activity.getDownloadTracker().setCompleted(attachment.getImageUrl());
                                    });

                                }, error -> activity.runOnUiThread(() -> {
                                    // On failure the UI returns to its pre-download state and the
                                    // error text is shown as a toast.
                                    attachment.setDownloading(false);
                                    fab.setVisibility(View.GONE);
                                    downloadIcon.setVisibility(View.VISIBLE);

                                    Log.d("xxxxx failed", attachment.getImageUrl());
                                    activity.toast(error);
                                    EventBus.getDefault().postSticky(new FileDownloadUpdateEvent(0));

                                }), d -> {
                                    activity.runOnUiThread(() -> {

                                        try {

                                            // Centers the progress button in its RelativeLayout
                                            // parent; if the layout params are of another type,
                                            // the cast fails and the step is skipped.
                                            RelativeLayout.LayoutParams noAttachmentButtonsPosition = (RelativeLayout.LayoutParams) fab.getLayoutParams();
                                            noAttachmentButtonsPosition.addRule(RelativeLayout.CENTER_IN_PARENT);
                                            fab.setLayoutParams(noAttachmentButtonsPosition);
                                        } catch (Exception ex) {
                                        }
                                        if (!isDeterminate[0]) {
                                            isDeterminate[0] = true;
                                            fab.setIndeterminate(false);
                                        }

                                        // Example: a value of 0.5 only switches off indeterminate
                                        // mode; 42.7 shows 42; 100 or more hides the button, which
                                        // the success callback also does.
                                        if (d >= 1 && d < 100)
                                            fab.setProgress((int) d, true);
                                        if (d >= 100)
                                            fab.setVisibility(View.GONE);


                                    });

                                }, true, false).setHttp(true).
                                        setPath(attachment.getDownloadPath().getAbsolutePath());
                                f.run();
                                // The post stores the downloader's id and request after run()
                                // returns.
                                notification.saveDownloadId(f.getDownloadId());
                                notification.saveDownloadRequest(f.getDownloadRequest());
                                return null;
                            }
                        }
                        new async().execute();
                        // Shown right after the task starts without waiting for it; it needs a
                        // view with id parent in the activity layout, and VIEW opens
                        // DownloadManagerActivity.
                        Snackbar snack = Snackbar.make(activity.findViewById(R.id.parent), "Lesson will start playing once download is complete", Snackbar.LENGTH_SHORT);

                        snack.setAction("VIEW", view -> {
                            activity.startActivity(DownloadManagerActivity.class);
                        });

                        snack.show();
                    }
                } else {
                    // Already downloaded: the flag is cleared and the file goes to the caller's
                    // listener, or is opened if there is none.
                    attachment.setDownloading(false);
                    if (onDownloadComplete == null)
                        new PostOptions(activity, playerView).openFile(v, notification, attachment);
                    else
                        onDownloadComplete.onComplete((Object) null);
                }
            }
        }, true);


    }

    /**
     * Overload without a completion listener, so a finished download is opened directly.
     */
    public void downloadOrOpenFile(Post notification, Attachment attachment,
                                   ImageView downloadIcon,
                                   View v, FloatingActionButton fab,
                                   boolean hideDownloadButton, Refreshable baseAdapter) {
        downloadOrOpenFile(notification, attachment, downloadIcon, v, fab, null, hideDownloadButton, baseAdapter);

    }

    /**
     * Same as the main method with the listener placed before the adapter; it only reorders
     * arguments.
     */
    public void downloadOrOpenFile(Post notification, Attachment attachment,
                                   ImageView downloadIcon,
                                   View v, FloatingActionButton fab,
                                   boolean hideDownloadButton, OnActionCompleteListener onCompleteListener, Refreshable baseAdapter) {
        downloadOrOpenFile(notification, attachment, downloadIcon, v, fab, onCompleteListener, hideDownloadButton, baseAdapter);

    }

    /**
     * Does nothing unless the attachment is flagged as downloading. "Yes" cancels by the
     * attachment's URL and restores the download icon; "No" changes nothing.
     */
    void checkIfDownloadingAndCancel(Attachment attachment, FloatingActionButton fab, ImageView downloadIcon) {
        if (attachment.isDownloading()) {
            activity.showAlert("Do you want to stop this download?", "Yes", "No", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    FileDownloader.cancelDownload(attachment.getImageUrl());
                    attachment.setDownloading(false);
                    fab.setVisibility(View.GONE);
                    downloadIcon.setVisibility(View.VISIBLE);
                    activity.toast("Download cancelled");
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    public void setImageViewListener(OnActionCompleteListener imageViewListener) {
        this.imageViewListener = imageViewListener;
    }

    /**
     * Audio always takes the download branch, even without a local copy; other types stream unless
     * a local copy exists.
     */
    void DownloadOrPlayOnline(boolean hasLocalCopy,Attachment attachment,DownloadOrPlayChoiceListner listner){
        if (attachment.isAudio() || hasLocalCopy)
            invokeOnDownload(listner);
        else
            invokeOnPlayOnline(listner);
    }
    private static void invokeOnPlayOnline(DownloadOrPlayChoiceListner listner){
        listner.OnPlayOnline();
    }
    private static void invokeOnDownload(DownloadOrPlayChoiceListner listner){
        listner.onDownload();
    }


    /**
     * Entry point for a tap on an attachment; v must contain the determinate1 button, and
     * videoView is needed for inline video. It may call itself from advert callbacks, each time
     * with flags changed so the advert step is not repeated.
     */
    public void processsOnlineOrOffline(View v,Post post, Attachment attachment, ImageView downloadIcon, Refreshable baseAdapter, VideoView videoView, boolean hasLocalCopy){
        Log.d("ffffff>>","now about to proceess>>>"+post.hasNoAttachment()+">>>>"+post.getAttachments().size());

        // Returns silently only when the post reports no attachment and its list is empty as well.
        if (post.hasNoAttachment() && post.getAttachments().size() < 1)
            return;

        Log.d("ffffff>>","now testing>>>"+attachment.isDownloaded()+">>>>"+attachment.getIsAdvert()+">>>"+attachment.isAudio()+">>>"+attachment.getType());

        // Trace: the first call for audio (not skipped, not an advert) fetches an advert and
        // returns at the end of this branch. With no advert, skipAdvert becomes true and the
        // recursion plays the real audio. With an advert URL, isAdvert becomes true, the URL is
        // swapped, and the recursion plays the advert; its completion listener restores the URL,
        // sets skipAdvert and recurses to the real audio.
        if (attachment.isAudio() && (!attachment.isSkipAdvert()) && (!attachment.getIsAdvert())){

                AudioAdvertProcessor.getInstance(activity).getAdvert(post.getId(), result -> {

                    if (result != null){
                        Advert advert = (Advert) result;
                        // An advert with an empty RTMP URL is still published as an event but does
                        // not replace the audio.
                        if (advert.getRTMPUrl().length() < 1){


                            EventBus.getDefault().postSticky(new PublishAdvertEvent(advert));

                            Log.d("ffffff>>", "now testing>>> returned empty advert url. skipping but will show");


                            attachment.setIsAdvert(false);
                            attachment.setSkipAdvert(true);
                            processsOnlineOrOffline(v,post, attachment, downloadIcon, baseAdapter, videoView, hasLocalCopy);

                        }else {


                            attachment.setIsAdvert(true);
                            // Saves the attachment's getImageUrl() value on the advert, so the
                            // completion listener can write it back with setUrl.
                            advert.setReplacedAudioURL(attachment.getImageUrl());
                            attachment.setUrl(advert.getRTMPUrl());
                            attachment.setSkipAdvert(false);

                            attachment.setOnAdvertCompletedListener(o -> {
                             Log.d("ffffff>>", "now playing>>>" + attachment.getIsAdvert() + ">>>>" + advert.getImage());

                            attachment.setIsAdvert(false);
                            attachment.setSkipAdvert(true);
                            attachment.setUrl(advert.getReplacedAudioURL());

                            // Reports the watched advert to the server with the post-page source
                            // tag before the real audio is resumed.
                            AudioAdvertProcessor.getInstance(activity).notifyWatchToServer("SOURCE_POSTPAGE");
                            processsOnlineOrOffline(v,post, attachment, downloadIcon, baseAdapter, videoView, hasLocalCopy);

                        });


                        EventBus.getDefault().postSticky(new PublishAdvertEvent(advert));

                        Log.d("ffffff>>", "now testing>>> is heree44");
                        Log.d("ffffff>>", attachment.getUrl() + ">>>>" + attachment.getRTMPDownloadURL() + ">>>" + attachment.getImageUrl());

                        processsOnlineOrOffline(v,post, attachment, downloadIcon, baseAdapter, videoView, hasLocalCopy);
                    }


                    }else{
                        Log.d("ffffff>>", "now testing>>> returned null");
                        attachment.setIsAdvert(false);
                        attachment.setSkipAdvert(true);
                        processsOnlineOrOffline(v,post, attachment, downloadIcon, baseAdapter, videoView, hasLocalCopy);
                        Log.d("ffffff>>", "now testing>>> is heree");
                    }
                });
                Log.d("ffffff>>", "now testing>>> is heree2");
                return;


        }else if (attachment.isAudio()){
            Log.d("ffffff>>","now testing>>> is heree333");
        }


        Log.d("ffffff>>",attachment.getDownloadPath().getAbsolutePath()+">>>"
                +attachment.isDownloaded()+">>>"+attachment.getImageUrl());

        // The progress button must be a child of v with id determinate1.
        FloatingActionButton fab = v.findViewById(R.id.determinate1);

        Log.d("ffffff>>","now testing>>> is heree6666");
        if (!attachment.isDownloaded()) {
            // A tap during a download only offers cancellation.
            if (attachment.isDownloading()) {
                checkIfDownloadingAndCancel(attachment, fab, downloadIcon);
            } else {
                // A tap on an attachment that is playing acts as stop: audio is halted on the
                // inline player, errors are ignored, and the flag is cleared.
                if (attachment.isPlaying()) {
                    try {
                        if (attachment.isAudio())
                            playerView.stopPlayBack();
                    } catch (Exception ex) {
                    }
                    attachment.setPlaying(false);
                    return;
                }

                DownloadOrPlayOnline(hasLocalCopy, attachment, new DownloadOrPlayChoiceListner() {
                    @Override
                    public void onDownload() {
                        // Any earlier record for this URL is deleted from FetchDownloadManager
                        // first; the new download starts only in the delete callback, on the UI
                        // thread.
                        FetchDownloadManager fdm = FetchDownloadManager.getInstance(activity);
                        fdm.delete(attachment.getImageUrl(), isDel -> activity.runOnUiThread(() -> {

                        EventBus.getDefault().postSticky(new FileDownloadUpdateEvent(1));

                        // The completion listener saves the post, opens the downloaded file and
                        // posts FileDownloadedEvent.
                        downloadOrOpenFile(post, attachment, downloadIcon, v, fab, false, av -> {


                            post.savePost(activity, false);

                            new PostOptions(activity, playerView).openFile(v, post, attachment);
                            EventBus.getDefault().postSticky(new FileDownloadedEvent());
                            return;
                        }, baseAdapter);
                        }));
                    }

                    @Override
                    public void OnPlayOnline() {


                        // The playing flag is set before starting, so the next tap reaches the
                        // stop branch above.
                        if (attachment.isAudio() && (!attachment.isPlaying())) {
                            attachment.setPlaying(true);
                            if (activity.hasAudioPlayer()) {
                                activity.playAudioFromActivity(post, attachment.getImageUrl(), true);
                            } else
                                new PostOptions(activity, playerView).sendAudioToPlayer(v, post.getId(), post.getTitle(), attachment.getImageUrl(), false);

                        }
                        if (attachment.isVideo()) {

                            Log.d("fffffff>>>",attachment.getUrl());

                            // A full URL plays inline through the VideoView using getRTMPUrl();
                            // otherwise the server's VOD path is fetched and combined into a full
                            // URL for ActionUtil streaming.
                            if (Post.isFullUrl(attachment.getUrl())){

                                startVideo(videoView,attachment.getRTMPUrl(),post);

                            }else {
                                getVODPath(result -> {
                                    String path = (String) result;

                                    new ActionUtil(activity).streamVideo(attachment.getFullVideoUrl(activity, path), "VIDEO", activity.getMyAccountSingleton(), post.getTitle(), attachment.getVideoSnapshotUrlFromName(), false);
                                });
                            }
                        }
                    }
                });

            }
        } else {

            // Downloaded videos get the VideoView so openFile plays them inline; other types use
            // the overload without one.
            if (attachment.isVideo()) {



                new PostOptions(activity, playerView).openFile(v, post, attachment,videoView);

            } else {
                Log.d("ffffff>>","now testing>>> is heree555");
                new PostOptions(activity, playerView).openFile(v, post, attachment);
            }

        }


        }

        /**
         * Static, so one successful lookup serves every instance; getVODPath fills it.
         */
        public static String vodPath;
        /**
         * Sets up the view, attaches the listeners, then starts playback through
         * VideoAdvertProcessor. The replay listener calls this method again with the same
         * arguments.
         */
        void startVideo(VideoView videoView,String url,Post post){
            videoView.setOnReplayListener(() -> {
                startVideo(videoView,url,post);
            });

            Video.setUpVideoView(videoView,url);

            videoView.setPlayerListener(new PlayerListener() {
                @Override
                public void onPrepared(GiraffePlayer player) {

                }

                @Override
                public void onBufferingUpdate(GiraffePlayer player, int percent) {

                }

                @Override
                public void onCompletion(GiraffePlayer player) {

                }

                @Override
                public boolean onInfo(GiraffePlayer player, int what, int extra) {
                    return false;
                }

                @Override
                public boolean onError(GiraffePlayer player, int what, int extra) {
                    // First error: encrypt the file and retry playback; error on the retry: decrypt it again and report failure
                    if (state == 0){
                        // Setting state to 3 first means the second if cannot also fire on the
                        // same error, and errors during the async work are ignored. Trace: 0 → 3 →
                        // 1 after encryption and retry; a second error goes 1 → 3 → 2 after
                        // decryption and the toast; at 2 errors are ignored. Nothing in this class
                        // resets state to 0.
                        state = 3;
                        VideoDownloader.getInstance().encryptFile(new File(url), result -> {
                            Video.setUpVideoView(videoView,url);
                            state = 1;
                            new VideoAdvertProcessor(activity,videoView).playVideo(url,post.getId(),"SOURCE_POSTPAGE");
                        });


                    }
                    if (state == 1){
                        state = 3;
                        VideoDownloader.getInstance().decryptFile(new File(url), result -> {
                            activity.toast("Could not play video");
                            state = 2;
                        });

                    }
                    return false;
                }

                @Override
                public void onRelease(GiraffePlayer player) {

                }

                @Override
                public void onStart(GiraffePlayer player) {

                }

                @Override
                public void onPause(GiraffePlayer player) {

                }

                @Override
                public void onPreparing(GiraffePlayer player) {

                }

                @Override
                public void onTimedText(GiraffePlayer player, IjkTimedText text) {

                }

                @Override
                public void onLazyLoadProgress(GiraffePlayer player, int progress) {

                }

                @Override
                public void onLazyLoadError(GiraffePlayer player, String message) {

                }

                @Override
                public void onCurrentStateChange(int oldState, int newState) {

                }

                @Override
                public void onDisplayModelChange(int oldModel, int newModel) {

                }

                @Override
                public void onSeekComplete(GiraffePlayer player) {

                }

                @Override
                public void onTargetStateChange(int oldState, int newState) {

                }
            });

            Log.d("yyyyyyyyyyy","plaing offoline form "+url);
            // Playback begins only after the error listener is attached, so the first failure
            // reaches the retry logic.
            new VideoAdvertProcessor(activity,videoView).playVideo(url,post.getId(),"SOURCE_POSTPAGE");

        }

        int state = 0;

        /**
         * A cached path is returned at once. Otherwise it is requested from the relative URL with
         * a progress message; success caches it, while an error shows a toast and returns
         * InternetReader.blogimagedir without caching it, so the next call asks again.
         */
        void getVODPath(OnActionCompleteListener onActionCompleteListener){
            if (vodPath != null){
                onActionCompleteListener.onComplete(vodPath);
            }else {
                InternetReader internetReader = new InternetReader(activity);

                internetReader.setOnInternetCompleteListener(result -> {
                    vodPath = result;

                    onActionCompleteListener.onComplete(result);
                });
                internetReader.setOnErrorListener(error -> {
                    activity.toast("Could not connect");
                    onActionCompleteListener.onComplete(InternetReader.blogimagedir);


                });

                internetReader.setUrl("functions.php?getvodpath=true");

                internetReader.setShowProgress(true);
                internetReader.setProgressMessage("Loading video");
                internetReader.start();
            }


        }

}
