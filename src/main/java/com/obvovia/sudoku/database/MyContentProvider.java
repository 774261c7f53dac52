/*
 * Serves the sudoku table through a content URI: "sudokus" for the whole table, "sudokus/<id>" for
 * one row matched on _id. Each operation matches the URI and, for one row, adds an escaped _id
 * condition that is ANDed with any caller selection. It then runs against the database from
 * MyDatabaseHelper. Insert, update and delete notify observers of the URI, which lets cursors
 * given a notification URI in query refresh. The authority is fixed once when the class loads.
 */
package com.obvovia.sudoku.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class MyContentProvider extends ContentProvider {
	private MyDatabaseHelper mDbHelper;
	
	/**
	 * Static initializers run in text order, so AUTHORITY must stay above CONTENT_URI and the
	 * matcher block that use it.
	 */
	private static final String AUTHORITY = initAuthority();
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/sudokus");
	
	private static final int ALL_SUDOKUS = 1;
	private static final int SINGLE_SUDOKU = 2;
		
	private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	static {
		mUriMatcher.addURI(AUTHORITY, "sudokus", ALL_SUDOKUS);
		mUriMatcher.addURI(AUTHORITY, "sudokus/*", SINGLE_SUDOKU);
	}
	
	/*
	 * Uses the authority of an optional MyContentProviderAuthority class if present,
	 * otherwise the default one.
	 */
	private static String initAuthority() {
		String defaultAuthority = "com.obvovia.sudoku.contentprovider";
		String customAuthority = "";
		
		Class<?> clazz;
		try {
			clazz = MyContentProvider.class.getClassLoader().loadClass("com.obvovia.sudoku.MyContentProviderAuthority");
			Field field = clazz.getDeclaredField("AUTHORITY");
			// get(null) reads a static field; any of the caught exceptions selects the default
			// authority.
			customAuthority = field.get(null).toString();
		} catch (ClassNotFoundException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
			customAuthority = defaultAuthority;
		}
		
			return customAuthority;
		
	}

	@Override
	public boolean onCreate() {
		// SQLiteOpenHelper opens or creates the database only on the first getWritableDatabase
		// call, not here.
		mDbHelper = new MyDatabaseHelper(getContext());
		return false;
	}

	@Override
	public String getType(Uri uri) {
		int uriType = mUriMatcher.match(uri);
		
		switch(uriType) {
		case ALL_SUDOKUS: 	return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".sudokus";
		case SINGLE_SUDOKU:	return "vnd.android.cursor.item/vnd." + AUTHORITY + ".sudokus"; 
		default: 			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The first open can create the table and run the seed import from SudokuDb.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(SudokuDb.SQLITE_TABLE);
		
		
		int uriType = mUriMatcher.match(uri);
		
		switch(uriType) {
		case ALL_SUDOKUS:	
			break;
		case SINGLE_SUDOKU:
			String id = uri.getPathSegments().get(1);
			// sqlEscapeString quotes the id, giving e.g. _id='7'; the builder ANDs this with the
			// caller's selection.
			queryBuilder.appendWhere(SudokuDb.COLUMN_ID + "=" + DatabaseUtils.sqlEscapeString(id));
			break;
		default: throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		
		// Lets the loader's cursor react to the notifyChange calls made by insert, update and
		// delete.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		
		int uriType = mUriMatcher.match(uri);
		
		switch(uriType) {
		
		case ALL_SUDOKUS:
			long id = db.insert(SudokuDb.SQLITE_TABLE, null, values);
			
			getContext().getContentResolver().notifyChange(uri, null);
			// The new row id is appended to CONTENT_URI, e.g. 42 gives ".../sudokus/42".
			return Uri.parse(CONTENT_URI + "/" + id);
		default: 
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		
		
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		
		int rowsDeleted = 0;
        
		int uriType = mUriMatcher.match(uri);
		
		switch(uriType) {
		case ALL_SUDOKUS:
			rowsDeleted = db.delete(SudokuDb.SQLITE_TABLE, selection, selectionArgs);
			break;
		case SINGLE_SUDOKU:
			String id = uri.getPathSegments().get(1);
			String queryBuilder = SudokuDb.COLUMN_ID + "=" + DatabaseUtils.sqlEscapeString(id);
			
			if (!TextUtils.isEmpty(selection)) {
				// The caller's clause is wrapped in parentheses so an OR inside it cannot escape
				// the _id condition, e.g. "_id='7' AND (status = ?)".
				queryBuilder += " AND (" + selection + ")";
            }
			
			rowsDeleted = db.delete(SudokuDb.SQLITE_TABLE, queryBuilder, selectionArgs);
			
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		
		// Observers are notified even when no rows were deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		
		int rowsUpdated = 0;
		
		int uriType = mUriMatcher.match(uri);
		
		switch(uriType) {
		case ALL_SUDOKUS:
			rowsUpdated = db.update(SudokuDb.SQLITE_TABLE, values, selection, selectionArgs);
			break;
		case SINGLE_SUDOKU:
			String id = uri.getPathSegments().get(1);
			String queryBuilder = SudokuDb.COLUMN_ID + "=" + DatabaseUtils.sqlEscapeString(id);
			
			if (!TextUtils.isEmpty(selection)) {
				queryBuilder += " AND (" + selection + ")";
            }
			
			rowsUpdated = db.update(SudokuDb.SQLITE_TABLE, values, queryBuilder, selectionArgs);
			
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		
		
		
		// Observers are notified even when no rows changed.
		getContext().getContentResolver().notifyChange(uri, null);

		return rowsUpdated;
		
	}

}
