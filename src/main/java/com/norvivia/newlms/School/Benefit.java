/*
 * Holds one benefit's name and detail, read from the JSON keys "benefit" and "detail"; parse turns
 * a JSON array into a list of them.
 */
package com.norvivia.newlms.School;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Benefit {
    String name, detail;

    public Benefit(JSONObject jsonObject) {
        try {
            // detail is read first; if either key is missing, getString throws, leaving the
            // remaining field null.
            setDetail(jsonObject.getString("detail"));
            setName(jsonObject.getString("benefit"));
        } catch (Exception ignored) {

        }
    }


    public static ArrayList<Benefit> parse(JSONArray array) {
        ArrayList<Benefit> benefits = new ArrayList<>();
        try {
            // The catch sits outside the loop, so the first failing element ends parsing and the
            // benefits built so far are returned.
            for (int i = 0; i < array.length(); i++) {
                benefits.add(new Benefit(array.getJSONObject(i)));
            }
        } catch (Exception ignored) {

        }

        return benefits;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
