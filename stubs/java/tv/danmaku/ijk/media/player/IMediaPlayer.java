/*
 * Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media:ijkplayer-java, native, not served by any
 * registry): the media player under a GiraffePlayer.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    /**
     * This stub declares only seekTo, while ijkplayer's IMediaPlayer also declares start, pause,
     * getDuration, release and more.
     */
    void seekTo(long msec);
}
