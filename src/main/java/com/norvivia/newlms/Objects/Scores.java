/*
 * Holds one subject's row of up to six column scores, parsed leniently from the server JSON, and
 * derives the total, its display text, its grade and its colour. The total is summed afresh on
 * each call. Grade and colour both go through getGradingSystem, which checks the school's bands in
 * list order against that total. Columns are numbered 1 to 6 and map onto array slots 0 to 5.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.R;

import org.json.JSONObject;

/**
 * A student's scores in one subject for a term: up to six assessment columns (numbered 1 to 6,
 * following the school's exam settings 0 to 5) and their total. The server sends them as id,
 * subject, class, subclass, term and score1 to score6.
 */
public class Scores {
    String id = "";
    String subject = "";
    String currentClass = "";
    String subclass = "";
    String term = "";
    /**
     * Always six slots. Columns a school does not use stay 0 and add nothing to the total.
     */
    float[] scores = new float[6];

    public Scores() {
    }

    /**
     * A missing key leaves its field empty (or its score 0).
     */
    public Scores(JSONObject json) {
        setId(json.optString("id"));
        setSubject(json.optString("subject"));
        setCurrentClass(json.optString("class"));
        setSubclass(json.optString("subclass"));
        setTerm(json.optString("term"));
        for (int i = 1; i <= scores.length; i++) {
            // Each score is read as text, with "0" when the key is missing, converted by
            // Global.getDouble, then narrowed to float. For example, "score3" lands in slot 2.
            setScore(i, (float) Global.getDouble(json.optString("score" + i, "0")));
        }
    }

    /**
     * Column n from 1 to 6; any other number has no score.
     */
    public float getScore(int n) {
        // An out-of-range n returns 0 instead of throwing. For example, getScore(0) is 0 and
        // getScore(1) reads slot 0.
        if (n < 1 || n > scores.length) return 0;
        return scores[n - 1];
    }

    public void setScore(int n, float score) {
        // An out-of-range n is ignored without any error, and the array is left unchanged.
        if (n < 1 || n > scores.length) return;
        scores[n - 1] = score;
    }

    public float getTotalScore() {
        // Example: scores 8, 12 and 45 in columns 1, 2 and 6, with the rest 0, give a total of 65.
        float total = 0;
        for (float score : scores) {
            total += score;
        }
        return total;
    }

    /**
     * A score as shown to the user: whole numbers without decimals, others with one decimal place.
     */
    public static String getViewable(float score) {
        // Example: 15.0 shows as "15" and 12.25 as "12.3". The US locale keeps the decimal point a
        // dot whatever the device language.
        if (score == Math.round(score)) {
            return String.valueOf(Math.round(score));
        }
        return String.format(java.util.Locale.US, "%.1f", score);
    }

    /**
     * The school's grade band the total falls in, or null when none covers it.
     */
    public GradingSystem getGradingSystem(School school) {
        // The first band that accepts the total wins, so when bands overlap, list order decides
        // the grade.
        for (GradingSystem gradingSystem : school.getGradingSystemArrayList()) {
            if (gradingSystem.contains(getTotalScore())) return gradingSystem;
        }
        return null;
    }

    /**
     * The grade name of the total, "" when no band covers it.
     */
    public String getGrade(School school) {
        GradingSystem gradingSystem = getGradingSystem(school);
        return gradingSystem == null ? "" : gradingSystem.getName();
    }

    /**
     * Colour resource for the total, the same colours the grading screen gives the grades: red for
     * grades 1 and 2, amber for 3 to 5, dark green for 6.
     */
    public int getColor(School school) {
        GradingSystem gradingSystem = getGradingSystem(school);
        // When no band covers the total, it is shown red, the same as the lowest grades.
        if (gradingSystem == null) return R.color.red;
        // The colour is chosen by band id, not by name. Any id other than 3 to 6 falls through to
        // red.
        String id = gradingSystem.getId();
        if (id.equals("6")) return R.color.darkgreen;
        if (id.equals("3") || id.equals("4") || id.equals("5")) return R.color.amber;
        return R.color.red;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCurrentClass() {
        return currentClass;
    }

    public void setCurrentClass(String currentClass) {
        this.currentClass = currentClass;
    }

    public String getSubclass() {
        return subclass;
    }

    public void setSubclass(String subclass) {
        this.subclass = subclass;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }
}
