/*
 * Stand-in for JcPlayer's JcStatus: where the player is in the current audio, in milliseconds.
 */
package com.example.jean.jcplayer;

public class JcStatus {

    private final long currentPosition;
    private final long duration;

    JcStatus(long currentPosition, long duration) {
        this.currentPosition = currentPosition;
        this.duration = duration;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public long getDuration() {
        return duration;
    }
}
