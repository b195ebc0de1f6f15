/*
 * Binds one Comment to an already-inflated row view and wires that row's buttons to server
 * actions. setUp is called for each row: it tints the bubble, fills sender, text, like and answer
 * state, and shows any attachment and the posting status. It resets each view it touches before
 * filling it. Its click handlers lead to ActionUtil, image dialogs, file downloads, the options
 * menu and this class's delete and postComment methods. Those two send requests through
 * InternetReader and report back through the refresh, delete and repost listeners, which the owner
 * registers with the setters.
 */
package com.norvivia.newlms.Timeline;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.norvivia.newlms.Groups.AudioPlayerActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.AdvertProcessor;
import com.norvivia.newlms.Objects.Comment;
import com.norvivia.newlms.Objects.FileDownloader;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.FileOpen;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.OnStreamProgressChangedListener;
import com.norvivia.newlms.Utils.ProgressImageView;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.VideoDownloader;
import com.squareup.picasso.Callback;

import info.abdolahi.CircularMusicProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds per-screen settings and listeners; one instance serves every row, so the state passed into
 * each row's handlers comes from the Comment argument, not from fields.
 */
public class CommentViewGenerator {

    /**
     * Controls whether the social box, replies area and answer marker are shown in each row.
     */
    boolean shouldHaveNestedComments;
    /**
     * Selects the object-comment server endpoints and the "object_comment_" like key instead of
     * the blog id.
     */
    boolean isObjectNotification;
    ManagedActivity context;
    /**
     * The caller's list itself is stored, not a copy, so the removal in delete is visible to
     * whoever passed it in; in this class it is only read by delete.
     */
    ArrayList<Comment> commentArrayList;
    Post currentNotification;
    /**
     * Called after an edit starts, an edit succeeds, an edit fails or a delete completes, so the
     * owner can redraw rows.
     */
    OnActionCompleteListener onRefreshListener;
    /**
     * Invoked when the user taps the status line of a comment whose posting has failed.
     */
    OnActionCompleteListener onRepostListener;
    OnActionCompleteListener onDeleteListener;
    /**
     * Passed through to viewReplies; stays an empty string unless setEvent is called.
     */
    private String event = "";

    /**
     * Listeners are not taken here and stay null until their setters are called; every use checks
     * for null first.
     */
    public CommentViewGenerator(ManagedActivity context, boolean isObjectNotification, boolean shouldHaveNestedComments, Post currentNotification, ArrayList<Comment> commentArrayList) {
        this.context = context;
        this.isObjectNotification = isObjectNotification;
        this.shouldHaveNestedComments = shouldHaveNestedComments;
        this.currentNotification = currentNotification;
        this.commentArrayList = commentArrayList;
    }

    /**
     * Fetches a fresh copy of the bubble drawable and tints it with the sender's colour, so each
     * bubble shows its own user's colour.
     */
    private Drawable getColoredChatBubble(Comment comment) {
        Drawable drawable = ContextCompat.getDrawable(ManagedActivity.getInstance(), R.drawable.message_incoming_selected_cyan);
        int color = getColor(comment);
        // LightingColorFilter multiplies each channel by the first value and then adds the second,
        // so the user's colour both scales and shifts the base bubble colour.
        drawable.setColorFilter(new LightingColorFilter(color / 2, color));
        Log.d("adsfasdfasdf", "setting back " + color + ">>>" + comment.getUser().getFirstname());
        return drawable;
    }

    private int getColor(Comment comment) {
        // The colour stored on the user is mapped through the activity's getRealColor before use.
        return ManagedActivity.getInstance().getRealColor(comment.getUser().getColor());
    }

