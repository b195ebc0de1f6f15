/*
 * Parses one home-screen section from a JSONObject into a type, a title and an item array. The raw
 * JSONArray is kept so callers can read the items one by one.
 */
package com.norvivia.newlms.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One section of the home screens (apphome / singleapphome): its type (one of
 * DashBoard.Featured's keys), its title and the items under "data".
 */
public class FeaturedData {
    String dataType = "";
    String title = "";
    /**
     * A failed parse keeps this empty array, so getDataArray returns null only if setDataArray is
     * handed null.
     */
    JSONArray dataArray = new JSONArray();

    /**
     * A missing key leaves its field (and those after it) at the default: empty type and title,
     * empty array.
     */
    public FeaturedData(JSONObject jsonObject) {
        try {
            setDataType(jsonObject.getString("type"));
            setTitle(jsonObject.getString("title"));
            // The array is stored by reference, not copied, so changes made through getDataArray
            // reach the same JSONArray this object holds.
            setDataArray(jsonObject.getJSONArray("data"));
        } catch (Exception ignored) {

        }
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public JSONArray getDataArray() {
        return dataArray;
    }

    public void setDataArray(JSONArray dataArray) {
        this.dataArray = dataArray;
    }
}
