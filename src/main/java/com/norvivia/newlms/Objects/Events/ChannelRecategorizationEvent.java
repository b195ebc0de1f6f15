/*
 * Immutable value carrier: the five ids are fixed when the event is built and are only read back
 * through the getters, so a receiver gets exactly the values the poster chose.
 */
package com.norvivia.newlms.Objects.Events;

/**
 * The new place chosen for a channel (institution, faculty, department, level, semester ids),
 * posted sticky by the profile wizard and applied by ActionUtil.changeChannelCategory.
 */
public class ChannelRecategorizationEvent {
    /**
     * All five fields are final and are set only in the constructor. Nothing checks them, so any
     * of them may be null or empty.
     */
    private final String school;
    private final String faculty;
    private final String dept;
    private final String level;
    private final String semester;

    public ChannelRecategorizationEvent(String school, String faculty, String dept, String level, String semester) {
        this.school = school;
        this.faculty = faculty;
        this.dept = dept;
        this.level = level;
        this.semester = semester;
    }

    public String getSchool() {
        return school;
    }

    public String getFaculty() {
        return faculty;
    }

    public String getDept() {
        return dept;
    }

    public String getLevel() {
        return level;
    }

    public String getSemester() {
        return semester;
    }
}
