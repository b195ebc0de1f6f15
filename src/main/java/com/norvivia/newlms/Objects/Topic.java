/*
 * Builds topics from a JSON array, keeping each object's full text next to its parsed fields and
 * sections, and passes that text to the topic viewer when a topic is opened. Parsing never throws.
 * A malformed array yields only the topics read before the failure. A topic with a missing field
 * keeps the default for that field and for every field after it.
 */
package com.norvivia.newlms.Objects;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.norvivia.newlms.LanguageTraining.TopicViewerActivity;
import com.norvivia.newlms.ManagedActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A language-training topic (loadlanguagetopics): id, title, image and its tabs under "sections".
 * rawData keeps the JSON, which the topic screens receive as the "data" extra.
 */
public class Topic {
    String id = "";
    String title = "";
    String image = "";
    String rawData = "{}";
    final ArrayList<Section> sectionArrayList = new ArrayList<>();

    public Topic(JSONObject jsonObject) {
        // rawData is set before any parsing, so toString returns the whole object even when a
        // field below is missing.
        rawData = jsonObject.toString();
        try {
            // Fields are read in order, and one exception ends the whole block. With no "image",
            // image stays empty and sections are never read.
            setId(jsonObject.getString("id"));
            setTitle(jsonObject.getString("title"));
            setImage(jsonObject.getString("image"));
            sectionArrayList.addAll(Section.parse(jsonObject.getJSONArray("sections")));
        } catch (Exception ignored) {

        }
    }

    public static ArrayList<Topic> parse(String data) {
        ArrayList<Topic> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            // An element that is not an object throws and stops the loop, so the list holds only
            // the topics before it.
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(new Topic(jsonArray.getJSONObject(i)));
            }
        } catch (Exception ignored) {

        }
        return list;
    }

    public void viewTopic(ManagedActivity managedActivity) {
        Intent intent = new Intent(managedActivity, TopicViewerActivity.class);
        // toString returns rawData, the object as received, so setters called after construction
        // do not change what the viewer gets.
        intent.putExtra("data", toString());
        managedActivity.startActivity(intent);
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ArrayList<Section> getSectionArrayList() {
        // Returns the live list, so a caller's changes alter this topic's sections.
        return sectionArrayList;
    }

    @NonNull
    @Override
    public String toString() {
        return rawData;
    }
}
