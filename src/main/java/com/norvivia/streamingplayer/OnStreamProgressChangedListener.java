/*
 * Reports streaming progress as a percentage, followed by a final completion call.
 */
package com.norvivia.streamingplayer;

public interface OnStreamProgressChangedListener {
    void onProgressChanged(int progress);
    void onProgressCompleted();
}
