/*
 * Stores voice recordings in one SQLite table and reads them back as RecordingItem objects in
 * row-id order. Writes go through addRecording, renameItem and removeItemWithId. Reads go through
 * getCount, getItemAt and getRecordingItems, and each read runs a fresh query and closes its
 * cursor before returning. Every item read gets a 1-based position from its place in id order, so
 * positions shift after an earlier row is deleted. The static listener is shared by all instances
 * and is told about adds and renames only.
 */
package com.norvivia.newlms.VoiceRecorder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvivia.newlms.VoiceRecorder.listeners.OnDatabaseChangedListener;

import java.util.ArrayList;

/**
 * The saved voice recordings (name, file path, length, time added), oldest first. One listener,
 * set statically, hears of new and renamed recordings whichever helper instance made the change.
 */
public class DBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "saved_recordings.db";
    /**
     * Because onUpgrade is empty, raising this number leaves the existing table as it is.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_NAME = "saved_recordings";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "recording_name";
    public static final String COLUMN_FILE_PATH = "file_path";
    public static final String COLUMN_LENGTH = "length";
    public static final String COLUMN_TIME_ADDED = "time_added";

    /**
     * Static, so setting it replaces the listener for every helper; setting null stops the
     * notices.
     */
    private static OnDatabaseChangedListener mOnDatabaseChangedListener;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_NAME + " TEXT, "
                + COLUMN_FILE_PATH + " TEXT, "
                + COLUMN_LENGTH + " INTEGER, "
                + COLUMN_TIME_ADDED + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void setOnDatabaseChangedListener(OnDatabaseChangedListener listener) {
        mOnDatabaseChangedListener = listener;
    }

    /**
     * Saves a new recording and tells the listener; returns its row id.
     */
    public long addRecording(String recordingName, String filePath, long length) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, recordingName);
        values.put(COLUMN_FILE_PATH, filePath);
        values.put(COLUMN_LENGTH, length);
        // Wall-clock milliseconds since the epoch.
        values.put(COLUMN_TIME_ADDED, System.currentTimeMillis());
        // A failed insert returns -1, and the listener is still called either way.
        long rowId = getWritableDatabase().insert(TABLE_NAME, null, values);
        if (mOnDatabaseChangedListener != null) {
            mOnDatabaseChangedListener.onNewDatabaseEntryAdded();
        }
        return rowId;
    }

    /**
     * Gives a recording a new name and file path and tells the listener.
     */
    public void renameItem(RecordingItem item, String recordingName, String filePath) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, recordingName);
        values.put(COLUMN_FILE_PATH, filePath);
        // Matches by the item's id only, and this method does not change the item's own fields.
        getWritableDatabase().update(TABLE_NAME, values, COLUMN_ID + " = ?", new String[]{String.valueOf(item.getId())});
        if (mOnDatabaseChangedListener != null) {
            mOnDatabaseChangedListener.onDatabaseEntryRenamed();
        }
    }

    public void removeItemWithId(int id) {
        // Deletes without telling the listener; an id that matches no row changes nothing.
        getWritableDatabase().delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    }

    public int getCount() {
        // Fetches only the id column because only the row count is used.
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[]{COLUMN_ID}, null, null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * The recording at this place (from 0, oldest first), or null when there is none.
     */
    public RecordingItem getItemAt(int position) {
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, COLUMN_ID + " ASC");
        try {
            // A negative position returns null before the cursor moves, and moveToPosition fails
            // past the end, so position 3 with 3 rows gives null.
            if (position >= 0 && cursor.moveToPosition(position)) {
                // The stored position is one more than the cursor index, so the first row gets
                // position 1.
                return readItem(cursor, position + 1);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * All recordings, oldest first.
     */
    public ArrayList<RecordingItem> getRecordingItems() {
        ArrayList<RecordingItem> items = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, COLUMN_ID + " ASC");
        try {
            while (cursor.moveToNext()) {
                // Uses the same numbering as getItemAt: the row at cursor index n gets position
                // n+1.
                items.add(readItem(cursor, cursor.getPosition() + 1));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    private static RecordingItem readItem(Cursor cursor, int position) {
        RecordingItem item = new RecordingItem();
        // getColumnIndexOrThrow throws if a column is absent; the query selects all columns, so
        // each named one is present.
        item.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
        item.setName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)));
        item.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_FILE_PATH)));
        item.setLength(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_LENGTH)));
        item.setTime(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIME_ADDED)));
        item.setPosition(position);
        return item;
    }
}
