/*
 * Stand-in for DMAudioStreamer's CurrentSessionCallback (JitPack only, not served by any registry): what the
 * streaming manager reports, on the main thread. States are PlaybackStateCompat.STATE_* values.
 */
package dm.audiostreamer;

public interface CurrentSessionCallback {
    void updatePlaybackState(int state);

    void playSongComplete();

    void currentSeekBarPosition(int progress);

    void playCurrent(int indexP, MediaMetaData currentAudio);

    void playNext(int indexP, MediaMetaData currentAudio);

    void playPrevious(int indexP, MediaMetaData currentAudio);
}
