package com.norvivia.newlms.Objects.Events;

/**
 * Carries no data; asks listeners to reload the side bar.
 */
public class SideBarRefreshEvent {
    public SideBarRefreshEvent() {
    }
}
