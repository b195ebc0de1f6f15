/*
 * Carries one note id string, which the constructor sets and the getter returns; there is no
 * setter.
 */
package com.norvivia.newlms.Objects.Events;

public class NoteOpenEvent {

    String noteId = "";

    public NoteOpenEvent(String noteId) {
        this.noteId = noteId;
    }

    public String getNoteId() {
        return noteId;
    }
}
