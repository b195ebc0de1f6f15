/*
 * Reads a topic's tabs from JSON, given either as a string or as an already parsed array, into
 * Section objects whose title comes from the "name" key. level is kept as the text it arrived as,
 * and nothing here sorts by it.
 */
package com.norvivia.newlms.Objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A tab (section) of a language topic: id, name and level (its place in the tab order).
 */
public class Section {
    String id = "";
    String title = "";
    String level = "";

    public Section(JSONObject jsonObject) {
        // The reads share one try, so an entry without "name" keeps both its title and its level
        // empty.
        try {
            setId(jsonObject.getString("id"));
            setTitle(jsonObject.getString("name"));
            setLevel(jsonObject.getString("level"));
        } catch (Exception ignored) {

        }
    }

    public static ArrayList<Section> parse(String data) {
        try {
            // Text that is not a JSON array gives an empty list instead of an exception.
            return parse(new JSONArray(data));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public static ArrayList<Section> parse(JSONArray jsonArray) {
        ArrayList<Section> list = new ArrayList<>();
        // An element that is not an object ends the loop, and the entries read before it are kept.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(new Section(jsonArray.getJSONObject(i)));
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
