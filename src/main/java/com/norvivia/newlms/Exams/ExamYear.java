/*
 * Holds one year label and its progress text, and is Serializable so it can be passed as an intent
 * extra.
 */
package com.norvivia.newlms.Exams;

import java.io.Serializable;

/**
 * One year of a past-question subject and how far the user has got in it ("progress", a
 * percentage as text; empty or "0" means not started).
 */
public class ExamYear implements Serializable {
    final String year;
    final String progress;

    public ExamYear(String year, String progress) {
        this.year = year;
        // A null progress becomes "", so getProgress and hasProgressed never see null.
        this.progress = progress == null ? "" : progress;
    }

    public String getYear() {
        return year;
    }

    public String getProgress() {
        return progress;
    }

    /**
     * Blank, "0" or non-numeric text counts as not started, while "12.5" counts as started.
     */
    public boolean hasProgressed() {
        try {
            return Double.parseDouble(progress.trim()) > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
