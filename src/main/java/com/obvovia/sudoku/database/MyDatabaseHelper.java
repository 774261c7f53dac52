/*
 * Opens the app's SQLite database file and hands first-time creation and version changes to
 * SudokuDb, keeping the Context so creation can read the bundled seed asset.
 */
package com.obvovia.sudoku.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabaseHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "sudokuDB.db";
	private static final int DATABASE_VERSION = 1;
	
	private Context mContext;

	MyDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		SudokuDb.onCreate(db, mContext);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		SudokuDb.onUpgrade(db, oldVersion, newVersion);
	}

}
