/*
 * Builds one timeline post from a server JSON object, Base64-decoding many of its text fields and
 * reading every key in its own try block, so a missing or malformed key just leaves that field at
 * its default. setUpView binds the post into a card layout and wires most taps to viewContent.
 * viewContent first runs checkValidity against the accessible and reason fields, then opens an
 * assessment, a notebook gallery, a presentation viewer or the full post screen. Reactions (degree
 * 0 thumbs up, 1 thumbs down, 2 awesome) are held as isLiked plus three flags; likeNotification
 * updates the counts locally before posting to the server. Static helpers parse arrays of posts
 * and fetch a single post by id.
 */
package com.norvivia.newlms.DashBoard;

import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.luseen.autolinklibrary.AutoLinkTextView;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.SmartLesson.FullPresentationViewerActivity;
import com.norvivia.newlms.Timeline.HashTagProcessor;
import com.norvivia.newlms.Timeline.InputManager.SimpleStatusUpdateActivity;
import com.norvivia.newlms.Timeline.MCQViewGenerator;
import com.norvivia.newlms.Timeline.NewFullPostActivity;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.AudioAdvertProcessor;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.ProgressImageView;
import com.norvivia.newlms.Utils.User;
import com.norvivia.newlms.Utils.VideoDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields mirror JSON keys read in the constructor. Most start as empty strings or zero, so
 * length checks in setUpView work on posts whose JSON lacks those keys. fileSize, videoLength,
 * largePreview2, previewLabel2, previewImage2 and commentUserID2 have no initialiser and stay null
 * when their keys are absent.
 */
public class News implements TimelineObject {
    /**
     * content holds the decoded "content" key; getContent prefers rawData over it whenever rawData
     * is non-empty.
     */
    String id = "", title = "", content = "", excerpt = "", date = "";
    private int commentCount;
    private String image = "";
    String views = "";
    private String postTitle = "";
    private String postImage = "";
    /**
     * Both default to false, so a post without "is_school" or "monitor" is treated as a user post
     * without progress monitoring.
     */
    private boolean isFromSchool, monitorProgress;
    private Boolean isGroup = false;
    private String attachmentType = "";
    private String subTitle = "";
    private int attachmentCount = 0;
    private String commentPreview = "";
    private int likeCount = 0  ;
    private int dislikeCount = 0;
    private int awesomeCount = 0;
    /**
     * isLiked means the signed-in user has some reaction on the post; which reaction it is lives
     * in the thumbsUp, thumbsDown and awesome flags, whose getters also require isLiked.
     */
    private boolean isLiked, isShared, fullView = false, isRightAnswerSelected;

    private String groupId = "";
    private String userId = "";
    /**
     * Passed to ProgressImageView for both the avatar ring and the poster-name styling in
     * setUpView.
     */
    private int userProgress = 0;
    /**
     * Shown to the user when isAccessible is false; a reason containing "expire" (any case) sends
     * the user to the post's group instead of showing an alert.
     */
    private String reason = "";
    /**
     * An empty value or "0" makes isDiscussion true; otherwise the value is passed to viewGroup
     * when the subtitle is tapped.
     */
    private String tabID = "";
    private String fileSize, videoLength;
    /**
     * Defaults to true, so a post whose JSON has no "accessible" key passes checkValidity.
     */
    private boolean isAccessible = true;
    private String largePreview = "";
    private String previewLabel = "";
    private String previewImage = "";

    /**
     * Raw JSON text of the source object. toString re-parses it, and viewContent reports "Post not
     * found" when it is null, which only happens for the no-argument constructor.
     */
    String data;
    private int positionInArray;
    private String shareText = "";
    /**
     * Kept as the server's string and shown as is, with "0" as the default.
     */
    private String shareCount = "0";
    private String sharerName = "";
    private String groupSharedTo = "";
    private String groupIDSharedTo = "";
    private String sharerID = "";
    private String shareCompleteText = "";

    /**
     * Each key sits in its own try so that one absent or undecodable key does not stop the rest.
     * Keys decoded with MyBase64 are content, excerpt, assessment_note, instructions, manifest,
     * presentation_text, large_preview, preview_label, sharetext, comment_preview, large_preview2
     * and preview_label2; the others are stored as received.
     */
    public News(JSONObject object) {
        // Stored before any field is read, so even if every later step fails, toString and the
        // null check in viewContent still see the original JSON.
        this.data = object.toString();
        try {
            setContent(MyBase64.decodeToString(object.getString("content")));
        }catch (Exception ex ){}
        try {
            setId(object.getString("id"));
        } catch (Exception ex) {
        }
        try {
            setExcerpt(MyBase64.decodeToString(object.getString("excerpt")));
        } catch (Exception ex) {
        }
        try {
            setAssessmentNote(MyBase64.decodeToString(object.getString("assessment_note")));
        } catch (Exception ex) {
        }
        try {
            setInstructions(MyBase64.decodeToString(object.getString("instructions")));
        } catch (Exception ex) {
        }
        try {
            setManifest(MyBase64.decodeToString(object.getString("manifest")));
        } catch (Exception ex) {
        }
        try {
            setAssessmentScore(object.getString("assessment_score"));
        } catch (Exception ex) {
        }
        try {
            setHasAssessment(Global.toBoolean(object.getString("has_assignment")));
        } catch (Exception ex) {
        }
        try {
            setDate(object.getString("date"));
        } catch (Exception ex) {
        }
        try {
            setPresentationText(MyBase64.decodeToString(object.getString("presentation_text")));
        } catch (Exception ex) {
        }
        try {
            // rawdata is kept still encoded; getContent decodes it on each call.
            setRawData(object.getString("rawdata"));
        } catch (Exception ex) {
        }
        try {
            setTitle(object.getString("title"));
        } catch (Exception ex) {
        }
        try {
            setImage(object.getString("image"));
        } catch (Exception ex) {
        }
        try {
            setFileSize(object.getString("file_size"));
        } catch (Exception ex) {
        }
        try {
            setVideoLength(object.getString("video_length"));
        } catch (Exception ex) {
        }
        try {
            setViews(object.getString("views"));
        } catch (Exception ex) {
        }
        try {
            setAlbumID(object.getString("albumid"));
        } catch (Exception ex) {
        }
        try {
            setMCQCount(Global.getIntegerValue(object.getString("mcq_count")));
        } catch (Exception ex) {
        }
        try {
            setShareCompleteText(object.getString("completion"));
        } catch (Exception ex) {
        }
        try {
            setPostTitle(object.getString("poster"));
        } catch (Exception ex) {
        }
        try {
            setLargePreview(MyBase64.decodeToString(object.getString("large_preview")));
        } catch (Exception ex) {
        }
        try {
            setPreviewLabel(MyBase64.decodeToString(object.getString("preview_label")));
        } catch (Exception ex) {
        }
        try {
            setShareText(MyBase64.decodeToString(object.getString("sharetext")));
        } catch (Exception ex) {
        }
        try {
            setPreviewImage(object.getString("preview_image"));
        } catch (Exception ex) {
        }
        try {
            setSubTitle(object.getString("subtitle"));
        } catch (Exception ex) {
        }
        try {
            setPostImage(object.getString("postimage"));
        } catch (Exception ex) {
        }
        try {
            setShareCount(object.getString("share_count"));
        } catch (Exception ex) {
        }
        try {
            setAttachmentType(object.getString("attachmentype"));
        } catch (Exception ex) {
        }
        try {
            setCommentPreview(MyBase64.decodeToString(object.getString("comment_preview")));
        } catch (Exception ex) {
        }

        try {
            setGroupId(object.getString("groupid"));
        } catch (Exception ex) {
        }

        try {
            setUserId(object.getString("userid"));
        } catch (Exception ex) {
        }

        try {
            setLikeCount(Global.getIntegerValue(object.getString("likes")));

        } catch (Exception ex) {
        }
        try {
            setDislikeCount(Global.getIntegerValue(object.getString("dislikes")));
        } catch (Exception ex) {
        }
        try {
            setAwesomeCount(Global.getIntegerValue(object.getString("awesomes")));
        } catch (Exception ex) {
        }

        try {
            setUserProgress(Global.getIntegerValue(object.getString("userprogress")));
        } catch (Exception ex) {
        }

        try {
            // The order against the "liked" key below does not matter, because the reaction
            // getters combine these flags with isLiked only when read.
            setUpReaction(Global.getIntegerValue(object.getString("degree")));
        } catch (Exception ex) {
        }

        try {
            setIsLiked(Global.toBoolean(object.getString("liked")));
        } catch (Exception ex) {
        }

        try {
            setIsRightAnswerSelected(Global.toBoolean(object.getString("selectedanswer")));
        } catch (Exception ex) {
        }

        try {
            setIsShared(Global.toBoolean(object.getString("isshare")));
        } catch (Exception ex) {
        }

        try {
            setCommentCount(Global.getIntegerValue(object.getString("comments")));

        } catch (Exception ex) {
        }

        try {
            setAttachmentCount(Application.getIntegerValue(object.getString("attachmentcount")));
        } catch (Exception ex) {
        }

        try {
            setIsGroup(Application.toBoolean(object.getString("isgroup")));
        } catch (Exception ex) {
        }
        try {
            setIsFromSchool(Application.toBoolean(object.getString("is_school")));
        } catch (Exception ex) {
        }
        try {
            setAccessible(Application.toBoolean(object.getString("accessible")));
        } catch (Exception ex) {
        }
        try {
            setMonitorProgress(Application.toBoolean(object.getString("monitor")));
        } catch (Exception ex) {
        }

        try {
            setIsQuestion(Application.toBoolean(object.getString("isquestion")));
        } catch (Exception ex) {
        }

        try {
            setReason(object.getString("reason"));
        } catch (Exception ex) {
        }
        try {
            setTabID(object.getString("tab_id"));
        } catch (Exception ex) {
        }
        try {
            setSharerName(object.getString("sharername"));
        } catch (Exception ex) {
        }
        try {
            setGroupSharedTo(object.getString("share_dest_groupname"));
        } catch (Exception ex) {
        }
        try {
            setGroupIDSharedTo(object.getString("share_dest_groupid"));
        } catch (Exception ex) {
        }
        try {
            setSharerID(object.getString("sharerid"));
        } catch (Exception ex) {
        }
        try {
            setCommentUserID(object.getString("preview_userid"));
        } catch (Exception ex) {
        }
        try {
            setVotes(object.getString("votes"));
        } catch (Exception ex) {
        }
        try {
            setVoteSelection(object.getString("voteSelection"));
        } catch (Exception ex) {
        }
        try {
            setPlayUrl(object.getString("playurl"));
        } catch (Exception ex) {
        }

        try {
            setCommentUserID2(object.getString("preview_userid2"));
        } catch (Exception ex) {
        }
        try {
            setPreviewImage2(object.getString("preview_image2"));
        } catch (Exception ex) {
        }
        try {
            setLargePreview2(MyBase64.decodeToString(object.getString("large_preview2")));
        } catch (Exception ex) {
        }
        try {
            setPreviewLabel2(MyBase64.decodeToString(object.getString("preview_label2")));
        } catch (Exception ex) {
        }
        try {
            // Attachments come last and are rebuilt from the same object; setUpAttachments handles
            // a missing array itself.
            setUpAttachments(object);
        } catch (Exception ex) {
        }
    }

