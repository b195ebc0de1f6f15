package com.norvivia.newlms.Objects.Events;

/**
 * Carries no data; asks listeners to reload the parent timeline.
 */
public class ParentTimelineRefreshEvent {
    public ParentTimelineRefreshEvent() {
    }
}
