/*
 * Keeps a per-school SQLite file of channels downloaded for offline use, holding each channel's
 * JSON, its tab contents, its news/post pairs and its assignments with the user's answers. The
 * file sits in the app download folder; loading either checks it or overwrites it with a seed file
 * of the same name from the root folder, and a file of 51200 bytes or less counts as not yet set
 * up. Writers delete rows by key before inserting. A channel appears in getChannels only after
 * saveGroupData and then markDownloadComplete have run for its id.
 */
package com.norvivia.newlms.Groups;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Assignment;
import com.norvivia.newlms.Objects.AssignmentLoadedListener;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.Post;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONObject;

public class OfflineChannelDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "offline_channels";

    /**
     * Any change to this number runs onUpgrade, which empties every table.
     */
    private static final int DATABASE_VERSION = 3;
    public static final String CREATE_CHANNEL_TABLE = "CREATE TABLE channels (id INTEGER PRIMARY KEY AUTOINCREMENT,groupid TEXT,available TEXT,data TEXT,status TEXT)";
    public static final String CREATE_CHANNEL_TAB_TABLE = "CREATE TABLE channel_tab (id INTEGER PRIMARY KEY AUTOINCREMENT,tabid TEXT,groupid TEXT,data TEXT)";
    public static final String CREATE_NEWS_TABLE = "CREATE TABLE news (id INTEGER PRIMARY KEY AUTOINCREMENT,groupid TEXT,postid TEXT,news TEXT,post TEXT)";
    public static final String CREATE_ASSIGNMENT_TABLE = "CREATE TABLE assignment (id INTEGER PRIMARY KEY AUTOINCREMENT,groupid TEXT,postid TEXT,assignment TEXT,question TEXT,response TEXT)";

    private ManagedActivity managedActivity;
    private android.database.sqlite.SQLiteDatabase myDataBase;

    public OfflineChannelDbHelper(ManagedActivity applicationContext) {
        this(applicationContext, false);
    }

    /**
     * With load true the constructor also runs load(), which may copy the seed file and then opens
     * myDataBase read-only; the name given to the superclass is an absolute path, so the helper
     * works on that file.
     */
    public OfflineChannelDbHelper(ManagedActivity applicationContext, boolean load) {
        super(applicationContext, getDatabasePath(applicationContext, false), null, DATABASE_VERSION);
        this.managedActivity = applicationContext;
        if (load) {
            load();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_CHANNEL_TABLE);
        db.execSQL(CREATE_CHANNEL_TAB_TABLE);
        db.execSQL(CREATE_NEWS_TABLE);
        db.execSQL(CREATE_ASSIGNMENT_TABLE);

    }

    /**
     * True only when the file opens read-only and is larger than 50 * 1024 = 51200 bytes; a 20 KB
     * file, for example, counts as not set up, which lets verifyDataBase replace it.
     */
    public boolean hasBeenSetUp() {
        return checkDataBase() && getSize() > 50 * 1024;
    }

    public long getSize() {
        String dbPath = getDatabasePath(managedActivity, false);
        File file = new File(dbPath);
        Log.d("xxxxxx", "dbase size is " + file.length());
        return file.length();
    }

    /**
     * Opening read-only is the existence test: any exception is swallowed and reported as false,
     * and a handle that did open is closed at once.
     */
    private boolean checkDataBase() {
        java.lang.String path = getDatabasePath(managedActivity, false);
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(path, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
        }

        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null ? true : false;
    }

    /**
     * A failure in openDataBase is swallowed and leaves myDataBase null, which close() tolerates.
     */
    public void load() {
        createDataBase();
        try {
            openDataBase();
        } catch (SQLException sqle) {

        }
    }

    public void openDataBase() throws SQLException {
        String path = getDatabasePath(managedActivity, false);
        myDataBase = SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.OPEN_READONLY);

    }

    void verifyDataBase() {
        String dbPath = getDatabasePath(managedActivity, false);
        File file = new File(dbPath);
        // An existing but undersized file is deleted and replaced by the seed copy only when the
        // memory card holds a set-up seed; otherwise the channels downloaded into it stay. A failed
        // copy is raised as an Error rather than ignored.
        if (!hasBeenSetUp() && new File(getDatabasePath(managedActivity, true)).length() > 50 * 1024) {
            file.delete();
            getReadableDatabase();
            try {
                copyDataBase();
            } catch (IOException e) {
                throw new Error("Error copying database " + e.toString());
            }
        }
    }

    /**
     * Closes the separate read-only handle from openDataBase as well as the helper's own database.
     */
    @Override
    public synchronized void close() {

        if (myDataBase != null)
            myDataBase.close();

        super.close();

    }

    /**
     * An openable file goes to verifyDataBase to decide whether it is replaced; otherwise the
     * helper first tries to create it, then the seed copy overwrites it, and a failed copy ends in
     * an Error.
     */
    public void createDataBase() {
        boolean dbExist = checkDataBase();
        Log.d("xxxxxxxx", "db exists " + dbExist);
        if (dbExist) {
            verifyDataBase();
        } else {
            try {
                getReadableDatabase();
            } catch (Exception e) {

            }
            try {
                copyDataBase();
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }

    }

    /**
     * The helper's handle is closed before the local file is deleted and rewritten, and the seed
     * stream is opened before that delete.
     */
    private void copyDataBase() throws IOException {
        SQLiteDatabase db = getReadableDatabase();
        if (db.isOpen()) {
            db.close();
        }
        Log.d("xxxxxxxx", "about to copy database");
        InputStream myInput = new FileInputStream(new File(getDatabasePath(managedActivity, true)));
        try {
            deleteDatabase();
        } catch (Exception e) {
            Log.d("xxxxxxxxxxxxxxx", "exception>>>" + e.toString());
        }
        Log.d("xxxxxxxxxxxxxxx", "start>>>>>>>>>>" + new File(getDatabasePath(managedActivity, true)).length());
        Log.d("xxxxxxxxxxxxxxx", "start>>>>>>>>>>" + new File(getDatabasePath(managedActivity, false)).length());

        // Path to the local db
        String outFileName = getDatabasePath(managedActivity, false);

        // Open the local db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, so this copies chunks of up to 1024 bytes until the
        // seed is used up.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    public void deleteDatabase() {
        try {
            String dbPath = getDatabasePath(managedActivity, false);
            File file = new File(dbPath);
            file.delete();
        } catch (Exception e) {

        }
    }

    /**
     * Matches the year column against my_id + "_" + year, e.g. "u7_y2" for "u7" and "y2"; true
     * when at least one row matches.
     */
    public boolean downloadExists(String my_id, String year) {
        year = my_id + "_" + year;

        String selectQuery = "SELECT  * FROM " + "downloads" + " where year = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{year});

        return c.moveToFirst();
    }

    /**
     * Tables are dropped and recreated empty, so stored offline channels are not carried over.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + "channels");
        db.execSQL("DROP TABLE IF EXISTS " + "channel_tab");
        db.execSQL("DROP TABLE IF EXISTS " + "news");
        db.execSQL("DROP TABLE IF EXISTS " + "assignment");
        // creating tables again
        onCreate(db);

    }

    public void deleteChannel(String myid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete the channel's records from every table
        db.execSQL("delete from channels where groupid = ?", new Object[]{myid});
        db.execSQL("delete from channel_tab where groupid = ?", new Object[]{myid});
        db.execSQL("delete from news where groupid = ?", new Object[]{myid});
        db.execSQL("delete from assignment where groupid = ?", new Object[]{myid});
    }

    /**
     * root true points at the seed folder from global.getroot(), false at the app download folder;
     * both use a name built from the school's fixed id. createNewFile makes an empty file only
     * when none exists, so each path lookup also ensures the file is there.
     */
    private static String getDatabasePath(ManagedActivity applicationContext, boolean root) {
        File parentDir;
        if (root) {
            parentDir = new File(applicationContext.global.getroot());
        } else {
            parentDir = Global.getAppDownloadPath();
        }
        File dbFile = new File(parentDir, DATABASE_NAME + (applicationContext.getCurrentSchoolSingleton().getFixedId(applicationContext)) + ".db");
        Log.d("dfdfdfdfdf", "reading from " + dbFile.getAbsolutePath());

        try {
            dbFile.createNewFile();
        } catch (IOException e) {

        }
        return dbFile.getAbsolutePath();
    }

    /**
     * Delete then insert keeps one row per group id; the empty status keeps the channel out of
     * getChannels until markDownloadComplete.
     */
    public void saveGroupData(String myid, String jsonObject) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from channels where groupid = ?", new Object[]{myid});
        ContentValues values = new ContentValues();
        values.put("groupid", myid);
        values.put("data", jsonObject);
        values.put("available", "true");
        values.put("status", "");

        db.insert("channels", null, values);
    }

    /**
     * Rows are keyed by the group id and tab name pair; saving the same pair again replaces its
     * data.
     */
    public void saveTab(String gid, String tabName, String data) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from channel_tab where groupid = ? and tabid = ?", new Object[]{gid, tabName});
        ContentValues values = new ContentValues();
        values.put("tabid", tabName);
        values.put("groupid", gid);
        values.put("data", data);
        db.insert("channel_tab", null, values);
    }


    /**
     * Only updates rows that saveGroupData has already written for this id; run first, it marks
     * nothing.
     */
    public void markDownloadComplete(String myid) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("update channels set status = 'complete' where groupid = ?", new Object[]{myid});
        db.insert("channels", null, new ContentValues());

    }

    public boolean isDownloadComplete(String myid) {

        String selectQuery = "SELECT  * FROM " + "channels" + " where groupid = ? and status = 'complete'";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(myid)});

        return c.moveToFirst();
    }

    /**
     * Replacement is keyed on post id alone, so a post saved under another group moves to this
     * one. The assignment is stored as its string form, which getAssignment parses back as JSON.
     */
    public void saveAssignment(String gid, String pid, Assignment assignment, String question, String response) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from assignment where postid = ?", new Object[]{pid});
        ContentValues values = new ContentValues();
        values.put("postid", pid);
        values.put("groupid", gid);
        values.put("assignment", assignment.toString());
        values.put("question", question);
        values.put("response", response);

        db.insert("assignment", null, values);

    }

    /**
     * The listener is called only when a row exists and its assignment column parses as JSON; with
     * no row getString fails, the exception is logged and the listener is never called.
     */
    public void getAssignment(String pid, final AssignmentLoadedListener assignmentLoadedListener) {

        ArrayList<News> lessons = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + "assignment" + " where postid = ?";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(pid)});
            c.moveToFirst();

            Log.d("dfdfdfdfdf", "found " + c.getCount() + " assignments " + lessons.size());

            assignmentLoadedListener.onLoaded(new Assignment(managedActivity, new JSONObject(c.getString(c.getColumnIndex("assignment")))), c.getString(c.getColumnIndex("question")), c.getString(c.getColumnIndex("response")));


        } catch (Exception e) {


            Log.d("dfdfdfdfdf", e.toString());
        }
    }

    /**
     * One row per post id, replacing any earlier one; news and post are stored as their string
     * forms.
     */
    public void saveNewsAndPost(String gid, Post post, News news) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from news where postid = ?", new Object[]{post.getId()});
        ContentValues values = new ContentValues();
        values.put("postid", post.getId());
        values.put("groupid", gid);
        values.put("news", news.toString());
        values.put("post", post.toString());

        db.insert("news", null, values);
    }


    /**
     * Builds one Group from the data JSON of each complete row in cursor order; a parse error
     * stops the loop and returns the groups built so far.
     */
    public ArrayList<Group> getChannels() {
        ArrayList<Group> groups = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + "channels" + " where status = 'complete'";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor c = db.rawQuery(selectQuery, null);
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                groups.add(new Group(new JSONObject(c.getString(c.getColumnIndex("data")))));
                c.moveToNext();
            }
            Log.d("dfdfdfdfdf", "found " + c.getCount() + " records " + groups.size());


        } catch (Exception e) {
            Log.d("dfdfdfdfdf", e.toString());

        }
        return groups;

    }

    /**
     * The argument is matched against tabid, so pass a tab name; returns the first match's data,
     * or "" when nothing matches or the query fails.
     */
    public String getTab(String gid) {


        String selectQuery = "SELECT  * FROM " + "channel_tab" + " where tabid = ?";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(gid)});
            c.moveToFirst();
            return c.getString(c.getColumnIndex("data"));
        } catch (Exception e) {

        }
        return "";
    }
}
