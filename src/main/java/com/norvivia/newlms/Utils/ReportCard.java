/*
 * Holds one student's report card built from a JSON object: a list of per-subject Scores,
 * positions and totals in class and form, averages, the term and a User carrying identity and
 * class details. The constructor first gives every field an empty default and then copies values
 * from the JSON. Reading stops at the first missing key or bad value, so fields read before that
 * point keep their parsed values and the rest stay at their defaults. Most getters read through
 * the stored User or the scores list, and formatPosition turns a position string into an ordinal
 * label.
 */
package com.norvivia.newlms.Utils;

import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.Objects.Scores;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportCard{
	private ArrayList<Scores> scores = new ArrayList<>();
	private String average;
	private String totalInClass;
	private String totalInForm;
	private User student;
	private String term;
	private String classAverage;

	public String studentPositionInClass;
	public String studentPositionInForm;

	public ReportCard(JSONObject rCard){
		super();

		// Setting the defaults before parsing means a failed parse still leaves non-null strings
		// and a non-null User for the getters below.
		this.scores = new ArrayList<>();
		this.average = "";
		this.totalInClass = "";
		this.totalInForm = "";
		this.student = new User();
		this.term = "";
		this.classAverage = "";
		this.studentPositionInClass = "";
		this.studentPositionInForm = "";

		try {
			// Each array element becomes a Scores object in array order; getCurrentSubClass later
			// reads the first one.
			JSONArray scores = rCard.getJSONArray("scores");
			for (int i = 0; i < scores.length(); i++) {
				JSONObject score = scores.getJSONObject(i);
				Scores scrs = new Scores(score);
				addScores(scrs);
			}
			setStudentPositionInClass(rCard.getString("class_pos"));
			setTotalInClass(rCard.getString("class_total"));
			setTotalInForm(rCard.getString("form_total"));
			setStudentPositionInForm(rCard.getString("form_pos"));
			setAverage(rCard.getString("average"));
			setClassAverage(rCard.getString("classaverage"));
			setTerm(rCard.getString("term"));

			// The student is attached only after all of its keys are read, so any missing key here
			// leaves the default User created above in place.
			User user = new User();
			user.setId(rCard.getString("uid"));
			user.setFirstName(rCard.getString("firstname"));
			user.setLastname(rCard.getString("lastname"));
			user.setImage(rCard.getString("photo"));
			user.getCurrentSchoolSettings().setCurrentClass(rCard.getString("class"));
			user.getCurrentSchoolSettings().setArm(rCard.getString("arm"));

			setStudent(user);
		}catch (Exception ignored){

		}
	}

	public void addScores(Scores score) {
		scores.add(score);
	}

	public int getCount() {
		return scores.size();
	}

	public String getStudentName() {
		return getStudent().getFullName();
	}

	public String getStudentImage() {
		return getStudent().getImage();
	}

	public String getStudentImageUrl() {
		return Image.checkHttp(getStudentImage());
	}

	public String getStudentId() {
		return getStudent().getId();
	}

	public Scores getScores(int position) {
		return scores.get(position);
	}

	public String getTerm() {
		return term;
	}

	public String getCurrentClass() {
		return getStudent().getCurrentSchoolSettings().getCurrentClass();
	}

	public String getCurrentSubClass() {
		try {
			// An empty score list makes get(0) throw, and the catch turns that into "".
			return scores.get(0).getSubclass();
		}catch (Exception ex){
			return "";
		}
	}

	/**
	 * Returns the list this card holds, so changes the caller makes show up in getCount and
	 * getScores(position).
	 */
	public ArrayList<Scores> getScores(){
		return scores;
	}

	public String getAverage() {
		return average;
	}

	public String getStudentPositionInClass() {
		return studentPositionInClass;
	}

	public void setStudentPositionInClass(String studentPositionInClass) {
		this.studentPositionInClass = studentPositionInClass;
	}

	public String getStudentPositionInForm() {
		return studentPositionInForm;
	}

	public void setStudentPositionInForm(String studentPositionInForm) {
		this.studentPositionInForm = studentPositionInForm;
	}

	public static String formatPosition(String position){
		// The teen endings are checked first, so "11", "12", "13" and "112" get "th", while "21"
		// gives "21st", "22" gives "22nd" and "23" gives "23rd"; every other ending, including an
		// empty string, gets "th".
		if(position.endsWith("11") || position.endsWith("12") || position.endsWith("13")){
			return position + "th";
		}else if(position.endsWith("1")){
			return position + "st";
		}else if(position.endsWith("2")){
			return position + "nd";
		}else if(position.endsWith("3")){
			return position + "rd";
		}else if(position.endsWith("4")){
			return position + "th";
		}else if(position.endsWith("5")){
			return position + "th";
		}else if(position.endsWith("6")){
			return position + "th";
		}else if(position.endsWith("7")){
			return position + "th";
		}else if(position.endsWith("8")){
			return position + "th";
		}else if(position.endsWith("9")){
			return position + "th";
		}else if(position.endsWith("0")){
			return position + "th";
		}else {
			return position + "th";
		}
	}

	public void setAverage(String average) {
		this.average = average;
	}

	public void setTotalInClass(String totalInClass) {
		this.totalInClass = totalInClass;
	}

	public String getTotalInClass() {
		return totalInClass;
	}

	public void setTotalInForm(String totalInForm) {
		this.totalInForm = totalInForm;
	}

	public String getTotalInForm() {
		return totalInForm;
	}

	public void setStudent(User student) {
		this.student = student;
	}

	public User getStudent() {
		return student;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public void setClassAverage(String classAverage) {
		this.classAverage = classAverage;
	}

	public String getClassAverage() {
		return classAverage;
	}
}
