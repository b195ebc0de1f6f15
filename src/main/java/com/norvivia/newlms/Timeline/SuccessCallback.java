/*
 * A no-argument listener called after a successful load.
 */
package com.norvivia.newlms.Timeline;

/**
 * Told when a gallery image has been loaded.
 */
@FunctionalInterface
public interface SuccessCallback {
    void onSuccess();
}
