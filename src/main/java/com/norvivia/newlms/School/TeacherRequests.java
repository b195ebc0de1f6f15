/*
 * Turns one JSON object into a read-only request record. The constructor copies each key into a
 * field and nests the "user" object as a User, and the getters hand the values back unchanged.
 * Nothing is written after construction, so an instance reflects exactly the JSON it was built
 * from.
 */
package com.norvivia.newlms.School;

import com.norvivia.newlms.Utils.User;

import org.json.JSONObject;

/**
 * A tutor's pending request to teach (getpendingagreements): its id, the user under "user", where
 * they want to teach (institution, faculty, course, level names) and the date.
 */
public class TeacherRequests {
    /**
     * Every String field starts as "", so a key that is missing or not a string leaves "" and the
     * getters never return null for it.
     */
    String id = "";
    /**
     * Starts as an empty User, so getUser returns an object even when "user" is absent or is not a
     * JSON object.
     */
    User user = new User();
    String institution = "";
    String faculty = "";
    String course = "";
    String level = "";
    String date = "";

    /**
     * Each key is read on its own, so one missing key leaves only its field empty.
     */
    public TeacherRequests(JSONObject jsonObject) {
        try {
            id = jsonObject.getString("id");
        } catch (Exception ignored) {
        }
        try {
            user = new User(jsonObject.getJSONObject("user"));
        } catch (Exception ignored) {
        }
        try {
            institution = jsonObject.getString("institution");
        } catch (Exception ignored) {
        }
        try {
            faculty = jsonObject.getString("faculty");
        } catch (Exception ignored) {
        }
        try {
            course = jsonObject.getString("course");
        } catch (Exception ignored) {
        }
        try {
            level = jsonObject.getString("level");
        } catch (Exception ignored) {
        }
        try {
            date = jsonObject.getString("date");
        } catch (Exception ignored) {
        }
    }

    public String getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public String getInstitution() {
        return institution;
    }

    public String getFaculty() {
        return faculty;
    }

    public String getCourse() {
        return course;
    }

    public String getLevel() {
        return level;
    }

    public String getDate() {
        return date;
    }
}
