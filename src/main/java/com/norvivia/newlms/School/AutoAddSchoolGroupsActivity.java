/*
 * Reuses the school groups viewer for auto-added groups: setUpActivity builds currentSchool from
 * the JSON in the "data" extra, getUrl points at the view_autoadd endpoint, and the options menu
 * stays empty.
 */
package com.norvivia.newlms.School;

import android.util.Log;
import android.view.Menu;

import com.norvivia.newlms.Objects.School;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoAddSchoolGroupsActivity extends SchoolGroupsActivityViewer {

    @Override
    public void setUpActivity() {

        try {
            currentSchool = new School(new JSONObject(getIntent().getStringExtra("data")));
        } catch (JSONException e) {
            Log.d("xxxxxxxxxxxxx",e.toString());
        }
        setTitle(currentSchool.getFixedAppName(this));
        getSupportActionBar().setSubtitle("AutoAdd "+getChannelName()+"s");

    }

    @Override
    public String getUrl() {
        return "functions.php?view_autoadd=true&minimal=true";
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu has no items.
        return true;
    }
}
