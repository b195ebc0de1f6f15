/*
 * Holds only the Condition enum, which has a single normal value.
 */
package com.norvivia.newlms.Exams;

/**
 * What the eye tracking of an exam screen can report to BaseActivity.updateVisionView.
 */
public class EyeTracker {

    public enum Condition {
        CONDITION_NORMAL
    }
}
