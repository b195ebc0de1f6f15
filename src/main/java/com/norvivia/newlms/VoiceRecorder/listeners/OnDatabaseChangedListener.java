/*
 * Callback contract used to signal that a row of the recordings database was added or renamed.
 */
package com.norvivia.newlms.VoiceRecorder.listeners;

/**
 * Told when the recordings database gains or renames an entry.
 */
public interface OnDatabaseChangedListener {
    void onNewDatabaseEntryAdded();

    void onDatabaseEntryRenamed();
}