    /**
     * The same row view may be passed in again for a different comment. For that reason every view
     * that some branch shows or fills is first reset here to its default state. answeredListener
     * gets the requested new answer state when the marker is tapped.
     */
    public void setUp(final Comment comment, final View friendsQuestionRow, OnActionCompleteListener answeredListener) {
        try {

            final TextView senderName = friendsQuestionRow.findViewById(R.id.senderName);

            final TextView senderTime = friendsQuestionRow.findViewById(R.id.sender_time);

            LinearLayout linelay = friendsQuestionRow.findViewById(R.id.bubblex);
            linelay.setBackground(getColoredChatBubble(comment));

            final AutoLinkTextView commentView = friendsQuestionRow.findViewById(R.id.comment);
            ImageView userStatus = friendsQuestionRow.findViewById(R.id.user_status);
            ImageView answerMark = friendsQuestionRow.findViewById(R.id.marker);
            // The order of these checks matters: a comment already marked as the answer shows the
            // filled icon. Otherwise, users allowed to mark it see the grey icon, and everyone
            // else sees none, since resource 0 clears the image.
            if (comment.isAnswer()) {
                answerMark.setImageResource(R.drawable.ic_verified);
            } else if (canMarkAsCorrect()) {
                answerMark.setImageResource(R.drawable.ic_verified_gray);
            } else {
                answerMark.setImageResource(0);
            }
            // Reports the opposite of the current state, so tapping an answer asks to unmark it
            // and tapping any other comment asks to mark it.
            answerMark.setOnClickListener(v -> answeredListener.onComplete(!comment.isAnswer()));

            userStatus.setVisibility(View.GONE);

            // Adverts hide the comment side panel and show the advert button in its place.
            friendsQuestionRow.findViewById(R.id.comment_side).setVisibility(comment.isAdvert() ? View.GONE : View.VISIBLE);

            final View advertButton = friendsQuestionRow.findViewById(R.id.advertBtn);

            advertButton.setVisibility(comment.isAdvert() ? View.VISIBLE : View.GONE);

            final TextView action = friendsQuestionRow.findViewById(R.id.action);
            advertButton.setOnClickListener(v -> {
                // Fetches the post by the comment's post id and opens it in full once it arrives;
                // the AdvertProcessor below is built from the advert action, call-to-action and
                // post id.
                new ActionUtil(context).fetchNotification(comment.getPostId(), nx -> {
                    Post n = (Post) nx;
                    new ActionUtil(context).showFullPost(n);
                }, true);
                AdvertProcessor ap = new AdvertProcessor(context, comment.getAdvertAction(), advertButton, comment.getAdvertCallToAction(), comment.getPostId(), false);
            });

            commentView.setAutoLinkOnClickListener((autoLinkMode, s) -> context.onTagClicked(autoLinkMode, s));
            commentView.setVisibility(View.VISIBLE);
            commentView.setDisableClicks(false);
            final TextView inProgress = friendsQuestionRow.findViewById(R.id.posting);
            final TextView editpost = friendsQuestionRow.findViewById(R.id.editpost);
            final TextView delete = friendsQuestionRow.findViewById(R.id.deletepost);
            final LinearLayout likes = friendsQuestionRow.findViewById(R.id.likelayout);
            final LinearLayout comments = friendsQuestionRow.findViewById(R.id.commentlayout);
            final TextView likesNo = friendsQuestionRow.findViewById(R.id.likes);
            final TextView commentsNo = friendsQuestionRow.findViewById(R.id.comments);
            TextView likestext = friendsQuestionRow.findViewById(R.id.textView8);

            // Reply and like counts are turned into labels by Post.formatText with the nouns given
            // here.
            commentsNo.setText(Post.formatText(comment.getSubCommentCount(), "Comment"));

            likesNo.setText(Post.formatText(comment.getLikes(), "Like") + "  ");
            LikeButton ic = friendsQuestionRow.findViewById(R.id.star_button);
            ic.setLiked(comment.isLiked());

            // The like label turns blue for a liked comment and grey otherwise.
            likestext.setTextColor(comment.isLiked() ? ContextCompat.getColor(context, R.color.blue) : ContextCompat.getColor(context, R.color.grey_600));

            // Object comments are liked under a key built from the comment id, e.g. id "42" gives
            // "object_comment_42"; others use the blog id.
            String uniqueId = isObjectNotification ? "object_comment_" + comment.getId() : comment.getBlogId();

            ic.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // The local liked flag is updated before the request so the model matches the
                    // button; postLike is passed the row and the current like count.
                    comment.setIsLiked(true);
                    new ActionUtil(context).postLike(uniqueId, true, friendsQuestionRow, comment.getLikes());
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    comment.setIsLiked(false);
                    new ActionUtil(context).postLike(uniqueId, false, friendsQuestionRow, comment.getLikes());
                }
            });

            // All three social elements follow the same nested-comments flag.
            friendsQuestionRow.findViewById(R.id.socialbox).setVisibility(shouldHaveNestedComments ? View.VISIBLE : View.GONE);
            friendsQuestionRow.findViewById(R.id.replies).setVisibility(shouldHaveNestedComments ? View.VISIBLE : View.GONE);
            answerMark.setVisibility(shouldHaveNestedComments ? View.VISIBLE : View.GONE);

            // Tapping the like area replays a click on the LikeButton, so it goes through the same
            // liked/unLiked listener as a direct tap.
            likes.setOnClickListener(v -> ic.performClick());
            // Reply viewing needs the current post to have a group, since the group id is read
            // here.
            comments.setOnClickListener(v -> new ActionUtil(context).viewReplies(comment, uniqueId, true, getEvent(), currentNotification.getGroup().getId()));

            // Tapping the comment body behaves the same as tapping the replies area.
            friendsQuestionRow.findViewById(R.id.commentLayout).setOnClickListener(v -> comments.performClick());

            setUpPopMenu(friendsQuestionRow, comment, context);
            final LinearLayout follow = friendsQuestionRow.findViewById(R.id.follow);
            // The follow area starts hidden. Clicking it first sets the button to unliked and then
            // clicks it, so the button animates to liked. When the animation ends the follow
            // request is sent, a sound plays and the area is hidden again.
            follow.setVisibility(View.GONE);
            final LikeButton followButton = friendsQuestionRow.findViewById(R.id.follow_button);
            followButton.setLiked(true);
            followButton.setOnAnimationEndListener(likeButton -> {
                context.followUser(comment.getUser(), true, o -> {
                });
                context.playsound(R.raw.reactions_like_up);
                follow.setVisibility(View.GONE);
            });
            follow.setOnClickListener(v -> {
                followButton.setLiked(false);
                followButton.performClick();
            });
            ProgressImageView senderImage = friendsQuestionRow.findViewById(R.id.senderImage);
            senderImage.setOnClickListener(v -> viewProfileImage(comment));
            senderName.setText(comment.getUser().getFullName().trim());
            senderName.setOnClickListener(v -> comment.getUser().viewProfile(context));
            senderTime.setText(Application.formatDate(comment.getTime()));
            // Adverts replace the formatted time with a "Sponsored" label.
            if (comment.isAdvert()) {
                senderTime.setVisibility(View.VISIBLE);
                senderTime.setText("Sponsored");
            }
            // In group posts the group name replaces the sender's name when requested, and
            // "Anonymous" is applied after it, so it wins when both flags are set. The progress
            // badge is hidden. Outside groups the name is styled by the user's progress.
            if (currentNotification.isFromGroup()) {
                if (comment.isPostInGroupName()) {
                    senderName.setText(currentNotification.getGroup().getName());
                }
                if (comment.isAnonymous()) {
                    senderName.setText("Anonymous");
                }
                senderImage.hideProgressImage();
            } else {
                ProgressImageView.formatTextView(context, senderName, comment.getUser().getProgress());
            }
            String time = "";
            if (!TextUtils.isEmpty(time)) {
                senderTime.setText(ManagedActivity.fromHtml(time));
            }
            // This must stay before the attachment block, which copies this text into the file
            // name label.
            commentView.setText(comment.getBase64DecodedComment());
            // Loads the sender's picture, showing the default user drawable until it arrives.
            context.global.loadWebImageWithPlaceholder(senderImage.getMainImageView(), comment.getImageUrl(), context, R.drawable.user, false);
            final ImageView image = friendsQuestionRow.findViewById(R.id.featuredImage);
            image.setVisibility(View.GONE);
            image.setImageURI(null);
            final ProgressBar pb = friendsQuestionRow.findViewById(R.id.progressBar11);
            pb.setVisibility(View.GONE);

            friendsQuestionRow.findViewById(R.id.progressBar7).setVisibility(View.GONE);
            final LinearLayout layout = friendsQuestionRow.findViewById(R.id.attachlayout);
            layout.setVisibility(View.GONE);
            friendsQuestionRow.findViewById(R.id.topline).setVisibility(View.GONE);

            // Clears views added for a previous comment shown in this row.
            LinearLayout anotherLayout = friendsQuestionRow.findViewById(R.id.layout_adder);
            anotherLayout.removeAllViews();
            if (comment.getAttachment().isNotEmpty()) {
                final Attachment templ = comment.getAttachment();
                // IMAGE and VIDEO attachments (exact upper-case match) show in the featured image
                // view with a blurred placeholder. Every other type shows as a file row with an
                // icon.
                if (templ.getType().equals("IMAGE") || templ.getType().equals("VIDEO")) {

                    image.setVisibility(View.VISIBLE);
                    pb.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.one_direction_blur);
                    friendsQuestionRow.findViewById(R.id.playBtn).setVisibility(templ.isVideo() ? View.VISIBLE : View.GONE);

                    // While still posting, the attachment is read from its local file path, since
                    // there is no server copy to load yet.
                    if (comment.isPosting()) {
                        image.setImageURI(Uri.fromFile(new File(templ.getFilePath())));
                    } else {
                        friendsQuestionRow.findViewById(R.id.progressBar7).setVisibility(View.VISIBLE);
                        Log.d("jhgkjhgkjhkh", "lodding image >>>" + comment.getAttachment().getImageUrl());
                        Log.d("jhgkjhgkjhkh", "lodding snaptshot >>>" + templ.getVideoSnapshotFullUrl());
                        // Videos show their snapshot image and images their own URL. On success
                        // both spinners are hidden; on error only the second one is, so the first
                        // stays visible.
                        context.global.loadWebImage(image, templ.isVideo() ? templ.getVideoSnapshotFullUrl() : comment.getAttachment().getImageUrl(), context, new Callback() {
                            @Override
                            public void onSuccess() {
                                pb.setVisibility(View.GONE);
                                friendsQuestionRow.findViewById(R.id.progressBar7).setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                friendsQuestionRow.findViewById(R.id.progressBar7).setVisibility(View.GONE);
                            }
                        }, R.drawable.one_direction_blur);
                    }

                } else {
                    image.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                    friendsQuestionRow.findViewById(R.id.topline).setVisibility(View.VISIBLE);
                    ImageView imageView = friendsQuestionRow.findViewById(R.id.imageView37);
                    imageView.setImageResource(templ.getDarkIcon());
                    final TextView postBelow = friendsQuestionRow.findViewById(R.id.textView61);
                    postBelow.setText(ManagedActivity.fromHtml(comment.getBase64DecodedComment()));

                    final TextView fileName = friendsQuestionRow.findViewById(R.id.filename);
                    final SeekBar audioSeek = friendsQuestionRow.findViewById(R.id.progressBar12);
                    final ImageView playIcon = friendsQuestionRow.findViewById(R.id.play_download);
                    playIcon.setImageResource(R.drawable.inline_gif_download);
                    fileName.setText(commentView.getText());

                    // A file that is already downloaded shows a play icon instead of the download
                    // icon.
                    if (templ.isDownloaded()) {
                        playIcon.setImageResource(R.drawable.inline_audio_play_normal);
                    }
                    // Audio attachments show a seek bar in place of the file name.
                    if (templ.isAudio()) {
                        fileName.setVisibility(View.GONE);
                        audioSeek.setVisibility(View.VISIBLE);
                    } else {
                        fileName.setVisibility(View.VISIBLE);
                        audioSeek.setVisibility(View.GONE);
                    }

                    // Tapping the file row has three cases. A comment still posting opens the
                    // local file, and an error shows a toast. A video streams. Any other file is
                    // downloaded first if needed and then opened.
                    layout.setOnClickListener(v -> {
                        if (comment.isPosting()) {
                            try {
                                FileOpen.openFile(context, new File(templ.getFilePath()));
                            } catch (Exception e) {
                                context.toast(e.toString());
                            }
                        } else {
                            if (templ.getType().equalsIgnoreCase("VIDEO")) {
                                playVideo(comment, templ);
                            } else {
                                if (!templ.isDownloaded()) {
                                    CircularMusicProgressBar albumArt = friendsQuestionRow.findViewById(R.id.album_art);
                                    albumArt.startIndeterminate();
                                    albumArt.setVisibility(View.VISIBLE);
                                    playIcon.setVisibility(View.GONE);
                                    // The success, failure and progress callbacks each post their
                                    // UI work to the main thread. The file is saved under the
                                    // attachment's download path, which is the same path openFile
                                    // later opens.
                                    new FileDownloader(context, templ.getAttachmentFullUrl(), (bitmap, filePath) -> context.runOnUiThread(() -> {
                                        albumArt.setVisibility(View.GONE);
                                        playIcon.setVisibility(View.VISIBLE);
                                        playIcon.setImageResource(R.drawable.inline_audio_play_normal);
                                        openFile(friendsQuestionRow, templ);
                                    }), s -> {
                                        context.runOnUiThread(() -> {
                                            albumArt.setVisibility(View.GONE);
                                            playIcon.setVisibility(View.VISIBLE);
                                            context.toast("Could not download file...");
                                        });
                                    }, l -> context.runOnUiThread(() -> {
                                        context.runOnUiThread(() -> {
                                            albumArt.stopIndeterminate();
                                            // Progress from 1 to 99 fills the ring, e.g. 45 sets
                                            // it to 45. Progress of 100 or more hides it, and 0
                                            // only stops the spinner.
                                            if (l >= 1 && l < 100) {
                                                albumArt.setValue(l);
                                            }
                                            if (l >= 100) {
                                                albumArt.setVisibility(View.GONE);
                                            }
                                        });
                                    }), true, false).setHttp(true).setPath(templ.getDownloadPath().getAbsolutePath()).run();
                                } else {
                                    openFile(friendsQuestionRow, templ);
                                }
                            }
                        }
                    });
                }

                // Tapping the featured image streams a video or opens the full attachment image in
                // a dialog.
                image.setOnClickListener(v -> {
                    if (templ.isVideo()) {
                        playVideo(comment, templ);
                    } else {
                        viewProfileImage(comment.getAttachment().getImageUrl());
                    }
                });

            }

            // Posting comments keep their status line visible. It reads as a retry prompt after
            // failure and as "Posting..." otherwise, and tapping it calls the repost listener only
            // in the failed state.
            if (!comment.isPosting()) {
                friendsQuestionRow.findViewById(R.id.progressBar7).setVisibility(View.GONE);
                inProgress.setVisibility(View.GONE);
            } else {
                inProgress.setVisibility(View.VISIBLE);
                if (comment.isHasFailed()) {
                    inProgress.setText("Network error. Tap to retry");
                } else {
                    inProgress.setText("Posting...");
                }
                inProgress.setOnClickListener(v -> {
                    if (comment.isHasFailed()) {
                        if (onRepostListener != null) {
                            onRepostListener.onComplete("");
                        }
                    }
                });
            }
        } catch (Exception e) {

        }

    }

    /**
     * Allowed when the activity's current post is the user's own, when the user is the school
     * owner, or when this post comes from a group the user administers.
     */
    private boolean canMarkAsCorrect() {
        return context.getCurrentNotification().isMine(context) || context.getMyAccountSingleton().isSchoolOwner() || currentNotification.isFromGroupAndIsAdmin();

    }

    /**
     * Streams from the attachment's server URL, passing the commenter and their picture URL along.
     */
    private void playVideo(Comment comment, Attachment templ) {
        new ActionUtil(context).streamVideo(templ.getVideoAttachmentServerUrl(), templ.getType(), comment.getUser(), "", comment.getUser().getImageUrl(), false);
    }

    public void setRepostListener(OnActionCompleteListener onRepostListener) {
        this.onRepostListener = onRepostListener;
    }

    public void setDeleteListener(OnActionCompleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    /**
     * Does nothing for a commenter without an image; the String overload below opens any URL it is
     * given without this check.
     */
    private void viewProfileImage(Comment sender) {
        if (sender.hasNoImage()) {
            return;
        }
        DialogImageViewer diaView = new DialogImageViewer(context, sender.getImageUrl());
        diaView.show();
    }

    private void viewProfileImage(String imageFullUrl) {
        DialogImageViewer diaView = new DialogImageViewer(context, imageFullUrl);
        diaView.show();
    }

    /**
     * Sends the delete request. When the request completes, the comment is removed from the shared
     * list and the delete listener is called on the calling thread. The refresh listener is then
     * called on the UI thread. Completion counts as success whatever the response text says.
     */
    final void delete(final Comment comment) {
        InternetReader network = new InternetReader(context);
        network.setOnInternetCompleteListener(a -> {
            try {
                commentArrayList.remove(comment);
            } catch (Exception e) {
            }
            if (onDeleteListener != null) {
                onDeleteListener.onComplete("");
            }
            context.runOnUiThread(() -> {
                try {
                    if (onRefreshListener != null) {
                        onRefreshListener.onComplete("");
                    }
                } catch (Exception e) {
                }
            });

        });
        Map<String, String> params = new HashMap<>();
        params.put("myid", context.getMyAccountSingleton().getId());
        params.put("commentid", comment.getId());
        params.put("postid", currentNotification.getId());
        network.setParams(params);
        // The object-comment endpoint replaces the default URL when isObjectNotification is set.
        network.setUrl("functions.php?deletecomment=true");
        if (isObjectNotification) {
            network.setUrl("functions.php?deleteobjectcomment=true");
        }
        network.setShowProgress(true);
        network.setProgressMessage("Deleting comment");
        // Connection errors only show a toast, and the comment stays in the list.
        network.setOnErrorListener(a -> context.toast("Could not connect."));
        network.start();
    }

    /**
     * Audio goes through playAudio; any other file is handed to FileOpen at its download path, and
     * an open failure is ignored.
     */
    void openFile(View rootView, Attachment templ) {
        if (templ.isAudio()) {
            playAudio(rootView, templ);
        } else {
            try {
                FileOpen.openFile(context, templ.getDownloadPath());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Decrypts the downloaded file and plays the decrypted copy through the activity, using this
     * row's seek bar for progress.
     */
    void playAudio(View rootView, Attachment templ) {
        SeekBar audioSeek = rootView.findViewById(R.id.progressBar12);
        context.toast("Playing audio");
        VideoDownloader.getInstance().decryptFile(new File(templ.getDownloadPath().getPath()), o -> {
            // The decryption callback delivers the path of the decrypted file as a String.
            File f = new File((String) o);
            try {
                ((AudioPlayerActivity) context).setUpAudioView();
            } catch (Exception e) {

            }
            context.playAudioFromActivity(currentNotification, f.getAbsolutePath(), audioSeek, false);
            Log.d("adlkjadsfasd", "playing aduio decrupted" + f.getAbsolutePath());
        }, new OnStreamProgressChangedListener() {
            @Override
            public void onProgressCompleted() {

            }

            @Override
            public void onProgressChanged(int progress) {

            }
        });
        Log.d("adlkjadsfasd", "playing aduio " + templ.getDownloadPath().getPath());
    }

    /**
     * Builds the options menu freshly on each tap of the menu icon, so the entries reflect the
     * comment's current state. Download appears only with an attachment, Copy always, Edit and
     * Delete only for permitted users, and Message only for other people's comments.
     */
    void setUpPopMenu(final View rootView, final Comment comment, final ManagedActivity activity) {
        ImageView imageView3 = rootView.findViewById(R.id.imageView3);
        imageView3.setOnClickListener(v -> {
            ArrayList<DynamicMenuButton> buttons = new ArrayList<>();

            if (comment.getAttachment().isNotEmpty()) {
                buttons.add(new DynamicMenuButton("Download Attachment", () -> {
                    // The saved name is the attachment name, an underscore, the comment id, a dot,
                    // and the attachment's getUrl value.
                    new ActionUtil(context).downloadFile(comment.getAttachment().getAttachmentFullUrl(), "Downloading " + comment.getAttachment().getType(), comment.getContent(), comment.getAttachment().getName() + "_" + comment.getId() + "." + comment.getAttachment().getUrl(), o -> {

                    });
                }));
            }

            buttons.add(new DynamicMenuButton("Copy Comment", () -> {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                // Copies the decoded comment text, with the app name as the clip label.
                ClipData clip = ClipData.newPlainText(activity.global.getAppName(), comment.getBase64DecodedComment());
                clipboard.setPrimaryClip(clip);
                activity.toast("Text copied to clipboard");
            }));

            // Editing is open to the author, editors and the school owner.
            if (comment.isMine(context) || activity.getMyAccountSingleton().getAppRole().isEditor() || activity.getMyAccountSingleton().isSchoolOwner()) {
                buttons.add(new DynamicMenuButton("Edit Comment", () -> context.getLargeFormattedText(comment.getBase64DecodedComment(), "Type Comment", new StringSelectionListener() {
                    @Override
                    public void onSelection(String selected) {
                        // The new text is stored and the comment marked as posting, and rows are
                        // refreshed so the status line appears before the request is sent.
                        comment.setRawComment(selected);
                        comment.setPosting(true);
                        if (onRefreshListener != null) {
                            onRefreshListener.onComplete("");
                        }
                        postComment(comment);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "Edit Comment")));
            }

            // Deleting is open to the author, admins and editors, and asks for confirmation first.
            if (comment.isMine(context) || activity.getMyAccountSingleton().getAppRole().isAdmin() || activity.getMyAccountSingleton().getAppRole().isEditor()) {
                buttons.add(new DynamicMenuButton("Delete Comment", () -> activity.showAlert("Click OK to delete comment", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        delete(comment);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "OK", "Cancel")));
            }
            if (!comment.isMine(context)) {
                buttons.add(new DynamicMenuButton("Message " + comment.getUser().getFirstname(), () -> {
                    comment.getUser().sendMessage(context);
                }));
            }
            activity.showBottomSheet("Options", buttons, null);
        });

    }


    /**
     * Sends the comment's current decoded text to the edit endpoint, with no progress dialog. An
     * "OK" reply (any case) clears the posting flag, refreshes and confirms with a toast. Any
     * other reply is shown as an alert and the comment stays in the posting state.
     */
    public void postComment(final Comment e) {

        InternetReader network = new InternetReader(context);
        network.setOnInternetCompleteListener(a -> {
            if (a.equalsIgnoreCase("OK")) {
                e.setPosting(false);
                if (onRefreshListener != null) {
                    onRefreshListener.onComplete("");
                }
                context.toast("Comment has been edited");
            } else {
                context.showalert(a);
            }

        });
        // A connection failure sets the failed flag while posting stays true. After the refresh,
        // setUp shows the retry prompt, whose tap calls the repost listener.
        network.setOnErrorListener(a -> {
            e.setHasFailed(true);
            try {
                if (onRefreshListener != null) {
                    onRefreshListener.onComplete("");
                }
            } catch (Exception f) {
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("commentid", e.getId());
        params.put("postid", currentNotification.getId());
        params.put("myid", context.getMyAccountSingleton().getId());
        params.put("content", e.getBase64DecodedComment());
        network.setParams(params);
        network.setUrl("functions.php?editcomment=true");
        if (isObjectNotification) {
            network.setUrl("functions.php?editobjectcomment=true");
        }
        network.setShowProgress(false);
        network.start();
    }


    public void setOnRefreshListener(OnActionCompleteListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Read by the replies handler each time the replies area is tapped, so a value set later still
     * applies to rows already bound.
     */
    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
