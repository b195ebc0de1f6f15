/*
 * Models one timeline post built from a server JSON object, and offers typed getters, display
 * helpers and navigation actions around it. The JSON constructors call parseJSON. It fills every
 * field from its own key inside a separate try block, then calls processAttachments to turn the
 * "album" array into attachments and a Gallery. The raw JSON is kept in postData so that toString
 * can send it back out, and setData copies another post by parsing that string again. Many display
 * choices go through getPostType, which combines the type string, the hashtag attachment and the
 * number of attachments. A static list of PostType entries holds the composer's selected post type
 * and is shared by every caller.
 */
package com.norvivia.newlms.Objects;

import android.content.Intent;
import android.os.Environment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;

import com.downloader.request.DownloadRequest;
import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.DashBoard.TimelineObject;
import com.norvivia.newlms.Exams.Question;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Socket.LiveMessage;
import com.norvivia.newlms.Objects.Socket.SocketConnection;
import com.norvivia.newlms.Objects.Socket.SocketParamsCreator;
import com.norvivia.newlms.QuestionBankManager.QuestionManagerActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Timeline.InputManager.SimpleStatusUpdateActivity;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.DatabaseHelper;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.PermissionRequestListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Post implements TimelineObject {
 /**
  * Most checks compare these constants against the server's "type" string while ignoring case.
  * getPostType compares IMAGE and ASSIGNMENT with equals, though, so the exact case of those two
  * values matters there.
  */
 public final static String PRESENTATION = "PRESENTATION";
    public final static String P_PRESENTATION = "P_PRESENTATION";

    public final static String L_PRESENTATION = "L_PRESENTATION";
    public final static String MCQ = "MCQ";
    public static final String GROUP = "GROUP";
    public static final String SCHOOL = "SCHOOL";
    public static final String FACULTY = "FACULTY";
    public static final String DEPARTMENT = "DEPARTMENT";
    public static final String LEVEL = "LEVEL";

    public static final String VIDEO = "Video";

    public static final int REFRESH_INTENT_CODE = 2250;
    public static final String SMARTBOOK = "SMARTBOOK";
    public static final String Note = "Note";
    public static final String AUDIO = "Audio";
    public static final String GALLERY = "Gallery";

    public static final String COLLECTION = "COLLECTION";
    public static final String E_BOOK = "PDF";
    public static final String IMAGE = "IMAGE";
    public static final String COMPETITION = "COMPETITION";
    public static final String ENCRYPTEDVIDEO = "ENCRYPTEDVIDEO";
    public static final String SUBJECTIVE = "Subjective";
    public static final String ASSIGNMENT = "ASSIGNMENT";
    public static final String GAME = "Game";

    /**
     * A shared, mutable threshold read by getCommentPreviewExcerpt,
     * getPartialContentWithoutFormatting and getFormattedContent. Changing it changes the result
     * for every post at once.
     */
    public static int limit = 100;
    /**
     * getPostTypes fills this list once and never rebuilds it, so the selection flags on its
     * entries are global state shared by every caller of the static selection helpers.
     */
    final static ArrayList<PostType> postTypes = new ArrayList<>();

    public static boolean isFullUrl(String fileName) {
        if (fileName.contains("http://") || fileName.contains("https://") || fileName.contains("rtmp://")) {
            return true;
        } else return false;
    }

    /**
     * Builds a lightweight post from a News item and marks it as not fully loaded. postData stays
     * empty, so toString will write out the fields instead of echoing server JSON.
     */
    public static Post fromNews(News news) {
        Post post = new Post();
        post.setId(news.getId());
        post.setContent(news.getExcerpt());
        post.setTitle(news.getTitle());
        post.setVotes(news.getVotes());
        post.setVoteSelection(news.getVoteSelection());
        post.getAttachments().addAll(news.getAttachmentArrayList());
        // The news image is stored as the author's image, which getBestImageUrl falls back to when
        // there is no video or image attachment.
        post.getUser().setImage(news.getPostImage());
        post.setFullyLoaded(false);
        post.setGallery(new Gallery(post.getAttachments()));
        return post;
    }

    /**
     * Walks the SCHOOL, FACULTY, DEPARTMENT, LEVEL chain while ignoring case. LEVEL is the last
     * step and returns itself, and any other string starts again at SCHOOL. For example, "faculty"
     * returns DEPARTMENT and "class" returns SCHOOL. A null argument throws.
     */
    public static String getNextType(String currentType) {
        if (currentType.equalsIgnoreCase(Post.SCHOOL)) {
            return Post.FACULTY;
        } else if (currentType.equalsIgnoreCase(Post.FACULTY)) {
            return Post.DEPARTMENT;
        } else if (currentType.equalsIgnoreCase(Post.DEPARTMENT)) {
            return Post.LEVEL;
        } else if (currentType.equalsIgnoreCase(Post.LEVEL)) {
            return Post.LEVEL;
        } else return Post.SCHOOL;

    }

    /**
     * Calls the two-argument form with isTeacher false. That flag only takes effect if this is the
     * first call in the process.
     */
    public static ArrayList<PostType> getPostTypes() {
        return getPostTypes(false);
    }

    /**
     * The list is built only while it is empty, so isTeacher shapes it only on the first call.
     * Later calls return the same cached list whatever flag they pass. The first entry, the
     * text-only Note type, starts out selected.
     */
    public static ArrayList<PostType> getPostTypes(boolean isTeacher) {
        if (postTypes.isEmpty()) {
            postTypes.add(new PostType(Post.Note, "TEXT ONLY").setSelected(true));
            postTypes.add(new PostType(Post.AUDIO, isTeacher ? "ADD VOICE NOTE" : "AUDIO LESSON"));
            if (!isTeacher) {
                postTypes.add(new PostType(Post.L_PRESENTATION, "NEW PRESENTATION"));
                postTypes.add(new PostType(Post.VIDEO, isTeacher ? "ADD VIDEO" : "VIDEO LESSON"));
                postTypes.add(new PostType(Post.MCQ, "CBT QUESTIONS"));
                postTypes.add(new PostType(Post.E_BOOK, "E-BOOK"));
            }
            postTypes.add(new PostType(Post.GALLERY, "ADD PICTURES"));
            if (!isTeacher)
                postTypes.add(new PostType(Post.SMARTBOOK, "ADD PICTURES"));
        }
        return postTypes;
    }

    /**
     * Clears the shared flags. Until something is selected again, getSelectedPostType returns the
     * list size.
     */
    public static void clearPostTypeSelections() {
        for (PostType postType : postTypes) {
            postType.setSelected(false);
        }
    }

    /**
     * Selection matches the type while ignoring case. Because the types in the list are distinct,
     * exactly one entry ends up selected when the type is present and none otherwise. If the list
     * is still empty, getPostTypes builds it with the non-teacher entries first.
     */
    public static void updatePostType(String type) {
        clearPostTypeSelections();
        Log.d("lsjdhlfkajsdas", "post tsype is " + type);
        for (PostType postType : getPostTypes()) {
            if (postType.getType().equalsIgnoreCase(type)) {
                postType.setSelected(true);
            } else postType.setSelected(false);
        }
    }

    /**
     * Falls back to the first entry, the Note type, when nothing matches, so callers always get a
     * PostType. A null type throws, because equalsIgnoreCase is called on it.
     */
    public static PostType findType(String type) {
        for (PostType postType : getPostTypes()) {
            if (type.equalsIgnoreCase(postType.getType())) {
                return postType;
            }
        }
        return getPostTypes().get(0);
    }
    /**
     * @return the rtmp_url
     */
    public String getRtmp_url() {
        return rtmp_url;
    }

    /**
     * @param rtmp_url the rtmp_url to set
     */
    public void setRtmp_url(String rtmp_url) {
        this.rtmp_url = rtmp_url;
    }

    /**
     * rtmp_url starts as "" and parseJSON sets it only from a string key that is present. Calling
     * setRtmp_url with null would make this length check throw.
     */
    public boolean hasRTMPUrl() {
        return getRtmp_url().length() > 0;
    }

    private boolean isFollowSuggestion;
    private String content = "";
    private String owner = "";

    private String id = "";
    /**
     * setType can replace type later while realtype keeps the value read from the server. toString
     * writes realtype back under "type".
     */
    private String type = IMAGE;
      private String realtype = IMAGE;
    private User user = new User();
    private String title = "";
    /**
     * Holds the single "attachment" entry from parseJSON, if there is one, followed by every
     * "album" entry from processAttachments, in that order. Helpers that pick attachments by
     * index, such as getFirstAttachmentURL, depend on this order.
     */
    private ArrayList<Attachment> attachments = new ArrayList<>();
    /**
     * The single attachment read from the "attachment" key. Every hashtag check in the class looks
     * only at this field, never at the list. It starts as an empty Attachment, so those checks
     * never call a method on null.
     */
    Attachment attachment = new Attachment();
    private Gallery gallery = new Gallery();
    private String image = "";
    /**
     * parseJSON replaces this whole object. isFromGroup counts a group with an empty name as no
     * group.
     */
    Group group = new Group();
    private boolean archived;
    private boolean postAccessible = true;
    private String advertMsg = "";
    private boolean boosted = false;
    /**
     * Filled only for COMPETITION posts. When the server reports more entries, the list may end
     * with a sentinel competitor whose type is "END".
     */
    ArrayList<Competitor> competitors = new ArrayList<>();
    private String advertCallToAction = "";
    private String advertAction = "";
    /**
     * @return the advertAction
     */
    public String getAdvertAction() {
        return advertAction;
    }

    /**
     * @param advertAction the advertAction to set
     */
    public void setAdvertAction(String advertAction) {
        this.advertAction = advertAction;
    }

    private String realId = "";
    private String quizType = "";
    private String quiz = "";

    private String assessmentStatus = "";
    private String objectiveCount = "";
    private String ownerId = "";
    private String score = "";
    private boolean shared,viewed;
    private boolean isLiked;
    /**
     * The server's time string, shown as it is. "Just now" stays for posts that never receive a
     * "time" key.
     */
    String Time = "Just now";
    int Likes = 0;
    /**
     * The comment count from the server. getCommentCount prefers the size of the loaded comments
     * list once that list has entries.
     */
    int Comments = 0;
    private String shareGroupId = "";
    private String shareGroupName = "";
    private int shareCount = 0;

    private String inlineComment = "";

    private String commentPreview = "";
    private String sharer = "";
    private String sharetext = "";
    private String advertId = "";
    private boolean isReactive = true; // assume post is reactive until told otherwise
    private String advertCallToActionMessage = "";
    /**
     * The loaded Comment objects, kept apart from the Comments count. setComments(ArrayList)
     * replaces the contents in place, so this final reference never changes.
     */
    public final ArrayList<Comment> comments = new ArrayList<>();
    private String tabName = "";
    private String views = "";
    boolean isFollowing = false;
    private String level = "";
    private String submitCount = "";
    private String highestStudent = "";
    private String numberOfQuizAttempts = "";
    private String libraryVideoLength = "";
    private String quiztime = "";
    private String libraryVideoSize = "";
    private String galleryId = "";
    /**
     * The raw JSON this post was parsed from, or empty for posts built in code. toString sends it
     * back out, so values changed through setters after parsing do not appear there, except
     * fullyloaded.
     */
    public String postData = "";
    private String tab = "";
    private boolean liveBroadcast;
    private String rtmp_url = "";
    /**
     * Set from the "fullyloaded" key or by createPost, and written back by toString, so a copy
     * made through setData keeps the current value.
     */
    private boolean fullyLoaded = false;
    private boolean canBePurchased;
    /**
     * Has no initial value and stays null until "votes" is parsed or set. getVotesArray catches
     * the failure that a null value causes.
     */
    private String votes;
    String voteSelection = "";
    private boolean hasAccess;
    private String competitionString = "";
    /**
     * Download bookkeeping kept on the post itself: saveDownloadId, saveDownloadRequest and
     * setDownloading update these fields.
     */
    public int downloadId = 0;
    boolean isDownloading = false;
    DownloadRequest downloadRequest;
    private boolean selected;
    Question question = new Question();
    private CharSequence charSequence;
    private boolean playing;
    private int positionInArray;
    private boolean isLast;
    private boolean hasAssessmentNote;
    public Post() {

    }

    /**
     * If the string is not valid JSON, every field keeps its default and postData stays empty. id
     * also stays "", so isEmpty reports true.
     */
    public Post(String jsonString) {
        try {
            parseJSON(new JSONObject(jsonString));

        } catch (Exception e) {

        }
    }

    /**
     * Unlike the String constructor, this passes the object straight through. A null object throws
     * in parseJSON, because postData is read from it before any try block.
     */
    public Post(JSONObject object) {
        parseJSON(object);
    }

    /**
     * Each key is read in its own try block, so a missing or mistyped key leaves that field at its
     * current value instead of stopping the parse. Several keys are read twice and the later read
     * wins: "content" overrides "post" when both exist, and id and image are set again at the end.
     * Fields are only ever overwritten, so parsing new JSON into an existing post keeps the old
     * values for keys the new JSON lacks.
     */
    private void parseJSON(JSONObject object) {
        // Stored first and without any condition, so toString can send the post back out even when
        // every field fails to parse.
        postData = object.toString();
        try {
            setId(object.getString("id"));
        } catch (Exception e) {
        }
        try {
            // Text fields such as post, title, commentpreview and sharetext arrive encoded and go
            // through MyBase64.decodeToString. If decoding fails, the field keeps its earlier
            // value.
            setContent(MyBase64.decodeToString(object.getString("post")));
        } catch (Exception e) {
        }
        try {
            setTitle(MyBase64.decodeToString(object.getString("title")));
        } catch (Exception e) {
        }
        try {
            setImage(object.getString("image"));
        } catch (Exception e) {
        }
        try {
            setHasAssessmentNote(object.getBoolean("has_assignment"));
        } catch (Exception e) {
        }
        try {
            setFullyLoaded(object.getBoolean("fullyloaded"));
        } catch (Exception e) {
        }
        try {
            setArchived(object.getBoolean("archived"));
        } catch (Exception e) {
        }
        try {
            setTab(object.getString("tab_id"));
        } catch (Exception e) {
        }
        try {
            setRtmp_url(object.getString("rtmp_url"));
        } catch (Exception e) {
        }
        // type has to be set here, before the competition block below, which branches on it.
        try {
            String postType = object.getString("type");
            setType(postType);
            setRealtype(postType);
        } catch (Exception e) {
        }

        // All three keys must be present, and an empty or whitespace-only name adds nothing. The
        // attachment is stored as the single attachment and also appended to the list, so it
        // becomes index 0, ahead of the album entries.
        try {
            String attachmentName = object.getString("attachment");
            String attachmentPath = object.getString("attachmentpath");
            String attachmentType = object.getString("type");
            if (attachmentName.trim().length() > 0) {
                try {
                    Attachment attachment = new Attachment();
                    attachment.setId(attachmentName);
                    attachment.setName(attachmentName);
                    attachment.setUrl(attachmentPath);
                    // A missing "image" key throws at this point, which drops the whole attachment
                    // rather than only its snapshot.
                    attachment.setVideoSnapshotUrl(object.getString("image"));
                    if (type.length() > 1) {
                        type.equalsIgnoreCase("NORMAL");
                    }
                    // The attachment takes its type from the post's own "type" key, not from a key
                    // of its own.
                    attachment.setType(attachmentType);
                    setAttachment(attachment);
                    attachments.add(attachment);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }

        // hasAccess is read from the same "article_access" key here and again inside both group
        // blocks, so all three reads give the same result.
        try {
            setHasAccess(Application.toBoolean(object.getString("article_access")));
        } catch (Exception e) {
        }
        try {
            setVoteSelection(object.getString("voteSelection"));
        } catch (Exception e) {
        }

        // The first group pass needs only "groupname". Image, admin, id and admins are read in one
        // try block, so a missing "groupimage" also skips admin, id and admins. The group is set
        // even when only its name is present.
        try {
            Group postGroup = new Group();
            postGroup.setName(object.getString("groupname"));
            try {
                postGroup.setImage(object.getString("groupimage"));
                postGroup.setAdminId(object.getString("groupadmin"));
                postGroup.setId(object.getString("groupid"));
                postGroup.setAdmins(object.getJSONArray("admins").toString());
            } catch (Exception e) {
            }
            try {
                postGroup.setExpiration(object.getString("expiration"));
            } catch (Exception e) {
            }
            try {
                postGroup.setAllowPreview(Application.toBoolean(object.getString("allow_preview")));
            } catch (Exception e) {
            }
            try {
                postGroup.setAllowAnonymousComments(Application.toBoolean(object.getString("allow_anon")));
            } catch (Exception e) {
            }
            try {
                postGroup.setSummaryView(Application.toBoolean(object.getString("summaryview")));
            } catch (Exception e) {
            }
            try {
                postGroup.setSequential(Application.toBoolean(object.getString("is_sequential")));
            } catch (Exception e) {
            }
            try {
                postGroup.setArticleFee(object.getString("article_fee"));
            } catch (Exception e) {
            }
            try {
                postGroup.setSubscriptionFee(object.getString("lesson_fee"));
            } catch (Exception e) {
            }
            try {
                setHasAccess(Application.toBoolean(object.getString("article_access")));
            } catch (Exception e) {
            }
            try {
                setPostAccessible(Application.toBoolean(object.getString("isPostAccessible")));
            } catch (Exception e) {
            }
            setGroup(postGroup);
        } catch (Exception e) {
        }

        // Depends on type having been set above. Each object in "competition" becomes a
        // Competitor. A true "showmore" then appends an END sentinel after the real entries. If
        // "showmore" is missing, the read throws after the entries are added, so they stay but no
        // sentinel is appended.
        try {
            if (type.equalsIgnoreCase(COMPETITION)) {
                competitionString = object.getJSONArray("competition").toString();
                JSONArray competitionArray = object.getJSONArray("competition");
                for (int i = 0; i < competitionArray.length(); i++) {
                    competitors.add(new Competitor(competitionArray.getJSONObject(i)));
                }
                if (Application.toBoolean(object.getString("showmore"))) {
                    competitors.add(new Competitor().setType("END"));
                }
            }
        } catch (Exception e) {
        }

        // The sender needs both "sendername" and "senderimage". Without either one, the default
        // User is kept, and username, role and id are not read at all.
        try {
            User sender = new User();
            sender.setFirstName(object.getString("sendername"));
            sender.setImage(object.getString("senderimage"));
            try {
                sender.setUsername(object.getString("username"));
            } catch (Exception e) {
            }
            try {
                sender.setAppRole(new AppRole(object.getString("role")));
            } catch (Exception e) {
            }
            try {
                sender.setId(object.getString("senderid"));
            } catch (Exception e) {
            }
            setUser(sender);
        } catch (Exception e) {
        }
        try {
            // The share count arrives as a string and is converted with
            // Application.getIntegerValue.
            setShareCount(Application.getIntegerValue(object.getString("sharecount")));
        } catch (Exception e) {
        }
        try {
            setCommentPreview(MyBase64.decodeToString(object.getString("commentpreview")));
        } catch (Exception e) {
        }
        try {
            setAdvertId(object.getString("advertid"));
        } catch (Exception e) {
        }
        try {
            setRealId(object.getString("realid"));
        } catch (Exception e) {
        }
        try {
            setShared(Application.toBoolean(object.getString("shared")));
        } catch (Exception e) {
        }
        try {
            setViewed(Application.toBoolean(object.getString("isviewed")));
        } catch (Exception e) {
        }
        try {
            setLiveBroadcast(Application.toBoolean(object.getString("live")));
        } catch (Exception e) {
        }
        try {
            setSharer(object.getString("sharer"));
        } catch (Exception e) {
        }
        try {
            setSharetext(MyBase64.decodeToString(object.getString("sharetext")));
        } catch (Exception e) {
        }
        // Only the string "0" turns reactions off. Any other value, or a missing key, leaves the
        // post reactive.
        try {
            setReactive(!object.getString("reactive").equalsIgnoreCase("0"));
        } catch (Exception e) {
            setReactive(true);
        }
        try {
            setHighestStudent(object.getString("highest"));
        } catch (Exception e) {
        }
        try {
            setQuiz(object.getString("quiz"));
        } catch (Exception e) {
        }
        try {
            setQuizType(object.getString("quiztype"));
        } catch (Exception e) {
        }
        try {
            setOwner(object.getString("owner"));
        } catch (Exception e) {
        }
        try {
            setLevel(object.getString("level"));
        } catch (Exception e) {
        }
        try {
            setAdvertMsg(object.getString("advertmsg"));
        } catch (Exception e) {
        }
        try {
            setTabName(object.getString("grouptab"));
        } catch (Exception e) {
        }
        try {
            setSubmitCount(object.getString("submitcount"));
        } catch (Exception e) {
        }
        try {
            setObjectiveCount(object.getString("objcount"));
        } catch (Exception e) {
        }
        try {
            setOwnerId(object.getString("ownerid"));
        } catch (Exception e) {
        }
        try {
            setAdvertCallToAction(object.getString("calltoaction"));
        } catch (Exception e) {
        }
        try {
            setAdvertCallToActionMessage(object.getString("calltoactiontext"));
        } catch (Exception e) {
        }
        try {
            setAdvertAction(object.getString("action"));
        } catch (Exception e) {
        }
        try {
            setBoosted(Application.toBoolean(object.getString("boosted")));
        } catch (Exception e) {
        }
        try {
            setAssessmentStatus(object.getString("assessment_status"));
        } catch (Exception e) {
        }
        try {
            setLibraryVideoLength(object.getString("videolength"));
        } catch (Exception e) {
        }
        try {
            setLibraryVideoSize(object.getString("videosize"));
        } catch (Exception e) {
        }
        try {
            setViews(object.getString("views"));
        } catch (Exception e) {
        }
        try {
            setScore(object.getString("score"));
        } catch (Exception e) {
        }
        try {
            setNumberOfQuizAttempts(object.getString("attempts"));
        } catch (Exception e) {
        }
        try {
            setShareGroupId(object.getString("sharegroupid"));
        } catch (Exception e) {
        }
        try {
            setShareGroupName(object.getString("sharegroupname"));
        } catch (Exception e) {
        }
        try {
            setVotes(object.getString("votes"));
        } catch (Exception e) {
        }
        try {
            object.getString("editor");
        } catch (Exception e) {
        }
        // The "access" key is stored as quiztime.
        try {
            setQuiztime(object.getString("access"));
        } catch (Exception e) {
        }
        try {
            setContent(MyBase64.decodeToString(object.getString("content")));
        } catch (Exception e) {
        }
        try {
            setTitle(MyBase64.decodeToString(object.getString("title")));
        } catch (Exception e) {
        }
        try {
            setTime(object.getString("time"));
        } catch (Exception e) {
        }
        // The second group pass needs name, image, admin, id and admins all present. If any one is
        // missing, the whole block is skipped and the group from the first pass stays. When it
        // succeeds, it replaces that group and also reads "people" into isFollowSuggestion, which
        // the first pass does not do.
        try {
            Group postGroup = new Group();
            postGroup.setName(object.getString("groupname"));
            postGroup.setImage(object.getString("groupimage"));
            postGroup.setAdminId(object.getString("groupadmin"));
            postGroup.setId(object.getString("groupid"));
            postGroup.setAdmins(object.getJSONArray("admins").toString());
            try {
                postGroup.setExpiration(object.getString("expiration"));
            } catch (Exception e) {
            }
            try {
                postGroup.setAllowPreview(Application.toBoolean(object.getString("allow_preview")));
            } catch (Exception e) {
            }
            try {
                postGroup.setAllowAnonymousComments(Application.toBoolean(object.getString("allow_anon")));
            } catch (Exception e) {
            }
            try {
                postGroup.setSummaryView(Application.toBoolean(object.getString("summaryview")));
            } catch (Exception e) {
            }
            try {
                postGroup.setSequential(Application.toBoolean(object.getString("is_sequential")));
            } catch (Exception e) {
            }
            try {
                postGroup.setArticleFee(object.getString("article_fee"));
            } catch (Exception e) {
            }
            try {
                postGroup.setSubscriptionFee(object.getString("lesson_fee"));
            } catch (Exception e) {
            }
            try {
                setHasAccess(Application.toBoolean(object.getString("article_access")));
            } catch (Exception e) {
            }
            try {
                setIsFollowSuggestion(Application.toBoolean(object.getString("people")));
            } catch (Exception e) {
            }
            try {
                setPostAccessible(Application.toBoolean(object.getString("isPostAccessible")));
            } catch (Exception e) {
            }
            setGroup(postGroup);
        } catch (Exception e) {
        }
        try {
            setGalleryId(object.getString("albumid"));
        } catch (Exception e) {
        }
        // "likes" must parse as an integer before "isLiked" is read. A non-numeric "likes"
        // therefore leaves both the count and the liked flag unchanged. The post counts as liked
        // only when "isLiked" is "1".
        try {
            setLikes(Integer.parseInt(object.getString("likes")));
            if (object.getString("isLiked").equalsIgnoreCase("1")) {
                setIsLiked(true);
            } else {
                setIsLiked(false);
            }
        } catch (Exception e) {
        }
        try {
            setComments(Application.getIntegerValue(object.getString("comments")));
        } catch (Exception e) {
        }
        try {
            setImage(object.getString("image"));
        } catch (Exception e) {
        }
        try {
            setId(object.getString("id"));
        } catch (Exception e) {
        }
        // Runs last, so album entries are appended after the single attachment read above.
        processAttachments(object);
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setHasAccess(boolean hasAccess) {
        this.hasAccess = hasAccess;
    }

    public boolean isHasAccess() {
        return hasAccess;
    }

    /**
     * Does nothing when "album" is absent, and the current gallery stays. Every album entry needs
     * "id" and "image". If either is missing, the loop stops: entries already appended stay in
     * attachments, but setGallery is never called, so the gallery and the attachment list can then
     * differ.
     */
    private void processAttachments(JSONObject jsonObject) {


        JSONArray jsonArray;
        try {
            jsonArray = jsonObject.getJSONArray("album");

            Gallery g = new Gallery();
            try {
                g.setId(jsonObject.getString("albumid"));
            } catch (Exception e) {
            }
            try {
                g.setName(jsonObject.getString("albumname"));
            } catch (Exception e) {
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject l = jsonArray.getJSONObject(i);
                Attachment attachment = new Attachment();
                attachment.setId(l.getString("id"));
                attachment.setName(l.getString("image"));
                // Name and URL both come from "image". The entry's type is the one
                // guessFileTypeFromName sets from that name. Only entries whose type comes out as
                // IMAGE also become gallery images, built from the same JSON entry.
                attachment.setUrl(l.getString("image"));

                try {
                    attachment.setAttachmentFileSize(l.getString("file_size"));
                } catch (Exception e) {
                }

                try {
                    attachment.setRTMPUrl(l.getString("rtmpurl"));
                } catch (Exception e) {
                }

                try {
                    attachment.setRTMPDownloadURL(l.getString("d_url"));
                } catch (Exception e) {
                }


                try {
                    attachment.setFileName(l.getString("file_name"));
                } catch (Exception e) {
                }

                try {
                    attachment.setSnapShotName(l.getString("snapshot"));
                } catch (Exception e) {
                }


                try {
                    attachment.setVideoLength(l.getString("video_length"));
                } catch (Exception e) {
                }
                // Album entries come from the server, so each is marked as already uploaded.
                attachment.setUploaded(true);
                attachment.guessFileTypeFromName(l.getString("image"));
                attachments.add(attachment);
                if (attachment.getType().equals(IMAGE)) {
                    Image image = new Image(l);
                    g.addImage(image);
                }

            }

            setGallery(g);

        } catch (Exception e) {

        }

    }

    /**
     * Cuts at a fixed 200 characters, whatever limit says, and appends a markdown-style
     * continue-reading link. For example, 250 characters give the first 200 plus that suffix,
     * while text of 200 characters or fewer is returned unchanged.
     */
    public String getPartialContent() {
        if (getContent().length() > 200) {
            return getContent().substring(0, 200) + "... ***[Continue reading](http://ContinueReading)***";
        } else
            return content;
    }

    /**
     * Takes the double overload when the text contains a dot and the int overload otherwise. For
     * example, "2.5" with "Mark" gives "2.5 Marks" and "1" gives "1 Mark".
     */
    public static String formatText(String postCount, String postType) {
        if (postCount.contains(".")) {
            return formatText(Application.getDouble(postCount), postType);
        }
        return formatText(Application.getIntegerValue(postCount), postType);
    }

    /**
     * Adds "s" for every count except exactly 1. For example, 0 with "comment" gives "0 comments"
     * and 1 gives "1 comment".
     */
    public static String formatText(int commentCount, String postType) {

        return commentCount + " " + ((commentCount != 1) ? postType + "s" : postType);
    }

    /**
     * Uses the default locale's digit grouping. For example, 12345 with "view" gives "12,345
     * views" in an English locale. On any failure it falls back to formatText, which has no
     * separators.
     */
    public static String formatTextWithCommas(int commentCount, String postType) {
        try {
            return NumberFormat.getInstance().format(commentCount) + " " + ((commentCount != 1) ? postType + "s" : postType);
        } catch (Exception e) {
            return formatText(commentCount, postType);
        }
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public static String formatReturnText(String postCount, String postType) {
        // Returns only the pluralized word, without the count, after converting the text with
        // Application.getIntegerValue.
        return formatReturnText(Application.getIntegerValue(postCount), postType);
    }

    public static String formatReturnText(int postCount, String postType) {
        return (postCount != 1) ? postType + "s" : postType;
    }

    /**
     * Only exactly 1.0 is singular, and the number prints in Java's double format. For example,
     * the string "1.0" reaches here and gives "1.0 Mark", while 3.0 gives "3.0 Marks".
     */
    public static String formatText(double postCount, String postType) {
        return postCount + " " + ((postCount != 1.0) ? postType + "s" : postType);
    }

    public static String formatWordOnly(int postCount, String postType) {
        return (postCount != 1) ? postType + "s" : postType;
    }

    /**
     * Expects a JSON array of post objects. An element that is not an object stops the loop and
     * returns the posts parsed so far. Input that is not an array returns an empty list.
     */
    public static ArrayList<Post> parse(String input) {
        ArrayList<Post> posts = new ArrayList<Post>();

        try {
            JSONArray jsonArray = new JSONArray(input);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Post post = new Post(object);
                posts.add(post);
            }


        } catch (Exception e) {
            Log.d("xxxxxxxxxxxxxxxx", e.toString());
        }

        return posts;


    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Grants access at once when the post is not from a group, or when its group expires at least
     * one whole day from now. If the expiration has passed or cannot be parsed, getExpirationDays
     * returns 0 or less. It then grants only when the post cannot be purchased. Otherwise it shows
     * the reactivation dialog, and when that dialog is not cancelable it calls onDenied right
     * after showing it.
     */
    public void checkSubscription(ManagedActivity activity, PermissionRequestListener listener, boolean cancelable) {
        Log.d("lskjdfhlaskjdfas", "checking permission for >>>" + getTitle());
        if (!isFromGroup() || getExpirationDays(group.getExpiration()) > 0) {
            listener.onGranted();
            return;
        }

        if (!isCanBePurchased()) {
            listener.onGranted();
            return;
        }

        activity.showSubscriptionReactivationDialog(this, listener, cancelable);
        if (!cancelable) {
            listener.onDenied();
        }


    }

    /**
     * Parses the date as yyyy-MM-dd at local midnight and returns whole days from now, cut toward
     * zero by integer division. For example, tomorrow checked at noon today is 12 hours away and
     * gives 0, and the day after gives 1. Yesterday gives -1. A parse failure also gives 0.
     */
    public long getExpirationDays(String expiration) {
        try {
            Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(expiration);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date1);

            Calendar today = Calendar.getInstance();
            long diff = calendar.getTimeInMillis() - today.getTimeInMillis(); //result in millis
            return diff / (24 * 60 * 60 * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Compares the author's sender id with the signed-in account while ignoring case.
     * wasPostedByMe instead compares ownerId exactly.
     */
    public boolean isMine(ManagedActivity activity) {
        if (getUser().getId().equalsIgnoreCase(activity.getMyAccountSingleton().getId())) {
            return true;
        } else return false;
    }

    /**
     * Checks in this order: the first video's snapshot, then the first image attachment, then the
     * author's picture for audio posts, then a hashtag video's image from VideoHashTagParser, and
     * finally the author's picture.
     */
    public String getBestImageUrl() {
        if (hasVideo()) {
            return attachments.get(getFirstVideoPosition()).getVideoSnapshotUrlFromName();
        }
        for (Attachment a : getAttachments()) {
            if (a.isImage()) {
                return a.getImageUrl();
            }

        }
        // no images or videos, but a audio 
        if (hasAudio()) {
            return getUser().getImageUrl();
        }
        
        if(this.attachment.isHashTag()){
           return  new VideoHashTagParser().parse(getAttachment().getName()).getImageUrl();
        }
        return getUser().getImageUrl();
    }

    /**
     * Returns 0 when no attachment is a video, which looks the same as a video at index 0, so
     * getBestImageUrl checks hasVideo first.
     */
    public int getFirstVideoPosition() {

        int index = 0;
        for (Attachment attachment : getAttachments()) {
            if (attachment.isVideo()) {
                return index;
            }
            index++;
        }
        return 0;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }

    public boolean hasAudio() {
        for (Attachment attachment : getAttachments()) {
            if (attachment.isAudio()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasVideo() {
       
        for (Attachment attachment : getAttachments()) {
          
            if (attachment.isVideo()) {
               
                return true;
            }
        }
        return false;
    }

    public String getPostType() {
        return getPostType(false);
    }

    /**
     * Returns a display label, checked in order. A hashtag attachment always means video, and
     * SMARTBOOK gives "Smartbook". Presentation types keep their raw type unless
     * generateAssessment asks for "Presentation". One video or audio attachment gives that word,
     * and two or more attachments give GALLERY whatever the type. Otherwise an exact IMAGE type
     * becomes Note, and ASSIGNMENT becomes "Assessment" under generateAssessment. For example, an
     * IMAGE post with three photos gives "Gallery" and one with no attachments gives "Note".
     */
    public String getPostType(boolean generateAssessment) {
        if(this.attachment.isHashTag()){
            return Global.toSentenceCase(Post.VIDEO);
        }
        if (getType().equalsIgnoreCase(Post.SMARTBOOK)) {
            return "Smartbook";
        }
        if (getType().equalsIgnoreCase(PRESENTATION) || getType().equalsIgnoreCase(P_PRESENTATION) || getType().equalsIgnoreCase(L_PRESENTATION)) {
            return generateAssessment ? "Presentation" : getType();
        }
        if (getAttachments().size() == 1) {
            if (hasVideo()) {
                return Global.toSentenceCase("Video");
            }
            if (hasAudio()) {
                return Global.toSentenceCase("Audio");

            }
        } else if (getAttachments().size() > 1) {
            return GALLERY;
        }
        if (getType().equals(IMAGE)) {
            return Note;
        }
        if (generateAssessment) {
            if (getType().equals(Post.ASSIGNMENT)) {
                return "Assessment";
            }
        }
        return Global.toSentenceCase(getType());
    }

    /**
     * Returns the index of the first selected PostType, or the list size when nothing is selected.
     * For example, with the default Note selection it returns 0.
     */
    public static int getSelectedPostType() {
        int selected = 0;
        for (PostType postType : getPostTypes()) {
            if (postType.isSelected()) {
                break;
            }
            selected += 1;
        }
        return selected;
    }

    public void setGallery(Gallery gallery) {
        this.gallery = gallery;
    }

    public Gallery getGallery() {
        return gallery;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    /**
     * A hashtag post gets its video URL from the parser. A presentation takes the last attachment,
     * and every other post takes the first. An empty list throws inside the try block and ends in
     * the catch.
     */
    public String getFirstAttachmentURL() {
        try {
           if(attachment.isHashTag()){
              return new VideoHashTagParser().parse(getAttachment().getName()).getVideoUrl();
           } 
            else if(isPresentation()){
            return attachments.get(attachments.size()-1).getImageUrl();    
           }
            else {
              return  attachments.get(0).getImageUrl();
           }
        } catch (Exception e) {
            return   ""+attachments.size();
        }
    }

    /**
     * A presentation uses the last attachment only when some attachment is a video. A hashtag post
     * reports libraryVideoLength from "videolength". Any missing index gives "".
     */
    public String getFirstAttachmentLength() {
        try {
          if(attachment.isHashTag()){
              return getLibraryVideoLength();
          }
         else if(isPresentation() && hasVideo()){
            return attachments.get(attachments.size()-1).getVideoLength();    
           }
            else {
              return  attachments.get(0).getVideoLength();
           }
        } catch (Exception e) {
            return   "";
        }
    }

    /**
     * Always uses the first attachment's URL. With no attachments, get(0) throws
     * IndexOutOfBoundsException, and nothing here catches it.
     */
    public File getSDCardPath(Global globals) {
        File file = new File(globals.getVideoPath(getAttachments().get(0).getUrl()));

        return file;
    }

    /**
     * An RTMP URL on the post comes first: a throwaway VIDEO attachment that carries that URL
     * works out the download path. Next, a hashtag attachment asks the parser, and otherwise the
     * first attachment's path is used. Any failure, including an empty list, returns new File(""),
     * whose path is empty.
     */
    public File getFirstAttachmentFile() {
        try {
            if (hasRTMPUrl()) {
                Attachment attachment = new Attachment();
                attachment.setType("VIDEO");
                attachment.setRTMPUrl(getRtmp_url());
                Log.d("fgfgfgfgf", "setting type to " + getType());
                return attachment.getDownloadPath();
            } 
             else if(attachment.isHashTag()){
              return new VideoHashTagParser().parse(getAttachment().getName()).getDownloadPath();
           } 
           
            else {
                return attachments.get(0).getDownloadPath();
            }
        } catch (Exception e) {
            Log.d("fgfgfgfgf", "could not reutnr due to " + e.toString());
            return new File("");
        }

    }

    /**
     * A hashtag post and any failure, such as having no attachments, both report "VIDEO".
     */
    public String getFirstAttachmentType() {
        try {
            if(attachment.isHashTag()){
                return "VIDEO";
            } else {
               return  attachments.get(0).getType();
            }
           
        } catch (Exception e) {
            return "VIDEO";
        }

    }

    public void setPostAccessible(boolean postAccessible) {
        this.postAccessible = postAccessible;

    }

    public boolean getPostAccessible() {
        return postAccessible;
    }

    public void setPositionInArray(int positionInArray) {
        this.positionInArray = positionInArray;

    }

    public int getPositionInArray() {
        return positionInArray;
    }

    public void setIsLast(boolean isLast) {
        this.isLast = isLast;

    }

    public boolean getIsLast() {
        return isLast;
    }

    public String getAdvertMsg() {
        return advertMsg;
    }

    public void setAdvertMsg(String advertMsg) {
        this.advertMsg = advertMsg;
    }

    public boolean hasAdvertMsg() {
        return getAdvertMsg().length() > 0;
    }

    public boolean isMCQ() {
        if (getType().equalsIgnoreCase(MCQ) || getPostType().equalsIgnoreCase(ASSIGNMENT)) {
            return true;
        } else {
            return false;
        }

    }

    public boolean isCompetition() {
        if (getType().equalsIgnoreCase(COMPETITION)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * @return the boosted
     */
    public boolean isBoosted() {
        return boosted;
    }

    /**
     * @param boosted the boosted to set
     */
    public void setBoosted(boolean boosted) {
        this.boosted = boosted;
    }
    
    public void setIsFollowSuggestion(boolean isFollowSuggestion) {
        this.isFollowSuggestion = isFollowSuggestion;
    }
     public boolean isFollowSuggestion() {
        return isFollowSuggestion;
    }

    public ArrayList<Competitor> getCompetitors() {
        return competitors;
    }

    public boolean hasTitle() {
        return getTitle().length() > 0;
    }

    public boolean hasVeryLongTitle() {
        // A title counts as very long above 60 characters, so a 61-character title returns true
        // and a 60-character one returns false.
        return getTitle().length() > 60;
    }

    /**
     * @return the advertCallToAction
     */
    public String getAdvertCallToAction() {
        return advertCallToAction;
    }

    /**
     * @param advertCallToAction the advertCallToAction to set
     */
    public void setAdvertCallToAction(String advertCallToAction) {
        this.advertCallToAction = advertCallToAction;
    }

    public boolean isPostAccessible() {
        return postAccessible;
    }

    public boolean hasNoImage() {
        return getImage().trim().length() < 1;
    }

    public boolean hasNoAttachment() {
        // Looks only at the single attachment field through isNotEmpty, not at the attachments
        // list, so an album-only post can still report that it has no attachment.
        return !getAttachment().isNotEmpty();

    }

    public boolean isFromGroup() {
        // A post counts as coming from a group only when it has a group object with a non-empty
        // name.
        return group != null && group.getName().length() >= 1;
    }

    public boolean isFromGroupAndIsAdmin() {
        Log.d("progressimage ", getTitle() + ">>>" + group.isAdmin(getUser().getId()));
        return group != null && group.getName().length() > 0 && group.isAdmin(getUser().getId());
    }

    /**
     * @return the realId
     */
    public String getRealId() {
        return realId;
    }

    /**
     * @param realId the realId to set
     */
    public void setRealId(String realId) {
        this.realId = realId;
    }

    public String getFormattedPartialContent() {
        return getFormattedContent(getPartialContent());
    }

    /**
     * With the default limit of 100, content longer than 100 characters is cut to its first 100
     * plus "...". For example, 150 characters give 103.
     */
    public String getPartialContentWithoutFormatting() {
        if (getContent().length() > limit) {
            return getContent().substring(0, 100) + "...";
        } else
            return content;
    }

    private String getFormattedContent(String text) {
        // Adds the markdown heading marker only to short posts with no attachments. For example, a
        // 40-character text-only post gets "# " in front, while the same text with a photo stays
        // plain.
        if (getAttachments().size() < 1 && text.length() < limit) {
            text = "# " + text;

        }
        return text;
    }

    public boolean isAttachmentDownloaded() {

        // The offline file name is the post id followed directly by the single attachment's name,
        // in a fixed public external-storage folder. getAttachmentOfflineFile builds the same
        // path, so the two must change together.
        return new File(Environment.getExternalStoragePublicDirectory("COURSEWARE.EXAMPLE"), getId() + getAttachment().getName()).exists();
    }

    public String getAttachmentOfflineFile() {

        return new File(Environment.getExternalStoragePublicDirectory("COURSEWARE.EXAMPLE"), getId() + getAttachment().getName()).getAbsolutePath();

    }

    public boolean hasAssessment() {
        // && binds before ||. The result is true when quiz is non-empty and not "0", or when
        // objectiveCount converts to a positive number. For example, quiz "" with objcount "4" is
        // true, and quiz "0" with objcount "0" is false. hasQuiz applies the same rule.
        return getQuiz().length() > 0 && !getQuiz().equals("0") || Application.getIntegerValue(getObjectiveCount()) > 0;
    }
    public String getQuizType() {
        // An unset quizType reads as "OBJECTIVE" whenever hasQuiz is true, and as "" otherwise. A
        // value set from "quiztype" is returned unchanged.
        return quizType.equals("") ? (hasQuiz() ? "OBJECTIVE" : "") : quizType;

    }

    /**
     * @param quizType the quizType to set
     */
    public void setQuizType(String quizType) {
        this.quizType = quizType;
    }

    public String getQuiz() {
        return quiz;
    }

    /**
     * @param quiz the quiz to set
     */
    public void setQuiz(String quiz) {
        this.quiz = quiz;
    }

    /**
     * @return the liveBroadcast
     */
    public boolean isLiveBroadcast() {
        return liveBroadcast;
    }

    /**
     * @param liveBroadcast the liveBroadcast to set
     */
    public void setLiveBroadcast(boolean liveBroadcast) {
        this.liveBroadcast = liveBroadcast;
    }


    /**
     * Hands this post and the edit flag to the activity, which does the editing.
     */
    public void editQuiz(ManagedActivity activity, boolean edit) {


        activity.editQuiz(this, edit);

    }

    public int getQuizCount() {
        // The quiz string is converted with Application.getIntegerValue, so the count follows that
        // helper's handling of empty or non-numeric text.
        return Application.getIntegerValue(getQuiz());
    }

    public boolean hasQuiz() {
        return getQuiz().length() > 0 && !getQuiz().equals("0") || Application.getIntegerValue(getObjectiveCount()) > 0;
    }

    public String getBlogId() {
        return "fusionpost_" + getId();
    }





    /**
     * @param assessmentStatus the assessmentStatus to set
     */
    public void setAssessmentStatus(String assessmentStatus) {
        this.assessmentStatus = assessmentStatus;
    }

    /**
     * @return the assessmentStatus
     */
    public String getAssessmentStatus() {
        return assessmentStatus;
    }

    /**
     * @param objectiveCount the objectiveCount to set
     */
    public void setObjectiveCount(String objectiveCount) {
        this.objectiveCount = objectiveCount;
    }

    /**
     * @return the objectiveCount
     */
    public String getObjectiveCount() {
        return objectiveCount;
    }

    /**
     * @return the ownerId
     */
    public String getOwnerId() {
        return ownerId;
    }

    /**
     * @param ownerId the ownerId to set
     */
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }


    public boolean wasPostedByMe(ManagedActivity activity) {
        // Uses ownerId from the "ownerid" key and a case-sensitive comparison, unlike isMine,
        // which uses the sender id.
        return activity.getMyAccountSingleton().getId().equals(getOwnerId());

    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public int getLikes() {
        return Likes;
    }

    public void setLikes(int likes) {
        Likes = likes;
    }

    public int getComments() {
        return Comments;
    }

    /**
     * @return the shared
     */
    public boolean isShared() {
        return shared;
    }

    /**
     * @param shared the shared to set
     */
    public void setShared(boolean shared) {
        this.shared = shared;
    }

    /**
     * @return the isLiked
     */
    public boolean isLiked() {
        return isLiked;
    }

    /**
     * @param isLiked the isLiked to set
     */
    public void setIsLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public void setInlineComment(String inlineComment) {
        this.inlineComment = inlineComment;
    }

    public String getInlineComment() {
        return inlineComment;
    }


    /**
     * @return the commentPreview, shortened to at most limit characters
     */
    public String getCommentPreviewExcerpt() {
        // With limit 100, a 130-character preview returns 103 characters: the first 100 plus
        // "...".
        if (getCommentPreview().length() > limit) {
            return getCommentPreview().substring(0, limit) + "...";
        } else {
            return getCommentPreview();
        }
    }

    /**
     * @return the shareCount
     */
    public int getShareCount() {
        return shareCount;
    }

    /**
     * @param shareCount the shareCount to set
     */
    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    /**
     * @return the shareCount, padded with spaces when below 10
     */
    public String getFormattedShareCount() {
        // Puts a space on each side of a count below 10. For example, 5 becomes " 5 " and 12 stays
        // "12". Negative counts also fall in the padded branch.
        if (shareCount < 10) {
            return " " + getShareCount() + " ";
        } else {
            return String.valueOf(getShareCount());
        }
    }

    /**
     * @return the shareGroupId
     */
    public String getShareGroupId() {
        return shareGroupId;
    }

    /**
     * @param shareGroupId the shareGroupId to set
     */
    public void setShareGroupId(String shareGroupId) {
        this.shareGroupId = shareGroupId;
    }

    /**
     * @return the shareGroupName
     */
    public String getShareGroupName() {
        return shareGroupName;
    }

    /**
     * @param shareGroupName the shareGroupName to set
     */
    public void setShareGroupName(String shareGroupName) {
        this.shareGroupName = shareGroupName;
    }

    public boolean isSharedToGroup() {
        return getShareGroupId().length() > 0;
    }

    /**
     * @return the commentPreview
     */
    public String getCommentPreview() {
        return commentPreview;
    }

    /**
     * @param commentPreview the commentPreview to set
     */
    public void setCommentPreview(String commentPreview) {
        this.commentPreview = commentPreview;
    }

    /**
     * @return the sharer
     */
    public String getSharer() {
        return sharer;
    }

    /**
     * @param sharer the sharer to set
     */
    public void setSharer(String sharer) {
        this.sharer = sharer;
    }

    public boolean hasShareText() {
        return getSharetext().length() > 0;
    }

    /**
     * @return the sharetext
     */
    public String getSharetext() {
        return sharetext;
    }

    /**
     * @param sharetext the sharetext to set
     */
    public void setSharetext(String sharetext) {
        this.sharetext = sharetext;
    }

    public int getLikeImage() {
        return isLiked() ? R.drawable.snowflake_like_button_active : R.drawable.snowflake_like_button;
    }

    /**
     * @return the advertId
     */
    public String getAdvertId() {
        return advertId;
    }

    /**
     * @param advertId the advertId to set
     */
    public void setAdvertId(String advertId) {
        this.advertId = advertId;
    }

    public boolean hasCommentPreview() {
        return getCommentPreview().length() > 0;
    }

    public boolean isReactive() {
        return isReactive;
    }

    public void setReactive(boolean reactive) {
        isReactive = reactive;
    }

    public boolean isAssessmentDone() {

        // Any non-empty score string counts as a finished assessment, including "0".
        return getScore().length() > 0;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * @return the score
     */
    public String getScore() {
        return score;
    }

    /**
     * @param score the score to set
     */
    public void setScore(String score) {
        this.score = score;
    }

    public boolean isEmpty() {
        // A post whose JSON failed to parse, or that never received an "id", keeps the default ""
        // and reports empty.
        return TextUtils.isEmpty(getId());
    }

    public boolean isBusinessAdvert() {
        return getRealId().equalsIgnoreCase("-5");  // -5 realid represents business advert
    }

    public boolean isDirectPost() {
        return getRealId().equalsIgnoreCase("-15");  // -15 realid represents direct post
    }

    public void setAdvertCallToActionMessage(String advertCallToActionMessage) {
        this.advertCallToActionMessage = advertCallToActionMessage;
    }

    public String getAdvertCallToActionMessage() {
        return advertCallToActionMessage;
    }

    public boolean isSingleMCQ() {
        try {
            JSONObject object = new JSONObject(getContent());
            // if no exception is thrown, this is a single mcq and return true;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public ArrayList<Comment> getCommentArray() {
        return comments;
    }

    public int getCommentCount() {
        // The loaded comment list wins once it has entries. Until then, the server's "comments"
        // count is returned.
        if (getCommentArray().size() > 0) {
            return getCommentArray().size();
        } else return Comments;
    }

    /**
     * @return the tabName
     */
    public String getTabName() {
        return tabName;
    }

    /**
     * @param tabName the tabName to set
     */
    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    /**
     * @return the views
     */
    public String getViews() {
        return views;
    }

    /**
     * @param views the views to set
     */
    public void setViews(String views) {
        this.views = views;
    }

    /**
     * @return the isFollowing
     */
    public boolean isFollowing() {
        return isFollowing;
    }

    /**
     * @param isFollowing the isFollowing to set
     */
    public void setisFollowing(boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

    public void savePost(ManagedActivity activity, boolean showToast) {
        // Fetches the full News for this id and stores its toString under the post id through
        // DatabaseHelper.insertNote. The toast appears only after that fetch callback runs.
        new ActionUtil(activity).fetchNews(getId(), object -> {
            News news = (News) object;
            DatabaseHelper myHelper = new DatabaseHelper(activity);
            myHelper.insertNote(getId(), news.toString());
            if (showToast) {
                activity.toast("Post saved for later");
            }
        }, false, "");

    }

    public String getLink() {
        String link = "";
        // Builds the share link from this post's group id and tab through getShareUrl.
        link = getShareUrl(getGroup().getId(), getTab());
        return link;
    }

    /**
     * @return the level
     */
    public String getLevel() {
        return level;
    }

    /**
     * @param level the level to set
     */
    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * @return the submitCount
     */
    public String getSubmitCount() {
        return submitCount;
    }

    /**
     * @param submitCount the submitCount to set
     */
    public void setSubmitCount(String submitCount) {
        this.submitCount = submitCount;
    }

    /**
     * @return the highestStudent
     */
    public String getHighestStudent() {
        return highestStudent;
    }

    /**
     * @param highestStudent the highestStudent to set
     */
    public void setHighestStudent(String highestStudent) {
        this.highestStudent = highestStudent;
    }

    /**
     * @return the numberOfQuizAttempts
     */
    public String getNumberOfQuizAttempts() {
        return numberOfQuizAttempts;
    }

    /**
     * @param numberOfQuizAttempts the numberOfQuizAttempts to set
     */
    public void setNumberOfQuizAttempts(String numberOfQuizAttempts) {
        this.numberOfQuizAttempts = numberOfQuizAttempts;
    }

    public void setComments(ArrayList<Comment> comments) {
        // Replaces the contents of the final list in place, so anyone holding the list returned by
        // getCommentArray sees the new comments.
        this.comments.clear();
        this.comments.addAll(comments);
    }

    public void setComments(int comments) {
        this.Comments = comments;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public boolean getViewed() {
        return viewed;
    }

    public void setLibraryVideoLength(String libraryVideoLength) {
        this.libraryVideoLength = libraryVideoLength;
    }

    public String getLibraryVideoLength() {
        return libraryVideoLength;
    }

    public void setQuiztime(String quiztime) {
        this.quiztime = quiztime;
    }

    public String getQuiztime() {
        return quiztime;
    }

    public void setLibraryVideoSize(String libraryVideoSize) {
        this.libraryVideoSize = libraryVideoSize;
    }

    public String getLibraryVideoSize() {
        return libraryVideoSize;
    }

    /**
     * @param realtype the realtype to set
     */
    public void setRealtype(String realtype) {
        this.realtype = realtype;
    }

    public String getRealtype() {
        return realtype;
    }

    public void setGalleryId(String id) {
        this.galleryId = id;
    }

    public String getGalleryId() {
        return galleryId;
    }

    public void saveDownloadRequest(DownloadRequest downloadRequest) {
        this.downloadRequest = downloadRequest;
    }

    public void saveDownloadId(int id) {
        Log.d("dddddd", "download id = "+id);
        this.downloadId = id;

    }

    public void setDownloading(boolean downloading) {

        this.isDownloading = downloading;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public CharSequence getCharSequence() {
        return charSequence;
    }

    public void setCharSequence(CharSequence charSequence) {
        this.charSequence = charSequence;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;

    }

    public boolean getPlaying() {
        return this.playing;
    }

    public boolean hasADownloadingFile() {
        // Checks each attachment's own downloading flag. The post-level isDownloading flag is
        // separate and is not consulted here.
        for (Attachment media : getAttachments()) {
            if (media.isDownloading()) {
                return true;
            }
        }
        return false;
    }
public static String RemoveInvalidFireBaseChars(String email) {

        // Replaces "=", "+" and "/" with ".", "-" and "_". For example, "a+b/c=" becomes "a-b_c.".
        // A null argument throws.
        return email.replace("=", ".").replace("+", "-").replace("/", "_");

    }

    public void replaceLastComment(Comment comment) {
        // Needs at least one comment. On an empty list, set(-1, ...) throws
        // IndexOutOfBoundsException.
        getCommentArray().set(getCommentArray().size() - 1, comment);
    }



    public boolean isCanBePurchased() {
        return canBePurchased;
    }

    @Override
    public String toString() {
        // postData is empty only for posts built in code, or when the String constructor got
        // invalid JSON.
        Log.d("sjdhflkjasfsadf", "toString>>>" + postData+getAttachments().size());
        // In this branch, fields are written under the same keys parseJSON reads. Content and
        // title are encoded with MyBase64 so they decode on the way back. If this branch throws,
        // control falls to the one below, where the empty postData fails to parse and "" is
        // returned.
        if (postData.equalsIgnoreCase("")) {
            try {
                JSONObject object = new JSONObject();
                object.put("username", getUser().getUsername());
                object.put("senderimage", getUser().getImage());
                object.put("senderid", getUser().getId());
                object.put("quiz", getQuiz());
                object.put("quiztype", getQuizType());
                 object.put("voteSelection", getVoteSelection());
                MyBase64 base64 = new MyBase64();
                object.put("content", base64.encode(getContent().getBytes()));
                base64 = new MyBase64();
                object.put("title", base64.encode(getTitle().getBytes()));
                object.put("time", getTime());
                object.put("type", getRealtype());
                object.put("grouptab", getTabName());
                object.put("groupname", getGroup().getName());
                object.put("groupimage", getGroup().getImage());
                object.put("groupadmin", getGroup().getAdminId());
                object.put("groupid", getGroup().getId());
                object.put("tab_id", getTab());
                object.put("albumid", getGallery().getId());
                object.put("albumname", getGallery().getName());
                JSONArray array = new JSONArray();
                for (Attachment e : getAttachments()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", e.getId());
                    jsonObject.put("image", e.getName());
                    jsonObject.put("snapshot", e.getSnapShotName());
                    jsonObject.put("video_length", e.getAttachmentRawFileSize());
                    jsonObject.put("file_size", e.getAttachmentFileSize());
                    jsonObject.put("file_name", e.getName());
                    jsonObject.put("likes", "");
                    jsonObject.put("comments", "");
                    jsonObject.put("isLiked", "0");
                    array.put(jsonObject);

                }
                object.put("album", array);
                Log.d("sjdhflkjasfsadf", "toString>>>" + object.toString());
                return object.toString();
            } catch (Exception e) {

            }
        }
        try {
            // Sends the original server JSON back out and updates only "fullyloaded", so setter
            // changes made after parsing are not included.
            JSONObject object = new JSONObject(postData);
            object.put("fullyloaded", isFullyLoaded());
            return object.toString();
        } catch (JSONException e) {
            return postData;

        }

    }

    public void setData(Post post) {
        try {
            // Cleared first because parseJSON appends to the list, and each copy would otherwise
            // duplicate the attachments. Other fields change only for keys present in the source
            // JSON, and the comments list and download state stay as they were.
            attachments.clear();
            parseJSON(new JSONObject(post.toString()));

        } catch (JSONException e) {

        }
    }

    public String getTab() {
        return tab;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public void shareNotification(ManagedActivity activity) {
        new ActionUtil(activity).shareNotification(this, activity);
    }

    public boolean isSingleVideo() {
        // True only when getPostType gives Video, that is, for one video attachment or a hashtag
        // attachment.
        return getPostType().equalsIgnoreCase(Post.VIDEO);
    }

    public boolean isAssigment() {
        // Compares against the display label from getPostType, ignoring case. A post with two or
        // more attachments is labelled Gallery and never counts here.
        return getPostType().equalsIgnoreCase(Post.MCQ) || getPostType().equalsIgnoreCase(ASSIGNMENT) || getPostType().equalsIgnoreCase(SUBJECTIVE);
    }

    public int getBestIcon() {
        // Checks run in order: audio, note, the assessment-like labels, the "PDF" value of E_BOOK,
        // the presentation types, and gallery as the default.
        if (getPostType().equalsIgnoreCase(Post.AUDIO)) {
            return R.drawable.voice_note;
        } else if (getPostType().equalsIgnoreCase(Post.Note)) {
            return R.drawable.lesson_note;
        } else if (isAssigment()) {
            return R.drawable.assignment;
        } else if (getPostType().equalsIgnoreCase(Post.SUBJECTIVE)) {
            return R.drawable.assignment;
        } else if (getPostType().equalsIgnoreCase(Post.E_BOOK)) {
            return R.mipmap.pdf;
        } else if (getPostType().equalsIgnoreCase(Post.PRESENTATION) || getPostType().equalsIgnoreCase(Post.P_PRESENTATION) || getPostType().equalsIgnoreCase(Post.L_PRESENTATION)) {
            return R.mipmap.ppt;
        } else
            return R.drawable.gallery;

    }

    public boolean isRevision() {
        // Uses the same display labels as isAssigment, so it is also false for any post labelled
        // Gallery.
        return getPostType().equalsIgnoreCase(MCQ) || getPostType().equalsIgnoreCase(SUBJECTIVE) || getPostType().equalsIgnoreCase(ASSIGNMENT);

    }

    public int findPositionInGallery(Attachment attachment) {
        // Matches attachment ids against gallery image ids while ignoring case. It returns 0 when
        // nothing matches, which looks the same as the first position.
        for (int t = 0; t < getGallery().getCount(); t++) {
            if (attachment.getId().equalsIgnoreCase(getGallery().getImage(t).getId())) {
                return t;
            }
        }
        return 0;
    }

    private void addOrRemoveFromBroadcast(User user, boolean subscribe) {
        // Sends a SUBSCRIBE or UNSUBSCRIBE live message over the shared SocketConnection, carrying
        // the post id, the given user's id and the group id. The reply callback does nothing.
        SocketConnection.getInstance().sendMessage((new SocketParamsCreator().add("type", subscribe ? LiveMessage.SUBSCRIBE : LiveMessage.UNSUBSCRIBE).add("postid", getId()).add("myid", user.getId()).add("groupid", getGroup().getId())).getParams(), message -> {
        });
    }

    public void editPost(ManagedActivity activity) {
        editPost(activity, null, null);
    }

    public void editPost(ManagedActivity activity, Group tempGroup, GroupTab tempTab) {
        // Assessment-like posts open QuestionManagerActivity in edit mode with the quiz id and
        // this post id. All other posts open SimpleStatusUpdateActivity with the post id and the
        // edit flag.
        if (isAssigment()) {
            Intent intent = new Intent(activity, QuestionManagerActivity.class);
            intent.putExtra("topic", getTitle());
            intent.putExtra("shareable", false);
            intent.putExtra("strict", true);
            intent.putExtra("class", "");
            intent.putExtra("subject", "");
            intent.putExtra("term", "");
            intent.putExtra("id", getQuiz());
            intent.putExtra("edit", true);
            intent.putExtra("notification", true);
            intent.putExtra("postid", getId());
            intent.putExtra("assignment", true);
            activity.startActivity(intent);
        } else {


            Intent intent = new Intent(activity, SimpleStatusUpdateActivity.class);
            intent.putExtra("id", getId());
            intent.putExtra("edit", true);
            activity.startActivity(intent);

        }
    }

    public static void createNewPost(ManagedActivity activity, String groupId, String tabid, boolean isQuestion, String type) {
        createNewPost(activity, groupId, tabid, isQuestion, type, false);
    }

    /**
     * groupid is added only when it is non-null, and isquestion only when it is true, so the
     * receiving screen sees those extras as absent rather than null or false. tabid and posttype
     * are always added, even when null.
     */
    public static void createNewPost(ManagedActivity activity, String groupId, String tabid, boolean isQuestion, String type, boolean highQuality) {
        Intent intent = new Intent(activity, SimpleStatusUpdateActivity.class);
        if (groupId != null) {
            intent.putExtra("groupid", groupId);
        }
        intent.putExtra("tabid", tabid);
        intent.putExtra("posttype", type);
        intent.putExtra("isHighQuality", highQuality);
        if (isQuestion) {
            intent.putExtra("isquestion", isQuestion);
        }

        activity.startActivity(intent);
    }

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    public void setFullyLoaded(boolean fullyLoaded) {
        this.fullyLoaded = fullyLoaded;
    }


    public Question getQuestion() {


        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public boolean hasNotVoted() {
        // An empty voteSelection means the user has not voted. A null value would throw here,
        // though parseJSON only sets it from a present key.
        return getVoteSelection().length() < 1;
    }


    /**
     * @return the voteSelection
     */
    public String getVoteSelection() {
        return voteSelection;
    }

    /**
     * @param voteSelection the voteSelection to set
     */
    public void setVoteSelection(String voteSelection) {
        this.voteSelection = voteSelection;
    }

    /**
     * @return the votes
     */
    public String getVotes() {
        return votes;
    }
 /**
  * Expects votes to be a JSON array of integers. For example, "[3,0,5]" gives [3, 0, 5]. Null,
  * malformed input, or an element that cannot be read as an int returns an empty list.
  */
 public ArrayList<Integer> getVotesArray() {
        try {
            JSONArray array = new JSONArray(getVotes());
            ArrayList<Integer> votes = new ArrayList<>();
        
        

            for (int i = 0; i < array.length(); i++) {
                votes.add(array.getInt(i));
            }

            return votes;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
    /**
     * @param votes the votes to set
     */
    public void setVotes(String votes) {
        this.votes = votes;
    }
    /**
     * An empty title shows a toast and reopens the same dialog through a recursive call. A
     * non-empty title is posted to the edittopic endpoint with a progress message. On success the
     * server response is shown and the listener gets the new title, while this post's title field
     * stays unchanged. Errors only show a toast.
     */
    public void editTitle(final ManagedActivity managedActivity, Group tempGroup, GroupTab tempTab, OnActionCompleteListener actionCompleteListener) {
        managedActivity.showTextProviderDialog("Enter title", getTitle(), InputType.TYPE_TEXT_FLAG_CAP_WORDS, new StringSelectionListener() {
            @Override
            public void onSelection(final String title) {
                if (title.length() < 1) {
                    managedActivity.toast("Enter a valid title");
                    editTitle(managedActivity, tempGroup, tempTab, actionCompleteListener);
                    return;
                }
                InternetReader internetReader = new InternetReader(managedActivity);
                internetReader.setUrl("functions.php?edittopic=true");
                internetReader.addParams("id", getId());
                internetReader.addParams("title", title);
                internetReader.setShowProgress(true);
                internetReader.setProgressMessage("Updating title");
                internetReader.setOnInternetCompleteListener(response -> {
                    managedActivity.showAlert(response);
                    actionCompleteListener.onComplete(title);
                });
                internetReader.setOnErrorListener(error -> managedActivity.toast(error));
                internetReader.start();
            }

            @Override
            public void onCancel() {
            }
        }, "SUBMIT", "CANCEL");
    }

    /**
     * Expects a JSON array and builds the post from its first element. fullyLoaded is set only on
     * success. Any failure returns a blank Post whose isEmpty is true.
     */
    public static Post createPost(String json) {
        Post post = new Post();
        try {
            JSONArray array = new JSONArray(json);
            post = new Post(array.getJSONObject(0).toString());
            post.setFullyLoaded(true);
        } catch (Exception e) {

        }
        return post;
    }

    public String getShareUrl(String groupId, String tabId) {
        // Builds a query string with the post id, the group id, the signed-in user's id and the
        // school's fixed id. It encodes that string with MyBase64 and appends it to a fixed share
        // prefix. The account and school are read through ManagedActivity.getInstance().
        String url = "https://courseware.example/share/";
        return url + new MyBase64().encode("id=" + getId() + "&gid=" + groupId + "&ispost=true"
                + "&myid=" + ManagedActivity.getInstance().getMyAccountSingleton().getId() + "&app=" + ManagedActivity.getInstance().getCurrentSchoolSingleton().getFixedSchoolID(ManagedActivity.getInstance()));
    }

    public boolean getFirstAttachmentIsDownloadable() {
        // Decided from getPostType, so a post with several attachments, labelled Gallery, is not
        // downloadable even when its first attachment is a video.
        return getPostType().equalsIgnoreCase(Post.VIDEO) ||
                getPostType().equalsIgnoreCase(Post.AUDIO)
                ||
                getPostType().equalsIgnoreCase(Post.E_BOOK) ||
                getPostType().equalsIgnoreCase(Post.PRESENTATION) ||
                getPostType().equalsIgnoreCase(Post.P_PRESENTATION) ||
                getPostType().equalsIgnoreCase(Post.L_PRESENTATION);

    }

    public void addAssignment(ManagedActivity activity, OnActionCompleteListener onActionCompleteListener) {
        // Loads the full News first, with a progress message, so the editor opens with the
        // existing assessment note already filled in. Only non-empty text is uploaded, and the
        // listener is passed on to uploadAssessment.
        new ActionUtil(activity).fetchNews(getId(), object -> {
            News news = (News) object;
            activity.getLargeFormattedText(news.getAssessmentNote(), "Type assessment here", new StringSelectionListener() {
                @Override
                public void onSelection(String assessment) {
                    if (assessment.length() > 0) {

                        new ActionUtil(activity).uploadAssessment(assessment, getId(), onActionCompleteListener);

                    }
                }

                @Override
                public void onCancel() {

                }
            }, "New Assessment");
        }, true, "Loading assessment");
    }

    public boolean hasAssessmentNote() {
        return hasAssessmentNote;
    }

    public void setHasAssessmentNote(boolean hasAssessmentNote) {
        this.hasAssessmentNote = hasAssessmentNote;
    }
 public boolean isPresentation() {
       // Checks the raw type string directly, so a presentation with several attachments still
       // counts here even though getPostType labels it by its presentation type.
       return getType().equalsIgnoreCase(PRESENTATION) || getType().equalsIgnoreCase(P_PRESENTATION) ||
                    getType().equalsIgnoreCase(L_PRESENTATION);
        
    }
 public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean isArchived) {
        this.archived = isArchived;
    }
 public void setSelected(boolean selected) {
    this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
