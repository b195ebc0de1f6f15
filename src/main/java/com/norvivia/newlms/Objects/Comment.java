/*
 * Models a comment as the server sends it and as the app keeps it while posting. The JSON
 * constructor fills fields key by key, puts sender details into a nested User, and builds an
 * attachment only when the server names a file. The text stays Base64-encoded throughout:
 * setRawComment encodes plain text in and getContent decodes it out, while getComment gives the
 * encoded form for sending. The posting, failed and following flags and the listener are never
 * read from JSON; they are set by the code that shows or sends the comment.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.User;

import org.json.JSONObject;

/**
 * A comment (or a reply) on a post or an object, as the comment endpoints send it: id, postid,
 * blogid, content (Base64), time, senderid, sendername, senderimage, image, likes, isLiked,
 * comments (number of replies), isanswer, is_anon, ingroupname, tags, attachment,
 * attachmentpath, attachmenttype, snapshot, and for adverts advert, advertaction, calltoaction.
 * The text is kept Base64-encoded, as it is sent back to the server.
 */
public class Comment {
    String id = "";
    String postId = "";
    String blogId = "";
    String comment = "";
    String time = "";
    String image = "";
    /**
     * "[]" means a comment without tags still holds a parseable empty JSON array.
     */
    String tags = "[]";
    int likes = 0;
    int subCommentCount = 0;
    boolean isLiked = false;
    boolean isAnswer = false;
    boolean isAnonymous = false;
    boolean postInGroupName = false;
    boolean isPosting = false;
    boolean hasFailed = false;
    boolean isFollowing = false;
    boolean isAdvert = false;
    String advertAction = "";
    String advertCallToAction = "";
    /**
     * These default objects keep getUser and getAttachment from returning null for comments built
     * with the empty constructor.
     */
    User user = new User();
    Attachment attachment = new Attachment();
    /**
     * A listener that does nothing, so it can always be called without a null check.
     */
    OnActionCompleteListener onActionCompleteListener = result -> {
    };

    public Comment() {
    }

