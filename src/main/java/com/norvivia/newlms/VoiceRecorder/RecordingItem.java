/*
 * Holds one recording's row fields in memory as a plain bean, with every value set and read back
 * unchanged and no checks. The name and file path start empty rather than null, while id, length,
 * time and position stay zero until they are set.
 */
package com.norvivia.newlms.VoiceRecorder;

/**
 * One saved voice recording: its row id, name, file, length and the time it was added (both in
 * milliseconds), and its place (from 1) in the list of recordings.
 */
public class RecordingItem {
    private int id;
    /**
     * Empty rather than null, so the name can be shown or concatenated before setName is ever
     * called.
     */
    private String name = "";
    private String filePath = "";
    private long length;
    private long time;
    private int position;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
