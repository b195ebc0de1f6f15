/*
 * Pairs a recording's file path with a default lesson title. getFile makes a new File from the
 * path on each call without touching the disk.
 */
package com.norvivia.newlms.Objects;

import java.io.File;

/**
 * What a recorded audio commentary for a lesson is made of: the file the recorder writes to and
 * the title the lesson gets unless the user types another.
 */
public class CommentProcessor {
    String filePath = "";
    String defaultTitle = "";

    public CommentProcessor(String filePath, String defaultTitle) {
        this.filePath = filePath;
        // A null title becomes "" so callers can use it as text without checking.
        this.defaultTitle = defaultTitle == null ? "" : defaultTitle;
    }

    public String getFilePath() {
        return filePath;
    }

    public File getFile() {
        return new File(filePath);
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }
}
