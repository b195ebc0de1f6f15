/*
 * Holds the ManagedActivity it was built with and uses it to start SchoolManagerActivityMy. Each
 * step is a single call on that activity.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.SchoolManager.SchoolManagerActivityMy;

/**
 * Steps an admin takes to finish setting up a school.
 */
public class SchoolRequest {
    /**
     * Final and set once, so every step starts its screen from this same activity.
     */
    final ManagedActivity managedActivity;

    public SchoolRequest(ManagedActivity managedActivity) {
        this.managedActivity = managedActivity;
    }

    /**
     * Opens the control panel, whose first page manages the school classes.
     */
    public void fixSchoolClass() {
        managedActivity.startActivity(SchoolManagerActivityMy.class);
    }
}
