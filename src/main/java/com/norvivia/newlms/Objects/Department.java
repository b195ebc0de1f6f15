/*
 * Wraps one department from JSON, keeping its id, its name and the whole object's text, and parse
 * builds a list from a JSON array. viewChannels hands the id and name to the current school, which
 * opens its channel list narrowed to this department. toString returns the stored JSON so it can
 * travel as a string extra. The class serves both as a NameCollector entry and as a
 * TimelineObject.
 */
package com.norvivia.newlms.Objects;

import androidx.annotation.NonNull;

import com.norvivia.newlms.DashBoard.TimelineObject;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.School.NameCollector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A department (category) that channels belong to: id, name. rawData keeps the JSON so it can be
 * passed to DepartmentViewActivity as the "data" extra.
 */
public class Department implements NameCollector, TimelineObject {
    String id = "";
    String name = "";
    String rawData = "{}";

    public Department(JSONObject jsonObject) {
        try {
            // Taken first, so rawData is the full object even if a key is missing. A missing id
            // also leaves the name empty, because both reads share one try.
            rawData = jsonObject.toString();
            setId(jsonObject.getString("id"));
            setName(jsonObject.getString("name"));
        } catch (Exception ignored) {

        }
    }

    /**
     * Departments read before a malformed entry are kept.
     */
    public static ArrayList<Department> parse(JSONArray jsonArray) {
        ArrayList<Department> list = new ArrayList<>();
        try {
            // A null array throws on length() and gives an empty list.
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(new Department(jsonArray.getJSONObject(i)));
            }
        } catch (Exception ignored) {

        }
        return list;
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

    public String getSubtitle() {
        // Departments have no subtitle; an empty string is returned rather than null.
        return "";
    }

    /**
     * Opens the school's channel list narrowed to this department.
     */
    public void viewChannels(ManagedActivity managedActivity, boolean isChannelIntent) {
        // isChannelIntent and the trailing true are passed through unchanged to the school's
        // viewChannels.
        managedActivity.getCurrentSchoolSingleton().viewChannels(managedActivity, isChannelIntent, getId(), getName(), true);
    }

    @NonNull
    @Override
    public String toString() {
        return rawData;
    }
}