    /**
     * Each key is read on its own, so a missing one leaves only that field at its default.
     */
    public Comment(JSONObject object) {
        try {
            setId(object.getString("id"));
        } catch (Exception e) {
        }
        try {
            setPostId(object.getString("postid"));
        } catch (Exception e) {
        }
        try {
            setBlogId(object.getString("blogid"));
        } catch (Exception e) {
        }
        try {
            setComment(object.getString("content"));
        } catch (Exception e) {
        }
        try {
            setTime(object.getString("time"));
        } catch (Exception e) {
        }
        try {
            // Only the id, first name and picture of the sender are taken from the JSON; the rest
            // of the User is left as constructed.
            user.setId(object.getString("senderid"));
        } catch (Exception e) {
        }
        try {
            user.setFirstName(object.getString("sendername"));
        } catch (Exception e) {
        }
        try {
            // The sender's picture also becomes the comment's image, so a comment without its own
            // image shows the sender's.
            user.setImage(object.getString("senderimage"));
            setImage(object.getString("senderimage"));
        } catch (Exception e) {
        }
        // Runs after senderimage, so an "image" key overrides it. When the key is absent, the
        // sender's picture stays.
        try {
            setImage(object.getString("image"));
        } catch (Exception e) {
        }
        try {
            // A missing key leaves the count at 0.
            setLikes(Application.getIntegerValue(object.getString("likes")));
        } catch (Exception e) {
        }
        try {
            setIsLiked(Application.toBoolean(object.getString("isLiked")));
        } catch (Exception e) {
        }
        try {
            setSubCommentCount(Application.getIntegerValue(object.getString("comments")));
        } catch (Exception e) {
        }
        try {
            setAnswer(Application.toBoolean(object.getString("isanswer")));
        } catch (Exception e) {
        }
        try {
            setIsAnonymous(Application.toBoolean(object.getString("is_anon")));
        } catch (Exception e) {
        }
        try {
            setPostInGroupName(Application.toBoolean(object.getString("ingroupname")));
        } catch (Exception e) {
        }
        try {
            setTags(object.getString("tags"));
        } catch (Exception e) {
        }
        // One try covers all three advert keys. If "advertaction" or "calltoaction" is missing,
        // isAdvert may already be set while the later fields keep their empty defaults.
        try {
            setAdvert(Application.toBoolean(object.getString("advert")));
            setAdvertAction(object.getString("advertaction"));
            setAdvertCallToAction(object.getString("calltoaction"));
        } catch (Exception e) {
        }
        // A missing or blank "attachment" keeps the default empty Attachment. Otherwise the file
        // name serves as both the attachment's id and its name.
        try {
            String attachmentName = object.getString("attachment");
            if (attachmentName.trim().length() > 0) {
                Attachment attachment = new Attachment();
                attachment.setId(attachmentName);
                attachment.setName(attachmentName);
                // If the path or type is missing, the exception skips setAttachment, so a partly
                // read attachment is dropped.
                attachment.setUrl(object.getString("attachmentpath"));
                attachment.setType(object.getString("attachmenttype"));
                // Has its own try so that a missing snapshot, normal for non-video files, does not
                // discard the attachment.
                try {
                    attachment.setVideoSnapshotUrl(object.getString("snapshot"));
                } catch (Exception e) {
                }
                setAttachment(attachment);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Live comment messages carry the comment array Base64-encoded; text that is already a JSON
     * array is returned as it is.
     */
    public static String unFormat(String message) {
        // The leading bracket is checked on the trimmed text, but the untrimmed message is
        // returned. For example, "[{...}]" comes back unchanged while anything else is decoded. A
        // null message throws.
        if (message.trim().startsWith("[")) return message;
        return MyBase64.decodeToString(message);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    /**
     * The id the comment's likes are kept under; the comment's own id when the server sends none.
     */
    public String getBlogId() {
        // Example: blogid "" with id "42" gives "42".
        return blogId.length() > 0 ? blogId : getId();
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    /**
     * The Base64-encoded text, as sent to the server.
     */
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Stores plain text, encoding it the way setComment expects.
     */
    public void setRawComment(String text) {
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        setComment(new MyBase64().encode(text.getBytes()));
    }

    /**
     * Decodes on every call; nothing is cached.
     */
    public String getBase64DecodedComment() {
        return MyBase64.decodeToString(getComment());
    }

    public String getContent() {
        return getBase64DecodedComment();
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageUrl() {
        return Image.checkHttp(getImage());
    }

    public boolean hasNoImage() {
        // Text made only of whitespace counts as no image.
        return getImage().trim().length() < 1;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setIsLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public int getSubCommentCount() {
        return subCommentCount;
    }

    public void setSubCommentCount(int subCommentCount) {
        this.subCommentCount = subCommentCount;
    }

    public boolean isAnswer() {
        return isAnswer;
    }

    public void setAnswer(boolean answer) {
        isAnswer = answer;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(boolean isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public boolean isPostInGroupName() {
        return postInGroupName;
    }

    public void setPostInGroupName(boolean postInGroupName) {
        this.postInGroupName = postInGroupName;
    }

    public boolean isPosting() {
        return isPosting;
    }

    public void setPosting(boolean posting) {
        isPosting = posting;
    }

    public boolean isHasFailed() {
        return hasFailed;
    }

    public void setHasFailed(boolean hasFailed) {
        this.hasFailed = hasFailed;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public void setFollowing(boolean following) {
        isFollowing = following;
    }

    public boolean isAdvert() {
        return isAdvert;
    }

    public void setAdvert(boolean advert) {
        isAdvert = advert;
    }

    public String getAdvertAction() {
        return advertAction;
    }

    public void setAdvertAction(String advertAction) {
        this.advertAction = advertAction;
    }

    public String getAdvertCallToAction() {
        return advertCallToAction;
    }

    public void setAdvertCallToAction(String advertCallToAction) {
        this.advertCallToAction = advertCallToAction;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Never null: a comment without a file has an empty (NONE) attachment.
     */
    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public OnActionCompleteListener getOnActionCompleteListener() {
        return onActionCompleteListener;
    }

    public void setOnActionCompleteListener(OnActionCompleteListener onActionCompleteListener) {
        this.onActionCompleteListener = onActionCompleteListener;
    }

    /**
     * True when the comment was written from the account signed in on this device.
     */
    public boolean isMine(ManagedActivity activity) {
        // The null check keeps equals from being called on a missing sender id, so a comment with
        // no sender id is never reported as mine.
        return getUser().getId() != null && getUser().getId().equals(activity.getMyAccountSingleton().getId());
    }
}
