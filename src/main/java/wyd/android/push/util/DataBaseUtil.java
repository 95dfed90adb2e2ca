/*
 * Keeps one SQLite table of tasks keyed by the pair uniqueId and noticeName, each with a target
 * count, an execution count that starts at zero and an expiry text. createRecord adds a task,
 * updateRecord counts one execution, getTaskState reports whether the count has reached the
 * target, and deleteRecord and clearExpiried remove rows. Each method that touches the data opens
 * the database, runs one statement and closes it again, so callers need nothing but the
 * constructor. A SQLiteException is printed and swallowed, not thrown to the caller.
 */
package wyd.android.push.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBaseUtil extends SQLiteOpenHelper {

	
	private static final String TAG = "DataBaseUtil";
	
	/* Database Configuration */
	private static final String DB_FILENAME = "task.db";
	private static final String DB_TABLENAME = "t_record";
	/**
	 * Raising this makes the helper call onUpgrade, which drops the table and all its rows.
	 */
	private static final int DB_VERSION = 1;
	
	
	public DataBaseUtil(Context context) {
		super(context, DB_FILENAME, null, DB_VERSION);
	}

	
	private static final void printLog(String strMsg) {
		if (0 < strMsg.length()) {
			Log.i(TAG, strMsg);
        }
	}
	
	
	/**
	 * Rows go when their stored expiryDate sorts before the argument as text. That matches time
	 * order only if every value uses one zero-padded format, most significant field first.
	 */
	public void clearExpiried(String expiryDate) {
		SQLiteDatabase sqliteDB = this.getWritableDatabase();
		try {
			sqliteDB.execSQL("DELETE FROM " + DB_TABLENAME + " WHERE expiryDate < ?", new Object[]{expiryDate});
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		sqliteDB.close();
	}
	
	
	/**
	 * execTime starts at 0. A second insert with the same key breaks the primary key, which raises
	 * a subclass of SQLiteException; the catch skips setTransactionSuccessful, so endTransaction
	 * rolls the insert back.
	 */
	public void createRecord(String uniqueId, String noticeName, int targetTime, String expiryDate) {
		SQLiteDatabase sqliteDB = this.getWritableDatabase();
		sqliteDB.beginTransaction();
		try {
			sqliteDB.execSQL("INSERT INTO " + DB_TABLENAME + " (uniqueId, noticeName, targetTime, execTime, expiryDate) VALUES(?, ?, ?, ?, ?)", new Object[]{uniqueId, noticeName, targetTime, 0, expiryDate});
			sqliteDB.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
		}
		sqliteDB.close();
	}

	
	public void deleteRecord(String uniqueId, String noticeName) {
		SQLiteDatabase sqliteDB = this.getWritableDatabase();
		try {
			sqliteDB.execSQL("DELETE FROM " + DB_TABLENAME + " WHERE uniqueId=? AND noticeName=?", new Object[]{uniqueId, noticeName});
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		sqliteDB.close();
	}


	@Override
	public String getDatabaseName() {
		return DB_FILENAME;
	}
	
	
	/**
	 * Opening the database creates the file through onCreate if it does not exist yet, so a path
	 * comes back even before any record is written.
	 */
	public String getDatabasePath() {
		SQLiteDatabase sqliteDB = this.getReadableDatabase();
		String path = sqliteDB.getPath();
		sqliteDB.close();
		return path;
	}
	
	
	/**
	 * Returns true only when a row exists, its targetTime is not 0 and execTime has reached it.
	 * With target 3, execTime 2 gives false and execTime 3 gives true; a missing row leaves both
	 * at 0 and gives false.
	 */
	public boolean getTaskState(String uniqueId, String noticeName) {
		int targetTime = 0;
		int execTime = 0;
		boolean state = false;
		SQLiteDatabase sqliteDB = this.getReadableDatabase();
		try {
			Cursor cursor = sqliteDB.rawQuery("SELECT targetTime, execTime FROM " + DB_TABLENAME + " WHERE uniqueId=? AND noticeName=?", new String[]{uniqueId, noticeName});
			// The primary key allows at most one matching row, so the loop runs once or not at
			// all.
			while (cursor.moveToNext()) {
				targetTime = cursor.getInt(cursor.getColumnIndex("targetTime"));
				execTime   = cursor.getInt(cursor.getColumnIndex("execTime"));
				printLog("Complete State: " + execTime + "/" + targetTime);
			}
			cursor.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		sqliteDB.close();
		if (0 != targetTime) {
			state = execTime >= targetTime;
		}
		return state;
	}
	

	@Override  
    public void onCreate(SQLiteDatabase sqliteDB) {
		// The composite primary key makes each uniqueId and noticeName pair unique, which
		// getTaskState and updateRecord rely on.
		String SQL = "CREATE TABLE IF NOT EXISTS " + DB_TABLENAME + " (uniqueId varchar(256) NOT NULL, noticeName varchar(256) NOT NULL, targetTime INTEGER NOT NULL, execTime INTEGER NOT NULL, expiryDate varchar(256) NOT NULL, PRIMARY KEY(uniqueId ASC, noticeName))";
		printLog(SQL);
		sqliteDB.execSQL(SQL);
	}
	
	
	@Override  
    public void onUpgrade(SQLiteDatabase sqliteDB, int oldVersion, int newVersion) {
		// All stored tasks and counts are lost on any version change.
		String SQL = "DROP TABLE IF EXISTS " + DB_TABLENAME;
		sqliteDB.execSQL(SQL);
		onCreate(sqliteDB);
	}

	
	/**
	 * Adds 1 to execTime inside a transaction; with no matching row, nothing changes and no error
	 * is raised.
	 */
	public void updateRecord(String uniqueId, String noticeName) {
		SQLiteDatabase sqliteDB = this.getWritableDatabase();
		sqliteDB.beginTransaction();
		try {
			sqliteDB.execSQL("UPDATE " + DB_TABLENAME + " SET execTime=execTime+1 WHERE uniqueId=? AND noticeName=?", new Object[]{uniqueId, noticeName});
			sqliteDB.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
		}
		sqliteDB.close();
	}

}
