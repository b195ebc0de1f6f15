/*
 * Keeps one user's standing in a school: role code, matric number, class and arm IDs, attendance
 * and promotion flags, scores, and hostel and room. The overloads that take a School turn the
 * stored class, arm and hostel IDs into display names through that School's lookups. The plain
 * getters return the raw IDs.
 */
package com.norvivia.newlms.Objects;

import android.util.Log;

public class UserSchoolSettings {
    String role ="";
    String matricNumber="";
    String currentClass = "";
    String arm = "";
    private boolean isPresent = false;
    private boolean isToBePromoted = false;
    private String reasonForAbsence = "";
    private String attendanceDate = "";
    /**
     * Starts as a fresh Scores object, so getScores returns an object before any setScores call.
     */
    Scores scores = new Scores();
    String hostel = "";
    String room = "";
    boolean isAttendanceTaken=false;

    public UserSchoolSettings(){

    }

    public UserSchoolSettings(String role, String matric, String currentClass, String arm){
        Log.d("ghghghghghg","school settigns "+role+">>>"+matric+">>>"+currentClass+">>>"+arm);
        setRole(role);
        setMatricNumber(matric);
        setCurrentClass(currentClass);
        setArm(arm);
    }



    /**
     * Maps role code "2" to TEACHER and "3" to STUDENT, and returns any other code unchanged. The
     * role must not be null.
     */
    public String getRoleAsString() {
        if(getRole().equalsIgnoreCase("2"))
            return "TEACHER";
        if(getRole().equalsIgnoreCase("3"))
            return "STUDENT";
        return getRole();
    }
    public String getRole() {
        return role;
    }
    public void setRole(String role) {
        this.role = role;
    }
    public String getMatricNumber() {
        return matricNumber;
    }
    public void setMatricNumber(String matricNumber) {
        this.matricNumber = matricNumber;
    }
    public String getCurrentClass() {
        return currentClass;
    }
    public void setCurrentClass(String currentClass) {
        this.currentClass = currentClass;
    }
    public String getArm() {
        return arm;
    }
    public void setArm(String arm) {
        this.arm = arm;
    }

    /**
     * Returns the name looked up for the stored class ID, whereas getCurrentClass() returns the ID
     * itself.
     */
    public String getCurrentClass(School currentSchool) {
        return currentSchool.findClassById(currentClass);
    }

    /**
     * Returns the name looked up for the stored arm ID, whereas getArm() returns the ID itself.
     */
    public String getArm(School currentSchool) {
        return currentSchool.findArmById(getArm());
    }

    public boolean isPresent() {
        return isPresent;
    }

    public void setIsPresent(boolean isPresent) {
        this.isPresent = isPresent;
    }

    public boolean isToBePromoted() {
        return isToBePromoted;
    }

    public void setToBePromoted(boolean isToBePromoted) {
        this.isToBePromoted = isToBePromoted;
    }

    public String getReasonForAbsence() {
        return reasonForAbsence;
    }

    public void setReasonForAbsence(String reasonForAbsence) {
        this.reasonForAbsence = reasonForAbsence;
    }

    public String getAttendanceDate() {
        return attendanceDate;
    }

    public void setAttendanceDate(String attendanceDate) {
        this.attendanceDate = attendanceDate;
    }

    public Scores getScores() {
        return scores;
    }

    public void setScores(Scores scores) {
        this.scores = scores;
    }

    public String getHostel() {
        return hostel;
    }

    /**
     * Joins the class and arm names with a space, then trims. If the arm lookup returns an empty
     * string, the result is just the class name with no trailing space.
     */
    public String getClassAndArmDescription(School school){
        String desc = "";
        desc+=getCurrentClass(school)+" "+getArm(school);
        desc =desc.trim();
        return desc;
    }

    public void setHostel(String hostel) {
        this.hostel = hostel;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    /**
     * An empty hostel ID means no hostel, so it returns "Not assigned" without consulting the
     * school. Otherwise the hostel name is followed by the room; for example, room "12" gives
     * "<hostel name> Room 12". The hostel must not be null.
     */
    public String getHostelAndRoom(School school){
        if(getHostel().length()<1) return "Not assigned";
        return school.findHostelByID(getHostel())+" Room "+getRoom();
    }

    public boolean isAttendanceTaken() {
        return isAttendanceTaken;
    }

    public void setAttendanceTaken(boolean attendanceTaken) {
        isAttendanceTaken = attendanceTaken;
    }
}
