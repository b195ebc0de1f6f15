/*
 * Mutable record of one assessment column. The constructor sends every value through its setter,
 * and getShortName builds the header text from the current name and highest score each time it is
 * called.
 */
package com.norvivia.newlms.Objects;

/**
 * One assessment column of the school (a CA, a test, the exam...): its name, the highest score it
 * may carry and whether the school uses it ("exam_settings": id, name, highestscore, isactivated).
 */
public class ExamSetting {
    /**
     * These empty, zero and false defaults never outlive construction, because the only
     * constructor overwrites all four fields.
     */
    String id = "";
    String name = "";
    int highestScore = 0;
    boolean isActivated = false;

    public ExamSetting(String id, String name, int highestScore, boolean isActivated) {
        setId(id);
        setName(name);
        setHighestScore(highestScore);
        setActivated(isActivated);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Column header: the name with its highest score, e.g. "CA 1 (20)".
     */
    public String getShortName() {
        // The text is built on each call, so a later setName or setHighestScore changes the
        // header. A highest score of 0 still shows as "(0)".
        return getName() + " (" + getHighestScore() + ")";
    }

    public int getHighestScore() {
        return highestScore;
    }

    public void setHighestScore(int highestScore) {
        this.highestScore = highestScore;
    }

    public boolean isActivated() {
        return isActivated;
    }

    public void setActivated(boolean activated) {
        isActivated = activated;
    }
}
