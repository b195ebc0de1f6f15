/*
 * Builds advert records from a server JSON array, shows one in a list row, and on tap runs the
 * action picked by its action type. parse turns each array element into an Advert through the JSON
 * constructor. setUpView fills the row's title, subtitle and image and sets its click to load.
 * load can first report the interaction through VideoAdvertProcessor, then sends the action object
 * to WhatsApp, a hashtag, a call, a user, a group, a post, a web link, an image or a video stream.
 * An id of "-1" marks a placeholder row that shows "View All" and does nothing when loaded.
 */
package com.norvivia.newlms.DashBoard;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Timeline.HashTagProcessor;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.User;
import com.norvivia.newlms.Utils.VideoAdvertProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * load compares the action-type constants case-insensitively; MESSENGER and LINK are private, so
 * code outside this class can only use the public ones.
 */
public class Advert implements TimelineObject {

    public static final String PROFILE = "PROFILE";
    public static final String GROUP = "GROUP";
    private static final String MESSENGER = "MESSENGER";
    private static final String LINK = "LINK";
    public static final String WHATSAPP = "WHATSAPP";
    public static final String CALL = "CALL";

    public static final String VIDEO = "VIDEO";
    public static final String POST = "POST";
    public static final String IMAGE = "IMAGE";
    public static final String HASHTAG = "HASHTAG";
    public static final String SOURCE_TIMELINE = "TIMELINE";
    public static final String SOURCE_POSTPAGE = "SOURCE_POSTPAGE";
    public static final String SOURCE_PRESENTATION = "SOURCE_PRESENTATION";
    public static final String SOURCE_PASTQUESTIONPAGE = "SOURCE_PASTQUESTIONPAGE";
    public static final String SOURCE_CHANNEL_LIST = "SOURCE_CHANNEL_LIST";
    public static final String PRODUCT_PROMOTION = "PRODUCT_PROMOTION";
    public static final String CHANNEL_PROMOTION = "CHANNEL_PROMOTION";
    public static final String WEBSITE_TRAFFIC = "WEBSITE_TRAFFIC";
    public static final String APP_DOWNLOADS = "APP_DOWNLOADS";
    public static final String POST_ENGAGEMENT = "POST_ENGAGEMENT";
    public static final String EVENT_RESPONSES = "EVENT_RESPONSES";
    public static final String WHATSAPP_TRAFFIC = "WHATSAPP_TRAFFIC";

    public static final String ACTION_IMPRESSION ="ACTION_IMPRESSION";
    public static final String ACTION_CLICK ="ACTION_CLICK";
    public static final String ACTION_WATCH ="ACTION_WATCH";

    public static final String VIDEO_VIEWS ="VIDEO_VIEWS";

    /**
     * These fields start as "" so getId, getStatus and the actionType checks in load and setUpView
     * can call string methods safely when the JSON lacks a key; actionObject, hint and image have
     * no default and stay null if missing.
     */
    String id = "";
    String title = "";
    String subtitle = "";
    String actionButton = "";
    String actionType = "";
    private String actionObject;
    private String hint;
    private String image;
    private String RTMPUrl = "";
    private String content = "";
    private String businessName = "";
    private String businessLogo = "";
    /**
     * Starts true and is only stored and returned through its accessors in this class.
     */
    private boolean excerptShown =true;
    private String status = "";
    private String replacedAudioURL = "";

    public Advert() {
    }

