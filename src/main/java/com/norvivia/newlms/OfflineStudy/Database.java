/*
 * Wraps a read-only SQLite database opened from the memory card, picking the file from the saved
 * edition record, and turns query rows into JSON objects or Questions. Queries open the database
 * lazily when needed. Load, close and every query are synchronized on the instance, so they never
 * interleave on the connection. When no file exists or it cannot be opened, queries return empty
 * lists instead of failing. The owner closes the connection when done, as OfflineVideoActivity
 * does in onDestroy.
 */
package com.norvivia.newlms.OfflineStudy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norvivia.newlms.Exams.Question;
import com.norvivia.newlms.Global;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The content database of the e-Learning memory card, read in place (read-only) from the card's
 * Videos folder: "ss.db" for the senior secondary libraries, "jss.db" for the junior one (the tag
 * files ContentProviderActivity looks for). updateDbVersion records which library edition is in use
 * (the entry's version code: "2015", "2017", "2018" senior, "j2015" junior), which picks the file.
 * Tables read:
 * subjects (id, name), videos (id, title, file, subjectid, categoryid, blogid) where file is the
 * path of the video under the Videos folder, and quiz (id, videoid, time, question, optiona ..
 * optione, answer, explanation, image): the questions that pause a video at time ("m:s" or
 * "h:m:s"; an empty time is the quiz at the end of the video).
 */
public class Database {
    private static final String TAG = "OfflineStudyDatabase";
    static final String VERSION_RECORD = "offlinedbversion";
    static final String SENIOR_FILE = "ss.db";
    static final String JUNIOR_FILE = "jss.db";

    private final Global global;
    private final Context context;
    private SQLiteDatabase database;

    public Database(Global global, Context context) {
        this.global = global;
        this.context = context;
    }

    /**
     * Opens the card's database of the edition in use; does nothing when the card holds none.
     */
    public synchronized void load() {
        // Closing first means a reload never keeps the previous connection. It also means a
        // missing file leaves the instance unloaded instead of still on the old file.
        close();
        File file = getDatabaseFile();
        if (file == null) {
            return;
        }
        try {
            database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            Log.e(TAG, "Could not open " + file, e);
            // A failed open leaves database null, so isLoaded is false and the next query tries to
            // open it again.
            database = null;
        }
    }

    public synchronized boolean isLoaded() {
        // A connection closed elsewhere counts as not loaded, which makes query reopen it.
        return database != null && database.isOpen();
    }

    /**
     * Records the library edition in use and reopens the database if it is another file.
     */
    public synchronized void updateDbVersion(String version) {
        String previous = global.readrec(VERSION_RECORD);
        // The record is saved before reloading because load reads it back through getDatabaseFile.
        // A null version is stored as empty, which means no edition is chosen.
        global.saverec(VERSION_RECORD, version == null ? "" : version);
        // Reloads only when the file changes or nothing is open. For example, previous "2017" and
        // new "2018" both map to ss.db, so an open connection is kept; "2018" to "j2015" switches
        // to jss.db.
        if (!fileNameFor(previous).equals(fileNameFor(version)) || !isLoaded()) {
            load();
        }
    }

    public String getDbVersion() {
        return global.readrec(VERSION_RECORD);
    }

    static String fileNameFor(String version) {
        if (version == null || version.length() < 1) {
            return "";
        }
        // Any version starting with j or J is junior; every other non-empty version maps to the
        // senior file.
        return version.toLowerCase().startsWith("j") ? JUNIOR_FILE : SENIOR_FILE;
    }

    /**
     * The card file of the edition in use, or, with no edition chosen yet, whichever the card has
     * (senior first). Null when there is none.
     */
    File getDatabaseFile() {
        String videos = global.getroot() + "Videos/";
        String name = fileNameFor(getDbVersion());
        if (name.length() > 0) {
            File file = new File(videos + name);
            // With an edition chosen, only its file is used. A junior edition with only ss.db on
            // the card gives null, not the senior file.
            return file.exists() ? file : null;
        }
        // Without a saved edition, the senior file is used when both files exist.
        for (String candidate : new String[]{SENIOR_FILE, JUNIOR_FILE}) {
            File file = new File(videos + candidate);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    public synchronized void close() {
        if (database != null) {
            try {
                database.close();
            } catch (Exception ignored) {
            }
            // database is cleared even if close threw, so isLoaded becomes false either way.
            database = null;
        }
    }

    /**
     * Subjects of the library as JSON objects {id, name}, by name.
     */
    public ArrayList<JSONObject> getSubjects() {
        return query("SELECT id, name FROM subjects ORDER BY name", new String[]{});
    }

    /**
     * Videos of a subject as JSON objects (the shape VideoPlayers.Video reads), in id order.
     */
    public ArrayList<JSONObject> getVideos(String subjectId) {
        // Ids are compared as integers first, so "10" sorts after "9". The second key orders rows
        // whose ids cast to the same number, such as non-numeric ids, which cast to 0.
        return query("SELECT id, title, file, subjectid, categoryid, blogid FROM videos WHERE subjectid = ? ORDER BY CAST(id AS INTEGER), id",
                new String[]{subjectId});
    }

    /**
     * One question for each pause point of the video (its first question at each time), in order
     * of the stored times' first appearance.
     */
    public ArrayList<Question> getQuizQuestions(String videoId) {
        ArrayList<Question> questions = new ArrayList<>();
        // The subquery keeps the lowest id for each distinct time. For example, ids 1 and 2 at
        // "1:30" plus id 3 with an empty time yield questions 1 and 3. videoId is bound twice
        // because it appears in both the outer query and the subquery.
        for (JSONObject row : query("SELECT * FROM quiz WHERE videoid = ? AND id IN (SELECT MIN(id) FROM quiz WHERE videoid = ? GROUP BY time) ORDER BY id",
                new String[]{videoId, videoId})) {
            questions.add(new Question(row));
        }
        return questions;
    }

    /**
     * Every question of the video.
     */
    public ArrayList<Question> getAllQuizQuestions(String videoId) {
        ArrayList<Question> questions = new ArrayList<>();
        for (JSONObject row : query("SELECT * FROM quiz WHERE videoid = ? ORDER BY id", new String[]{videoId})) {
            questions.add(new Question(row));
        }
        return questions;
    }

    private synchronized ArrayList<JSONObject> query(String sql, String[] args) {
        ArrayList<JSONObject> rows = new ArrayList<>();
        // A connection that was never opened, or was closed, is opened here, so callers need not
        // call load first.
        if (!isLoaded()) {
            load();
        }
        if (!isLoaded()) {
            return rows;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String value = cursor.getString(i);
                    // Every column is read as a string and SQL NULL becomes an empty string.
                    // Consumers therefore get text for numeric columns and never a missing value.
                    row.put(cursor.getColumnName(i), value == null ? "" : value);
                }
                rows.add(row);
            }
        } catch (Exception e) {
            // A failed query is logged, and the rows built before the error are returned.
            Log.e(TAG, "Query failed: " + sql, e);
        } finally {
            if (cursor != null) {
                // The cursor is closed on every path, including after an exception.
                cursor.close();
            }
        }
        return rows;
    }
}
