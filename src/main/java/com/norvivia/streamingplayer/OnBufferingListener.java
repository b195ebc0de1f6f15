/*
 * Callbacks for when buffering starts, when data is loaded, and when buffering finishes.
 */
package com.norvivia.streamingplayer;

public interface OnBufferingListener {
    void onBufferingStarted();

    void onBufferLoaded();

    void onBufferingCompleted();

}
