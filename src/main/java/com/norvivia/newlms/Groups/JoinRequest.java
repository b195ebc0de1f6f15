/*
 * Holds one join request read from a JSON object, keeping the requesting user and the request
 * date, with empty values for any key that is missing or unreadable.
 */
package com.norvivia.newlms.Groups;

import com.norvivia.newlms.Utils.User;

import org.json.JSONObject;

/**
 * A request to join a channel (getgrouprequest): the requesting user under "user" and the date it
 * was made.
 */
public class JoinRequest {
    User user = new User();
    String date = "";

    /**
     * A missing "user" leaves an empty user; a missing "date" an empty date.
     */
    public JoinRequest(JSONObject jsonObject) {
        try {
            // This key is read apart from the date, so a bad user object still leaves the date
            // read.
            user = new User(jsonObject.getJSONObject("user"));
        } catch (Exception ignored) {
        }
        try {
            date = jsonObject.getString("date");
        } catch (Exception ignored) {
        }
    }

    public User getUser() {
        return user;
    }

    public String getDate() {
        return date;
    }
}
