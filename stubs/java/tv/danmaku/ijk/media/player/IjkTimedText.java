/*
 * Stand-in for ijkplayer's IjkTimedText (tv.danmaku.ijk.media:ijkplayer-java, native, not served by any registry):
 * a subtitle line. The stand-in player plays nothing, so none is ever delivered.
 */
package tv.danmaku.ijk.media.player;

/**
 * The body is empty in this stub, while ijkplayer's IjkTimedText holds the subtitle's text and its
 * bounds.
 */
public class IjkTimedText {
}