    /**
     * Maps a reaction degree to the three flags: 0 sets thumbsUp, 1 thumbsDown, 2 awesome, and
     * clears the other two. Any other value clears all three. For example, val 1 leaves only
     * thumbsDown true, and isThumbsDown then returns true once isLiked is also true.
     */
    private void setUpReaction(int val) {
        setThumbsUp(val == 0);
        setThumbsDown(val == 1);
        setAwesome(val == 2);
    }

    public String getTabID() {
        return tabID;
    }

    public void setTabID(String tabID) {
        this.tabID = tabID;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean isAccessible() {
        return isAccessible;
    }

    public void setAccessible(boolean accessible) {
        isAccessible = accessible;
    }

    /**
     * Final, so every call to getAttachmentArrayList returns this same instance; setUpAttachments
     * clears and refills it instead of replacing it.
     */
    private final ArrayList<Attachment> attachmentArrayList = new ArrayList<>();

    /**
     * Clears the list, then builds one Attachment for each element of "attachments". Each element
     * must have id, type, image, snapshot, file_size and video_length. A missing one throws
     * JSONException, which ends the loop and keeps only the attachments added before it. rtmpurl
     * and d_url are optional and have their own try blocks. A missing "attachments" array leaves
     * the list empty.
     */
    private void setUpAttachments(JSONObject obj) {
        try {
            attachmentArrayList.clear();
            JSONArray arr = obj.getJSONArray("attachments");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject object = arr.getJSONObject(i);
                Attachment attachment = new Attachment();
                attachment.setId(object.getString("id"));
                attachment.setType(object.getString("type"));
                // The "image" value serves as image URL, general URL and name, and "snapshot"
                // serves as both the snapshot URL and the snapshot name.
                attachment.setImageUrl(object.getString("image"));
                // Marked uploaded because each attachment here is built from server data rather
                // than a local file.
                attachment.setUploaded(true);
                attachment.setUrl(object.getString("image"));
                try {
                    attachment.setRTMPUrl(object.getString("rtmpurl"));
                } catch (Exception ex) {
                }
                try {
                    attachment.setRTMPDownloadURL(object.getString("d_url"));
                } catch (Exception ex) {
                }
                attachment.setVideoSnapshotUrl(object.getString("snapshot"));
                attachment.setSnapShotName(object.getString("snapshot"));
                attachment.setAttachmentFileSize(object.getString("file_size"));
                attachment.setVideoLength(object.getString("video_length"));
                attachment.setName(object.getString("image"));
                attachmentArrayList.add(attachment);
            }
        } catch (JSONException e) {
        }
    }

    public ArrayList<Attachment> getAttachmentArrayList() {
        return this.attachmentArrayList;
    }

    /**
     * Leaves every field at its default and data null, so viewContent on such an instance only
     * toasts "Post not found".
     */
    public News() {
    }

