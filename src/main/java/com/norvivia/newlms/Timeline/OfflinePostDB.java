/*
 * Stores downloaded posts and news for offline use in one SQLite table, "downloads". Each post id
 * has a "data" column for post content and a "newsdata" column for news content. savePost and
 * saveNews insert a row when neither column has content for the id; otherwise they update only
 * their own column. This lets both payloads share one row. postExists and newsExists count a row
 * only when their column is non-empty. getInstance keeps one shared helper built on
 * ManagedActivity.getInstance().
 */
package com.norvivia.newlms.Timeline;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvivia.newlms.ManagedActivity;

public class OfflinePostDB extends SQLiteOpenHelper {

	/**
	 * database schema
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = "offline_post_db";
	/**
	 * Lazily created shared helper returned by getInstance.
	 */
	private static OfflinePostDB offlinePostDB;

	private ManagedActivity managedActivity;



	/**
	 * The activity is used as the SQLiteOpenHelper context and is kept in managedActivity.
	 */
	public OfflinePostDB(ManagedActivity activity) {
		super(activity, DATABASE_NAME, null, DATABASE_VERSION);
		managedActivity=activity;
	}
	
	/**
	 * The first call fixes the helper to whatever ManagedActivity.getInstance() returns then;
	 * later calls return that same object.
	 */
	public static OfflinePostDB getInstance(){
		if(offlinePostDB==null){
			offlinePostDB=new OfflinePostDB(ManagedActivity.getInstance());
		}
		return offlinePostDB;
	}



	/**
	 * postid is not declared unique; one row per id is kept only by the exists checks in savePost
	 * and saveNews.
	 */
	public static final String CREATE_DOWNLOAD_TABLE = "CREATE TABLE downloads (id INTEGER PRIMARY KEY AUTOINCREMENT,postid TEXT,newsdata TEXT,data TEXT)";

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_DOWNLOAD_TABLE);
	}



	/**
	 * Example: on an empty table, savePost("7","A") inserts (7, "", "A"). A later
	 * saveNews("7","B") sees postExists true and updates newsdata, giving (7, "B", "A").
	 */
	public void savePost(String postId,String data){
		SQLiteDatabase db = this.getWritableDatabase();
		String escapedData=escapeString(data);
		if(!postExists(postId) && !newsExists(postId)){
			ContentValues values = new ContentValues();
			values.put("postid", postId);
			values.put("newsdata", "");
			values.put("data", data);
			db.insert("downloads", null, values);
		}
		else db.execSQL("update downloads set data = ? where postid = ?", new Object[]{data, String.valueOf(postId)});
	}

	public void saveNews(String postId,String data){
		SQLiteDatabase db = this.getWritableDatabase();
		String escapedData=escapeString(data);
		if(!newsExists(postId) && !postExists(postId)){
			ContentValues values = new ContentValues();
			values.put("postid", postId);
			values.put("newsdata", data);
			values.put("data", "");
			db.insert("downloads", null, values);
		}
		else db.execSQL("update downloads set newsdata = ? where postid = ?", new Object[]{data, String.valueOf(postId)});
	}


	/**
	 * The regex step's replacement \' is read by Matcher as an escaped quote, so it leaves each
	 * quote unchanged. The char pass then doubles every quote: it's becomes it''s.
	 */
	public static String escapeString(String inpStr){
		return replaceAll('\'', "''" , inpStr.replaceAll("'","\\\'"));
	}
	/**
	 * Copies inpstr character by character, writing str in place of every ch. An empty input gives
	 * an empty string.
	 */
	public static String replaceAll(char ch, String str , String inpstr) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < inpstr.length(); i++) {
			if (inpstr.charAt(i) == ch) {
				buf.append(str);
			} else
				buf.append(inpstr.charAt(i));
		}
		return buf.toString();
	}
	/**
	 * Reads the data column of the first row with this postid; it is "" for a row written only by
	 * saveNews.
	 */
	public String getPostData(String postId){
		String selectQuery = "SELECT data FROM downloads where postid = ?";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(postId)});
		c.moveToFirst();
		return c.getString(0);


	}

	public String getNewsData(String postId){
		String selectQuery = "SELECT newsdata FROM downloads where postid = ?";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(postId)});
		c.moveToFirst();
		return c.getString(0);


	}


	/**
	 * True only when a row exists and its data column is non-empty. A row created by saveNews has
	 * data "" and returns false.
	 */
	public boolean postExists(String postId){
		String selectQuery = "SELECT  * FROM downloads where postid = ?";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(postId)});
		return cursor.moveToFirst() && cursor.getString(cursor.getColumnIndex("data")).length()>0;
	}

	/**
	 * Same check against newsdata, so a row created only by savePost returns false here.
	 */
	public boolean newsExists(String postId){
		String selectQuery = "SELECT  * FROM downloads where postid = ?";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(postId)});
		return cursor.moveToFirst() && cursor.getString(cursor.getColumnIndex("newsdata")).length()>0;
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The upgrade keeps no data: the table is dropped and recreated empty.
		db.execSQL("DROP TABLE IF EXISTS downloads");
		onCreate(db);

	}

}
