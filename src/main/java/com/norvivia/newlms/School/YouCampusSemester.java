/*
 * A semester is either numbered or parsed from JSON and is the last step of the school, faculty,
 * department and level chain. Each object's toString returns its JSON text, and viewChannels
 * forwards that text for every step to the group viewer screen. parse builds a list from a JSON
 * array and can append an "Other" entry with id "0".
 */
package com.norvivia.newlms.School;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.norvivia.newlms.Exams.SchoolExams.YouCampusSchool;
import com.norvivia.newlms.ManagedActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class YouCampusSemester implements NameCollector {
	String id = "";
	String semester = "";
	String rawData = "{}";
	/**
	 * This constructor builds rawData from the id and name, so toString and the
	 * "semester" extra carry them for semesters built from a number.
	 */
	public YouCampusSemester(int total) {
		setId(total+"");
			// Only 0, 1 and 2 get a name, and 0 means "Both Semesters". Any other number leaves
			// the name empty while the id still holds the number.
			if (total == 1) {
				setSemester("1st Semester");
			}
			if (total == 2) {
				setSemester("2nd Semester");
			}
			if (total == 0) {
				setSemester("Both Semesters");
			}
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", getId());
				jsonObject.put("name", getSemester());
				rawData = jsonObject.toString();
			} catch (Exception ignored) {
			}
	}
	public YouCampusSemester(JSONObject jsonObject) {
		try {
			// Stored before the keys are read, so a missing "name" still leaves the full JSON in
			// rawData, with the id already set.
			rawData = jsonObject.toString();
			setId(jsonObject.getString("id"));
			setSemester(jsonObject.getString("name"));
		}catch (Exception ignored){
		
		}
	}
	
	@NonNull
	@Override
	public String toString() {
		return rawData;
	}
	
	public static ArrayList<YouCampusSemester> parse(JSONArray jsonArray, boolean showOtherOption) {
		ArrayList<YouCampusSemester> listOfLevels = new ArrayList<>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				listOfLevels.add(new YouCampusSemester(jsonObject));
			}
			// The "Other" entry shares id "0" with the numbered "Both Semesters" semester, so only
			// the name tells them apart.
			if (showOtherOption) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", "0");
				jsonObject.put("name", "Other");
				listOfLevels.add(new YouCampusSemester(jsonObject));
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
	public String getSemester() {
		return semester;
	}
	public void setSemester(String semester) {
		this.semester = semester;
	}
	@Override
	public String getName() {
		return getSemester();
	}
	
	/**
	 * Passes the whole path as JSON extras.
	 */
	public void viewChannels(ManagedActivity activity, YouCampusSchool school, YouCampusFaculty faculty, YouCampusDepartment dept, YouCampusLevel level) {
		Intent intent = new Intent(activity, SchoolGroupsActivityViewer.class);
		intent.putExtra("school", school.toString());
		intent.putExtra("faculty", faculty.toString());
		intent.putExtra("dept", dept.toString());
		intent.putExtra("level", level.toString());
		intent.putExtra("semester", toString());
		activity.startActivity(intent);
	}
}
