/*
 * Parses quiz categories from JSON for the home-screen timeline. parse turns an array into a list,
 * reading each element with the constructor, and getImageURL passes the stored image through
 * Image.checkHttp for display.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.DashBoard.TimelineObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A category of revision quizzes shown on the home screens: id, name, description, image. Id "-2"
 * stands for the quiz game and "-5" for a tile that opens nothing.
 */
public class QuizCategory implements TimelineObject {
    String id = "";
    String name = "";
    String description = "";
    String image = "";

    public QuizCategory(JSONObject jsonObject) {
        // The four reads share one try in this order, so a missing "id" also leaves the name,
        // description and image empty.
        try {
            setId(jsonObject.getString("id"));
            setName(jsonObject.getString("name"));
            setDescription(jsonObject.getString("description"));
            setImage(jsonObject.getString("image"));
        } catch (Exception ignored) {

        }
    }

    /**
     * Stops at the first element that is not an object and returns the categories read so far, so
     * one bad item drops everything after it. A null array also yields an empty list, because the
     * exception is caught.
     */
    public static ArrayList<QuizCategory> parse(JSONArray jsonArray) {
        ArrayList<QuizCategory> list = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(new QuizCategory(jsonArray.getJSONObject(i)));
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageURL() {
        // The address is worked out on each call from the stored image, so setImage changes it
        // too.
        return Image.checkHttp(getImage());
    }
}
