/*
 * A plain holder for one bookmark row. The string fields start as "" rather than null, and the id
 * stays 0 until it is set.
 */
package com.norvivia.newlms.Utils;

/**
 * One saved post from the notes table: the row id, the saved post as JSON text, when it was saved
 * and the id of the post it bookmarks.
 */
public class BookMark {
    private int id;
    private String note = "";
    private String timestamp = "";
    private String bookmarkId = "";

    public BookMark() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getBookmarkId() {
        return bookmarkId;
    }

    public void setBookmarkId(String bookmarkId) {
        this.bookmarkId = bookmarkId;
    }
}
