/*
 * Holds one checklist step: its title, description, button label, done flag and the listener its
 * button runs. All values are set once in the constructor and never changed. The class only stores
 * and returns them; showing the step and calling the listener happen in whichever screen builds
 * it.
 */
package com.norvivia.newlms.Groups;

import com.norvivia.newlms.Utils.OnActionCompleteListener;

/**
 * One step of the tutor set-up checklist: what it is, the label of its button, whether it is done
 * and what the button does.
 */
public class SetupStatus {
    final String title;
    final String description;
    final String action;
    final boolean isDone;
    final OnActionCompleteListener onActionCompleteListener;

    public SetupStatus(String title, String description, String action, boolean isDone, OnActionCompleteListener onActionCompleteListener) {
        this.title = title;
        this.description = description;
        this.action = action;
        this.isDone = isDone;
        this.onActionCompleteListener = onActionCompleteListener;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAction() {
        return action;
    }

    public boolean isDone() {
        return isDone;
    }

    public OnActionCompleteListener getOnActionCompleteListener() {
        return onActionCompleteListener;
    }
}
