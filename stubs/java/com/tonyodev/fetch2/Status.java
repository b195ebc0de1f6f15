/*
 * Stand-in for Fetch's download Status (com.tonyodev.fetch2, not served by any registry): the states the app's
 * screens tell apart.
 */
package com.tonyodev.fetch2;

/**
 * Fetch's own Status also has CANCELLED.
 */
public enum Status {
    NONE,
    QUEUED,
    DOWNLOADING,
    PAUSED,
    COMPLETED,
    FAILED,
    REMOVED,
    DELETED,
    ADDED
}
