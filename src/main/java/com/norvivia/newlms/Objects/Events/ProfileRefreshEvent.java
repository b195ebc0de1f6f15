package com.norvivia.newlms.Objects.Events;

/**
 * Carries no data; asks listeners to reload the profile.
 */
public class ProfileRefreshEvent {
    public ProfileRefreshEvent() {
    }
}
