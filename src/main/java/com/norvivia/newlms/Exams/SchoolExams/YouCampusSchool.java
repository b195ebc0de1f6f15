package com.norvivia.newlms.Exams.SchoolExams;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.School.FacultyManagerActivity;
import com.norvivia.newlms.School.NameCollector;
import com.norvivia.newlms.School.NewInstitutionViewerActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An institution (getyoucampusschool: id, name); rawData keeps the JSON, which the institution
 * screens receive as an Intent extra.
 */
public class YouCampusSchool implements NameCollector {
	String id = "",
			name = "";
	String rawData = "{}";

	public YouCampusSchool() {
	}

	/**
	 * If "id" or "name" is missing, parsing stops there and the rest keeps its empty default.
	 */
	public YouCampusSchool(JSONObject jsonObject) {
		try {
			rawData = jsonObject.toString();
			setId(jsonObject.getString("id"));
			setName(jsonObject.getString("name"));
		}catch (Exception ignored){

		}
	}

	/**
	 * Server entries first, then "Other" with id "0" when asked for. A failing item stops the loop
	 * but keeps the entries already read.
	 */
	public static ArrayList<YouCampusSchool> parse(JSONArray jsonArray, boolean showOtherOption){
		ArrayList<YouCampusSchool> listOfSchools = new ArrayList<>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				listOfSchools.add(new YouCampusSchool(jsonObject));
			}
			if (showOtherOption){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", "0");
				jsonObject.put("name", "Other");
				listOfSchools.add(new YouCampusSchool(jsonObject));
			}
		}catch (Exception ignored){

		}
		return listOfSchools;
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

	public String getSubTitle() {
		return "Select Institution";
	}

	public String getAdvertSubTitle() {
		return "Show the advert to students of this institution";
	}

	/**
	 * The faculties screen of this institution (app admins).
	 */
	public void viewFaculties(ManagedActivity activity) {
		Intent intent = new Intent(activity, FacultyManagerActivity.class);
		intent.putExtra("data", rawData);
		activity.startActivity(intent);
	}

	/**
	 * The channels (courses) of this institution.
	 */
	public void viewAllCourses(ManagedActivity activity) {
		Intent intent = new Intent(activity, NewInstitutionViewerActivity.class);
		intent.putExtra("title", getName());
		intent.putExtra("id", getId());
		intent.putExtra("type", "institution");
		activity.startActivity(intent);
	}

	@NonNull
	@Override
	public String toString() {
		// The JSON text, so it can be sent as an Intent extra.
		return rawData;
	}
}
