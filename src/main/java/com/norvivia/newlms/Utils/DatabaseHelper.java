/*
 * Stores free-text notes in SQLite, keyed by a uid. insertNote updates the existing row for a uid
 * or inserts a new one, which keeps one row per uid as long as writes go through it. Notes can be
 * read singly by uid or listed newest first, and are deleted by row id. Raising the schema version
 * drops and recreates the table, so stored notes do not survive an upgrade.
 */
package com.norvivia.newlms.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvivia.newlms.Timeline.OfflinePostDB;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 5;

    // Database Name
    private static final String DATABASE_NAME = "bluesocial_db";

    // Table Names
    private static final String T_NOTES = "notes";



    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }



    @Override
    public void onCreate(SQLiteDatabase db) {

        // The timestamp defaults to the insert time, and later updates through insertNote do not
        // change it, so ordering reflects when a uid's note was first saved.
        String CREATE_TABLE_NOTES = "CREATE TABLE "
                + T_NOTES + "(id INTEGER PRIMARY KEY AUTOINCREMENT,uid TEXT,note TEXT,timestamp DATETIME DEFAULT CURRENT_TIMESTAMP)";

        db.execSQL(CREATE_TABLE_NOTES);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + T_NOTES);

        onCreate(db);
    }

    public void insertNote(String uid, String note) {

        // get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();


        // Check-then-write: an existing uid gets its note text replaced, and any other uid gets a
        // new row.
        if (bookmarkExists(uid)) {
            String query = "update notes set note = ? where uid = ?";

            db.execSQL(query, new Object[]{note, uid});
        } else {
            ContentValues values = new ContentValues();
            values.put("note", note);
            values.put("uid", uid);

            db.insert(T_NOTES, null, values);
            db.close(); // Closing database connection
        }

    }

    public String getNote(String id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // Reads the first row matching the uid, so a note for this uid must already exist;
        // bookmarkExists can confirm that first.
        Cursor cursor = db.query(T_NOTES, new String[]{"id", "note", "timestamp"}, "uid=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        if (cursor != null)
            cursor.moveToFirst();

        String note = cursor.getString(cursor.getColumnIndex("note"));

        cursor.close();

        return note;
    }

    public boolean bookmarkExists(String uid) {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(T_NOTES, new String[]{"id"}, "uid=?",
                new String[]{String.valueOf(uid)}, null, null, null, null);

        if (cursor != null) {
            // True when at least one row carries this uid.
            return cursor.getCount() > 0;
        }

        return false;
    }


    public ArrayList<BookMark> getAllNotes() {
        ArrayList<BookMark> books = new ArrayList<BookMark>();


        // select all query
        String select_query = "SELECT  * FROM " + T_NOTES + " ORDER BY " +
                "timestamp DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(select_query, null);


        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                BookMark b = new BookMark();
                // Each row becomes a BookMark whose bookmark id is the note's uid and whose id is
                // the row id that deleteNote uses.
                b.setId(cursor.getInt(cursor.getColumnIndex("id")));
                b.setNote(cursor.getString(cursor.getColumnIndex("note")));
                b.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
                b.setBookmarkId(cursor.getString(cursor.getColumnIndex("uid")));

                books.add(b);
            } while (cursor.moveToNext());
        }



        db.close();

        return books;
    }

    public void deleteNote(BookMark bookMark) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by row id, not by uid.
        db.delete("notes", "id = ?",
                new String[]{String.valueOf(bookMark.getId())});
        db.close();
    }
}
