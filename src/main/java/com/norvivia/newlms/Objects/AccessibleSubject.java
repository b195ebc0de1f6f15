/*
 * Holds one subject-access record: two ids, plus the class ids it covers, copied out of a JSON
 * array once at construction. getClasses returns the object's own list, so changes made through it
 * are kept.
 */
package com.norvivia.newlms.Objects;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A subject the current user may handle in the school ("subject_access": id, subject_id, classes),
 * with the ids of the classes the access covers.
 */
public class AccessibleSubject {
    String id = "";
    String subjectId = "";
    ArrayList<String> classes = new ArrayList<>();

    /**
     * Class ids read before an unreadable entry are kept.
     */
    public AccessibleSubject(String id, String subjectId, JSONArray classes) {
        setId(id);
        setSubjectId(subjectId);
        try {
            // A null classes array throws on length() and is caught, leaving the list empty.
            for (int i = 0; i < classes.length(); i++) {
                this.classes.add(classes.getString(i));
            }
        } catch (Exception ignored) {

        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public ArrayList<String> getClasses() {
        return classes;
    }
}
