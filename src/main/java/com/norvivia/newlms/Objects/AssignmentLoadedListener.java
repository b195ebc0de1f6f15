/*
 * Callback that delivers a loaded Assignment together with a result code and error message.
 */
package com.norvivia.newlms.Objects;

public interface AssignmentLoadedListener {
    public void onLoaded(final Assignment assignment, String resultCode, String error_message);
}
