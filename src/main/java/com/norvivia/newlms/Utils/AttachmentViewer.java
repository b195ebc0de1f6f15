/*
 * Binds one post attachment (image, audio, video or a hashtag-encoded library video) to a list or
 * header row, and keeps the row in step with its download state. setUp must run first: it fills
 * the view fields that the later public methods and all callbacks read. Download state arrives
 * three ways: a one-off status lookup in FetchDownloadManager, that manager's progress listener
 * keyed by the attachment URL, and the activity's DownloadTracker. All three write the shared
 * suffix, fab and textView on the UI thread, so the last writer decides the label. Taps pass a
 * subscription check and then go to PostOptions, which downloads, opens or plays the file; hashtag
 * attachments are routed through parseHashTagAttachment instead.
 */
package com.norvivia.newlms.Utils;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.downloader.PRDownloader;
import com.example.jean.jcplayer.JcPlayerView;
import com.github.clans.fab.FloatingActionButton;
import com.inthecheesefactory.thecheeselibrary.widget.AdjustableImageView;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Events.FileDownloadUpdateEvent;
import com.norvivia.newlms.Objects.FetchDownloadManager;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Objects.VideoHashTagParser;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Timeline.NewFullPostActivity;
import com.norvivia.newlms.VideoPlayers.Video;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import tcking.github.com.giraffeplayer2.VideoView;

/**
 * Each instance serves one attachment row. Callbacks registered in setUp keep this object alive
 * and keep writing to its fields after setUp returns.
 */
public class AttachmentViewer {
    ManagedActivity activity;
    /**
     * The stored vi is the view later handed to PostOptions. setUp does its own lookups on the vi
     * passed to it, which may be a different view.
     */
    public AttachmentViewer(ManagedActivity activity, View vi) {
        this.activity = activity;
        this.vi = vi;
    }



    /**
     * textView is only assigned in setUp after the isIgnoreSetUp check, so calling this earlier,
     * or for an ignored attachment, throws NullPointerException.
     */
    public void updateAttachmentText(String text){
        textView.setText(text);
    }
    View vi;
    TextView textView;
    /**
     * Starts false and becomes true on the first progress update, so the fab is switched from
     * indeterminate to determinate only once.
     */
    boolean isDeterminate = false;
    FloatingActionButton fab;
    OnClickListener onClickListener;
    Refreshable refreshable;

