/*
 * A study level is either built from a number, which derives its name and generates a two-key JSON
 * as rawData, or parsed from server JSON. getDefaultLevels yields the six numbered levels, and
 * getSemesters always returns semesters 1 and 2. viewSemesters forwards the chosen school,
 * faculty, department and level as JSON text to the semester screen.
 */
package com.norvivia.newlms.School;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.norvivia.newlms.Exams.SchoolExams.YouCampusSchool;
import com.norvivia.newlms.ManagedActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouCampusLevel implements NameCollector {
	String id = "";
	String level = "";
	String rawData = "{}";
	public YouCampusLevel(int lev) {
		setId(lev+"");
			// Only 1 to 6 get a name; for example 3 becomes id "3" and "300 Level". Any other
			// number keeps an empty name.
			if (lev == 1){
				setLevel("100 Level");
			}
			if (lev == 2){
				setLevel("200 Level");
			}
			if (lev == 3){
				setLevel("300 Level");
			}
			if (lev == 4){
				setLevel("400 Level");
			}
			if (lev == 5){
				setLevel("500 Level");
			}
			if (lev == 6){
				setLevel("600 Level");
			}
		// Built after the name is set, so for 3 the JSON holds id "3" and name "300 Level".
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", lev+"");
			jsonObject.put("name", getLevel());
			rawData = jsonObject.toString();
		} catch (JSONException ignored) {
		
		}
	}
	
		public static ArrayList<YouCampusLevel> getDefaultLevels () {
			ArrayList<YouCampusLevel> array = new ArrayList<>();
			for (int level = 1; level <= 6; level ++){
			array.add(new YouCampusLevel(level));
			}
			return array;
		}
	public YouCampusLevel(JSONObject jsonObject) {
		try {
			// Unlike the numbered constructor, rawData here is the object as received, with any
			// extra keys.
			rawData = jsonObject.toString();
			setId(jsonObject.getString("id"));
			setLevel(jsonObject.getString("name"));
		}catch (Exception ignored){
		
		}
	}
	@NonNull
	@Override
	public String toString() {
		return rawData;
	}
	
	public static ArrayList<YouCampusLevel> parse(JSONArray jsonArray, boolean showOtherOption) {
		ArrayList<YouCampusLevel> listOfLevels = new ArrayList<>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				listOfLevels.add(new YouCampusLevel(jsonObject));
			}
			if (showOtherOption) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", "0");
				jsonObject.put("name", "Other");
				listOfLevels.add(new YouCampusLevel(jsonObject));
			}
		} catch (Exception ignored) {
		}
		return listOfLevels;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	@Override
	public String getName() {
		return getLevel();
	}
	
	public void viewSemesters(ManagedActivity activity, YouCampusSchool school, YouCampusFaculty faculty, YouCampusDepartment dept) {
		Intent intent = new Intent(activity, SemesterViewerActivity.class);
		intent.putExtra("school", school.toString());
		intent.putExtra("faculty", faculty.toString());
		intent.putExtra("dept", dept.toString());
		// This level's own rawData, which either constructor may have set.
		intent.putExtra("level", toString());
		activity.startActivity(intent);
	}
	
	/**
	 * Always semesters 1 and 2; the "Both Semesters" entry with id 0 is never included here.
	 */
	public ArrayList<YouCampusSemester> getSemesters() {
		ArrayList<YouCampusSemester> semesters = new ArrayList<>();
		semesters.add(new YouCampusSemester(1));
		semesters.add(new YouCampusSemester(2));
		return semesters;
	}
	
	public String getSubTitle() {
		return "Select Level";
	}
}
