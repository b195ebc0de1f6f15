package com.norvivia.newlms.Objects.Events;

/**
 * Carries no data; asks listeners to reload the timeline.
 */
public class TimelineRefreshEvent {

    public TimelineRefreshEvent() {
    }
}
