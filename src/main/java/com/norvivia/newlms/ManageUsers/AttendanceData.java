/*
 * Reads one attendance record from a JSON object into plain fields, one key at a time, and returns
 * them through getters. isClassAttendance tells a subject-class record from a daily one by whether
 * a subject is present.
 */
package com.norvivia.newlms.ManageUsers;

import com.norvivia.newlms.Global;

import org.json.JSONObject;

/**
 * One attendance record of a student (getstudentattendancebydate): the day taken ("yyyy-MM-dd"),
 * whether the student was present ("info", as the roll call sends it), and for a class (subject)
 * attendance the class, arm ("subclass"), subject and the time it was taken.
 */
public class AttendanceData {
    String dateTaken = "";
    /**
     * False unless "info" was read and Global.toBoolean returned true, so a record without it
     * counts as absent.
     */
    boolean isPresent = false;
    String currentClass = "";
    String arm = "";
    String subject = "";
    /**
     * Kept as the raw string the server sent; nothing here parses it.
     */
    String time = "";

    /**
     * Each key is read on its own; a missing one leaves its field at the default.
     */
    public AttendanceData(JSONObject jsonObject) {
        try {
            dateTaken = jsonObject.getString("date");
        } catch (Exception ignored) {
        }
        try {
            isPresent = Global.toBoolean(jsonObject.getString("info"));
        } catch (Exception ignored) {
        }
        try {
            currentClass = jsonObject.getString("class");
        } catch (Exception ignored) {
        }
        try {
            arm = jsonObject.getString("subclass");
        } catch (Exception ignored) {
        }
        try {
            subject = jsonObject.getString("subject");
        } catch (Exception ignored) {
        }
        try {
            time = jsonObject.getString("time");
        } catch (Exception ignored) {
        }
    }

    public String getDateTaken() {
        return dateTaken;
    }

    public boolean isPresent() {
        return isPresent;
    }

    /**
     * A record taken in a subject class, as opposed to the daily roll call.
     */
    public boolean isClassAttendance() {
        // The subject is trimmed first, so a subject of only spaces counts as a daily record, and
        // the default empty subject gives false.
        return subject.trim().length() > 0;
    }

    public String getCurrentClass() {
        return currentClass;
    }

    public String getArm() {
        return arm;
    }

    public String getSubject() {
        return subject;
    }

    public String getTime() {
        return time;
    }
}
