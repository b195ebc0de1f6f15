/*
 * Value object for a composer chip, built either from a type and label or from its saved JSON. It
 * carries a selection flag that setSelected changes; setSelected returns this so calls can be
 * chained.
 */
package com.norvivia.newlms.Objects;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * A kind of post the composer offers (Note, Audio, Video, ...), with its chip label and whether
 * it is the chosen one. toString gives {"type","name"}, the form the draft saver stores and
 * PostType(JSONObject) reads back.
 */
public class PostType {
    String type = "";
    String name = "";
    /**
     * The flag is not part of toString, so a PostType that is saved and read back always comes
     * back unselected.
     */
    boolean isSelected = false;

    public PostType(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public PostType(JSONObject jsonObject) {
        // Both reads share one try, so a missing "type" also skips reading "name" and leaves both
        // empty.
        try {
            type = jsonObject.getString("type");
            name = jsonObject.getString("name");
        } catch (Exception ignored) {

        }
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public PostType setSelected(boolean selected) {
        isSelected = selected;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        // If a put throws, the result holds whatever was added before it instead of raising an
        // error.
        try {
            jsonObject.put("type", type);
            jsonObject.put("name", name);
        } catch (Exception ignored) {

        }
        return jsonObject.toString();
    }
}
