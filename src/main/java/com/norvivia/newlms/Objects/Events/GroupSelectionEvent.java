/*
 * Wraps a list of Group objects. The constructor stores the caller's list itself, and the getter
 * returns that same list, so a change made through either reference is seen by both.
 */
package com.norvivia.newlms.Objects.Events;

import com.norvivia.newlms.Objects.Group;

import java.util.ArrayList;

public class GroupSelectionEvent {

    ArrayList<Group> groups = new ArrayList<>();

    public GroupSelectionEvent(ArrayList<Group> groups) {
        this.groups = groups;
    }

    public ArrayList<Group> getGroups() {
        return groups;
    }
}