    /**
     * Expects a JSON array of post objects. If the text is not an array it returns an empty list;
     * if an element is not an object, parsing stops there and returns the posts built so far. Keys
     * missing inside an element never stop parsing, because the constructor swallows those
     * failures.
     */
    public static ArrayList<News> parse(String data) {
        ArrayList<News> newss = new ArrayList<>();
        try {
            JSONArray ja = new JSONArray(data);
            for (int x = 0; x < ja.length(); x++) {
                JSONObject jo = ja.getJSONObject(x);
                newss.add(new News(jo));
            }
        } catch (Exception ex) {
        }
        return newss;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Starts from content, or from decoded rawData when rawData is non-empty, then highlights the
     * words of the current activity's "query" intent extra. Without that extra the null query
     * throws inside the try and the text comes back unhighlighted. Example: query "cell wall"
     * splits into "cell" and "wall", and "Cell" in the text becomes *[<font
     * color='#669900'>Cell</font>]*, with the original case kept through $0.
     */
    public String getContent() {
        String text = content;
        if (getRawData().length()>0){
            text = MyBase64.decodeToString(getRawData());
        }
        try {
            String query = ManagedActivity.getInstance().getIntent().getStringExtra("query");
            // An empty query skips highlighting; a query with no space is used as a single term.
            if (query.length()>0){
                String[] split = new String[]{query};
                if (query.contains(" "))
                    split = Global.split(query," ");
                for (String s:split) {
                    // highlight each search word, matched literally and case-insensitively
                    text = text.replaceAll("(?i)"+ Pattern.quote(s), "*[<font color='#669900'>$0</font>]*");
                    Log.d("alskjdfhlaksdfj","replaced "+s);
                }
            }
        }catch (Exception ex){}

        Log.d("alskjdfhlaksdfj","final replaced "+text);
        return text;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Opens the post's group and toasts the reason; checkValidity uses it for reasons that mention
     * expiry.
     */
    void showExpiration(final ManagedActivity act) {
        ActionUtil util = new ActionUtil(act);
        util.getGroup(getGroupId(), o -> {
            ((Group) o).viewGroup(act);
        }, false, true, true);
        act.toast(getReason());
    }

    /**
     * Calls the listener exactly once: true only when the post is accessible. Example:
     * inaccessible with reason "Subscription Expired" lowercases to contain "expire", so the group
     * opens and the listener gets false. An inaccessible post with an empty reason shows no alert
     * and still reports false.
     */
    void checkValidity(final ManagedActivity act, final OnActionCompleteListener onActionCompleteListener) {
        Log.d("sdfljasfdljsadlfk", "can watcy is " + isAccessible()+">>>"+getReason());
        if (!isAccessible()) {
            if (getReason().toLowerCase().contains("expire")) {
                showExpiration(act);
                onActionCompleteListener.onComplete(false);
                return;
            }
            if (getReason().length() > 0) {
                act.showAlert(getReason());
            }
            onActionCompleteListener.onComplete(false);
            return;
        }
        onActionCompleteListener.onComplete(true);
    }

    /**
     * Does nothing in draft view or when this instance is already the full view. Otherwise, after
     * checkValidity passes, the checks below run in order: a multi-question MCQ, then notebook or
     * smartbook types, then presentations, and last the full post screen.
     */
    public void viewContent(final ManagedActivity act) {
        if (act.isDraftView()) return;
        if (!isFullView())
            checkValidity(act, o -> {
                if (!(boolean) o) return;
                // data is null only for a News made with the no-argument constructor.
                if (data == null) {
                    act.toast("Post not found");
                    return;
                }
                // Only MCQ posts with more than one question open as an assessment; a
                // single-question poll (count 0 or 1) falls through to the full post screen.
                if (isMCQ() && getMCQCount() > 1) {
                    ActionUtil util = new ActionUtil(act);
                    util.fetchNotification(getId(), o1 -> {
                        Post post = (Post) o1;
                        new ActionUtil(act).openAssessment(act, post);
                    }, true, "Loading assessment");
                    // The view is recorded right away, without waiting for the assessment fetch to
                    // finish.
                    new ActionUtil(act).updatePostView(getId());
                    return;
                }
                // Any exception while showing the progress dialog is swallowed, so navigation
                // below still runs.
                try {
                    act.pd.setMessage("Loading post");
                    act.pd.show();
                } catch (Exception ex) {
                }
                // Type names are compared case-insensitively here and in every type check in this
                // class.
                if (getAttachmentType().equalsIgnoreCase("NOTEBOOK") || getAttachmentType().equalsIgnoreCase("SMARTBOOK")) {
                    new ActionUtil(act).viewNotebookGallery(getId());
                } else if (isPresentation()) {
                    viewPresentation(act);
                } else {
                    Intent it = new Intent(act, NewFullPostActivity.class);
                    it.putExtra("id", getId());
                    // The search query travels as the "query" extra, the same extra getContent
                    // reads when it highlights terms.
                    it.putExtra("query", act.getSearchQuery());
                    Log.d("askdfjalskdjfasd", "data sent is " + data);
                    act.startActivity(it);
                }
            });

    }

    /**
     * FullPresentationViewerActivity.lastLoadedPostID is a static shared across launches and is
     * reset to empty before each launch.
     */
    private void viewPresentation(ManagedActivity act) {
        FullPresentationViewerActivity.lastLoadedPostID = "";
        Intent it = new Intent(act, FullPresentationViewerActivity.class);
        it.putExtra("id", id);
        it.putExtra("title", title);
        it.putExtra("subtitle", subTitle);
        act.startActivity(it);
    }

    /**
     * Opens the full post screen directly by id, with no accessibility check, passing the title
     * and subtitle as extras.
     */
    public static void view(ManagedActivity act, String id,
                            String title, String subTitle) {
        Intent it = new Intent(act, NewFullPostActivity.class);
        it.putExtra("id",id);
        it.putExtra("title",title);
        it.putExtra("subtitle",subTitle);
        act.startActivity(it);
    }
    /**
     * Posts the id to the getcontent endpoint and hands the raw response string to the listener
     * without parsing it. On a connection error it only toasts, and the listener is not called.
     */
    public void getFullContent(ManagedActivity act, final OnActionCompleteListener onActionCompleteListener) {
        InternetReader cr = new InternetReader(act);
        cr.addParams("id", getId());
        cr.setUrl("timelinefunction.php?getcontent=true");
        cr.setOnInternetCompleteListener(s -> {
            onActionCompleteListener.onComplete(s);
        });
        cr.setProgressMessage("Loading post...");
        cr.setShowProgress(true);
        cr.setOnErrorListener(s -> {
            act.toast("Could not connect");
        });
        cr.start();
    }

    /**
     * Same as the four-argument form with the progress dialog and error toast turned on.
     */
    public static void getNews(String id, ManagedActivity act, final OnActionCompleteListener onActionCompleteListener) {
        getNews(id, act, onActionCompleteListener, true);
    }

    /**
     * Unlike getFullContent, this also sends the signed-in user's id as myid and parses the reply
     * with parse, taking the first post. An empty or unparsable reply throws inside the callback
     * and toasts "Could not load post" even when show is false; only connection errors are
     * silenced by show.
     */
    public static void getNews(String id, ManagedActivity act, final OnActionCompleteListener onActionCompleteListener, boolean show) {
        InternetReader cr = new InternetReader(act);
        cr.addParams("id", id);
        cr.addParams("myid", act.getMyAccount().getId());
        cr.setUrl("timelinefunction.php?getcontent=true");
        cr.setOnInternetCompleteListener(s -> {
            try {
                News news = News.parse(s).get(0);
                onActionCompleteListener.onComplete(news);
            } catch (Exception ex) {
                act.toast("Could not load post");
            }
        });
        cr.setProgressMessage("Loading post...");
        cr.setShowProgress(show);
        cr.setOnErrorListener(s -> {
            if (show)
                act.toast("Could not connect");
        });
        cr.start();
    }

    /**
     * Applies Global.createNewLine to the already highlighted content from getContent.
     */
    public String getFormattedContent() {
        return Global.createNewLine(getContent());
    }

    /**
     * Binds this post into a card view. Several views are set more than once, and the last step
     * wins: the excerpt text and visibility set early are overridden for questions and again for
     * MCQ posts at the end, and the comment preview shown here is hidden later inside the preview
     * block. Many steps sit in try blocks so a layout lacking a view skips that step without
     * aborting the bind.
     */
    public void setUpView(final ManagedActivity act, View view) {

        TextView msg = (TextView) view.findViewById(R.id.name);
        TextView assNote = (TextView) view.findViewById(R.id.ass_note);
        TextView fscore = (TextView) view.findViewById(R.id.fscore);
        assNote.setText(getAssessmentNote());
        // The score is shown with "%" appended; score_lay hides the row entirely when the score is
        // empty.
        fscore.setText(getAssessmentScore()+"%");
        CardView mainCard = (CardView) view.findViewById(R.id.card);
        // Full view gets a flat card and a visible spacer; list cards get elevation 1.
        mainCard.setCardElevation(isFullView() ? 0 : 1);
        view.findViewById(R.id.spacer).setVisibility(isFullView() ? View.VISIBLE : View.GONE);
        // The assignment row shows only in full view and only when has_assignment was true.
        view.findViewById(R.id.ass_lay).setVisibility(isFullView() && getHasAssessment() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.score_lay).setVisibility(getAssessmentScore().length()>0 ? View.VISIBLE : View.GONE);
        // Opens the comment thread keyed by getUniqueID; for post "42" and user "7" the key is
        // "42_7_assignment".
        view.findViewById(R.id.ass_lay).setOnClickListener(v -> {
            new ActionUtil(act).viewComments(getUniqueID(act.getMyAccountSingleton()), act.getMyAccountSingleton().getId(), "PostAssignment",
                    getTitle(), false, null, false, false, getPostTitle(), getTitle(), "MCQ", this,false);
        });
        TextView excerpt = (TextView) view.findViewById(R.id.email);
        // A long press vibrates and forwards to the "more" button's click handler, so both
        // gestures reach the same action.
        excerpt.setOnLongClickListener(v -> {
            act.vibrate();
            view.findViewById(R.id.more).performClick();
            return true;
        });
        // With AutoLinkTextView, taps on links or hashtags go to HashTagProcessor, and taps
        // outside any span (touchableSpan null) open the post. A plain TextView opens the post on
        // any tap.
        if (excerpt instanceof AutoLinkTextView) {
            AutoLinkTextView process = (AutoLinkTextView) excerpt;
            process.setAutoLinkOnClickListener((autoLinkMode, s) -> {
                new HashTagProcessor(act).process(autoLinkMode, s);
            });
            process.addOnTextClickListener(touchableSpan -> {
                if (touchableSpan == null)
                    viewContent(act);
            });
        } else {
            excerpt.setOnClickListener(v -> {
                viewContent(act);
            });
        }

        TextView role = (TextView) view.findViewById(R.id.role);
        TextView views = (TextView) view.findViewById(R.id.views);
        TextView email = (TextView) view.findViewById(R.id.username);
        TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
        TextView likes = (TextView) view.findViewById(R.id.likes);
        TextView thumbsUpCount = (TextView) view.findViewById(R.id.thumbsup_count);
        TextView thumbsDownCount = (TextView) view.findViewById(R.id.thumbsdown_count);
        TextView awesomeCount = (TextView) view.findViewById(R.id.awesome_count);
        TextView commentCount = (TextView) view.findViewById(R.id.comment_count);
        try {
            commentCount.setText(getCommentCount() + "");
        } catch (Exception ex) {
        }
        TextView comments = (TextView) view.findViewById(R.id.comments);
        TextView commentPreview = (TextView) view.findViewById(R.id.commentpreview);
        TextView pText = (TextView) view.findViewById(R.id.p_text);
        TextView sizer = (TextView) view.findViewById(R.id.sizer);
        TextView timer = (TextView) view.findViewById(R.id.timerx);
        View pLayout = view.findViewById(R.id.p_layout);
        // Shown for the three presentation types, but hidden again below when the presentation
        // text is empty.
        pLayout.setVisibility(getAttachmentType().equalsIgnoreCase("PRESENTATION") ||
                getAttachmentType().equalsIgnoreCase("L_PRESENTATION") ||
                getAttachmentType().equalsIgnoreCase("P_PRESENTATION") ? View.VISIBLE : View.GONE);
        pText.setText(getPresentationText());
        // File size and video length are stored as strings and converted to integers before
        // formatting.
        sizer.setText(Global.getFileSize(Global.getIntegerValue(getFileSize())));
        timer.setText(Attachment.formatTime((long) Global.getIntegerValue(getVideoLength())));
        if (getPresentationText().length() < 1) {
            pLayout.setVisibility(View.GONE);
        }
        // The extra info row (size and duration) shows only for presentations.
        view.findViewById(R.id.otherinfo).setVisibility(isPresentation() ? View.VISIBLE : View.GONE);
        TextView attachmentCount = (TextView) view.findViewById(R.id.counter);
        ImageView postImage = (ImageView) view.findViewById(R.id.preview);
        ProgressImageView image = (ProgressImageView) view.findViewById(R.id.postimage);
        image.setProgress(getUserProgress());
        ImageView myImage = (ImageView) view.findViewById(R.id.myimage);
        ImageView attachment = (ImageView) view.findViewById(R.id.attachment);
        // Hidden when there are no attachments; otherwise the counter below shows "+N", e.g. "+3".
        view.findViewById(R.id.countlayout).setVisibility(getAttachmentCount() < 1 ? View.GONE : View.VISIBLE);
        // The attachment-type icon is hidden for IMAGE, MCQ and SMARTBOOK posts and shown for
        // every other type.
        attachment.setVisibility(getAttachmentType().equalsIgnoreCase("IMAGE") || getAttachmentType().equalsIgnoreCase("MCQ")
                || getAttachmentType().equalsIgnoreCase("SMARTBOOK") ? View.GONE : View.VISIBLE);
        try {
            // findViewById returns null when the layout has no chart view, and the resulting
            // exception is swallowed here.
            view.findViewById(R.id.chart).setVisibility(getAttachmentType().equalsIgnoreCase("MCQ") ? View.VISIBLE : View.GONE);
        } catch (Exception ex) {
        }
        attachment.setImageResource(Attachment.getIcon(getAttachmentType(), true, true));
        email.setText(getPostTitle());
        // Draft view hides the comment and reaction rows, in line with viewContent ignoring taps
        // in draft view.
        if (act.isDraftView()) {
            view.findViewById(R.id.comment_lay).setVisibility(View.GONE);
            view.findViewById(R.id.reactlay).setVisibility(View.GONE);
        }
        // User posts colour the poster name by progress; group posts hide the avatar progress ring
        // instead.
        if (!getIsGroup())
            ProgressImageView.formatTextView(act, email, getUserProgress());
        else
            image.hideProgressImage();

        subtitle.setText(getSubTitle());
        // Hides the excerpt when it is empty after removing HTML and trimming whitespace.
        if (Global.escapeHtml(getExcerpt()).trim().length() < 1)
            excerpt.setVisibility(View.GONE);

        // When the post is not monitored, this overrides the step above: the ring is hidden and
        // the name is formatted with -1.
        if (!getMonitorProgress()) {
            image.hideProgressImage();
            ProgressImageView.formatTextView(act, email, -1);
        }

        try {
            commentPreview.setText(ManagedActivity.fromHtml(getCommentPreview()));
            commentPreview.setVisibility(getCommentPreview().length() > 0 ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.commentbox).setOnClickListener(v -> {
                act.showCommentBox(getId(), this);
            });

            // The small avatar beside the comment box is the signed-in user's picture, not the
            // poster's.
            act.global.loadWebImageWithPlaceholder(myImage, act.getMyAccountSingleton().getImageUrl(), act, R.drawable.user, false);
        } catch (Exception ex) {

        }

        // Tapping the poster name does nothing for school posts or in draft view. For group posts
        // it opens the group unless that group is already on screen; for user posts it opens the
        // profile unless that profile is already on screen.
        email.setOnClickListener(v -> {
            if (getIsFromSchool()) return;
            if (act.isDraftView()) return;
            if (getIsGroup()) {
                if (act.isGroupView(getGroupId())) return;
                new ActionUtil(act).getGroup(getGroupId(), o -> {
                    ((Group) o).viewGroup(act);
                }, false, true, true);
            } else {
                if (act.isProfileView(getUserId())) return;
                new ActionUtil(act).getUser(getUserId(), "Loading account profile", o -> {
                    ((User) o).viewProfile(act);
                }, false);
            }
        });

        // The subtitle always leads to the post's group, opened at this post's tab id, with the
        // same school, draft and same-group guards as the name.
        subtitle.setOnClickListener(v -> {
            if (getIsFromSchool()) return;
            if (act.isDraftView()) return;
            if (act.isGroupView(getGroupId())) return;
            new ActionUtil(act).getGroup(getGroupId(), o -> {
                ((Group) o).viewGroup(act, false, getTabID());
            }, false, true, true);
        });
        attachmentCount.setText("+" + getAttachmentCount());

        ImageView love = (ImageView) view.findViewById(R.id.love);
        ImageView dislike = (ImageView) view.findViewById(R.id.dislike);
        ImageView awesome = (ImageView) view.findViewById(R.id.awesome);

        try {
            likes.setText(Post.formatText(getLikeCount(), "like"));
            comments.setText(Post.formatText(getCommentCount(), "comment"));
        } catch (Exception ex) {
        }
        try {
            thumbsUpCount.setText(getLikeCount() + "");
            thumbsDownCount.setText(getDislikeCount() + "");
            awesomeCount.setText(getAwesomeCount() + "");
            love.setImageResource(isThumbsUp() ? R.drawable.thumbsup_filled : R.drawable.thumbsup);

            try {
                // likeNotification updates the counts and the reaction state first, then all three
                // icons are reset to outline and the tapped one is refilled from the new state.
                // Example: 5 likes and no reaction; a tap makes likeCount 6 and isLiked true, so
                // setThumbsUp(true) shows a filled thumb and "6".
                love.setOnClickListener(v -> {
                    likeNotification(act, this);
                    try {
                        likes.setText(Post.formatText(getLikeCount(), "like"));
                    } catch (Exception ex) {
                    }
                    dislike.setImageResource(R.drawable.thumbsdown);
                    love.setImageResource(R.drawable.thumbsup);
                    awesome.setImageResource(R.drawable.awesome);
                    // After likeNotification, isLiked is true when a reaction was added and false
                    // when it was removed, so it serves as the new thumbs-up flag.
                    setThumbsUp(getIsLiked());
                    thumbsDownCount.setText(getDislikeCount() + "");
                    thumbsUpCount.setText(getLikeCount() + "");
                    awesomeCount.setText(getAwesomeCount() + "");
                    love.setImageResource(isThumbsUp() ? R.drawable.thumbsup_filled : R.drawable.thumbsup);
                });
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
        }

        try {
            dislike.setImageResource(isThumbsDown() ? R.drawable.thumbsdown_filled : R.drawable.thumbsdown);
            awesome.setImageResource(isAwesome() ? R.drawable.awesome_filled : R.drawable.awesome);
            // Sends degree 1. Example: the user had thumbs up with 6 likes and 2 dislikes; this
            // tap switches the reaction, giving 5 likes and 3 dislikes, and only the thumbs-down
            // icon ends up filled.
            dislike.setOnClickListener(v -> {
                likeNotification(act, this, 1);
                dislike.setImageResource(R.drawable.thumbsdown);
                love.setImageResource(R.drawable.thumbsup);
                awesome.setImageResource(R.drawable.awesome);
                setThumbsDown(getIsLiked());
                thumbsDownCount.setText(getDislikeCount() + "");
                thumbsUpCount.setText(getLikeCount() + "");
                awesomeCount.setText(getAwesomeCount() + "");
                dislike.setImageResource(isThumbsDown() ? R.drawable.thumbsdown_filled : R.drawable.thumbsdown);
            });
            // Same flow as the dislike button with degree 2, filling only the awesome icon.
            awesome.setOnClickListener(v -> {
                likeNotification(act, this, 2);
                dislike.setImageResource(R.drawable.thumbsdown);
                love.setImageResource(R.drawable.thumbsup);
                awesome.setImageResource(R.drawable.awesome);
                setAwesome(getIsLiked());
                thumbsDownCount.setText(getDislikeCount() + "");
                thumbsUpCount.setText(getLikeCount() + "");
                awesomeCount.setText(getAwesomeCount() + "");
                awesome.setImageResource(isAwesome() ? R.drawable.awesome_filled : R.drawable.awesome);
            });
        } catch (Exception ex) {
        }

        msg.setText(Global.removeQuots(getTitle()));
        msg.setVisibility(hasTitle() ? View.VISIBLE : View.GONE);
        // List cards show the excerpt and full view shows the content; after createNewLine,
        // Html.fromHtml renders the search highlighting's font tags as colour.
        excerpt.setText(Html.fromHtml(Global.createNewLine(!isFullView() ? getExcerpt() : getContent())));
        // A text-only post with an excerpt under 100 characters gets a larger 22sp font. The
        // length check always uses the excerpt field, even in full view.
        if (hasNoImage() && excerptIsShort())
            excerpt.setTextSize(22);

        role.setText(Global.formatDate(getDate()));
        views.setText(getViews());
        // MCQ posts replace the excerpt with a red prompt; the final MCQ block at the end of this
        // method changes that text again.
        if (isMCQ()) {
            excerpt.setText("Tap to view opinion poll");
            excerpt.setTextColor(act.getRealColor(R.color.red));
        } else {
            excerpt.setTextColor(act.getRealColor(R.color.black));
        }
        try {
            // The post image view is hidden when the image URL is empty.
            postImage.setVisibility(hasNoImage() ? View.GONE : View.VISIBLE);
        } catch (Exception ex) {
        }
        try {
            act.global.loadWebImage(postImage, getImage(), R.drawable.one_direction_blur, act);
        } catch (Exception ex) {
        }

        // School posts show the default logo with no progress ring; other posts load the poster's
        // image.
        if (getIsFromSchool()) {
            ((ImageView) image.getMainImageView()).setImageResource(R.drawable.def_logo);
            image.hideProgressImage();
        } else
            act.global.loadWebImageWithPlaceholder(image.getMainImageView(), getPostImage(), act, R.drawable.one_direction_blur, false);
        try {
            // With a play URL, VIDEO posts pass checkValidity, resolve a local copy through
            // getBestPlayUrl and stream beside the feed, opening the post if streaming is refused.
            // AUDIO posts stream beside the feed when possible, otherwise they open the post.
            // Every other case opens the post.
            postImage.setOnClickListener(v -> {
                if (getPlayUrl().length() > 0) {
                    Log.d("sdfsdfdfasf", getPlayUrl() + ">>>" + getAttachmentType());
                    if (getAttachmentType().equalsIgnoreCase("VIDEO"))
                        checkValidity(act, o -> {
                            if ((boolean) o)
                                getBestPlayUrl(getPlayUrl(), o2 -> {
                                    String url = (String) o2;
                                    Log.d("sdfsdfdfasf", url + ">>>" + getAttachmentType());
                                    if (!act.streamSideVideo(url, getId()))
                                        viewContent(act);
                                });
                        });
                    else if (getAttachmentType().equalsIgnoreCase("AUDIO"))
                        checkValidity(act, o -> {
                            if ((boolean) o) {
                                if (act.canStreamSideAudio()) {
                                    // When no advert is returned the post's own URL plays at once.
                                    // Otherwise the advert's RTMP URL plays first, and its
                                    // completion callback starts the post's URL.
                                    AudioAdvertProcessor.getInstance(act).getAdvert(getId(), o2 -> {
                                        if (o2 == null)
                                            act.streamSideAudio(this, null, getPlayUrl(), false, o3 -> {
                                            });
                                        else {
                                            Advert advert = (Advert) o2;
                                            act.streamSideAudio(this, advert, advert.getRTMPUrl(), true, o3 -> {
                                                act.streamSideAudio(this, advert, getPlayUrl(), false, o4 -> {
                                                });
                                            });
                                        }
                                    });
                                } else
                                    viewContent(act);
                            }
                        });
                    else
                        viewContent(act);
                } else
                    viewContent(act);
            });
        } catch (Exception ex) {
        }

        try {
            view.findViewById(R.id.compage).setOnClickListener(v -> {
                viewContent(act);
            });
        } catch (Exception ex) {
        }

        try {
            commentPreview.setOnClickListener(v -> {
                viewContent(act);
            });
        } catch (Exception ex) {
        }
        msg.setOnClickListener(v -> {
            viewContent(act);
        });
        try {
            view.findViewById(R.id.commentx).setOnClickListener(v -> {
                viewContent(act);
            });
        } catch (Exception ex) {
        }
        // Both the progress wrapper and its inner image open the poster's image in the viewer.
        View.OnClickListener ocl = v -> viewProfileImage(act, getPostImage());
        image.setOnClickListener(ocl);
        image.getMainImageView().setOnClickListener(ocl);
        // The preview block is one try: if any of these views is missing, the rest of the block is
        // skipped and the error is logged, and binding continues with the question check.
        try {
            TextView inline = (TextView) view.findViewById(R.id.inliner);
            TextView largePreview = (TextView) view.findViewById(R.id.largepreview);
            TextView previewLabel = (TextView) view.findViewById(R.id.previewlabel);
            TextView largePreview2 = (TextView) view.findViewById(R.id.largepreview2);
            TextView previewLabel2 = (TextView) view.findViewById(R.id.previewlabel2);
            // Each preview label opens the profile of the user behind that preview, from
            // preview_userid or preview_userid2.
            previewLabel.setOnClickListener(v -> new ActionUtil(act).getUser(getCommentUserID(), "Loading profile", o -> {
                ((User) o).viewProfile(act);
            }, false));
            previewLabel2.setOnClickListener(v -> new ActionUtil(act).getUser(getCommentUserID2(), "Loading profile", o -> {
                ((User) o).viewProfile(act);
            }, false));
            // Only the first large preview's class is checked; the second is cast on the
            // assumption that it is the same class.
            if (largePreview instanceof AutoLinkTextView) {
                AutoLinkTextView process = (AutoLinkTextView) largePreview;
                process.setAutoLinkOnClickListener((autoLinkMode, s) -> {
                    new HashTagProcessor(act).process(autoLinkMode, s);
                });
                AutoLinkTextView process2 = (AutoLinkTextView) largePreview2;
                process2.setAutoLinkOnClickListener((autoLinkMode, s) -> {
                    new HashTagProcessor(act).process(autoLinkMode, s);
                });

                ((AutoLinkTextView) largePreview).addOnTextClickListener(touchableSpan -> {
                    Log.d("xxxxx", "called text clicke");
                    if (touchableSpan == null)
                        viewContent(act);
                });

                ((AutoLinkTextView) largePreview2).addOnTextClickListener(touchableSpan -> {
                    Log.d("xxxxx", "called text clicke");
                    if (touchableSpan == null)
                        viewContent(act);
                });
            } else {
                Log.d("asdfasfaslkdfjasl", "kjjjlarge tedfdlfkjldkfj");
                largePreview.setOnClickListener(v -> {
                    viewContent(act);
                });
                largePreview2.setOnClickListener(v -> {
                    viewContent(act);
                });
            }
            Log.d("asdfasfaslkdfjasl", "setting large test 11to " + getLargePreview());
            largePreview.setText(getLargePreview());
            largePreview2.setText(getLargePreview2());
            try {
                // The right-answer marker needs both a first large preview and a selected right
                // answer.
                if (getLargePreview().length() > 0 && getIsRightAnswerSelected())
                    view.findViewById(R.id.answer).setVisibility(View.VISIBLE);
                else
                    view.findViewById(R.id.answer).setVisibility(View.GONE);
            }catch (Exception ex){}
            previewLabel.setText(getPreviewLabel());
            previewLabel2.setText(getPreviewLabel2());
            try {
                inline.setText("Tap to answer this");
            } catch (Exception ex) {
            }
            // The large inline preview shows only in list view and only when there is a first
            // large preview; tapping it opens the post.
            view.findViewById(R.id.large_inline).setVisibility(getLargePreview().length() > 0 && !isFullView() ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.large_inline).setOnClickListener(v -> {
                viewContent(act);
            });

            try {
                // This overrides the visibility set from getCommentPreview earlier in the method,
                // so the comment preview is hidden whenever this block is reached.
                view.findViewById(R.id.commentpreview).setVisibility(View.GONE);
            } catch (Exception ex) {
            }
            // The second comment row is hidden when its preview text is empty.
            if (getLargePreview2().length() < 1) {
                view.findViewById(R.id.comment_two).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Log.d("asdfasfaslkdfja", "error in view " + ex.toString());
        }
        try {
            // A question in a discussion shows its excerpt as the title at 20sp, with the excerpt
            // view hidden.
            if (isDiscussion() && isQuestion()) {
                excerpt.setVisibility(View.GONE);
                msg.setText(getExcerpt());
                msg.setVisibility(View.VISIBLE);
                msg.setTextSize(20);
            }
        } catch (Exception ex) {
        }
        // setUpMCQ runs after the socials and hides the excerpt, so the MCQ block below must make
        // it visible again. Its text depends on the question count: more than one gives "Tap to
        // take assessment".
        setUpNewSocials(act, view);
        setUpMCQ(act, view);
        if (isMCQ()) {
            excerpt.setVisibility(View.VISIBLE);
            excerpt.setText("Tap to view responses");
            if (getMCQCount()>1)
                excerpt.setText("Tap to take assessment");
        }
    }

    /**
     * Example: post "42" and user "7" give "42_7_assignment".
     */
    public String getUniqueID(User user){
        return getId()+"_"+user.getId()+"_"+"assignment";
    }
    /**
     * Uses the last "/" segment of the play URL as a file name in the app's VIDEO download folder.
     * Example: "a/b/abc.mp4" looks for VIDEO/abc.mp4. If that file exists, the listener gets
     * whatever VideoDownloader's decryptFile returns; otherwise it gets the original URL.
     */
    private void getBestPlayUrl(String playurl, OnActionCompleteListener onActionCompleteListener) {
        String[] name = Global.split(playurl, "/");
        File f = new File(Global.getAppDownloadPath()+"/VIDEO", name[name.length-1]);
        if (f.exists()) {
            VideoDownloader.getInstance().decryptFile(f, o -> {
                onActionCompleteListener.onComplete(o);
            });
        } else
            onActionCompleteListener.onComplete(playurl);

    }

    /**
     * Set to true once setUpMCQ has built the poll layout for this post.
     */
    private boolean mcqLayoutAdded;

    /**
     * Only MCQ posts in list view get the generated poll inside R.id.main; the title view is
     * forced visible and the excerpt hidden.
     */
    private void setUpMCQ(final ManagedActivity act, View view) {
        if (!isMCQ() || isFullView())
            return;
        new MCQViewGenerator(act, act.global).setUpMCQ(view.findViewById(R.id.main), this);
        mcqLayoutAdded = true;
        view.findViewById(R.id.name).setVisibility(View.VISIBLE);
        view.findViewById(R.id.email).setVisibility(View.GONE);
    }

    /**
     * Binds the second social row (like, comment, share, preview images and the shared-post
     * header). The whole method is in one try, so a layout without these views skips the rest
     * silently.
     */
    private void setUpNewSocials(final ManagedActivity act, View view) {
        try {
            ImageView mylike = (ImageView) view.findViewById(R.id.btnlike);
            ImageView preview = (ImageView) view.findViewById(R.id.preview_image);
            ImageView preview2 = (ImageView) view.findViewById(R.id.preview_image2);
            preview.setOnClickListener(v -> {
                act.viewImage(Image.checkHttp(getPreviewImage()));
            });
            try {
                preview2.setOnClickListener(v -> {
                    act.viewImage(Image.checkHttp(getPreviewImage2()));
                });
            } catch (Exception ex) {
            }
            mylike.setImageResource(getIsLiked() ? R.drawable.snowflake_like_button_active : R.drawable.snowflake_like_button);
            TextView likes = (TextView) view.findViewById(R.id.likes);
            TextView textView9 = (TextView) view.findViewById(R.id.textView9);
            if (isDiscussion())
                textView9.setText("Answer This");
            // This like button always uses degree 0 and refreshes only the like text and its own
            // icon, not the thumb counters bound in setUpView.
            view.findViewById(R.id.likelayout).setOnClickListener(v -> {
                likeNotification(act, this);
                try {
                    likes.setText(Post.formatText(getLikeCount(), "like"));
                } catch (Exception ex) {
                }
                mylike.setImageResource(getIsLiked() ? R.drawable.snowflake_like_button_active : R.drawable.snowflake_like_button);
            });

            view.findViewById(R.id.commentlayout).setOnClickListener(v -> {
                viewContent(act);
            });

            // Sharing opens the share sheet and then reports one share to the server.
            view.findViewById(R.id.sharelayout).setOnClickListener(v -> {
                sharePost(act);
            });
            act.global.loadWebImage(preview, Image.checkHttp(getPreviewImage()), act, R.drawable.one_direction_blur, 40);
            try {
                act.global.loadWebImage(preview2, Image.checkHttp(getPreviewImage2()), act, R.drawable.one_direction_blur, 40);
            } catch (Exception ex) {
            }

            // The shared-post header shows only when "isshare" was true.
            view.findViewById(R.id.sharetextlayout).setVisibility(getIsShared() ? View.VISIBLE : View.GONE);
            TextView shareText = (TextView) view.findViewById(R.id.sharetext);
            TextView postsharecounter = (TextView) view.findViewById(R.id.postsharecounter);
            TextView shareName = (TextView) view.findViewById(R.id.shareName);
            TextView share_group = (TextView) view.findViewById(R.id.share_group);
            TextView completion = (TextView) view.findViewById(R.id.completion);
            completion.setText(getShareCompleteText());
            postsharecounter.setText(getShareCount());
            shareName.setText(getSharerName());
            share_group.setText(getGroupSharedTo());
            shareText.setText(getShareText());
            shareName.setOnClickListener(v -> new ActionUtil(act).getUser(getSharerID(), "Loading profile", o -> {
                ((User) o).viewProfile(act);
            }, false));
            share_group.setOnClickListener(v -> new ActionUtil(act).getGroup(getGroupIDSharedTo(), o -> {
                ((Group) o).viewGroup(act);
            }, false, true, true));
        } catch (Exception ex) {
        }
    }

    private void sharePost(ManagedActivity act) {
        act.shareEverywhere(getShareUrl());
        new ActionUtil(act).postShareCount(getId());
    }

    private void shareToGroupPost(ManagedActivity act) {
        new ActionUtil(act).shareToGroup(getId());
    }

    private void shareEverywherePost(ManagedActivity act){ act.shareEverywhere(getShareUrl());}
    /**
     * Builds the query "id=..&gid=..&ispost=true&myid=..&app=..", Base64-encodes the whole string
     * and appends it to a fixed base path. Example: post 42, group 9, user 7, school 3 encodes
     * "id=42&gid=9&ispost=true&myid=7&app=3".
     */
    private String getShareUrl() {
        return "https://lms.example/share/"+MyBase64.encode("id="+getId()+"&gid="+getGroupId()+"&ispost=true" +
                "&myid="+ ManagedActivity.getInstance().getMyAccountSingleton().getId()+"&app="+
                ManagedActivity.getInstance().getCurrentSchoolSingleton().getFixedSchoolID(ManagedActivity.getInstance()));
    }

    /**
     * A post counts as a discussion when its tab id is empty or "0".
     */
    public boolean isDiscussion(){
        return getTabID().isEmpty() || getTabID().equalsIgnoreCase("0");
    }
    /**
     * Sends the signed-in user's id and the post's id to the given endpoint, adding robot=true for
     * school owners. No completion listener is set and errors are ignored, so local counts are not
     * rolled back if the request fails.
     */
    public void postLike(ManagedActivity
                                 act, String uploadUrl, final News news, final boolean isLike) {
        InternetReader ir = new InternetReader(act);
        ir.setUrl(uploadUrl);
        Map<String, String> params = new HashMap<>();
        params.put("myid", act.getMyAccountSingleton().getId());
        params.put("postid", news.getId());
        if (act.getMyAccountSingleton().isSchoolOwner())
            params.put("robot","true");
        ir.setParams(params);
        ir.setShowProgress(false);
        ir.setOnErrorListener(s -> {
        });
        ir.setProgressMessage("Uploading profile picture");
        ir.start();
    }

    /**
     * Defaults to degree 0, the thumbs-up reaction.
     */
    private void likeNotification(final ManagedActivity act, final News news) {
        likeNotification(act,news,0);
    }

    /**
     * Handles three cases. If the user has no reaction, the tapped count goes up and the reaction
     * is set. If the user has the same reaction, its count goes down and isLiked clears. If the
     * user has a different reaction, the old count goes down, the new one up, and a like with the
     * new degree is sent. Example: awesome is current and val is 0, so awesomeCount drops by 1 and
     * likeCount rises by 1.
     */
    private void likeNotification(final ManagedActivity act, final News news, int val) {
        String uploadUrl = "";
        if (news.getIsLiked()) {
            if (isSwitchingReaction(val)) {
                uploadUrl = "functions.php?like=true&degree="+val;
                postLike(act, uploadUrl, news, true) ;
                act.playsound(R.raw.reactions_like_up);
                // These checks run before setUpReaction, so they still see the old reaction.
                if (isThumbsDown())
                    setDislikeCount(getDislikeCount()-1);
                if (isThumbsUp())
                    setLikeCount(getLikeCount()-1);
                if (isAwesome())
                    setAwesomeCount(getAwesomeCount()-1);
                if (val == 0)
                news.setLikeCount(news.getLikeCount()+1);
                if (val == 1)
                    news.setDislikeCount(news.getDislikeCount()+1);
                if (val == 2)
                    news.setAwesomeCount(news.getAwesomeCount()+1);
                setUpReaction(val);
                return;
            }
            // Reached only when the tapped degree equals the current reaction, or no flag is set,
            // so the tap removes the reaction.
            if (val == 0)
            news.setLikeCount(news.getLikeCount() - 1);
            if (val == 1)
                news.setDislikeCount(news.getDislikeCount() - 1);
            if (val == 2)
                news.setAwesomeCount(news.getAwesomeCount() - 1);
            news.setIsLiked(false);
            act.playsound(R.raw.reactions_like_down);
            uploadUrl = "functions.php?unlike=true";
        } else {
            uploadUrl = "functions.php?like=true&degree="+val;
            if (val == 0)
            news.setLikeCount(news.getLikeCount() + 1);
            if (val == 1)
                news.setDislikeCount(news.getDislikeCount() + 1);
            if (val == 2)
                news.setAwesomeCount(news.getAwesomeCount() + 1);
            news.setIsLiked(true);
            setUpReaction(val);
            act.playsound(R.raw.reactions_like_up);
        }
        // The request goes out after the local update, and its URL was chosen above.
        postLike(act, uploadUrl, news, news.getIsLiked());
    }

    /**
     * True when a reaction is active and differs from val. Example: thumbs up active and val 2
     * gives true. With isLiked true but no flag set (a degree outside 0 to 2) it returns false,
     * and the tap is treated as a removal.
     */
    private boolean isSwitchingReaction(int val) {
        return isThumbsUp() && val != 0 ||
                isThumbsDown() && val != 1 ||
                isAwesome() && val != 2;
    }

    private void viewProfileImage(ManagedActivity act, String image) {
        act.viewImage(image);
    }

    /**
     * Measures the stored excerpt field, not the text shown on screen.
     */
    private boolean excerptIsShort() {
        return excerpt.length() < 100;
    }

    /**
     * An empty image URL means no post image.
     */
    private boolean hasNoImage() {
        return getImage().length() < 1;
    }

    public boolean isMCQ() {
        return getAttachmentType().equalsIgnoreCase("MCQ");
    }

    /**
     * Any of the three presentation types counts; the two methods below single out the landscape
     * and portrait types.
     */
    public boolean isPresentation() {
        return getAttachmentType().equalsIgnoreCase("PRESENTATION")
                || getAttachmentType().equalsIgnoreCase("P_PRESENTATION")
                || getAttachmentType().equalsIgnoreCase("L_PRESENTATION");
    }

    public boolean isLandscapePresentation() {
        return getAttachmentType().equalsIgnoreCase("L_PRESENTATION");
    }
    public boolean isPortraitPresentation() {
        return getAttachmentType().equalsIgnoreCase("P_PRESENTATION");
    }

    private boolean hasTitle() {
        return getTitle().length() > 0;
    }

    /**
     * Re-serialises data through JSONObject, so key order and spacing may differ from the input.
     * Null or invalid data gives "".
     */
    @Override
    public String toString() {
        try {
            return new JSONObject(data).toString();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Posts the id to the delete endpoint. On success the listener gets ""; on error nothing
     * happens and the listener is not called.
     */
    public void delete(final ManagedActivity act, final OnActionCompleteListener onActionCompleteListener) {
        InternetReader cr = new InternetReader(act);
        cr.setUrl("functions.php?deletepost=true");
        cr.addParams("postid", getId());
        cr.setOnInternetCompleteListener(s ->
                onActionCompleteListener.onComplete("")
        );
        cr.setProgressMessage("Deleting post");
        cr.setShowProgress(true);
        cr.setOnErrorListener(s -> {
        });
        cr.start();
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    /**
     * Quotes are removed on every read; the stored value keeps them.
     */
    public String getPostTitle() {
        return Global.removeQuots(postTitle);
    }

    public void setPostImage(String postImage) {
        this.postImage = postImage;
    }

    public String getPostImage() {
        return postImage;
    }

    public void setIsGroup(Boolean isGroup) {
        this.isGroup = isGroup;
    }

    public Boolean getIsGroup() {
        return isGroup;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    public void setCommentPreview(String commentPreview) {
        this.commentPreview = commentPreview;
    }

    public String getCommentPreview() {
        return commentPreview;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLikeCount() {
        return likeCount;
    }
    public void setDislikeCount(int likeCount) {
        this.dislikeCount = likeCount;
    }
    public int getDislikeCount() {
        return dislikeCount;
    }
    public void setAwesomeCount(int count) {
        this.awesomeCount = count;
    }
    public int getAwesomeCount() {
        return awesomeCount;
    }

    public void setIsLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public boolean getIsLiked() {
        return isLiked;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public boolean isFullView() {
        return fullView;
    }

    public void setFullView(boolean fullView) {
        this.fullView = fullView;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Binds the compact item with title, excerpt and image. A tap only calls the listener with "",
     * so the caller decides where to navigate.
     */
    public void setUpSmallView(ManagedActivity act, View blogItem, OnActionCompleteListener onActionCompleteListener) {
        ImageView image = (ImageView) blogItem.findViewById(R.id.image);
        TextView topic = (TextView) blogItem.findViewById(R.id.topic);
        TextView subtopic = (TextView) blogItem.findViewById(R.id.subtopic);
        topic.setText(getTitle());
        subtopic.setText(getExcerpt());
        act.global.loadWebImage(image, getImage(), R.drawable.one_direction_blur, act);
        blogItem.setOnClickListener(v -> {
            onActionCompleteListener.onComplete("");
        });
    }

    public int getUserProgress() {
        return userProgress;
    }

    public void setUserProgress(int userProgress) {
        this.userProgress = userProgress;
    }

    /**
     * Copies only the id into the given Post.
     */
    public void createPost(Post post) {
        post.setId(getId());
    }

    public void setPositionInArray(int positionInArray) {
        this.positionInArray = positionInArray;
    }

    public int getPositionInArray() {
        return positionInArray;
    }

    /**
     * Compares the poster's id with the signed-in user's id, ignoring case.
     */
    public boolean isMine(ManagedActivity act) {
        return getUserId().equalsIgnoreCase(act.getMyAccountSingleton().getId());
    }

    /**
     * Raw flag from setUpReaction; isThumbsUp also requires isLiked, so removing a reaction hides
     * it without clearing this flag.
     */
    private boolean thumbsUp;

    public void setThumbsUp(boolean thumbsUp) {
        this.thumbsUp = thumbsUp;
    }

    public boolean isThumbsUp() {
        return thumbsUp && getIsLiked();
    }
    private boolean thumbsDown;

    public void setThumbsDown(boolean thumbsDown) {
        this.thumbsDown = thumbsDown;
    }

    public boolean isThumbsDown() {
        return thumbsDown && getIsLiked();
    }
    private boolean awesome;

    public void setAwesome(boolean awesome) {
        this.awesome = awesome;
    }

    public boolean isAwesome() {
        return awesome && getIsLiked();
    }

    public void setIsFromSchool(boolean isFromSchool) {
        this.isFromSchool = isFromSchool;
    }

    public boolean getIsFromSchool() {
        return isFromSchool;
    }

    public void setMonitorProgress(boolean monitorProgress) {
        this.monitorProgress = monitorProgress;
    }

    public boolean getMonitorProgress() {
        return monitorProgress;
    }

    /**
     * Takes the first object of a JSON array. If that fails, it returns an empty News whose data
     * is null.
     */
    public static News createNews(String data) {
        News news = new News();
        try {
            JSONArray ja = new JSONArray(data);
            JSONObject jo = ja.getJSONObject(0);
            return new News(jo);
        } catch (Exception ex) {

        }
        return news;
    }

    /**
     * Same as createNews, but for a single JSON object.
     */
    public static News fromJSONObject(String data) {
        News news = new News();
        try {
            JSONObject object = new JSONObject(data);
            return new News(object);
        } catch (Exception ex) {

        }
        return news;
    }

    public String getLargePreview() {
        return largePreview;
    }

    public void setLargePreview(String largePreview) {
        this.largePreview = largePreview;
    }

    public void setPreviewLabel(String previewLabel) {
        this.previewLabel = previewLabel;
    }

    public String getPreviewLabel() {
        return previewLabel;
    }

    public void setPreviewImage(String previewImage) {
        this.previewImage = previewImage;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public void setIsShared(boolean isShared) {
        this.isShared = isShared;
    }

    public boolean getIsShared() {
        return isShared;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public void setShareCount(String shareCount) {
        this.shareCount = shareCount;
    }

    public String getShareCount() {
        return shareCount;
    }

    public void setSharerName(String sharerName) {
        this.sharerName = sharerName;
    }

    public String getSharerName() {
        return sharerName;
    }

    public void setGroupSharedTo(String groupSharedTo) {
        this.groupSharedTo = groupSharedTo;
    }

    public String getGroupSharedTo() {
        return groupSharedTo;
    }

    public void setGroupIDSharedTo(String groupIDSharedTo) {
        this.groupIDSharedTo = groupIDSharedTo;
    }

    public String getGroupIDSharedTo() {
        return groupIDSharedTo;
    }

    public void setSharerID(String sharerID) {
        this.sharerID = sharerID;
    }

    public String getSharerID() {
        return sharerID;
    }

    public void setShareCompleteText(String shareCompleteText) {
        this.shareCompleteText = shareCompleteText;
    }

    public String getShareCompleteText() {
        return shareCompleteText;
    }

    private String commentUserID = "";

    public String getCommentUserID() {
        return commentUserID;
    }

    public void setCommentUserID(String commentUserID) {
        this.commentUserID = commentUserID;
    }

    private boolean question;

    public boolean isQuestion() {
        return question;
    }

    public void setIsQuestion(boolean question) {
        this.question = question;
    }

    /**
     * Example: post "42" gives "#Post/42".
     */
    public String getLink() {
        return "#Post/" + getId();
    }

    private String votes = "";

    public void setVotes(String votes) {
        this.votes = votes;
    }

    public String getVotes() {
        return votes;
    }
    private String voteSelection = "";

    public void setVoteSelection(String voteSelection) {
        this.voteSelection = voteSelection;
    }

    public String getVoteSelection() {
        return voteSelection;
    }

    public void setIsRightAnswerSelected(boolean isRightAnswerSelected) {
        this.isRightAnswerSelected = isRightAnswerSelected;
    }

    public boolean getIsRightAnswerSelected() {
        return isRightAnswerSelected;
    }

    /**
     * Number of questions from "mcq_count"; above 1, viewContent opens the post as an assessment.
     */
    private int MCQCount = 0;
    public void setMCQCount(int count) {
        this.MCQCount = count;
    }

    public int getMCQCount() {
        return MCQCount;
    }
    /**
     * These second-preview fields have no default and stay null when their keys are absent.
     */
    private String largePreview2;
    private String previewLabel2;
    private String previewImage2;

    public String getLargePreview2() {
        return largePreview2;
    }

    public void setLargePreview2(String largePreview2) {
        this.largePreview2 = largePreview2;
    }

    public String getPreviewLabel2() {
        return previewLabel2;
    }

    public void setPreviewLabel2(String previewLabel2) {
        this.previewLabel2 = previewLabel2;
    }

    public String getPreviewImage2() {
        return previewImage2;
    }

    public void setPreviewImage2(String previewImage2) {
        this.previewImage2 = previewImage2;
    }

    private String commentUserID2;

    public String getCommentUserID2() {
        return commentUserID2;
    }

    public void setCommentUserID2(String commentUserID2) {
        this.commentUserID2 = commentUserID2;
    }
    private String playUrl = "";

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    /**
     * Fetches a fresh copy of the post, then its group, and starts a live class on that group with
     * the fetched copy; each step runs in the previous step's callback.
     */
    public void startLiveClass(ManagedActivity act) {
        ActionUtil util = new ActionUtil(act);
        util.fetchNews(getId(),o1 -> {
            final News n = (News) o1;
            ActionUtil util2 = new ActionUtil(act);
            util2.getGroup(getGroupId(),o2 -> {
                ((Group)o2).goLive(act, n);
            }, false, true, true, false);
        }, true, "Loading post", o -> {
        }, false);
    }

    private String albumID = "";

    public String getAlbumID() {
        return albumID;
    }

    public void setAlbumID(String albumID) {
        this.albumID = albumID;
    }

    /**
     * True only when getContent parses as a non-empty JSON array. Example: "[{...}]" gives true,
     * while "[]" or plain text give false.
     */
    public boolean isMultipleQuestions() {
        boolean multiQuestions = false;
        try {
            JSONArray arr = new JSONArray(getContent());
            if (arr.length()>0)
                multiQuestions = true;
        }catch (Exception ex){}
        return multiQuestions;
    }

    /**
     * Still Base64-encoded; getContent decodes it and uses it in place of content when it is
     * non-empty.
     */
    private String rawData = "";

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public String getRawData() {
        return rawData;
    }

    /**
     * Opens the status editor in edit mode for this post's id.
     */
    public void editNews(ManagedActivity act) {
        Intent it = new Intent(act,SimpleStatusUpdateActivity.class);
        it.putExtra("id",getId());
        it.putExtra("edit",true);
        act.startActivity(it);
    }
    //Assessments
    private String assessmentNote = "";

    public String getAssessmentNote() {
        return assessmentNote;
    }

    public void setAssessmentNote(String assessmentNote) {
        this.assessmentNote = assessmentNote;
    }
    /**
     * Kept as the server's string; setUpView appends "%" and hides the score row when it is empty.
     */
    private String assessmentScore = "";

    public String getAssessmentScore() {
        return assessmentScore;
    }

    public void setAssessmentScore(String assessmentScore) {
        this.assessmentScore = assessmentScore;
    }

    private boolean hasAssessment;

    public void setHasAssessment(boolean hasAssessment) {
        this.hasAssessment = hasAssessment;
    }

    public boolean getHasAssessment() {
        return hasAssessment;
    }

    //Presentations
    private String presentationText = "";

    public String getPresentationText() {
        return presentationText;
    }

    public void setPresentationText(String presentationText) {
        this.presentationText = presentationText;
    }

    private String manifest = "";

    public String getManifest() {
        return manifest;
    }

    public void setManifest(String manifest) {
        this.manifest = manifest;
    }

    private String instructions = "";

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    public String getVideoLength() {
        return videoLength;
    }

    /**
     * The three methods return the layout resources for the small item, the full card and the
     * compact card.
     */
    public static int getSmallViewType() {
        return R.layout.small_blog_item;
    }

    public static int getViewType() {
        return R.layout.blog_item_new;
    }
    public static int getViewTypeSmall() {
        return R.layout.blog_item_small;
    }
}
