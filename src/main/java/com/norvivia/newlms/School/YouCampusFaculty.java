/*
 * Holds one faculty parsed from JSON and keeps its source text for toString. parse turns a JSON
 * array into a list and can end it with an "Other" entry whose id is "0". viewDepts opens the
 * department screen for this faculty.
 */
package com.norvivia.newlms.School;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.norvivia.newlms.Exams.SchoolExams.YouCampusSchool;
import com.norvivia.newlms.ManagedActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class YouCampusFaculty implements NameCollector {
	String id = "",
			name = "";
	String rawData = "";
	public YouCampusFaculty(JSONObject jsonObject) {
		try {
			// Kept first so the extras sent by viewDepts carry the full source JSON, not only id
			// and name.
			rawData = jsonObject.toString();
			setId(jsonObject.getString("id"));
			setName(jsonObject.getString("name"));
		}catch (Exception ignored){
		
		}
	}
	
	public static ArrayList<YouCampusFaculty> parse(JSONArray jsonArray, boolean addOtherOption){
		ArrayList<YouCampusFaculty> listOfFaculties = new ArrayList<>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				listOfFaculties.add(new YouCampusFaculty(jsonObject));
			}
			if (addOtherOption){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", "0");
				jsonObject.put("name", "Other");
				listOfFaculties.add(new YouCampusFaculty(jsonObject));
			}
		}catch (Exception ignored){

		}
		return listOfFaculties;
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
	
	@NonNull
	@Override
	public String toString() {
		return rawData;
	}
	
	public void viewDepts(ManagedActivity activity, YouCampusSchool school) {
		Intent intent = new Intent(activity, DepartmentManagerActivity.class);
		intent.putExtra("data", rawData);
		// The school is sent as its own toString text, next to this faculty's JSON under "data".
		intent.putExtra("school", school.toString());
		activity.startActivity(intent);
	}
}
