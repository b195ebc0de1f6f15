/*
 * Represents a subject in both directions. It is parsed from selection-list JSON together with its
 * ticked flag, and toJSONObject writes it back with only id and subject, so the flag never travels
 * in that JSON.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.School.NameCollector;
import com.norvivia.newlms.Utils.Application;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A subject of the school: from the school settings ("subjects": id, subject) or from the subject
 * selection list (id, subject, selected), where the school ticks the subjects it offers.
 */
public class SchoolSubject implements NameCollector {
    String id = "";
    String name = "";
    /**
     * Set only by the JSON constructor or setSelected. The (id, name) constructor leaves it false.
     */
    boolean isSelected = false;

    public SchoolSubject(String id, String name) {
        setId(id);
        setName(name);
    }

    /**
     * Fields are read one by one; a missing "selected" leaves the subject unticked.
     */
    public SchoolSubject(JSONObject json) {
        // All three reads share one try, so a missing "id" or "subject" also skips the reads after
        // it.
        try {
            setId(json.getString("id"));
            setName(json.getString("subject"));
            // The flag arrives as a string and is turned into a boolean by Application.toBoolean.
            setSelected(Application.toBoolean(json.getString("selected")));
        } catch (Exception ignored) {

        }
    }

    /**
     * The form the server takes back in updateschoolsubjects.
     */
    public JSONObject toJSONObject() throws JSONException {
        // Unlike the parsing constructor, this method lets a JSONException reach the caller
        // instead of swallowing it.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", getId());
        jsonObject.put("subject", getName());
        return jsonObject;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
