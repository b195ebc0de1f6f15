/*
 * Declares a single no-argument callback, onRefresh, for implementers to run.
 */
package com.norvivia.newlms.Utils;

public interface Refreshable {
    void onRefresh();
}
