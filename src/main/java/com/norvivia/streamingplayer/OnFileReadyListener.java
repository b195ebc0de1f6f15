/*
 * A single callback after which StreamingVideoView loads the server URL and plays it.
 */
package com.norvivia.streamingplayer;

public interface OnFileReadyListener {
    void onFileReady();

}
