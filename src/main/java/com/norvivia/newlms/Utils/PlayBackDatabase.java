/*
 * Keeps playback progress per post in the SQLite table progress_tb, with the post id and progress
 * both stored as text. getInstance builds one shared helper from ManagedActivity.getInstance() on
 * first use. saveCurrentPosition writes progress by updating an existing row or inserting a new
 * one. getResumePosition reads it back as an int and returns 0 when no row exists.
 */
package com.norvivia.newlms.Utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;

public class PlayBackDatabase extends SQLiteOpenHelper {
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static PlayBackDatabase playBackDatabase;
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "playback_db";
    /**
     * postid has no unique constraint, so one row per post relies on saveCurrentPosition updating
     * before it ever inserts.
     */
    public static final String CREATE_DOWNLOAD_TABLE = "CREATE TABLE progress_tb (id INTEGER PRIMARY KEY AUTOINCREMENT,postid TEXT,progress TEXT)";

    private ManagedActivity managedActivity;
    public PlayBackDatabase(ManagedActivity managedActivity) {
        // Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade, which drops all stored
        // progress.
        super(managedActivity, DATABASE_NAME, null, DATABASE_VERSION);
        this.managedActivity = managedActivity;
    }


    public static PlayBackDatabase getInstance(){
        if(playBackDatabase  == null){
            // Binds to whichever activity ManagedActivity.getInstance returns at that first call.
            playBackDatabase = new PlayBackDatabase(ManagedActivity.getInstance());
        }
        return playBackDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, not on every open.
        db.execSQL(CREATE_DOWNLOAD_TABLE);
    }

    public void saveCurrentPosition(String postId, String value){
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d("fasldfakdfjasdf", "saving current position>>>"+value);
        // Updates the row in place when one exists so each post keeps a single row; a row with
        // empty progress is updated as well, and a new row is inserted only when none exists.
        if(postExists(postId)) {
            ContentValues updateValues = new ContentValues();
            updateValues.put("progress", String.valueOf(value));
            db.update("progress_tb", updateValues, "postid = ?", new String[]{String.valueOf(postId)});
        }
        else {
            ContentValues values = new ContentValues();
            values.put("postid", postId);
            values.put("progress", value);

            // update returns the number of rows changed, so 0 means no row exists for the post and
            // the insert runs.
            if(db.update("progress_tb", values, "postid = ?", new String[]{String.valueOf(postId)}) == 0)
                db.insert("progress_tb", null, values);
        }
    }

    public boolean postExists(String postid) {
        String countQuery = "SELECT  * FROM progress_tb where postid = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(postid)});
        try {
        if(cursor.moveToFirst()) {
            // Only the first matching row is checked, and it counts as existing only when its
            // progress text is non-empty.
            return cursor.getString(cursor.getColumnIndex("progress")).length() > 0;
        }else
            return false;
        } finally {
            // Closing in finally also covers the early returns inside the try.
            cursor.close();
        }
    }

    public int getResumePosition(String postid) {
        String countQuery = "SELECT progress FROM progress_tb where postid = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(postid)});
        int pos = 0;
        if(cursor.moveToFirst()) {
            // Reads only the first matching row; with no row, pos stays 0, which means playback
            // starts from the beginning.
            pos = Global.getIntegerValue(cursor.getString(cursor.getColumnIndex("progress")));
        }
        cursor.close();
        Log.d("fasldfakdfjasdf", "setting current position to >>>"+pos);
        return pos;
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discards every saved position before recreating the empty table.
        db.execSQL("DROP TABLE IF EXISTS progress_tb");
        onCreate(db);
    }
}
