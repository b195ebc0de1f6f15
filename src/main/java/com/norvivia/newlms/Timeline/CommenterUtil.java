/*
 * Posts a comment on a Post to the server. The comment is first added to the post's own comment
 * list so it shows at once, and then uploaded. postCommentOnline picks who the comment is from; on
 * group posts it may show a "Post as..." sheet first. Every postComment overload leads, after
 * login and a profile-picture step, to insertComment, which builds and appends the local Comment.
 * insertComment then hands it to postComment(User, Comment, listener), which compresses images
 * before uploadContent sends the multipart request. The commentAdderListener field is shared by
 * all callbacks and is replaced on each public entry call. The success handler swaps the server's
 * copy of the comment into the list and subscribes to a messaging topic.
 */
package com.norvivia.newlms.Timeline;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Comment;
import com.norvivia.newlms.Objects.Events.PostRefreshEvent;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.ImageCompressionAsyncTask;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.User;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class CommenterUtil {
    private ManagedActivity managedActivity;
    private boolean isObjectNotification;
    private String  commentId,  postTitle, postContent;;
    private boolean postToLine;
    private String objectPostID,event,ownerId, postType ;
    private CommentAdderListener commentAdderListener;
    private String commentText;
    private Post currentNotification;



    public CommenterUtil(ManagedActivity managedActivity, Post currentNotification) {
    // Plain post comment: not an object notification, not posted to the timeline, and every extra
    // field is an empty string.
    this(managedActivity,currentNotification,false,"",false,"","","","","","");
    }

    public CommenterUtil(ManagedActivity managedActivity, Post currentNotification,  boolean isObjectNotification, String commentId, boolean postToLine, String postTitle, String postContent, String postType, String ownerId, String event, String objectPostID) {
        this.managedActivity = managedActivity;
        this.currentNotification = currentNotification;

        this.isObjectNotification = isObjectNotification;
        this.commentId = commentId;
        this.postToLine = postToLine;
        this.postTitle = postTitle;
        this.postContent = postContent;
        this.objectPostID = objectPostID;
        this.postType = postType;
        this.ownerId = ownerId;
        this.event = event;




    }

    public void postCommentOnline(String commentText, CommentAdderListener commentAdderListener) {
        this.commentAdderListener = commentAdderListener;
        this.commentText = commentText;

        // When posting is not allowed, nothing else runs and no listener callback fires, although
        // the listener and text are already stored.
        if (!managedActivity.canPostComments())
            return;
        Log.d("ggggg",currentNotification.isFromGroup()+" "+currentNotification.getGroup().isAdmin(managedActivity.getMyAccountSingleton().getId()));
        ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();

        // Choices come only from group posts. For example, a non-admin in a group that forbids
        // anonymous comments gets an empty list and falls through to posting as their own account.
        if (currentNotification.isFromGroup()) {
            if (currentNotification.getGroup().isAllowAnonymousComments()) {
                dynamicMenuButtons.add(new DynamicMenuButton("Post as Anonymous", () -> {
                    // Anonymous post from the current account, not in the group's name.
                    postComment(false, true, commentAdderListener);
                }));

            }
            // Only group admins get the option of posting under the group's name.
            if (currentNotification.getGroup().isAdmin(managedActivity.getMyAccountSingleton().getId())) {
                dynamicMenuButtons.add(new DynamicMenuButton(currentNotification.getGroup().getName(), () -> {
                    postComment(true, commentAdderListener);
                }));

            }

            // Saved users are offered only when at least one group option exists, so they never
            // appear on their own.
            if (dynamicMenuButtons.size() > 0) {
                for (User user : managedActivity.getSavedUsers()) {
                    dynamicMenuButtons.add(new DynamicMenuButton(user.getFullName(), () -> {
                        // Posts as the saved user: their id is sent as "myid", while the email
                        // sent is still the current account's.
                        postComment(user, false, commentAdderListener);
                    }));

                }
                managedActivity.showBottomSheet("Post as...", dynamicMenuButtons, R.drawable.def_logo);
                return;
            }

        }

        if (dynamicMenuButtons.size() > 0) {
            managedActivity.showBottomSheet("Post as...", dynamicMenuButtons, R.drawable.def_logo);
            return;
        }

        postComment(false, commentAdderListener);

    }


    private void postComment(boolean postInGroupName, CommentAdderListener commentAdderListener) {

        postComment(managedActivity.getMyAccountSingleton(), postInGroupName, commentAdderListener);

    }

    private void postComment(User fromUser,boolean postInGroupName, CommentAdderListener commentAdderListener) {
        postComment(fromUser, postInGroupName,false, commentAdderListener);
    }


    private void postComment(boolean postInGroupName, boolean isAnonymous, CommentAdderListener commentAdderListener) {

            postComment(managedActivity.getMyAccountSingleton(), postInGroupName, isAnonymous, commentAdderListener);

    }

    private void postComment(User fromUser,boolean postInGroupName, boolean isAnonymous, CommentAdderListener commentAdderListener) {
        // The rest waits until login or account creation has finished.
        managedActivity.ProcessAfterLoginOrCreateAccount(result -> {
            managedActivity.hasValidSubscription();


                try {
                    // Empty text ends here without any listener callback.
                    if (commentText.length() < 1)
                        return;

                    // The profile picture step finishes before the local comment is created and
                    // inserted.
                    new ActionUtil(managedActivity).addUserProfilePictureFirst(result2 -> {

                        insertComment(fromUser,commentText, postInGroupName, isAnonymous, commentAdderListener);

                    });

                } catch (Exception e) {
                    // On an exception the list is reloaded and the attempt is reported as failed.
                    reloadList();
                    onCommentFailed();
                }
        });

    }

    private String getCommentTags() {
        JSONArray jsonArray = new JSONArray();


        return jsonArray.toString();
    }

    /**
     * Builds the local placeholder: it is owned by the current account, its text is Base64 encoded
     * to match the "base64" flag sent later, and it is marked as posting and following. Its
     * completion listener clears the posting flag once the server answers.
     */
    private Comment createComment(String commentText) {

        Comment comment = new Comment();
        comment.setTags(getCommentTags());
        comment.setUser(managedActivity.getMyAccountSingleton());
        comment.setTime(Global.getDate());
        comment.setImage(managedActivity.getMyAccountSingleton().getImageUrl());
        MyBase64 myBase64 = new MyBase64();
        comment.setComment(myBase64.encode(commentText.getBytes()));
        comment.setPosting(true);
        comment.setFollowing(true);
        comment.setOnActionCompleteListener(result -> {
            comment.setPosting(false);
        });


        return comment;
    }


    /**
     * Attachment path: the comment is always sent as the current account, with no group-name or
     * anonymous flags set here.
     */
    void insertComment(Attachment attachment, String commentText, CommentAdderListener commentAdderListener) {
        Comment comment = createComment(commentText);
        comment.setAttachment(attachment);
        // The comment is appended last before upload, because the success handler replaces the
        // last comment of the list with the server's copy. Another comment appended meanwhile
        // would be replaced instead.
        currentNotification.getCommentArray().add(comment);
        refreshList();
        postComment(managedActivity.getMyAccountSingleton(), comment, commentAdderListener);
    }

    private void insertComment(User fromUser,String commentText,boolean postInGroupName, boolean isAnonymous, CommentAdderListener commentAdderListener) {
        Comment comment = createComment(commentText);
        comment.setPostInGroupName(postInGroupName);
        comment.setIsAnonymous(isAnonymous);
        currentNotification.getCommentArray().add(comment);
        refreshList();
        postComment(  fromUser,  comment, commentAdderListener);
    }





    /**
     * The attachment and its type are read with no null check, so every comment passed here must
     * carry an attachment with a type.
     */
    public void postComment(User user,Comment comment,CommentAdderListener commentAdderListener) {
        this.commentAdderListener = commentAdderListener;


        if (comment.getAttachment().getType().equals("IMAGE")) {
            // Images are compressed in the background. The callback points the attachment at the
            // compressed file and only then uploads it.
            ImageCompressionAsyncTask imageCompressionAsyncTask = new ImageCompressionAsyncTask() {
                @Override
                protected void onPostExecute(File file) {

                    comment.getAttachment().setFilePath(file.getAbsolutePath());
                    uploadContent( user,comment);
                }
            };


            // Compression starts from the attachment's original file path.
            imageCompressionAsyncTask.execute(comment.getAttachment().getFilePath());
        } else
            uploadContent( user,comment);
    }




    /**
     * Sends an attachment as a comment with empty text. This path skips the empty-text check in
     * postComment.
     */
    public void updateActivityFromAttachment( Attachment attachment,CommentAdderListener commentAdderListener) {

        insertComment(attachment, "", commentAdderListener);

    }




    private void addCommentToList() {
    }


    /**
     * The id given at construction; for object notifications it is sent as the object id and used
     * for the topic name.
     */
    private String getCommentId() {
        return commentId;

    }
    private void uploadContent(  User user ,Comment comment){

        InternetReader i = new InternetReader(managedActivity);
        // Sets the chosen sender, replacing the current account that createComment set.
        comment.setUser(user);

        // A post with no id falls back to the "commentid" extra of the launching intent. The
        // "postid" parameter below uses the same rule.
        String postId =currentNotification.getId() ==null?  managedActivity.getIntent().getStringExtra("commentid"):currentNotification.getId();


        i.setOnInternetCompleteListener(result -> {
            Log.d("ssssss", result);




            Log.d("ssssss", "" + isObjectNotification + "subing to object_" + getCommentId());
            comment.setPosting(false);

            // The topic is "object_" plus the comment id, cleaned by RemoveInvalidFireBaseChars,
            // for object notifications, and "post_" plus the post id otherwise. Subscription
            // errors are only logged.
            managedActivity.runOnUiThread(() -> {
                try {
                   FirebaseMessaging.getInstance().subscribeToTopic(isObjectNotification? Post.RemoveInvalidFireBaseChars("object_" + getCommentId()): "post_" + postId);
                } catch (Exception e) {
                    Log.d("ssssss", "error with firebase " + e.toString());
                }

            });


            try {

                managedActivity.playsound(R.raw.post_comment);

                managedActivity.toast("Comment has been added");

                // The reply must be a JSON array whose first object is the saved comment. If
                // parsing fails, the raw reply is shown as an alert, yet the steps after this
                // block still run and report the comment as added.
                JSONArray jsonArray = new JSONArray(result);


                currentNotification.replaceLastComment(new Comment(jsonArray.getJSONObject(0)));
                EventBus.getDefault().postSticky(new PostRefreshEvent(postId ));

            } catch (Exception e) {
                Log.d("ssssss", e.toString());
                managedActivity.showalert(result);
            }
            // Runs the listener set in createComment, which clears the posting flag.
            comment.getOnActionCompleteListener().onComplete(null);
            refreshList();
            onCommentAdded();

        });
        // On a network error the comment stays in the list, marked as failed, and the caller is
        // told.
        i.setOnErrorListener(result -> {

            comment.setHasFailed(true);
            refreshList();


            onCommentFailed();
        });


        Map<String, String> map = new HashMap<>();
        map.put("email", managedActivity.getMyAccountSingleton().getEmail());
        map.put("postid", currentNotification.getId() ==null?  managedActivity.getIntent().getStringExtra("commentid"):currentNotification.getId());
        map.put("myid",user.getId());
        map.put("base64", "true");
        map.put("posttotimeline",String.valueOf( postToLine));
        map.put("posttitle", postTitle);
        map.put("postcontent", postContent);
        map.put("posttype", postType);
        map.put("objectpostid", objectPostID);
        map.put("getid", "true");
        map.put("tags", comment.getTags());
        map.put("ingroupname", String.valueOf(comment.isPostInGroupName()));
        map.put("is_anon", String.valueOf(comment.isAnonymous()));

        map.put("getcommentid", "true");
        File attachmentFile = null;

        Attachment attachment = comment.getAttachment();

        // A non-empty file path is sent as a file. Without one, the attachment's input stream is
        // sent under the name "Image" with its reported size.
        if (attachment.isNotEmpty()) {
            if (attachment.getFilePath().length() > 0)

                attachmentFile = new File(attachment.getFilePath());


            try {
                // Images send their file path as "image"; other attachments send their encoded
                // name and type instead.
                if (comment.getAttachment().isImage()) {

                    map.put("image", comment.getAttachment().getFilePath());

                } else {
                    map.put("attachment", InternetReader.encode(comment.getAttachment().getName()));
                    map.put("attachmenttype", comment.getAttachment().getType());

                }
                if (attachmentFile != null)
                    i.addInputStreamBody(attachmentFile);
                else
                    i.addInputStreamBody("Image",attachment.getFileSize(managedActivity), attachment.getInputStream(managedActivity));
            } catch (Exception e) {
                managedActivity.toast("Could not add attachment");
                // If the attachment cannot be added, nothing is sent and no listener is called, so
                // the local comment stays marked as posting.
                return;
            }

        }


        map.put("content", comment.getComment());

        // Videos also carry a snapshot string taken from the attachment.
        if (comment.getAttachment().getType().equalsIgnoreCase("VIDEO"))
            map.put("snapshot", comment.getAttachment().getVideoSnapShotAsString(managedActivity));

        i.setUrl("functions.php?comment=true");

        // Object comments switch to the object endpoint and add the object id. The comment id from
        // the intent is added when the "isComment" extra is true, and owner and event only when
        // ownerId is not null.
        if (isObjectNotification) {
            i.setUrl("functions.php?objectcomment=true");
            map.put("objectid", getCommentId());
            if (managedActivity.getIntent().getBooleanExtra("isComment", false)) {
                Log.d("xxxxxx",">>"+managedActivity.getIntent().getStringExtra("commentid"));
                map.put("commentid", managedActivity.getIntent().getStringExtra("commentid"));

            }
            if(ownerId!=null){
                map.put("ownerid", ownerId);
                map.put("event", event);
            }
        }
        i.setParams(map);

        // No progress dialog is shown, so the progress message is not displayed; the comment's
        // posting flag marks it as in progress.
        i.setShowProgress(false);
        i.setProgressMessage("Adding comment");
        Log.d("xxxxxx","adding comment");
        i.uploadAllData();
    }




    /**
     * This and the next two helpers post the listener call to the UI thread and drop any exception
     * thrown by runOnUiThread.
     */
    private void onCommentAdded() {
        try {
            managedActivity.runOnUiThread(() -> {
                commentAdderListener.onCommentAdded();

            });
        } catch (Exception  e) {

        }


    }
    private void reloadList() {
        try {
            managedActivity.runOnUiThread(() -> {
                commentAdderListener.onReloadList();

            });
        } catch (Exception  e) {

        }


    }
    private void refreshList() {
        try {
            managedActivity.runOnUiThread(() -> {
                commentAdderListener.onRefreshList();

            });
        } catch (Exception  e) {

        }


    }



    /**
     * Unlike the three helpers above, this calls the listener on the calling thread with no try
     * block.
     */
    private void onCommentFailed() {
        commentAdderListener.onCommentFailed();
    }



    }
