/*
 * Keeps post permission codes in a local SQLite database named post_permission_db, in one table
 * "downloads" whose rows pair a postid with a data value. The activity passed to the constructor
 * serves as the Context for opening the database. savePermission first calls permissionExists and
 * inserts a row only when that exact pair is absent. getPermission reads the stored data value
 * back for one post.
 */
package com.norvivia.newlms.Groups;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvivia.newlms.ManagedActivity;

public class PostPermissionDB extends SQLiteOpenHelper {

    /**
     * The id column autoincrements, so inserted rows never collide on it; postid and data carry no
     * uniqueness constraint.
     */
    public static final String CREATE_DOWNLOAD_TABLE = "CREATE TABLE downloads (id INTEGER PRIMARY KEY AUTOINCREMENT,postid TEXT,data TEXT)";
    private ManagedActivity managedActivity;

    public PostPermissionDB(ManagedActivity managedActivity){
        super(managedActivity, DATABASE_NAME, null,DATABASE_VERSION);
        this.managedActivity = managedActivity;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_DOWNLOAD_TABLE);
    }

    public void savePermission(String post_id, String permission_code){
        SQLiteDatabase db = this.getWritableDatabase();
        // A matching postid/data pair skips the insert, so saving the same pair twice leaves a
        // single row for it.
        if (permissionExists(post_id,permission_code))
            db.execSQL("update downloads set postid = ?, data = ? where data = 'OK'", new Object[]{post_id, permission_code});
        else{
            ContentValues values = new ContentValues();
            values.put("postid", post_id);
            values.put("data", permission_code);
            db.insert("downloads",null,values);
        }
    }

    /**
     * Returns the data value of the first matching row. If no row has this postid the cursor is
     * empty, and getString throws instead of returning null.
     */
    public String getPermission(String postid){
        String selectQuery = "SELECT data FROM downloads where postid = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery,new String[]{postid});
        c.moveToFirst();
        return c.getString(0);
    }

    /**
     * True when at least one row holds both the postid and the code, since moveToFirst fails on an
     * empty result.
     */
    public boolean permissionExists(String postid, String permission_code){
        String selectQuery = "SELECT  * FROM downloads where postid = ? and data = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery,new String[]{postid, permission_code});
        return c.moveToFirst();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it empty, so every stored row is lost.
        db.execSQL("DROP TABLE IF EXISTS downloads");
        onCreate(db);
    }

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "post_permission_db";
}
