/*
 * Lifecycle-style callbacks for implementers: destroy, resume, pause and stop.
 */
package com.norvivia.newlms.Utils;

public interface RuntimeListener {
    void onDestroy();
    void onResume();
    void onPause();
    void onStop();
}
