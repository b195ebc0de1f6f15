/*
 * Shows a list of subject names parsed from the subjects extra. An empty-state view appears when
 * nothing parses, and a missing title extra falls back to "Library".
 */
package com.norvivia.newlms.OfflineStudy;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An online content provider's library (ContentProviderActivity, online list): extras id, title
 * and subjects (the provider's JSON array of subjects, as the server sends it: names, or objects
 * with a name). Lists the provider's subjects.
 */
public class VideoHomeActivityMy extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_home);
        String title = getIntent().getStringExtra("title");
        setTitle(title == null ? "Library" : title);
        ArrayList<String> names = parseSubjects(getIntent().getStringExtra("subjects"));
        TextView empty = findViewById(R.id.video_home_empty);
        empty.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
        ListView list = findViewById(R.id.video_home_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    /**
     * Returns an empty list for null or malformed JSON; a failure partway through keeps the names
     * read before it.
     */
    static ArrayList<String> parseSubjects(String json) {
        ArrayList<String> names = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                Object item = array.get(i);
                if (item instanceof JSONObject) {
                    JSONObject subject = (JSONObject) item;
                    // An object without name falls back to its subject field, then to an empty
                    // string. For example, {"subject":"Maths"} gives Maths.
                    names.add(subject.optString("name", subject.optString("subject")));
                } else {
                    // Plain items become their text, so numbers appear as digits and a JSON null
                    // as the text "null".
                    names.add(String.valueOf(item));
                }
            }
        } catch (Exception ignored) {
        }
        return names;
    }
}
