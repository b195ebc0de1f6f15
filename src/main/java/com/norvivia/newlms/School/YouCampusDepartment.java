/*
 * Holds one department parsed from JSON and keeps the source text as rawData, so toString can pass
 * it on as an intent extra. Its level count expands into YouCampusLevel entries. parse builds a
 * list from a JSON array and can end it with a synthetic "Other" department.
 */
package com.norvivia.newlms.School;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.norvivia.newlms.Exams.SchoolExams.YouCampusSchool;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class YouCampusDepartment implements NameCollector {
	String id = "",
			name = "";
	public static final String ALL = "0";
	/**
	 * This default stays when "levels" is missing or unreadable, because id and name are set first
	 * and the exception skips the rest.
	 */
	int levelCount = 4;
	String rawData = "[]";
	public YouCampusDepartment(JSONObject jsonObject) {
		try {
			// Stored before any key is read, so toString returns the source JSON even when a key
			// is missing.
			rawData = jsonObject.toString();
			setId(jsonObject.getString("id"));
			setName(jsonObject.getString("name"));
			setLevelCount(Global.getIntegerValue(jsonObject.getString("levels")));
		}catch (Exception ignored){
		
		}
	}
	
	public static ArrayList<YouCampusDepartment> parse(JSONArray jsonArray, boolean showOtherOption){
		ArrayList<YouCampusDepartment> listOfDepartments = new ArrayList<>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				listOfDepartments.add(new YouCampusDepartment(jsonObject));
			}
			// The added "Other" entry has id "0", equal to ALL, and six levels.
			if (showOtherOption){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", "0");
				jsonObject.put("name", "Other");
				jsonObject.put("levels", "6");
				listOfDepartments.add(new YouCampusDepartment(jsonObject));
			}
		}catch (Exception ignored){

		}
		return listOfDepartments;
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
	public  int getLevelCount() {
		return levelCount;
	}
	public void setLevelCount(int levelCount) {
		this.levelCount = levelCount;
	}
	@NonNull
	@Override
	public String toString() {
		return rawData;
	}
	
	public void viewLevels(ManagedActivity activity, YouCampusSchool school, YouCampusFaculty faculty) {
		Intent intent = new Intent(activity, LevelManagerActivity.class);
		intent.putExtra("data", rawData);
		intent.putExtra("school", school.toString());
		intent.putExtra("faculty", faculty.toString());
		activity.startActivity(intent);
	}
	
	public ArrayList<YouCampusLevel> getLevels() {
		ArrayList<YouCampusLevel> list = new ArrayList<>();
		int n = 0;
		// Counts from 1 up to levelCount, so 4 gives "100 Level" through "400 Level". Zero or less
		// gives an empty list, and counts above 6 give levels with empty names.
		while (n < getLevelCount()) {
			n++;
			list.add(new YouCampusLevel(n));
		}
		return list;
	}
}
