/*
 * Keeps one SQLite table that maps a file URL to a display name, behind a process-wide instance
 * opened on the application context. savePost writes or replaces a row. getName reads it back or,
 * when there is none, takes the last path segment of the URL.
 */
package com.norvivia.newlms.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvivia.newlms.Global;

/**
 * Remembers the title of the post each file URL belongs to, so a download can be listed by the
 * post's name instead of the bare file name in its URL.
 */
public class NameMapperDatabase extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "name_mapper_db";
    private static final String T_NAMES = "names";

    /**
     * Created lazily under the class lock in getInstance. It holds the application context, so
     * keeping it does not hold on to an activity.
     */
    private static NameMapperDatabase instance;

    private NameMapperDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized NameMapperDatabase getInstance() {
        if (instance == null) {
            instance = new NameMapperDatabase(Global.getInstance().getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With url as the primary key there is one name per URL, which is what lets savePost's
        // CONFLICT_REPLACE overwrite the old name.
        db.execSQL("CREATE TABLE " + T_NAMES + "(url TEXT PRIMARY KEY, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all saved names and recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + T_NAMES);
        onCreate(db);
    }

    /**
     * Stores the post title for the URL, replacing any title saved before. Posts without a title
     * or without a file URL are not stored.
     */
    public void savePost(String name, String url) {
        if (name == null || url == null || name.length() < 1 || url.length() < 1) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("name", name);
        getWritableDatabase().insertWithOnConflict(T_NAMES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The title saved for the URL; for a URL never saved, the file name at the end of the URL.
     */
    public String getName(String url) {
        if (url == null) {
            // Null gives an empty name without querying.
            return "";
        }
        Cursor cursor = getReadableDatabase().query(T_NAMES, new String[]{"name"}, "url=?",
                new String[]{url}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        String name = url;
        int query = name.indexOf('?');
        if (query > -1) {
            name = name.substring(0, query);
        }
        // "/files/a.pdf?x=1" gives "a.pdf". A URL without '/' is returned whole, because
        // lastIndexOf returns -1 and the substring starts at 0.
        return name.substring(name.lastIndexOf('/') + 1);
    }
}
