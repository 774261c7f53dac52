/*
 * Lists the sudokus of one difficulty as read-only board previews, optionally narrowed to one
 * status picked in a dialog. A CursorLoader queries MyContentProvider with a selection built from
 * mDifficulty and mCurStatusFilter. onLoadFinished swaps the cursor into a SimpleCursorAdapter
 * whose CustomViewBinder draws each row, then starts ActionBarTextLoader to count games for the
 * subtitle. The filter is read from PreferenceHandler at startup and saved back on every change,
 * and each change rebuilds the title and restarts the loader. Tapping a row opens GameActivity
 * with that row's database id.
 */
package com.obvovia.sudoku;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvovia.sudoku.database.MyContentProvider;
import com.obvovia.sudoku.database.SudokuDb;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SudokuListActivity extends SherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Intent extra key for the difficulty index; the same index picks the rows queried and the
	 * name shown from the difficulty string array.
	 */
	public static final String EXTRA_DIFFICULTY = "difficulty";
	
    private SimpleCursorAdapter adapter;
    /**
     * Both initLoader and restartLoader use this id, so a restart replaces the one list loader
     * instead of adding a second.
     */
    private static final int URL_LOADER = 0; //loader id
    private ListView sudokuListView;
    /**
     * No time zone is set, so last_played text is read in the device's default zone.
     */
    private DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private GameTimeFormat mGameTimeFormatter = new GameTimeFormat();
    private int mDifficulty;
    private String[] mDifficultyArray;
    /**
     * Null means no filter (all statuses); otherwise one of the SudokuDb status codes.
     */
    String mCurStatusFilter;
    private TextView mEmptyListView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_sudoku_list);
		
		// Falls back to index 0 when the extra is missing.
		mDifficulty = getIntent().getIntExtra(EXTRA_DIFFICULTY, 0);
		mDifficultyArray = getResources().getStringArray(R.array.difficulty_array);
		// Must be restored before setActionBarTitle and initLoader, since both read the filter.
		mCurStatusFilter = PreferenceHandler.getCurrentFilter(null, this);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setActionBarTitle();
		// This blank placeholder stays until ActionBarTextLoader replaces it with the counts after
		// a load.
		getSupportActionBar().setSubtitle(" ");
		
		mEmptyListView = (TextView) findViewById(R.id.empty_list);
	
		// onCreateLoader builds the query; the cursor comes back through onLoadFinished.
		getSupportLoaderManager().initLoader(URL_LOADER, null, this);
		
		
		// Columns and view ids pair by position, e.g. COLUMN_STATUS feeds R.id.sudoku_status;
		// CustomViewBinder sees every pair first.
		String[] from = new String[] {SudokuDb.COLUMN_ORG_DATA, SudokuDb.COLUMN_DIFFICULTY, SudokuDb.COLUMN_STATUS, SudokuDb.COLUMN_LAST_PLAYED, SudokuDb.COLUMN_TIME_PLAYED};
		int[] to = new int[] { R.id.sudoku_list_board, R.id.sudoku_difficulty, R.id.sudoku_status, R.id.sudoku_last_played, R.id.sudoku_time_played};
		
		// No cursor yet, the loader supplies it; flags 0 means the adapter registers no content
		// observer, so refreshes come only through the loader.
		adapter = new SimpleCursorAdapter(this, R.layout.sudoku_list_row, null, from, to, 0);
        
        adapter.setViewBinder(new CustomViewBinder());
       
        
		sudokuListView = (ListView) findViewById(R.id.sudoku_listview);
		sudokuListView.setAdapter(adapter);
		
		sudokuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
				Intent i = new Intent(getApplicationContext(), GameActivity.class);
				// id is the clicked row's _id, which CursorAdapter reports as the item id, so
				// GameActivity gets the database key rather than the list position.
				i.putExtra(GameActivity.EXTRA_SUDOKU_ID, id);
				startActivity(i);
			}
		});
		
				
	}
	
	/*
	 * Updates the title on top of the screen.
	 */
	private void setActionBarTitle() {
		// With a filter the title reads "<filter label>: <status name>"; without one it shows the
		// difficulty name.
		String filter = getString(R.string.action_filter) + ": ";
		
		if(mCurStatusFilter == null) {
			getSupportActionBar().setTitle(mDifficultyArray[mDifficulty]);
		} 
		else if(mCurStatusFilter.equals(SudokuDb.STATUS_NEW)) {
			getSupportActionBar().setTitle(filter + getString(R.string.status_new));
		}
		else if(mCurStatusFilter.equals(SudokuDb.STATUS_PLAYING)) {
			getSupportActionBar().setTitle(filter + getString(R.string.status_playing));
		}
		else if(mCurStatusFilter.equals(SudokuDb.STATUS_SOLVED)) {
			getSupportActionBar().setTitle(filter + getString(R.string.status_solved));
		}
		else {
			getSupportActionBar().setTitle(mDifficultyArray[mDifficulty]);
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.sudoku_list, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if(item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		else if(item.getItemId() == R.id.action_filter) {
			filterDialog();
		}
		
		// The superclass is called for every item, handled or not, and its result is returned.
		return super.onOptionsItemSelected(item);
		
	}
	
	/*
	 * Shows a dialog for filtering the list by status.
	 */
	private void filterDialog() {
		// The order matters: setFilterAndRestartLoader maps index 0 to all, 1 to new, 2 to playing
		// and 3 to solved.
		final String[] items = {getString(R.string.all), getString(R.string.status_new), getString(R.string.status_playing), getString(R.string.status_solved)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		
		builder.setTitle(R.string.show)
			.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setFilterAndRestartLoader(which);
				}
			});
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/*
	 * Sets the current state for filter by status. Based on the user selection in
	 * the alert dialog. 
	 * Saves the selection so it can be restored later.
	 */
	protected void setFilterAndRestartLoader(int which) {
		
		// An index outside 0..3 leaves the filter as it was, though it is still saved and the
		// loader restarted.
		if(which == 0) {
			mCurStatusFilter = null;
		}
		else if(which == 1) {
			mCurStatusFilter = SudokuDb.STATUS_NEW;
		}
		else if(which == 2) {
			mCurStatusFilter = SudokuDb.STATUS_PLAYING;
		}
		else if(which == 3) {
			mCurStatusFilter = SudokuDb.STATUS_SOLVED;
		}
		
		// Saved so the next onCreate restores the same filter.
		PreferenceHandler.setCurrentFilter(null, this, mCurStatusFilter);
		
		setActionBarTitle();
		
		// onCreateLoader reads the filter only when it builds a loader, so a restart is needed for
		// the new selection to take effect.
		getSupportLoaderManager().restartLoader(URL_LOADER, null, this);
		
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		List<String> args = new ArrayList<String>();
		// Parameters are bound through placeholders; e.g. difficulty 2 with filter "S" gives
		// "difficulty = ? and status = ?" with args {"2", "S"}.
		String selection = SudokuDb.COLUMN_DIFFICULTY + " = ?";
		args.add(String.valueOf(mDifficulty));
		if(mCurStatusFilter != null) {
			selection += " and " + SudokuDb.COLUMN_STATUS + " = ?";
			args.add(mCurStatusFilter);
		}
		String[] selectionArgs = args.toArray(new String[args.size()]);
			
		// A null projection returns every column, which CustomViewBinder needs (data, note,
		// sudoku_id) beyond those listed in from.
		CursorLoader cursorLoader = new CursorLoader(this,
		        MyContentProvider.CONTENT_URI, null, selection, selectionArgs, SudokuDb.COLUMN_SUDOKU_ID + " ASC");
		
		return cursorLoader;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor leaves the old cursor open, since the loader owns it and closes it.
		adapter.swapCursor(cursor);
		// Shows the empty-list label only when the current query returned no rows.
		if(adapter.isEmpty()) {
			mEmptyListView.setVisibility(View.VISIBLE);
		}
		else {
			mEmptyListView.setVisibility(View.GONE);
		}
		// An AsyncTask runs only once, so each load gets a fresh one; its counts ignore the status
		// filter.
		ActionBarTextLoader actionBarTextLoader = new ActionBarTextLoader();
		actionBarTextLoader.execute();
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Releases the cursor before the loader closes it, so the list never reads a closed
		// cursor.
		adapter.swapCursor(null);
	}
    
	/**
	 * Runs three COUNT(*) queries for the current difficulty off the UI thread: result[0] is all
	 * games, result[1] playing and result[2] solved.
	 */
	private class ActionBarTextLoader extends AsyncTask<Void, Void, int[]> {
		@Override
		protected int[] doInBackground(Void... params) {
			
			int[] result = new int[3];
			Cursor c;
			
			//Get total count
			c = getContentResolver().query(
					MyContentProvider.CONTENT_URI, 
					new String[] {"COUNT(*)"}, 
					SudokuDb.COLUMN_DIFFICULTY + " = ?", 
					new String[] {String.valueOf(mDifficulty)}, 
					null);
			
			// A query returning no row leaves that count at 0.
			if(c.moveToFirst()) {
				result[0] = c.getInt(0);
			}
			c.close();
			
			//Get playing count
			c = getContentResolver().query(
					MyContentProvider.CONTENT_URI, 
					new String[] {"COUNT(*)"}, 
					SudokuDb.COLUMN_DIFFICULTY + " = ? AND " + SudokuDb.COLUMN_STATUS + " = ?", 
					new String[] {String.valueOf(mDifficulty), SudokuDb.STATUS_PLAYING}, 
					null);
			if(c.moveToFirst()) {
				result[1] = c.getInt(0);
			}
			c.close();
			
			//Get solved count
			c = getContentResolver().query(
					MyContentProvider.CONTENT_URI, 
					new String[] {"COUNT(*)"}, 
					SudokuDb.COLUMN_DIFFICULTY + " = ? AND " + SudokuDb.COLUMN_STATUS + " = ?", 
					new String[] {String.valueOf(mDifficulty), SudokuDb.STATUS_SOLVED}, 
					null);
			if(c.moveToFirst()) {
				result[2] = c.getInt(0);
			}
			c.close();
			
			return result;
		}
		
		@Override
		protected void onPostExecute(int[] result) {
			// E.g. {10, 3, 2} gives "10 <games>, 3 <playing>, 2 <solved>" using the string
			// resources.
			getSupportActionBar().setSubtitle(
					result[0] + " " + getString(R.string.games) + ", "  + 
					result[1] + " " + getString(R.string.playing) + ", " + 
					result[2] + " " + getString(R.string.solved)	);
		}
	}
	
	
	/**
	 * Returning true means the view was filled here; false lets SimpleCursorAdapter apply its
	 * default binding for that view.
	 */
	private class CustomViewBinder implements SimpleCursorAdapter.ViewBinder { 
		@Override 
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			boolean boundViaCode = false;
			
			// The preview is rebuilt from the original puzzle plus the saved data and notes, read
			// by column name, and made read-only and non-focusable so it does not take focus from
			// the row.
			if(view.getId() == R.id.sudoku_list_board) {
                String orgData = cursor.getString(columnIndex);
                String data = cursor.getString(cursor.getColumnIndex(SudokuDb.COLUMN_DATA));
                String notes = cursor.getString(cursor.getColumnIndex(SudokuDb.COLUMN_NOTE));
                SudokuBoardView boardView = (SudokuBoardView)view;
                boardView.setReadOnly(true);
                CellCollection cells = CellCollection.fromString(orgData, data, notes);
                boardView.setCells(cells);
                boardView.setFocusable(false);
                boundViaCode = true;
			}
			
			else if(view.getId() == R.id.sudoku_difficulty) {
                TextView difficultyView = (TextView)view;
                // E.g. sudoku_id 12 shows as "<difficulty name> #12".
                String text = mDifficultyArray[mDifficulty] + " #" + cursor.getLong(cursor.getColumnIndex(SudokuDb.COLUMN_SUDOKU_ID));
                difficultyView.setText(text);
                boundViaCode = true;
			}
			
			else if(view.getId() == R.id.sudoku_status) {
				TextView statusView = (TextView)view;
				String statusCode = cursor.getString(columnIndex);
				// Rows are recycled, so each status branch sets the row background again;
				// otherwise a reused row could keep the solved background.
				RelativeLayout rl = (RelativeLayout) statusView.getParent(); 
				
				if(statusCode.equals(SudokuDb.STATUS_NEW)) {
					statusView.setText("");
					rl.setBackgroundResource(R.drawable.list_selector_background);
				}
				else if(statusCode.equals(SudokuDb.STATUS_PLAYING)) {
					statusView.setText(getString(R.string.status_playing));
					rl.setBackgroundResource(R.drawable.list_selector_background);
				}
				else if(statusCode.equals(SudokuDb.STATUS_SOLVED)) {
					statusView.setText(getString(R.string.status_solved));
					rl.setBackgroundResource(R.drawable.list_selector_background_solved);
				}
				
				boundViaCode = true;
			}
			
			else if(view.getId() == R.id.sudoku_last_played) {
				TextView lastPlayedView = (TextView) view;
				String status = cursor.getString(cursor.getColumnIndex(SudokuDb.COLUMN_STATUS));
				boundViaCode = false;
				// New games fall back to the default binding instead of an elapsed-time label.
				if(status.equals(SudokuDb.STATUS_NEW)) {
					boundViaCode = false;
				}
				else {
					try {
						Date lastPlayed = dateTimeFormat.parse(cursor.getString(columnIndex));
						// Elapsed seconds since last played; e.g. 90000 s gives days 1, 5400 s
						// gives days 0 and hours 1, and 1800 s gives 30 minutes.
						long playedAgo = (System.currentTimeMillis() - lastPlayed.getTime()) / 1000; //secs
						long days = (playedAgo / 3600 / 24);
						// Total hours, not hours within the day; this is read only when days is 0,
						// so it is below 24 there.
						long hours = (playedAgo / 3600);
						long mins = (playedAgo % 3600)/60;
						long secs = (playedAgo % 3600)%60;
						String prefix = getString(R.string.played) + " ";
						if(days > 0) {
							lastPlayedView.setText(prefix + days + getString(R.string.days_ago));
						}
						else if(hours > 0) {
							lastPlayedView.setText(prefix + hours + getString(R.string.hours_ago));
						}
						else {
							lastPlayedView.setText(prefix + mins + getString(R.string.minutes_ago));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					boundViaCode = true;
				}
			}
			
			else if(view.getId() == R.id.sudoku_time_played) {
				TextView timePlayedView = (TextView) view;
				// A played time of 0 or less uses the default binding instead of the formatted
				// label.
				if(cursor.getLong(columnIndex) <= 0) {
					boundViaCode = false;
				}
				else {
					timePlayedView.setText(getString(R.string.time_played) + mGameTimeFormatter.format(cursor.getLong(columnIndex)));
					boundViaCode = true;
				}
			}
			
			return boundViaCode;
		} 
	}
	
}