    /**
     * id, subtitle, title and business_name are read without their own try, so a missing one jumps
     * to the outer catch and skips every later step. Example: JSON with id and title but no
     * subtitle sets only id, and title stays "" because it is read after subtitle. Each optional
     * key has its own try, so a missing one just keeps its default.
     */
    public Advert(JSONObject jsonObject) {

        try {
            setId(jsonObject.getString("id"));
            setSubtitle(jsonObject.getString("subtitle"));
            setTitle(jsonObject.getString("title"));


            try {
                setActionButton(jsonObject.getString("action_button"));
            } catch (Exception e) {
            }
            try {
                setActionObject(jsonObject.getString("action_object"));
            } catch (Exception e) {
            }
            try {
                setHint(jsonObject.getString("hint"));
            } catch (Exception e) {
            }

            try {
                setStatus(jsonObject.getString("action_status"));
            } catch (Exception e) {
            }
            try {
                setActionType(jsonObject.getString("action_type"));
            } catch (Exception e) {
            }
            try {
                setImage(jsonObject.getString("image"));
            } catch (Exception e) {
            }
            try {
                setRTMPUrl(jsonObject.getString("rtmp_url"));
            } catch (Exception e) {
            }

            try {
                // The content value is Base64-decoded through MyBase64; a missing key or a failed
                // decode leaves content as "".
                setContent(MyBase64.decodeToString(jsonObject.getString("content")));
            } catch (Exception e) {
            }


            try {
                setBusinessLogo(jsonObject.getString("business_logo"));
            } catch (Exception e) {
            }

            // Read last, so a missing business_name only leaves businessName as "" and loses no
            // other field.
            setBusinessName(jsonObject.getString("business_name"));
        } catch (Exception e) {
        }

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

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getActionButton() {
        return actionButton;
    }

    public void setActionButton(String actionButton) {
        this.actionButton = actionButton;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    /**
     * A malformed array gives an empty list; an element that is not an object stops the loop, and
     * the adverts parsed before it are still returned.
     */
    public static ArrayList<Advert> parse(String string) {
        ArrayList<Advert> groups = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(string);
            for (int r = 0; r < jsonArray.length(); r = r + 1) {
                JSONObject jsonObject = jsonArray.getJSONObject(r);

                groups.add(new Advert(jsonObject));
            }
        } catch (Exception ignored) {
        }

        return groups;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    /**
     * Loads with tracking off and empty source and action strings, so nothing is reported to the
     * server.
     */
    public void load(ManagedActivity activity) {
        load(activity, false, "", "");
    }

    /**
     * The activity log entry is written before the placeholder check, so "-1" rows are logged but
     * neither tracked nor run. Tracking runs before the dispatch. An action type that matches no
     * branch, including the default "", does nothing after tracking.
     */
    public void load(ManagedActivity activity, boolean tracker, String source, String action) {

        try {
            activity.LogActivity("Click an ad --> " + source);
        } catch (Exception ignored) {
        }

        Log.d("asdlajslfdkajslfd", "loading adpage" + getId() + "<<" + actionType);
        if (getId().equalsIgnoreCase("-1")) {
            return;
        }

        if (tracker) {

            VideoAdvertProcessor.notifyServer(activity, this, action, source);
        }
        Log.d("asdlajslfdkajslfd", "loading adpage" + actionType + "<<");

        if (actionType.equalsIgnoreCase(WHATSAPP)) {

            activity.sendWhatsAppMessage(getActionObject(), getHint());
        } else if (actionType.equalsIgnoreCase(HASHTAG)) {


            new HashTagProcessor(activity).parseHashTag(getActionObject());

        } else if (actionType.equalsIgnoreCase(CALL)) {

            activity.call(getActionObject());
        } else if (actionType.equalsIgnoreCase(MESSENGER)) {

            // Fetches the user named by the action object, then sends the hint to them as a
            // message; the callback casts its result to User.
            new ActionUtil(activity).getUser(getActionObject(), "Loading profile", o -> {
                User user = (User) o;

                user.sendMessage(activity, getHint());
            }, false);
        } else if (actionType.equalsIgnoreCase(PROFILE)) {
            new ActionUtil(activity).getUser(getActionObject(), "Loading profile", o -> {
                User user = (User) o;

                user.viewProfile(activity);
            }, false);
        } else if (actionType.equalsIgnoreCase(GROUP)) {

            new ActionUtil(activity).getGroup(getActionObject(), o -> {
                Group group = (Group) o;

                group.viewGroup(activity);
            }, false, true);
        } else if (actionType.equalsIgnoreCase(POST)) {

            // Opens the fetched post, then records a view for it using the post's own id.
            new ActionUtil(activity).fetchNews(getActionObject(), o -> {
                News news = (News) o;
                news.viewContent(activity);

                new ActionUtil(activity).updatePostView(news.getId());
            }, true, "Loading post");
        } else if (actionType.equalsIgnoreCase(LINK)) {

            activity.openWebsite(getActionObject());
        } else if (actionType.equalsIgnoreCase(IMAGE)) {
            // The action object goes through Image.checkHttp before viewing, the same way
            // setUpView handles the thumbnail URL.
            activity.viewImage(Image.checkHttp(getActionObject()));
        } else if (actionType.equalsIgnoreCase(VIDEO)) {
            new ActionUtil(activity).streamVideo(getActionObject());
        }
    }

    public String getActionObject() {
        return actionObject;
    }

    public void setActionObject(String actionObject) {
        this.actionObject = actionObject;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getRTMPUrl() {
        return RTMPUrl;
    }

    public void setRTMPUrl(String RTMPUrl) {
        this.RTMPUrl = RTMPUrl;
    }

    /**
     * The second image view shows only when status (from action_status) equals "done", ignoring
     * case; with the default "" it is hidden. A "-1" row gets fixed texts and the default logo
     * instead of ad data. The click calls the one-argument load, so taps on this row are never
     * tracked.
     */
    public void setUpView(ManagedActivity activity, View view) {
        TextView titleValue = view.findViewById(R.id.title);
        TextView subTitleValue = view.findViewById(R.id.name);
        ImageView imageView = view.findViewById(R.id.imageView21);

        ImageView shortsView = view.findViewById(R.id.imageView22);
        shortsView.setVisibility(getStatus().equalsIgnoreCase("done") ? View.VISIBLE : View.GONE);
        if (getId().equalsIgnoreCase("-1")) {
            titleValue.setText("View All");
            subTitleValue.setText("Tap to load more");
            imageView.setImageResource(R.drawable.def_logo);
        } else {
            titleValue.setText(getTitle());
            subTitleValue.setText(getSubtitle());
            Log.d("lasjdfhalsdkjf", "loading iamge" + Image.checkHttp(getImage()));

            activity.global.loadWebImage(imageView, Image.checkHttp(getImage()), R.drawable.one_direction_blur, activity);
        }

        view.setOnClickListener(view1 -> load(activity));
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    /**
     * Example: 250 characters of content give the first 200 plus the continue-reading suffix;
     * exactly 200 gives the full text. The strict "> 200" in hasExcerpt keeps substring inside the
     * string.
     */
    public String getExcerpt() {
        if (hasExcerpt()) {
            return content.substring(0, 200) + "...*[continue reading]*";
        }
        return content;
    }

    public boolean hasExcerpt() {
        return content.length() > 200;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getBusinessLogo() {
        return businessLogo;
    }

    public void setBusinessLogo(String businessLogo) {
        this.businessLogo = businessLogo;
    }

    public boolean isExcerptShown() {
        return excerptShown;
    }

    public void setExcerptShown(boolean excerptShown) {
        this.excerptShown = excerptShown;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * replacedAudioURL is only stored and returned here; the JSON constructor never sets it.
     */
    public void setReplacedAudioURL(String replacedAudioURL) {
        this.replacedAudioURL = replacedAudioURL;
    }

    public String getReplacedAudioURL() {
        return replacedAudioURL;
    }
}
