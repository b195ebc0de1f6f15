/*
 * Stores timed drawing instructions (x, y, event) and slide changes in a local SQLite database,
 * and reads them back by time for playback. Each row is saved with viewed set to "false" and gets
 * an increasing id. The two playback reads are incremental. Each returns only rows whose time is
 * at or below the given time and whose id is above a static last-read id, then advances that id,
 * so repeated calls with growing times return each row once. The last-read ids are shared by every
 * instance and are reset by the refresh methods.
 */
package com.norvivia.newlms.Utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.norvivia.newlms.Global;

import java.util.ArrayList;

public class DrawingDatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "smart_lesson_offline_db";
    public static final String CREATE_INSTRUCTION_TABLE = "CREATE TABLE instructions (id INTEGER PRIMARY KEY AUTOINCREMENT,xAxis TEXT,yAxis TEXT,event TEXT,viewed TEXT,time INTEGER)";
    public static final String CREATE_SLIDE_TABLE = "CREATE TABLE slides (id INTEGER PRIMARY KEY AUTOINCREMENT,slide TEXT,viewed TEXT,time INTEGER)";
    private AppCompatActivity managedActivity;
    /**
     * -1 is below every AUTOINCREMENT id, since those start at 1, so after a reset the next read
     * covers all rows; the clear methods leave these values unchanged.
     */
    private static int lastReadId = -1,lastReadSlideId=-1;

    /**
     * Despite its name, this holds the writable database opened in the constructor, and every
     * insert, delete and query here uses it except getDataCount.
     */
    SQLiteDatabase readableDatabase;

    public DrawingDatabaseHelper(AppCompatActivity managedActivity) {
        super(managedActivity, DATABASE_NAME, null, DATABASE_VERSION);
        this.managedActivity = managedActivity;
        readableDatabase = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_INSTRUCTION_TABLE);
        db.execSQL(CREATE_SLIDE_TABLE);

        db.execSQL("CREATE INDEX slide_index ON slides (time,viewed);");

        db.execSQL("CREATE INDEX instruction_index ON instructions (time,viewed);");

    }

    public void saveInstructionData(String time, String xAxis, String yAxis, String event) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("xAxis", xAxis);
        contentValues.put("yAxis", yAxis);
        contentValues.put("time", time);
        contentValues.put("viewed", "false");
        contentValues.put("event", event);
        readableDatabase.insert("instructions", null, contentValues); //returns the ID of the newly inserted element
    }

    public void saveSlideData(String time, String slide) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("time", time);
        contentValues.put("viewed", "false");
        contentValues.put("slide", slide);
        readableDatabase.insert("slides", null, contentValues); //returns the ID of the newly inserted element
    }

    public void clearInstructionDatabase() {

        // AUTOINCREMENT never reuses ids, so rows added after a clear still get ids above the
        // current last-read ids.
        readableDatabase.execSQL("delete from instructions");

    }

    public void clearSlideDatabase() {

        readableDatabase.execSQL("delete from slides");

    }

    /**
     * Picks a playback time for a slide position from all the times it was shown. No rows gives
     * -1, and one row gives its own time. With several rows, the first row's time becomes both the
     * target and maxTimeDiff. Each later row's gap (the time of the slide with the next id minus
     * its own time) is compared with that fixed maxTimeDiff, and a larger gap makes that row the
     * target, so the last such row wins. Example: times 10 and 50, with the row after the second
     * at 120, give a gap of 70, which is above 10, so the result is 50.
     */
    public int findTimeFromPosition(int position) {

        String selectQuery = "SELECT id,time FROM slides where slide = '" + position + "' order by time asc";

        Cursor cursor = readableDatabase.rawQuery(selectQuery, null);
        int maxTimeDiff=0;
        int targetTime=-1;
        try {
            cursor.moveToFirst();
            if (cursor.getCount() > 1) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    int time = Global.getIntegerValue(cursor.getString(cursor.getColumnIndex("time")));
                    if(i==0){
                        targetTime=time;
                        maxTimeDiff=targetTime;
                    }else {
                        if(getTimeForNextID(id)-time>maxTimeDiff){
                            targetTime=time;
                        }
                    }

                    cursor.moveToNext();
                }
            } else if (cursor.getCount() == 1) {
                return Global.getIntegerValue(cursor.getString(cursor.getColumnIndex("time")));
            }
        } catch (Exception ignored) {
        }
        cursor.close();

        return targetTime;

    }
    /**
     * Returns the time of the slide whose id is one greater, which is the next one inserted when
     * ids are consecutive. When no such row exists it returns 0, because getString on the empty
     * cursor throws and the catch keeps the default.
     */
    private int getTimeForNextID(String id) {
        String slideQuery = "SELECT time FROM slides where id = '" + (Global.getIntegerValue(id) + 1) + "'";
        Cursor cursor = readableDatabase.rawQuery(slideQuery, null);
        int time=0;
        try {
            cursor.moveToFirst();
            time = Global.getIntegerValue(cursor.getString(0));
        } catch (Exception ignored) {
        }
        cursor.close();
        return time;
    }

    /**
     * Returns slide values in time order and moves lastReadSlideId to the id of the last row
     * returned; if no rows match, it stays as it was.
     */
    public ArrayList<String> findSlidePositionsWithTime(String time) {


        String selectQuery = "SELECT id,slide FROM slides where time <= ? and id > " + lastReadSlideId + " order by time asc";
        Cursor cursor = readableDatabase.rawQuery(selectQuery, new String[]{time});

        ArrayList<String> slides = new ArrayList<>();
        try {
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                slides.add(cursor.getString(cursor.getColumnIndex("slide")));

                lastReadSlideId = Global.getIntegerValue(cursor.getString(cursor.getColumnIndex("id")));

                cursor.moveToNext();
            }
        } catch (Exception ignored) {
        }
        cursor.close();

        return slides;

    }

    /**
     * Returns the time of the slide with the highest id, or an empty string when the table is
     * empty, because reading the empty cursor throws into the catch.
     */
    public String getLastSlideTime() {
        String selectQuery = "SELECT time FROM slides order by id desc limit 1";
        Cursor cursor = readableDatabase.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        String time="";
        try {
            time=cursor.getString(cursor.getColumnIndex("time"));
        }catch (Exception ignored){

        }

        cursor.close();
        return time;

    }

    /**
     * Reads in id order, so lastReadId ends at the highest id returned; unlike the slide read, a
     * cursor error is not caught here and reaches the caller.
     */
    public ArrayList<PositionObject> findPositionsWithTime(String time) {

        String selectQuery = "SELECT * FROM instructions where time <= ? and id > " + lastReadId + " order by id asc";
        Cursor cursor = readableDatabase.rawQuery(selectQuery, new String[]{time});
        cursor.moveToFirst();

        ArrayList<PositionObject> positionObjects = new ArrayList<>();

        for (int i = 0; i < cursor.getCount(); i++) {

            PositionObject positionObject = new PositionObject();
            positionObject.setTime(cursor.getString(cursor.getColumnIndex("time")));
            positionObject.setxAxis(cursor.getString(cursor.getColumnIndex("xAxis")));
            positionObject.setyAxis(cursor.getString(cursor.getColumnIndex("yAxis")));
            positionObject.setEvent(cursor.getString(cursor.getColumnIndex("event")));
            positionObjects.add(positionObject);


            lastReadId = Global.getIntegerValue(cursor.getString(cursor.getColumnIndex("id")));

            Log.d("lsajdlfajksdfasdf", "lastid is " + lastReadId);

            cursor.moveToNext();
        }
        if (positionObjects.size() > 0)
            Log.d("asdfasfasdfas", "found for time>>" + time + ": >>" + selectQuery);
        cursor.close();

        return positionObjects;

    }

    /**
     * Counts all instruction rows and logs each one's event and time; lastReadId is not touched.
     */
    public int getDataCount() {

        SQLiteDatabase readableDatabase = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM instructions";

        Cursor cursor = readableDatabase.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {

            PositionObject positionObject = new PositionObject();
            positionObject.setTime(cursor.getString(cursor.getColumnIndex("time")));
            positionObject.setxAxis(cursor.getString(cursor.getColumnIndex("xAxis")));
            positionObject.setyAxis(cursor.getString(cursor.getColumnIndex("yAxis")));
            positionObject.setEvent(cursor.getString(cursor.getColumnIndex("event")));

            Log.d("asdfasfasdfas", positionObject.getEvent() + "<<>>" + positionObject.getTime());
            cursor.moveToNext();
        }
        return cursor.getCount();
    }

    /**
     * Any version change discards all stored data and rebuilds the empty schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        db.execSQL("DROP TABLE IF EXISTS instructions");
        db.execSQL("DROP TABLE IF EXISTS slides");
        onCreate(db);
    }

    /**
     * Resets only the read position, not the stored rows, so the next instruction read starts
     * again from the first row.
     */
    public void refreshInstructionDatabase() {
        lastReadId = -1;
    }
    public void refreshSlideDatabase() {
        lastReadSlideId = -1;
    }

    public void refreshDatabases() {
        refreshSlideDatabase();
        refreshInstructionDatabase();
    }
}
