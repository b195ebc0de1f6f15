/*
 * Keeps one SQLite record per download URL in the "downloads" table, holding a status string, a
 * progress string and a download id. The status string takes the values "new", "downloading",
 * "completed" or "failed". Every writer first checks downloadExists, so status, progress and
 * delete calls for an unknown URL do nothing, while saveDownload inserts a new row instead.
 * Progress changes are also pushed to listeners kept in a static list shared by all instances.
 * getInstance builds a fresh helper on every call, and each method opens the database itself, so
 * no call order is needed beyond creating the helper.
 */
package com.norvivia.newlms.Utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;

import java.util.ArrayList;

public class DownloadTracker extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "user_profile_db";
    private static final int DATABASE_VERSION = 2;
    /**
     * url has no unique constraint. Lookups read the first matching row, and updates and deletes
     * apply to every row with that URL.
     */
    public static final String CREATE_DOWNLOAD_TABLE = "CREATE TABLE downloads "
            + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "url TEXT,"
            + "status TEXT,"
            + "progress TEXT,"
            + "download_id TEXT)";

    ManagedActivity managedActivity;

    private static final String COMPLETED = "completed";
    private static final String DOWNLOADING = "downloading";
    private static final String FAILED = "failed";

    /**
     * Static, so a listener added through one DownloadTracker instance is also notified by
     * setProgress calls made on any other instance.
     */
    private static final ArrayList<DownloadProgressChangedListener> streamProgressChangedListeners = new ArrayList<>();

    private DownloadTracker(ManagedActivity context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.managedActivity = context;
    }

    public interface DownloadProgressChangedListener {
        void onProgressChanged(String url, int progress);
    }

    private static DownloadTracker downloadTracker;

    /**
     * Returns a new helper each time. The static downloadTracker field is not used for reuse.
     */
    public static DownloadTracker getInstance(final ManagedActivity context) {
        return new DownloadTracker(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_DOWNLOAD_TABLE);
    }

    /**
     * For a URL already present, the row keeps its progress while download_id is replaced and
     * status goes back to "new". Otherwise a row is inserted with an empty progress.
     */
    public void saveDownload(String url, String downloadID) {
        SQLiteDatabase db = this.getWritableDatabase();

        if (downloadExists(url)) {
            db.execSQL("update downloads set download_id = ?, status = '" + "new" + "' where url = ?", new Object[]{downloadID, url});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("download_id", downloadID);
        values.put("status", "new");
        db.insert("downloads", null, values);
    }

    public void setCompleted(String url) {
        SQLiteDatabase db = this.getWritableDatabase();

        if (downloadExists(url)) {
            db.execSQL("update downloads set status = '" + "completed" + "' where url = ?", new Object[]{url});
        }
    }

    public void setProgress(String url, String progress) {
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d("xxxxxxxxxxxxx", "updating progress >>>" + progress + "<<<" + url);
        if (downloadExists(url)) {
            db.execSQL("update downloads set progress = ? where url = ?", new Object[]{progress, url});
            // Iterating over a copy lets a listener add or remove listeners from inside its
            // callback without a ConcurrentModificationException. Listeners get the int that
            // Global.getIntegerValue makes from the stored text.
            for (DownloadProgressChangedListener listener : new ArrayList<>(streamProgressChangedListeners)) {
                listener.onProgressChanged(url, Global.getIntegerValue(progress));
            }
        }
    }

    public void addProgressListener(DownloadProgressChangedListener listener) {
        streamProgressChangedListeners.add(listener);
    }

    public void removeProgressListener(DownloadProgressChangedListener listener) {
        streamProgressChangedListeners.remove(listener);
    }

    /**
     * When no row matches, getString throws. The method then returns a diagnostic string, for
     * example "unknownfalse>>>" followed by the exception text, instead of a status.
     */
    public String getStatus(String url) {
        String selectQuery = "SELECT status FROM downloads where url = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(url)});
        cursor.moveToFirst();
        try {
            String data = cursor.getString(0);
            try {
                cursor.close();
            } catch (Exception ignored) {

            }
            return data;
        } catch (Exception e) {
            return "unknown" + downloadExists(url) + ">>>" + e.toString();
        }

    }

    /**
     * Deletes every row for the URL. downloadId is only written to the log.
     */
    public void removeHistory(String url, String downloadId) {

        Log.d("lkjahslkfjas", downloadId + ">>>>>>>>");
        SQLiteDatabase db = this.getWritableDatabase();

        if (downloadExists(url)) {
            db.execSQL("delete from downloads where url = ?", new Object[]{url});
        }

    }

    public void setDownloading(String url) {
        SQLiteDatabase db = this.getWritableDatabase();

        if (downloadExists(url)) {
            db.execSQL("update downloads set status = '" + DOWNLOADING + "' where url = ?", new Object[]{url});
        }
    }


    public void setFailed(String url) {
        SQLiteDatabase db = this.getWritableDatabase();

        if (downloadExists(url)) {
            db.execSQL("update downloads set status = '" + FAILED + "' where url = ?", new Object[]{url});
        }
    }

    /**
     * Compares case-insensitively with "completed". A missing row, or any exception while reading,
     * gives false.
     */
    public boolean isDownloadComplete(String url) {
        String selectQuery = "SELECT status FROM downloads where url = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(url)});
        try {
            if (cursor.moveToFirst()) {
                if (cursor.getString(0).equalsIgnoreCase(COMPLETED)) {
                    try {
                        cursor.close();
                    } catch (Exception ignored) {

                    }
                    return true;
                }
            }

        } catch (Exception ignored) {
        }

        try {
            cursor.close();
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * Same pattern as isDownloadComplete, but compares with "downloading".
     */
    public boolean isDownloading(String url) {
        String selectQuery = "SELECT  status FROM downloads where url = ?";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(url)});
        try {
            if (cursor.moveToFirst()) {
                if (cursor.getString(0).equalsIgnoreCase(DOWNLOADING)) {
                    try {
                        cursor.close();
                    } catch (Exception ignored) {

                    }
                    return true;
                }
            }


        } catch (Exception ignored) {
        }
        try {
            cursor.close();
        } catch (Exception ignored) {

        }

        return false;
    }

    /**
     * Same pattern as isDownloadComplete, but compares with "failed".
     */
    public boolean isDownloadFailed(String url) {
        String selectQuery = "SELECT  status FROM downloads where url = ?";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(url)});
        try {
            if (cursor.moveToFirst()) {
                if (cursor.getString(0).equalsIgnoreCase(FAILED)) {
                    try {
                        cursor.close();
                    } catch (Exception ignored) {

                    }
                    return true;
                }
            }


        } catch (Exception ignored) {
        }
        try {
            cursor.close();
        } catch (Exception ignored) {

        }

        return false;
    }


    /**
     * Precondition: a row for the URL must exist. With none, moveToFirst fails and getString
     * throws to the caller, so check downloadExists first.
     */
    public String getDownloadID(String url) {
        String selectQuery = "SELECT  download_id FROM downloads where url = ?";
        SQLiteDatabase db = this.getWritableDatabase();

        String val;
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(url)});
        cursor.moveToFirst();
        val = cursor.getString(0);

        try {
            cursor.close();
        } catch (Exception ignored) {

        }
        return val;
    }

    /**
     * Writes every stored URL to the debug log. Any error ends the loop silently.
     */
    public void printAll() {
        try {
            String selectQuery = "SELECT url FROM downloads";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                Log.d("lkjahslkfjas", cursor.getString(cursor.getColumnIndex("url")));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Gives the number of rows read by the query, or 0 if any exception is thrown.
     */
    public int getDownloadCount() {
        int data = 0;
        try {
            String selectQuery = "SELECT download_id FROM downloads";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            try {
                cursor.close();
            } catch (Exception ignored) {

            }
            data = cursor.getCount();

        } catch (Exception ignored) {

        }
        return data;
    }

    /**
     * moveToFirst returns true exactly when at least one row has this URL. This check guards every
     * update and delete above.
     */
    public boolean downloadExists(String url) {
        boolean val;
        String selectQuery = "SELECT id FROM downloads where url = ?";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(url)});
        val = cursor.moveToFirst();

        try {
            cursor.close();
        } catch (Exception ignored) {

        }
        return val;

    }

    /**
     * Runs when the stored database version is lower than DATABASE_VERSION (2). It drops and
     * recreates the table, so all tracked downloads are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        db.execSQL("DROP TABLE IF EXISTS " + "downloads");
        onCreate(db);
    }
}
