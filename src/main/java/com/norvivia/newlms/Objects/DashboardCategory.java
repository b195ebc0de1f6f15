/*
 * Builds dashboard categories from the getdashboardcategories reply. parse walks the JSON array,
 * and the constructor copies id, name and level from each object while keeping the whole object's
 * text as rawData. toString returns that text, so a category can be passed on as a string. getName
 * serves NameCollector, and getSubtitle shows the level, for example "Level 2".
 */
package com.norvivia.newlms.Objects;

import androidx.annotation.NonNull;

import com.norvivia.newlms.School.NameCollector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A category of the school dashboard that channels can be placed in (getdashboardcategories: id,
 * name, level; the level orders the categories on the dashboard).
 */
public class DashboardCategory implements NameCollector {
    String id = "";
    String name = "";
    String level = "";
    /**
     * Stays "{}" when the constructor is given null, because toString then throws before anything
     * is set.
     */
    String rawData = "{}";

    /**
     * Keys are read in order; a missing key leaves it and the later ones at their defaults.
     */
    public DashboardCategory(JSONObject jsonObject) {
        try {
            // Taken first, so rawData holds the full object even when reading a later key fails.
            rawData = jsonObject.toString();
            setId(jsonObject.getString("id"));
            setName(jsonObject.getString("name"));
            setLevel(jsonObject.getString("level"));
        } catch (Exception ignored) {

        }
    }

    /**
     * Categories read before a malformed entry are kept; text that is not a JSON array gives an
     * empty list.
     */
    public static ArrayList<DashboardCategory> parse(String data) {
        ArrayList<DashboardCategory> list = new ArrayList<>();
        try {
            // A null or non-array string throws here and yields the empty list.
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(new DashboardCategory(jsonArray.getJSONObject(i)));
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

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getSubtitle() {
        // An unread level gives "Level " with nothing after it.
        return "Level " + getLevel();
    }

    @NonNull
    @Override
    public String toString() {
        return rawData;
    }
}
