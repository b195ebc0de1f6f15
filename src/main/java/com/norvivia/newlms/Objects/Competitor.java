/*
 * Turns one JSON entry into a competitor, reading each key separately into plain fields.
 * getImageURL passes the stored image through Image.checkHttp. setType returns the object, so a
 * tile can be made in one expression, for example new Competitor().setType("END") for the "see
 * all" tile.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.Application;

import org.json.JSONObject;

/**
 * One entry of a competition post (or of a follow-suggestion strip): id, name, title, description,
 * image, type, action ("post", "user" or "group": what a tap opens), isLiked and isvideo. A
 * competitor of type "END" stands for the "see all" tile.
 */
public class Competitor {
    String id = "";
    String fullName = "";
    String title = "";
    String description = "";
    String image = "";
    String type = "";
    /**
     * The only non-empty default: an entry without "action" is treated as a post when tapped.
     */
    String action = "post";
    boolean isLiked = false;
    boolean isVideo = false;

    public Competitor() {
    }

    /**
     * Keys are read one by one, so a missing key leaves only its field at the default.
     */
    public Competitor(JSONObject object) {
        // getString throws for a missing key, and each catch is empty, so that field keeps the
        // default shown above.
        try {
            setId(object.getString("id"));
        } catch (Exception e) {
        }
        try {
            setFullName(object.getString("name"));
        } catch (Exception e) {
        }
        try {
            setTitle(object.getString("title"));
        } catch (Exception e) {
        }
        try {
            setDescription(object.getString("description"));
        } catch (Exception e) {
        }
        try {
            setImage(object.getString("image"));
        } catch (Exception e) {
        }
        try {
            setType(object.getString("type"));
        } catch (Exception e) {
        }
        try {
            // An action value outside post, user and group is kept as given; nothing here checks
            // it.
            setAction(object.getString("action"));
        } catch (Exception e) {
        }
        try {
            // isLiked and isvideo arrive as text and go through Application.toBoolean. A missing
            // key leaves false.
            setLiked(Application.toBoolean(object.getString("isLiked")));
        } catch (Exception e) {
        }
        try {
            setVideo(Application.toBoolean(object.getString("isvideo")));
        } catch (Exception e) {
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageURL() {
        return Image.checkHttp(getImage());
    }

    public String getType() {
        return type;
    }

    /**
     * Returns this, unlike the other setters, so a Competitor can be created and typed in one
     * chained call.
     */
    public Competitor setType(String type) {
        this.type = type;
        return this;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }
}
