/*
 * Carries one int code that is set once in the constructor and read back unchanged through
 * getEvent.
 */
package com.norvivia.newlms.Objects.Events;

/**
 * State of a lesson file download, posted sticky so screens opened later see the latest one:
 * 0 failed, 1 downloading, 2 finished.
 */
public class FileDownloadUpdateEvent {
    private final int event;

    public FileDownloadUpdateEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
