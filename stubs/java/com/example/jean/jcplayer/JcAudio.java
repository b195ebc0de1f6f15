/*
 * Stand-in for JcPlayer's JcAudio (com.github.jeancsanchez:JcPlayer, not served by any registry): an audio to play,
 * by URL or by file path.
 */
package com.example.jean.jcplayer;

public class JcAudio {

    private final String title;
    private final String path;

    private JcAudio(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public static JcAudio createFromURL(String title, String url) {
        return new JcAudio(title, url);
    }

    public static JcAudio createFromFilePath(String title, String filePath) {
        return new JcAudio(title, filePath);
    }

    String getTitle() {
        return title;
    }
}
