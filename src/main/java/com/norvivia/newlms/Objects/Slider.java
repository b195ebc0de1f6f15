/*
 * Parses slider pages from a JSON array string and, on a tap, routes by type. Channels and users
 * are first fetched through ActionUtil and then their view opens, links go to the system viewer,
 * and anything else is passed by id to ActionUtil.loadNotificationFromId. Each field is read on
 * its own, so one missing key does not blank the others.
 */
package com.norvivia.newlms.Objects;

import android.content.Intent;
import android.net.Uri;

import com.norvivia.newlms.DashBoard.TimelineObject;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of the school home slider: title, description, image, and what a tap opens: type
 * ("post", "group", "user" or "link") with action (the id of that post, channel or user, or the
 * web address).
 */
public class Slider implements TimelineObject {
    String title = "";
    String description = "";
    String image = "";
    String type = "";
    String action = "";

    public Slider(JSONObject jsonObject) {
        // Each key has its own try, unlike the other parsers here, so a page without "title" still
        // keeps its image, type and action.
        try {
            setTitle(jsonObject.getString("title"));
        } catch (Exception ignored) {
        }
        try {
            setDescription(jsonObject.getString("description"));
        } catch (Exception ignored) {
        }
        try {
            setImage(jsonObject.getString("image"));
        } catch (Exception ignored) {
        }
        try {
            setType(jsonObject.getString("type"));
        } catch (Exception ignored) {
        }
        try {
            setAction(jsonObject.getString("action"));
        } catch (Exception ignored) {
        }
    }

    public static ArrayList<Slider> parse(String data) {
        ArrayList<Slider> list = new ArrayList<>();
        try {
            // Invalid JSON, or an element that is not an object, stops parsing; the pages read
            // before that point are returned.
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(new Slider(jsonArray.getJSONObject(i)));
            }
        } catch (Exception ignored) {

        }
        return list;
    }

    /**
     * Opens what the page points to. An unknown type is taken as a post.
     */
    public void performAction(ManagedActivity managedActivity) {
        // With no action there is nothing to open, so tapping such a page does nothing, whatever
        // its type.
        if (getAction().length() < 1) return;
        switch (getType()) {
            case "group":
            // "channel" is accepted as another word for "group"; both open the channel through
            // viewGroup.
            case "channel":
                // The group is loaded by id, and the object handed to the callback is cast to
                // Group before its screen opens.
                new ActionUtil(managedActivity).getGroup(getAction(), group -> ((Group) group).viewGroup(managedActivity));
                break;
            case "user":
                // The user is loaded by id, then the result is cast to User and that user's
                // profile is opened.
                new ActionUtil(managedActivity).getUser(getAction(), "Loading profile", user -> ((User) user).viewProfile(managedActivity));
                break;
            case "link":
                // The action is used as the address exactly as stored and opened with ACTION_VIEW
                // by whichever app handles it.
                managedActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getAction())));
                break;
            default:
                // Covers "post", and also an empty or unrecognised type, since all of them fall
                // through to the default.
                new ActionUtil(managedActivity).loadNotificationFromId(getAction());
        }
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
