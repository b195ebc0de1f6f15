/*
 * Holds one subject's id, name, timetable times, subscription state and teachers. addTeacher reads
 * the class ids a teacher may use from a JSON array, passes them to the User together with the
 * current user's name, then adds the teacher. The setters store the time text raw, and the getters
 * pass it through format so a one-digit minute gains a leading zero.
 */
package com.norvivia.newlms.SchoolManager;

import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Subject {
    /**
     * Fields start as empty strings, so the getters return null only if a setter stored null.
     */
    private String name = "";
    private String id = "";
    String startTime = "";
    String endTime = "";
    boolean isSubscribed = false;
    private String subscriptionId = "";

    /**
     * getTeachers returns this same list, so edits made by callers change the subject's teachers.
     */
    ArrayList<User> teachers = new ArrayList<>();

    public Subject(String id, String name) {
        this.id = id;
        this.name = name;

    }

    /**
     * Reading stops at an element without class_id or one that is not an object, and the ids
     * collected up to that point are still used. A null array gives an empty list, and the teacher
     * is added in every case.
     */
    public void addTeacher(User teacher, JSONArray classes, String currentUserName) {
        ArrayList<String> classesList = new ArrayList<>();

        try {
            for (int x = 0; x < classes.length(); x++) {
                JSONObject jo = classes.getJSONObject(x);
                classesList.add(jo.getString("class_id"));
            }
        } catch (Exception e) {

        }
        teacher.setAccessibleClasses(classesList, currentUserName);
        teachers.add(teacher);

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStartTime() {
        return format(startTime);
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return format(endTime);
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Pads a one-digit minute part with a leading zero, so "9:5" becomes "9:05". Input that has
     * no ":" or fails to split is returned unchanged.
     */
    private String format(String time) {
        try {
            String[] v = Application.split(time, ":");
            if (v[1].length() < 2) {
                // v[0].length() + 1 skips the hour and the first colon, and everything after it is
                // kept whole, so "14:0" becomes "14:00".
                time = v[0] + ":0" + time.substring(v[0].length() + 1);
            }
        } catch (Exception e) {

        }
        return time;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public void setIsSubscribed(boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public ArrayList<User> getTeachers() {
        return teachers;
    }
}
