/*
 * Defines the sudoku table: column names, one-letter status codes and the create statement. On
 * creation it makes the table and seeds it from an asset file in one transaction. cursorToSudoku
 * turns a row into a Sudoku object, parsing the two datetime columns with the format that matches
 * how each is written. Upgrades only log.
 */
package com.obvovia.sudoku.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class SudokuDb {

	private static final String LOG_TAG = "SudokuDb";
	
	public static final String SQLITE_TABLE = "sudoku";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_SUDOKU_ID = "sudoku_id";
	public static final String COLUMN_VERSION = "version";
	public static final String COLUMN_DATE_UPDATED = "date_updated";
	public static final String COLUMN_DIFFICULTY = "difficulty";
	public static final String COLUMN_ORG_DATA = "org_data";
	public static final String COLUMN_DATA = "data";
	public static final String COLUMN_NOTE = "note";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_LAST_PLAYED = "last_played";
	public static final String COLUMN_TIME_PLAYED = "time_played";
	
	/**
	 * Stored in the status column; rows start as STATUS_NEW through the column default.
	 */
	public static final String STATUS_NEW = "N";
	public static final String STATUS_PLAYING = "P";
	public static final String STATUS_SOLVED = "S";
	
	/**
	 * Seed inserts set only _id, sudoku_id, difficulty and org_data; version, date_updated and
	 * status take their defaults and the rest stay null.
	 */
	private static final String DATABASE_CREATE =
			"create table if not exists " + SQLITE_TABLE + " (" +
			COLUMN_ID + " integer primary key, " +
			COLUMN_VERSION + " integer default 0 not null, " +
			COLUMN_DATE_UPDATED + " datetime default current_timestamp not null, " +
			COLUMN_SUDOKU_ID + " integer not null, " + 
			COLUMN_DIFFICULTY + " integer not null, " +
			COLUMN_ORG_DATA + " text not null, " +
			COLUMN_DATA + " text, " +
			COLUMN_NOTE + " text, " +
			COLUMN_STATUS + " text default '" + STATUS_NEW + "', " +
			COLUMN_LAST_PLAYED + " datetime, " +
			COLUMN_TIME_PLAYED + " integer" +
			");"; 
	
	/**
	 * Matches the text format SQLite's current_timestamp writes. That one is UTC, so date_updated
	 * is read with the UTC copy; the app writes last_played in the device's time zone.
	 */
	private static DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	private static DateFormat utcDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	static {
		// Runs after the field initializers above, so the UTC format is ready before any parse.
		utcDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	public static void onCreate(SQLiteDatabase db, Context context) {
		
		Log.w(LOG_TAG, DATABASE_CREATE);
		// The table must exist before initDB inserts the seed rows.
		db.execSQL(DATABASE_CREATE);
		
		initDB(db, context);
		
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(MyDatabaseHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion);
	}
	
	
	public static void initDB(SQLiteDatabase db, Context context) {
		// An unchecked exception, e.g. a bad number in the asset, skips setTransactionSuccessful
		// and rolls back every seed row; a caught IOException still commits the rows read so far.
		db.beginTransaction();
		try {
			insertDefaultDataWithPreCompile(context, db, "db_init_sudoku.sql");
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}
	}
	
	/*
	 * Inserts the bundled sudokus from an asset file, one ";;"-separated row per line.
	 */
	public static void insertDefaultDataWithPreCompile(Context context, SQLiteDatabase database, String filename) {
		
		final String INSERT_SQL = "INSERT INTO " + SQLITE_TABLE + " (" + 
									COLUMN_ID + ", " +
									COLUMN_SUDOKU_ID + ", " +
									COLUMN_DIFFICULTY + ", " +
									COLUMN_ORG_DATA + ")  " +
									"VALUES (?, ?, ?, ?)";
		
		// One compiled statement is reused for every line; each bind replaces the previous line's
		// values.
		SQLiteStatement insert = database.compileStatement(INSERT_SQL);
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					context.getAssets().open(filename), "UTF-8")); 
	
			String line;
	
			while ((line = br.readLine()) != null) {
				// Limit -1 keeps trailing empty fields; e.g. "5;;3;;1;;abc" splits into {"5", "3",
				// "1", "abc"}.
				String split[] = line.split(";;", -1);
				insert.bindLong(1, Long.parseLong(split[0])); //"_id"
				insert.bindLong(2, Long.parseLong(split[1])); //"sudoku_id"
				insert.bindLong(3, Long.parseLong(split[2])); //"difficulty"
				insert.bindString(4, split[3]); //"org_data"
				insert.execute();
			}
	
			br.close();
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
		}
		finally {
			// Closed in finally whether or not reading fails.
			insert.close();
		}
	}
	
	/**
	 * Columns are looked up by name, so the cursor must include all of them, as a null projection
	 * does.
	 */
	public static Sudoku cursorToSudoku(Cursor cursor) {
		Sudoku sudoku = new Sudoku();
		sudoku.setId(cursor.getLong(cursor.getColumnIndex(SudokuDb.COLUMN_ID)));
		sudoku.setVersion(cursor.getLong(cursor.getColumnIndex(SudokuDb.COLUMN_VERSION)));
		try {
			// A missing or unparseable value leaves the update date unset.
			sudoku.setDateUpdated(utcDateTimeFormat.parse(cursor.getString(cursor.getColumnIndex(SudokuDb.COLUMN_DATE_UPDATED))));
		} catch (Exception e) {
			// leave the update date unset if it can't be parsed
		}
		sudoku.setSudokuId(cursor.getLong(cursor.getColumnIndex(SudokuDb.COLUMN_SUDOKU_ID)));
		sudoku.setDifficulty(cursor.getInt(cursor.getColumnIndex(SudokuDb.COLUMN_DIFFICULTY)));
		sudoku.setOrgData(cursor.getString(cursor.getColumnIndex(SudokuDb.COLUMN_ORG_DATA)));
		sudoku.setData(cursor.getString(cursor.getColumnIndex(SudokuDb.COLUMN_DATA)));
		sudoku.setNote(cursor.getString(cursor.getColumnIndex(SudokuDb.COLUMN_NOTE)));
		sudoku.setStatus(cursor.getString(cursor.getColumnIndex(SudokuDb.COLUMN_STATUS)));
		try {
			// New games have no last_played, so parsing fails here, a stack trace is printed and
			// the date stays unset.
			sudoku.setLastPlayed(dateTimeFormat.parse(cursor.getString(cursor.getColumnIndex(SudokuDb.COLUMN_LAST_PLAYED))));
		} catch (Exception e) {
			e.printStackTrace();
		}
		sudoku.setTimePlayed(cursor.getLong(cursor.getColumnIndex(SudokuDb.COLUMN_TIME_PLAYED)));
		
		return sudoku;
	}
	
}