    public Attachment attachment;
    VideoView videoView;
    JcPlayerView jcPlayerView;
    /**
     * Read in the download-icon click: when an onClickListener is set, the click stops after
     * notifying it unless this is true.
     */
    private boolean continueExecution;
    OnActionCompleteListener imageViewListener;
    /**
     * Status text appended to "Audio" or "Video" in the label, such as " (Saved Offline)" or "
     * (Downloading...)". Both setUp and the download callbacks rewrite it.
     */
    String suffix;
    ImageView downloadIcon;
    /**
     * object2 must be an Attachment, otherwise the cast throws ClassCastException. When the
     * attachment asks to skip setup, the method returns before any field is set, so resetFab,
     * hidePlayBtn and showPlayBtn would then hit null fields.
     */
    public void setUp(final Post post, final Object object2,  View vi, JcPlayerView jcPlayerView, Refreshable mRefreshable){
        attachment = (Attachment) object2;
        if(attachment.isIgnoreSetUp()) return;

        refreshable = mRefreshable;
        textView = (TextView) vi.findViewById(R.id.name);
        this.jcPlayerView = jcPlayerView;
        videoView = vi.findViewById(R.id.video_view);
        // The cast fails on any other ManagedActivity; the catch swallows it, so only the full
        // post screen records this video view as its current one.
        try {
            ((NewFullPostActivity)activity).setCurrentVideoView(videoView);

        }catch (Exception r){
            //not newfullpost activity
        }
        TextView rulesTV = (TextView)vi.findViewById(R.id.size);
        try {
            // When the layout has no moreoptions view, findViewById returns null and the resulting
            // NullPointerException is caught, leaving the row without an options menu.
            vi.findViewById(R.id.moreoptions).setOnClickListener(v->{
                showAttachmentOptions(attachment);
            });
        }catch (Exception r){
            // no id::moreoptions

        }

        rulesTV.setVisibility(View.VISIBLE);
        // The size part is added only when the attachment reports a size: a length of "3:20" and a
        // size of "12MB" give "3:20 (12MB)", while no size gives just "3:20".
        rulesTV.setText(attachment.getVideoLength()+(attachment.hasFileSize() ? " (" +attachment.getAttachmentFileSizeInMB()+")":""));

        if (attachment.isDownloaded()) { suffix =  " (Saved Offline)"; } else {
            suffix = "";
        }

        fab = (FloatingActionButton)vi.findViewById(R.id.determinate1);
        // The lookup is asynchronous, so its result can arrive after the label is first set below
        // and then overwrite it. A file already on disk wins over any request status, and a null
        // result means no request is known for this URL.
        FetchDownloadManager.getInstance(activity).getRequest(attachment.getImageUrl(), new Callback2<Object>() {
            @Override
            public void onSuccess(Object result) {
                if(attachment.exists()){
                    suffix = " (Saved Offline)"; textView.setText((attachment.isAudio() ? "Audio" : "Video") + suffix);
                    return;
                }
                if(result == null) {suffix = "";
                    return;
                }
                Status s = (Status) result;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // COMPLETED hides the fab and posts sticky event code 2; QUEUED or
                        // DOWNLOADING shows a spinning fab and posts code 1. Any other status
                        // changes neither.
                        if(s == Status.COMPLETED){
                            fab.setVisibility(View.GONE);
                            suffix = " (Saved Offline)";
                            EventBus.getDefault().postSticky(new FileDownloadUpdateEvent(2));

                        }
                        if(s == Status.QUEUED || s== Status.DOWNLOADING){
                            fab.setVisibility(View.VISIBLE);
                            fab.setIndeterminate(true);
                            suffix = " (Downloading...)";
                            EventBus.getDefault().postSticky(new FileDownloadUpdateEvent(1));
                        }
                        // The label keeps the suffix chosen above only when the file exists on
                        // disk; otherwise the suffix is cleared before the label is written.
                        if(!attachment.exists()){
                            suffix = "";
                            textView.setText((attachment.isAudio() ? "Audio" : "Video") + suffix);

                        }else{
                            textView.setText((attachment.isAudio() ? "Audio" : "Video") + suffix);

                        }
                    }
                });

            }
        });


        Log.d("asdjhalskjfas", "final download path is "+attachment.getDownloadPath());


        // This is the first label, built from isDownloaded alone; the status lookup above may
        // replace it once it answers.
        textView.setText((attachment.isAudio() ? "Audio" : "Video") + suffix);
        AdjustableImageView imageView = (AdjustableImageView) vi.findViewById(R.id.imageView21);
        ImageView deleteBtn = (ImageView) vi.findViewById(R.id.deletebtn);
        downloadIcon = (ImageView) vi.findViewById(R.id.play_download);
        deleteBtn.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        View bottomoptops = vi.findViewById(R.id.bottomOptions);
        // The bottom bar appears only for audio and video, and its width follows the activity's
        // adjusted width.
        bottomoptops.setVisibility((attachment.isAudio() || attachment.isVideo()) ? View.VISIBLE : View.GONE);
        bottomoptops.getLayoutParams().width = activity.getAdjustedWidth();
        // The image and video views share this one params object, so both get a third of the
        // activity height; for example, a height of 1800 gives 600.
        params.height = activity.getHeight()/3;
        params.width = activity.getAdjustedWidth();

        imageView.setLayoutParams(params);
        videoView.setLayoutParams(params);
        videoView.setVisibility(View.GONE);

        Log.d("asdkfjasldkfj", "about to load ATTACH "+attachment.getType());

        // Images load from the web with a blurred placeholder and hide the spinner once loading
        // completes. Other types hide the spinner at once, guess their type from the URL and show
        // a type icon, which audio then replaces with the group avatar or the poster's avatar.
        if(attachment.getType().equalsIgnoreCase("IMAGE")){

            activity.global.loadWebImageWithPlaceholder(imageView,attachment.getImageUrl(),activity, R.drawable.one_direction_blur, new OnActionCompleteListener() {
                @Override
                public void onComplete(Object attachment) {
                    vi.findViewById(R.id.progressBar7).setVisibility(View.GONE);

                }
            });

        }else{
            vi.findViewById(R.id.progressBar7).setVisibility(View.GONE);
            attachment.guessFileTypeFromName(attachment.getImageUrl());

            imageView.setImageResource(attachment.getIcon(true));
            if(attachment.getType().equalsIgnoreCase("AUDIO")){
                if(post.isFromGroup()) {
                    activity.global.loadWebImage(imageView, post.getGroup().getImageUrl(), activity);
                }else
                    activity.global.loadWebImage(imageView,post.getUser().getImageUrl(),activity);
            }

            Log.d("asdkfjasldkfj", "about to set ATTACH "+attachment.getType()+" "+post.isFromGroup());


        }

        // For audio and video this visibility is overridden just below, so it matters only for
        // other types: hidden when downloaded or an image, shown otherwise.
        downloadIcon.setVisibility((attachment.isDownloaded() || attachment.isImage()) ? View.GONE : View.VISIBLE);

        if(attachment.isVideo() || attachment.isAudio()) {
            downloadIcon.setVisibility(View.VISIBLE);
            downloadIcon.setImageResource(R.drawable.mviewer_videoplay);
        }

        // Videos swap the image view for the player. Starting playback clicks the hidden image
        // view, which forwards to the download icon's subscription-checked handler. A non-empty
        // snapshot name loads a cover image and hides the download icon.
        if(attachment.getType().equalsIgnoreCase("VIDEO")){
            videoView.setVisibility(View.VISIBLE);
            Log.d("bbbbbbbb","videos size "+attachment.getAttachmentFileSizeInMB()+">>>"+attachment.getVideoLength()+">>>"+attachment.getUrl());
            imageView.setImageResource(R.drawable.one_direction_blur);

            Video.setUpVideoView(videoView,attachment.getUrl());
            videoView.setStartPlayOverride(() -> imageView.performClick());
            if(attachment.getSnapShotName().length() > 0) {

                Log.d("asdkfjasldkfj", "about to load snapshot "+attachment.getVideoSnapshotUrlFromName());
                activity.global.loadWebImage(videoView.getCoverView(), attachment.getVideoSnapshotUrlFromName(), activity, R.drawable.online, 200);
                downloadIcon.setVisibility(View.GONE);
            }

            imageView.setVisibility(View.GONE);
        }



        // Each update for this URL shows the fab centred, switches it to determinate once, and
        // sets progress only in the range 1 to 99. A value of 100 or more hides the fab, and 0
        // leaves the bar as it is.
        FetchDownloadManager.getInstance(activity).addProgressListener(attachment.getImageUrl(), new ProgressListener() {
            @Override
            public void onProgressUpdate(String fileUrl, int progress) {
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        fab.setVisibility(View.VISIBLE);
                        try {
                            // The cast succeeds only when the fab sits in a RelativeLayout;
                            // otherwise the centring is skipped and the rest of the update still
                            // runs.
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fab.getLayoutParams();
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            fab.setLayoutParams(params);
                        }catch (Exception er){

                        }
                        Log.d("aslfjaslfkjaf","running progress update");
                        if(!isDeterminate)fab.setIndeterminate(false);
                        isDeterminate = true;
                        if(progress >= 1 && progress < 100)


                            fab.setProgress(progress,true);


                        if(progress >= 100)
                            fab.setVisibility(View.GONE);

                        suffix = " (Downloading...)";
                        textView.setText((attachment.isAudio() ? "Audio" : "Video") + suffix);
                    }
                });


            }
        });

        // Registered only while the tracker has a running download for this URL. The tracker's
        // listener receives every URL, so it filters by this attachment's URL and unregisters
        // itself once progress reaches 100.
        if(activity.getDownloadTracker().downloadExists(attachment.getImageUrl())  && activity.getDownloadTracker().isDownloading(attachment.getImageUrl())){
            activity.getDownloadTracker().addProgressListener(new ProgressListener() {
                @Override
                public void onProgressUpdate(String fileUrl, int progress) {
                    if(fileUrl.equalsIgnoreCase(attachment.getImageUrl())){
                        if(progress>=100)
                            activity.getDownloadTracker().removeProgressListener(this);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(progress >= 1 && progress < 100)
                                    fab.setProgress(progress,true);
                                if(progress>=100)
                                    fab.setVisibility(View.GONE);

                            }
                        });
                    }

                }
            });
        }

        // After a failed download the fab is shown instead of the icon, the PRDownloader job with
        // the post's downloadId is paused, and both the downloading flag and the tracker history
        // for the URL are cleared.
        if(DownloadTracker.getInstance(activity).isDownloadFailed(attachment.getImageUrl())){
            fab.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
            PRDownloader.pause(post.downloadId);
            attachment.setDownloading(false);
            DownloadTracker.getInstance(activity).removeHistory(attachment.getImageUrl(), "attach viewer 139");



        }

        // Hashtag attachments get their URLs, thumbnail and click handlers from
        // parseHashTagAttachment instead of the branch below.
        if (attachment.isHashTag()) {
            downloadIcon.setVisibility(View.VISIBLE);
            bottomoptops.setVisibility(View.VISIBLE);
            parseHashTagAttachment(post, downloadIcon, imageView, vi, mRefreshable,videoView);
        } else {
            imageView.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View v) {
                // Audio is excluded, so tapping an audio row's avatar does nothing; other types
                // behave as a tap on the download icon.
                if (!attachment.isAudio()) { downloadIcon.performClick(); }
            }
            });

            // Every tap passes the subscription check first; when it is denied, the user sees a
            // toast and nothing else runs.
            downloadIcon.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { post.checkSubscription(activity, new PermissionRequestListener() {
                @Override public void onDenied() { activity.toast("You do not have access to view posts on this channel. Your subscription is not active"); }
                 @Override public void onGranted() { Log.d("lskjdfhlaskjdfas","done processsing perm >>>");
                PostOptions po = new PostOptions(activity, jcPlayerView);
                po.setImageViewListener(imageViewListener);

                // With a row listener set, the listener alone is notified when no image listener
                // exists. When an image listener exists, images are downloaded or opened here and
                // other types notify the row listener.
                if(onClickListener != null) {
                   if(imageViewListener == null)onClickListener.onItemClicked();

                    if(imageViewListener != null){
                       if(attachment.isImage()){
                           po.downloadOrOpenFile(post, attachment, downloadIcon, AttachmentViewer.this.vi, fab, true,mRefreshable);
                       }else{
                            onClickListener.onItemClicked();
                       }
                    }


                    // This stops the click after the listener has been notified, unless
                    // setContinueExecution(true) was called, in which case it goes on to the
                    // default handling below.
                    if(!isContinueExecution()) return;

                }
                // Business adverts never download or play from this icon.
                if(post.isBusinessAdvert()) return;


                // Audio and video go through processsOnlineOrOffline with false; the header button
                // below passes true for the same call.
                if (!attachment.isAudio() && !attachment.isVideo()) {
                    po.downloadOrOpenFile(post, attachment, downloadIcon, AttachmentViewer.this.vi, fab, true,mRefreshable);
                } else {
                    Log.d("lskjdfhlaskjdfas","done processsing perm >>> and about to process");
                    PostOptions pst = new PostOptions(activity, jcPlayerView);
                    pst.processsOnlineOrOffline(AttachmentViewer.this.vi, post, attachment, downloadIcon, mRefreshable, videoView,false);
                } }
            }, true);
            } });
            try {

                ((NewFullPostActivity)activity).header.findViewById(R.id.largebtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(attachment.getDownloadPath().exists()){
                            activity.showAlert("Do you want to delete this lesson?", "DELETE", "CANCEL", new OnAlertButtonClickListener() {
                                @Override
                                public void onSelect() {
                                    attachment.getDownloadPath().delete();
                                    activity.toast("Lesson deleted");
                                    FetchDownloadManager.getInstance(activity).delete(attachment.getImageUrl());
                                    Log.d("Asdfalsjdfhalsdf","just deleted a file manually");
                                    TextView downloadText = ((NewFullPostActivity)activity).header.findViewById(R.id.download_text);
                                    downloadText.setText("DOWNLOAD VIDEO");
                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                        }else{
                            PostOptions po = new PostOptions(activity, jcPlayerView);
                            po.processsOnlineOrOffline(AttachmentViewer.this.vi, post, attachment, downloadIcon, mRefreshable, videoView,true);

                        }
                    }
                });

            }catch (Exception w){
                //not a newfullpostactivtiy
            }
        }
    }

    /**
     * Builds a one-item bottom sheet. Deleting removes the local file and the tracker history;
     * refreshable may be null, and the catch keeps that from ending the action.
     */
    private void showAttachmentOptions(Attachment att) {
        ArrayList<DynamicMenuButton> btns = new ArrayList<DynamicMenuButton>();
        btns.add(new DynamicMenuButton("Delete downloaded file", new Callback() {
            @Override
            public void execute() {
                att.getDownloadPath().delete();
                DownloadTracker.getInstance(activity).removeHistory(att.getImageUrl(), "attach viewer 196");
                activity.toast("File deleted");
                try {
                    refreshable.onRefresh();
                }catch (Exception er){

                }

            }
        }));


                    activity.showBottomSheet("Options", btns, R.drawable.def_logo);

    }

    /**
     * Plays the post's first attachment file from local storage.
     */
    private void playSavedVideo(final VideoView videoView, final Post post) {
        playOfflineVideo(videoView, post.getFirstAttachmentFile());

    }


    /**
     * Shows a horizontal, non-cancelable progress dialog while VideoDownloader decrypts the file.
     * The decrypt callback delivers the playable path as a String, which is switched to the UI
     * thread before the player is touched.
     */
    private void playOfflineVideo(final VideoView videoView, File filePath) {
       activity.pd.setMessage("Preparing offline video");
        Log.d("fgfgfgfgf", "playing " + filePath.getAbsolutePath());
        activity.pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        activity.pd.setCancelable(false);
        activity.pd.setCanceledOnTouchOutside(false);
        activity.pd.show();


        new VideoDownloader().decryptFile(filePath, new Callback1<Object>() {
            @Override
            public void execute(final Object filepath) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final String localfilePath = (String) filepath;
                        videoView.setVideoPath(localfilePath);
                        // Any earlier playback on this view is stopped before the new path starts,
                        // with aspect ratio mode 1.
                        stopVideoPlayer(videoView);
                        videoView.getPlayer().aspectRatio(1);
                        videoView.getPlayer().start();
                        activity.pd.dismiss();
                        // After dismissing, the activity gets a fresh ProgressDialog, so the next
                        // user of activity.pd does not inherit this dialog's horizontal,
                        // non-cancelable setup.
                        activity.pd = new ProgressDialog(activity);

                    }
                });


            }
        }, new OnStreamProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Progress values go straight to the dialog's bar.
                activity.pd.setProgress(progress);

            }

            @Override
            public void onProgressCompleted() {

            }
        });

    }

    /**
     * Exceptions are swallowed, so calling this before the view has a player does nothing.
     */
    void stopVideoPlayer(VideoView videoView) {
        try {
            videoView.getPlayer().stop();
        } catch (Exception ee) {
        }
    }



    /**
     * A saved file is always played. Without one, a toast appears only when the post also has no
     * RTMP URL; otherwise nothing happens here.
     */
    private void setUpPlayer(VideoView videoView, Post post) {
        if (post.getFirstAttachmentFile().exists()) {
            playSavedVideo(videoView, post);
        } else if (!post.hasRTMPUrl()) {
            activity.toast("Could not play video");
        }
    }

    /**
     * The listener is consulted inside the download-icon click set up in setUp; see
     * setContinueExecution for whether the default handling still runs.
     */
    public void setOnViewClickListener(OnClickListener listener) {
        onClickListener = listener;

    }

    /**
     * When set, image taps are downloaded or opened even with a row listener present, and
     * PostOptions receives it too.
     */
    public void setImageViewListener(OnActionCompleteListener listener){
        imageViewListener = listener;

    }



    /**
     * Parses the attachment name into a video URL, download path, thumbnail URL and offline file.
     * It writes the first two back onto the post's attachment, so later download lookups on that
     * attachment use the parsed values.
     */
    public void parseHashTagAttachment(Post post, final ImageView downloadIcon, ImageView thumbnailView, final View vi, Refreshable mRefreshable, VideoView videoView) {
        TextView rulesTV = (TextView)vi.findViewById(R.id.size);
        TextView postTextView = (TextView)vi.findViewById(R.id.name);
        final FloatingActionButton determinateBar = (FloatingActionButton)vi.findViewById(R.id.determinate1);

        rulesTV.setText(post.getLibraryVideoSize().length() > 0 ? post.getLibraryVideoSize() + "MB" : "");
        rulesTV.setText(post.getLibraryVideoLength().length() > 0 ? post.getLibraryVideoLength(): "Video");
        final VideoHashTagParser parser = new VideoHashTagParser().parse(post.getAttachment().getName());

        Log.d("xxxxxxx","parsing "+post.getAttachment().getName());
        // Both branches use the same play icon; only the label says whether an offline copy
        // exists.
        if (parser.isAvailableOffline()) {
            downloadIcon.setImageResource(R.drawable.mviewer_videoplay);
            postTextView.setText("Video available offline");
        } else {
            downloadIcon.setImageResource(R.drawable.mviewer_videoplay);
            postTextView.setText("Not available offline");
        }

        Log.d("xxxxxxx","parsing 2"+post.getAttachment().getName());
        post.getAttachment().setImageUrl(parser.getVideoUrl());
        post.getAttachment().setDownloadPath(parser.getDownloadPath());
        Log.d("xxxxxxx","parsing 21"+post.getAttachment().getName());
        try {
            // A purchasable post on a lesson screen gets no download handler or header button
            // wiring from this branch.
            if (activity.isLesson() && post.isCanBePurchased()) {

            }else {
                if(!parser.isAvailableOffline())downloadIcon.setVisibility(View.VISIBLE);
                downloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(post.isCanBePurchased()){
                            return;
                        }
                        // Once the download completes, the offline file plays, the post is saved,
                        // the list refreshes, and the header button is revealed when it exists.
                        new PostOptions(activity, jcPlayerView).downloadOrOpenFile(post,post.getAttachment(), (ImageView)vi.findViewById(R.id.play_download),postTextView,determinateBar,new OnActionCompleteListener() {
                            @Override
                            public void onComplete(Object attachment) {
                                Video v = new Video();
                                v.setOfflineFileToBePlayed(parser.getOfflineFileToBePlayed());
                                v.playOffline(activity);
                                post.savePost(activity,false);
                                mRefreshable.onRefresh();
                                try {
                                    ((NewFullPostActivity)activity).header.findViewById(R.id.largebtn).setVisibility(View.VISIBLE);

                                }catch (Exception er){
                                    //not a fullpost activity
                                }

                            }
                        },true,mRefreshable);

                    }
                });

                try {

                    ((NewFullPostActivity)activity).header.findViewById(R.id.largebtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(post.getAttachment().getDownloadPath().exists()){
                                activity.toast("Should delete");
                            }else {
                                // performClick runs whatever listener downloadIcon holds at tap
                                // time, which after this method returns is the
                                // subscription-checked one set at the end.
                                downloadIcon.performClick();
                            }
                        }
                    });

                }catch (Exception w){
                    //not a newfullpostactivtiy
                }
            }
        }catch (Exception err){
            Log.d("xxxxxxx","parsing error "+err.toString());
        }

        Log.d("xxxxxxx","parsing 3"+post.getAttachment().getName());
        activity.global.loadWebImage(thumbnailView, parser.getImageUrl(), this.activity);
        Log.d("xxxxxxx","playing "+(parser.isAvailableOffline() ? parser.getOfflineFileToBePlayed().getAbsolutePath() : parser.getVideoUrl()));

        // After a granted subscription check, a post without an offline copy is streamed through a
        // temporary VIDEO attachment built from the parsed URLs, with determinateBar passed where
        // setUp passes the download icon. A post with an offline copy plays the local file
        // directly. A denial does nothing, and no toast is shown.
        downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                post.checkSubscription(activity, new PermissionRequestListener() {
                    @Override public void onGranted() { if (!parser.isAvailableOffline()) {

                        Attachment vv = new Attachment();
                        vv.setType("VIDEO");
                        vv.setImageUrl(parser.getVideoUrl());
                        vv.setOverrideImageUrl(parser.getImageUrl());
                        vv.setOverrideFullVideoUrl((parser.getVideoUrl()));

                        new PostOptions(activity, jcPlayerView).processsOnlineOrOffline(vi, post, vv, determinateBar, mRefreshable, videoView,false);
                    } else {

                        Video v = new Video();
                        v.setOfflineFileToBePlayed(parser.getOfflineFileToBePlayed());
                        v.playOffline(activity);

                    } }
                    @Override public void onDenied() {} }, true); } });
    }

    /**
     * True lets a download-icon click continue to the default download or play step after the row
     * listener has run.
     */
    public boolean isContinueExecution() {
        return continueExecution;
    }

    public void setContinueExecution(boolean continueExecution) {
        this.continueExecution = continueExecution;
    }

    /**
     * Needs setUp to have assigned fab; it leaves the button hidden and no longer spinning.
     */
    public void resetFab() {
        fab.setIndeterminate(false);
        fab.setVisibility(View.GONE);
    }

    /**
     * Acts on the video view found in setUp, so setUp must have run.
     */
    public void hidePlayBtn() {
        videoView.setPlayButtonVisible(false);
    }

    public void showPlayBtn() {
        videoView.setPlayButtonVisible(true);
    }

    /**
     * Only clears the attachment's downloading flag; the argument is not read.
     */
    public void updateAttachment(boolean b) {
        attachment.setDownloading(false);
    }
}
