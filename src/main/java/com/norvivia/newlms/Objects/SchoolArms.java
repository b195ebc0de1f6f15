/*
 * Pairs an arm's id with its label and exposes the label through NameCollector's getName, so arms
 * can be handled like other named school items.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.School.NameCollector;

/**
 * An arm (sub-class) of the school, as sent in the school settings ("arms": id, subclass).
 */
public class SchoolArms implements NameCollector {
    String id = "";
    String arm = "";

    public SchoolArms(String id, String arm) {
        setId(id);
        setArm(arm);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getArm() {
        return arm;
    }

    public void setArm(String arm) {
        this.arm = arm;
    }

    @Override
    public String getName() {
        // Returns the arm label, so setArm also changes what getName gives.
        return getArm();
    }
}
