/*
 * Subclasses answer five abstract methods, and the base turns three of them into the start-up
 * message; sharing is left wholly to each subclass.
 */
package com.norvivia.newlms.Utils;

import com.norvivia.newlms.ManagedActivity;

/**
 * Base of the screens that show one piece of content people read and share (a note, report cards,
 * a prospectus, a video, an assignment). Each says what it shows: the kind of content (event), its
 * id, its owner, its title and what sharing it sends. Opening one is written to the activity log
 * with these.
 */
public abstract class SocialActivity extends ManagedActivity {

    /**
     * The kind of content, e.g. "note" or "video".
     */
    public abstract String getEvent();

    public abstract String getObjectId();

    /**
     * The user the content belongs to, or "" when it has no single owner.
     */
    public abstract String getOwnerId();

    public abstract String getPageTitle();

    /**
     * Shares the content (or its link) with other apps.
     */
    public abstract void shareText();

    @Override
    public String getStartUpMessage() {
        // Built from the subclass's answers on every call, e.g. event "note", id "12" and title
        // "Algebra" give "Viewing note 12 (Algebra)".
        return "Viewing " + getEvent() + " " + getObjectId() + " (" + getPageTitle() + ")";
    }
}
