/*
 * Runs the Android screen for playing one stored puzzle. onCreate reads the puzzle row through the
 * content provider using the id extra. It builds a CellCollection from the givens, the current
 * digits and the notes, then hands this activity to the board view. Pad clicks go to goNumericPad,
 * which toggles note mode, picks a digit in digit-first mode, or edits the selected cell, and then
 * runs checkIfSolved. Status, last-played time, time played, digits and notes are written back on
 * pause, on state save, and after a reset or a notes clear. Undo and redo move
 * mHistoryIndexSelected through the snapshots that saveHistory adds to mHistoryList.
 */
package com.obvovia.sudoku;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obvovia.sudoku.database.MyContentProvider;
import com.obvovia.sudoku.database.Sudoku;
import com.obvovia.sudoku.database.SudokuDb;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class GameActivity extends SherlockActivity {

	// The key to the extra in the intent that tells this Activity which id it
	// should use.
	public static final String EXTRA_SUDOKU_ID = "sudoku_id";

	// The below strings are used to access data from the saved instance bundle.
	public static final String SAVED_STATE_NOTE_ENABLED = "note_enabled";
	/**
	 * onSaveInstanceState writes these bundle keys and onCreate reads them back when the activity
	 * is recreated.
	 */
	public static final String SAVED_STATE_DIGIT_FIRST_SELECTED = "digit_first_selected";
	public static final String SAVED_STATE_HISTORY = "history";
	public static final String SAVED_STATE_HISTORY_INDEX_SELECTED = "history_index_selected";

	/**
	 * The locale is fixed to English so stored timestamps use the same digits and format on any
	 * device.
	 */
	private DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

	private AdView adView;
	private InterstitialAd mInterstitial;
	
	private Sudoku mSudoku;
	private CellCollection mCells;

	/** Board views */
	private SudokuBoardView mSudokuBoardView;

	/** The time already played, as stored with the puzzle */
	private long mTimePlayed;
	/**
	 * Counts only this session's time. The total shown and saved is mTimePlayed plus getTime().
	 */
	private GameTimer mGameTimer;

	/** the time (date) the board was solved */
	private Date mDateSolved;
	
	private GameTimeFormat mGameTimeFormatter = new GameTimeFormat();

	/**
	 * Indexed by mSudoku.getDifficulty() to build the action bar title.
	 */
	private String[] mDifficultyArray;

	// ++ Button
	private Button btnNote;
	
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	private Button btn6;
	private Button btn7;
	private Button btn8;
	private Button btn9;
	// -- Button
	
	// ++ sharedpreferences options
	public boolean mNoteEnabled = false;
	/**
	 * mDigitFirst is true when input_method_list is anything but "0". mDigitFirstSelected is 0
	 * when no digit is picked and 1 to 9 for the picked digit.
	 */
	public boolean mDigitFirst = false;
	public int mDigitFirstSelected = 0;
	
	/**
	 * These are only initial values. onResume replaces all three from the preferences, using each
	 * preference's own default.
	 */
	public boolean mAssistanceRowColumn = true;
	public boolean mAssistanceWrongNumbers = true;
	public boolean mAssistanceNumberCount = false;
	// -- sharedpreferences options
	
	// ++ save state instance
	ArrayList<HistoryObject> mHistoryList = new ArrayList<HistoryObject>();
	/**
	 * Index into mHistoryList of the snapshot now on the board. undo and redo move it, and
	 * saveHistory sets it to the last entry.
	 */
	private int mHistoryIndexSelected = 0;
	// -- save state instance

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set up user interface
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_game);
		
		// init the AdMob
		adView = (AdView) this.findViewById(R.id.ad);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.build();
		adView.loadAd(adRequest);
		
		// Create the interstitial
		mInterstitial = new InterstitialAd(this);
		mInterstitial.setAdUnitId(getString(R.string.admob_id_interstitial));
		loadInterstitial(); // load the interstitial
		
		// Restores note mode, the picked digit and the undo history after recreation. The saved
		// board itself comes back from the database, because onSaveInstanceState stores it there.
		if(null != savedInstanceState){
			// reload user last settings
			mNoteEnabled = savedInstanceState
					.getBoolean(SAVED_STATE_NOTE_ENABLED);
			mDigitFirstSelected = savedInstanceState.getInt(SAVED_STATE_DIGIT_FIRST_SELECTED, 0);
			mHistoryIndexSelected = savedInstanceState.getInt(SAVED_STATE_HISTORY_INDEX_SELECTED);
			mHistoryList = savedInstanceState.getParcelableArrayList(SAVED_STATE_HISTORY);
		}

		// Set up Numeric Pad
		btnNote = (Button) findViewById(R.id.button_note);
		
		btn1 = (Button) findViewById(R.id.button_1);
		btn2 = (Button) findViewById(R.id.button_2);
		btn3 = (Button) findViewById(R.id.button_3);
		btn4 = (Button) findViewById(R.id.button_4);
		btn5 = (Button) findViewById(R.id.button_5);
		btn6 = (Button) findViewById(R.id.button_6);
		btn7 = (Button) findViewById(R.id.button_7);
		btn8 = (Button) findViewById(R.id.button_8);
		btn9 = (Button) findViewById(R.id.button_9);
		
		// At this point mDigitFirst still has its initial false, so no digit is highlighted until
		// onResume reads the input method preference.
		setNumericPad();

		// Set up data
		mDifficultyArray = getResources().getStringArray(R.array.difficulty_array);
		mGameTimer = new GameTimer();

		// Retrieve the selected puzzle
		long sudokuId = getIntent().getLongExtra(EXTRA_SUDOKU_ID, 0);
		Uri uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI, String.valueOf(sudokuId));
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor.moveToFirst()) {
			// cursorToSudoku reads the row the cursor points at, so the move comes first and the
			// cursor is closed afterwards.
			mSudoku = SudokuDb.cursorToSudoku(cursor);
		}
		cursor.close();

		// The three strings are the puzzle's givens, the player's current digits and the notes.
		mCells = CellCollection.fromString(mSudoku.getOrgData(),mSudoku.getData(),mSudoku.getNote());
		mTimePlayed = mSudoku.getTimePlayed();
		
		// Set game title and subheading (SherlockActivity)
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The title is the difficulty name plus " #" and the puzzle number, for example "Easy #12"
		// if index 0 is "Easy".
		getSupportActionBar().setTitle(mDifficultyArray[mSudoku.getDifficulty()] + " #" + mSudoku.getSudokuId());
		getSupportActionBar().setSubtitle(mGameTimeFormatter.format(mTimePlayed));

		// Retrieve the game board
		mSudokuBoardView = (SudokuBoardView)findViewById(R.id.sudoku_board);
		mSudokuBoardView.setGame(this);

		// A solved puzzle opens locked and keeps its stored last-played time as the solve date, so
		// later saves do not replace it. Any other puzzle is marked playing, which is what lets
		// onResume start the timer.
		if (mSudoku.isSolved()) {
			mSudokuBoardView.setReadOnly(true);
			mDateSolved = mSudoku.getLastPlayed();
		}
		else {
			mSudoku.setStatus(SudokuDb.STATUS_PLAYING);
		}
	}

	public void loadInterstitial() {
		// The emulator is registered as a test device for this request.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.build();
		mInterstitial.loadAd(adRequest);
	}
	
	public void displayInterstitial() {
		// Shows the ad only if it has finished loading; otherwise nothing happens and nothing
		// waits.
		if (mInterstitial.isLoaded()) {
			mInterstitial.show();
		}
	}
	
	public void setScreenOrientation(SharedPreferences prefs) 
	{
		// A null argument means read the default preferences. The same rule holds for each setter
		// below.
		if(null == prefs) {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		}
		
		String so = prefs.getString("screen_orientation_list", "0");

		// "0", "1" and "2" map to unspecified, portrait and landscape. Any other value leaves the
		// requested orientation as it is.
		if (so.equals("0")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else if (so.equals("1")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (so.equals("2")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
	public void setKeepScreenOn(SharedPreferences prefs)
	{
		if(null == prefs) {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		}
		
		// Keeping the screen on is the default when the preference has never been set.
		boolean keepScreenOn = prefs.getBoolean("keep_screen_on_checkbox",true);
		if(keepScreenOn){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	private void setInputMethod(SharedPreferences prefs) 
	{
		if(null == prefs){
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		}
		
		String inputMethod = prefs.getString("input_method_list", "0");
		// Any stored value other than "0" turns on digit-first mode. Turning it off clears the
		// picked digit, so no stale highlight is left.
		mDigitFirst = !inputMethod.equals("0");
		
		if(!mDigitFirst){ // if false
			mDigitFirstSelected = 0;
		}
	}
	
	public void setAssistanceRowColumn(SharedPreferences prefs) 
	{
		if(null == prefs){
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		}
		
		// The preference default here is false, which replaces the field's initial true on the
		// first onResume.
		mAssistanceRowColumn = prefs.getBoolean("assistance_highlight_row_column_checkbox",false);
	}
	
	public void setAssistanceWrongNumbers(SharedPreferences prefs) 
	{
		if(null == prefs){
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		}
		
		mAssistanceWrongNumbers = prefs.getBoolean("assistance_highlight_wrong_numbers_checkbox",true);
	}
	
	public void setAssistanceNumberCount(SharedPreferences prefs) 
	{
		if(null == prefs){
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		}
		
		mAssistanceNumberCount = prefs.getBoolean("assistance_number_count_checkbox",false);
	}
	
	/**
	 * Redraws the pad from the current state. The note button shows selected while note mode is
	 * on. All digit buttons are reset first, then at most one is highlighted, and only in
	 * digit-first mode when mDigitFirstSelected is 1 to 9. A value of 0 leaves none highlighted.
	 */
	private void setNumericPad(){
		if(mNoteEnabled){
			btnNote.setBackgroundResource(R.drawable.btn_default_holo_light_selected);
		}
		else
		{
			btnNote.setBackgroundResource(R.drawable.btn_default_holo_light);
		}

		btn1.setBackgroundResource(R.drawable.btn_default_holo_light);
		btn2.setBackgroundResource(R.drawable.btn_default_holo_light);
		btn3.setBackgroundResource(R.drawable.btn_default_holo_light);
		btn4.setBackgroundResource(R.drawable.btn_default_holo_light);
		btn5.setBackgroundResource(R.drawable.btn_default_holo_light);
		btn6.setBackgroundResource(R.drawable.btn_default_holo_light);
		btn7.setBackgroundResource(R.drawable.btn_default_holo_light);
		btn8.setBackgroundResource(R.drawable.btn_default_holo_light);
		btn9.setBackgroundResource(R.drawable.btn_default_holo_light);

		if(mDigitFirst){			
			if(mDigitFirstSelected == 1){
				btn1.setBackgroundResource(R.drawable.btn_default_holo_light_selected);
			}
			else if(mDigitFirstSelected == 2){
				btn2.setBackgroundResource(R.drawable.btn_default_holo_light_selected);
			}
			else if(mDigitFirstSelected == 3){
				btn3.setBackgroundResource(R.drawable.btn_default_holo_light_selected);
			}
			else if(mDigitFirstSelected == 4){
				btn4.setBackgroundResource(R.drawable.btn_default_holo_light_selected);
			}
			else if(mDigitFirstSelected == 5){
				btn5.setBackgroundResource(R.drawable.btn_default_holo_light_selected);
			}
			else if(mDigitFirstSelected == 6){
				btn6.setBackgroundResource(R.drawable.btn_default_holo_light_selected);
			}
			else if(mDigitFirstSelected == 7){
				btn7.setBackgroundResource(R.drawable.btn_default_holo_light_selected);
			}
			else if(mDigitFirstSelected == 8){
				btn8.setBackgroundResource(R.drawable.btn_default_holo_light_selected);
			}
			else if(mDigitFirstSelected == 9){
				btn9.setBackgroundResource(R.drawable.btn_default_holo_light_selected);
			}
		}
	}

	/**
	 * With counting on, each label shows the digit and how often it is used on the board, for
	 * example "5 (3)" when three cells hold 5. Otherwise the labels are the plain digits.
	 */
	public void setNumericPadButtonText(){
		if(mAssistanceNumberCount){
			int cnt;
			// The map must hold a count for every digit from 1 to 9. A missing key returns null,
			// which throws when it is unboxed into cnt.
			Map<Integer, Integer> valueCountMap = mCells.getValuesUseCount();
			cnt = valueCountMap.get(1);
			this.btn1.setText("1 (" + String.valueOf(cnt) + ")");
			cnt = valueCountMap.get(2);
			this.btn2.setText("2 (" + String.valueOf(cnt) + ")");
			cnt = valueCountMap.get(3);
			this.btn3.setText("3 (" + String.valueOf(cnt) + ")");
			cnt = valueCountMap.get(4);
			this.btn4.setText("4 (" + String.valueOf(cnt) + ")");
			cnt = valueCountMap.get(5);
			this.btn5.setText("5 (" + String.valueOf(cnt) + ")");
			cnt = valueCountMap.get(6);
			this.btn6.setText("6 (" + String.valueOf(cnt) + ")");
			cnt = valueCountMap.get(7);
			this.btn7.setText("7 (" + String.valueOf(cnt) + ")");
			cnt = valueCountMap.get(8);
			this.btn8.setText("8 (" + String.valueOf(cnt) + ")");
			cnt = valueCountMap.get(9);
			this.btn9.setText("9 (" + String.valueOf(cnt) + ")");
		}
		else{
			this.btn1.setText("1");
			this.btn2.setText("2");
			this.btn3.setText("3");
			this.btn4.setText("4");
			this.btn5.setText("5");
			this.btn6.setText("6");
			this.btn7.setText("7");
			this.btn8.setText("8");
			this.btn9.setText("9");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The board is stored in the database here, so only the UI state goes into the bundle.
		super.onSaveInstanceState(outState);
		
		// Save current puzzle
		updateSudokuInDb();

		// remember whether note mode was enabled
		outState.putBoolean(SAVED_STATE_NOTE_ENABLED, mNoteEnabled);
		// The picked digit is kept so digit-first mode resumes with the same selection.
		outState.putInt(SAVED_STATE_DIGIT_FIRST_SELECTED, mDigitFirstSelected);

		// The history snapshots are stored as parcelables so undo and redo survive recreation.
		outState.putParcelableArrayList(SAVED_STATE_HISTORY, mHistoryList);
		outState.putInt(SAVED_STATE_HISTORY_INDEX_SELECTED, mHistoryIndexSelected);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		
		// get shareprefs
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// All settings are read again on every resume, so changes made in SettingsActivity apply
		// on return. setInputMethod must run before setNumericPad, because the highlight depends
		// on mDigitFirst and on the selection it may clear.
		setScreenOrientation(prefs);
		setKeepScreenOn(prefs);
		setInputMethod(prefs);
		setNumericPad();
		setAssistanceRowColumn(prefs);
		setAssistanceWrongNumbers(prefs);
		setAssistanceNumberCount(prefs);
		
		// if sudoku puzzle is in playing than start/run
		if (mSudoku.isPlaying()) {
			// Only an unsolved puzzle runs the timer, so a solved game's time does not grow.
			mGameTimer.start();
		}
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
		// The timer is stopped before the save, which adds its counted time to mTimePlayed.
		mGameTimer.stop();
		updateSudokuInDb();
	}
	
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Writes only the columns that change during play into the row addressed by mSudoku.getId().
	 */
	private void updateSudokuInDb() {
		Uri uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI, String.valueOf(mSudoku.getId()));
		ContentValues values = new ContentValues();
		
		// do not update created, sudoku_id, orig_data, difficulty

		values.put(SudokuDb.COLUMN_STATUS, mSudoku.getStatus());

		// A solved game keeps its solve date. Otherwise the row is stamped with the current time
		// in the "yyyy-MM-dd HH:mm:ss" pattern.
		if (mDateSolved != null) {
			values.put(SudokuDb.COLUMN_LAST_PLAYED, dateTimeFormat.format(mDateSolved));
		}
		else {
			values.put(SudokuDb.COLUMN_LAST_PLAYED, dateTimeFormat.format(new Date()));
		}
		
		// mTimePlayed is the total loaded from the record (0 once a solved game is reset), so the
		// stored time is that total plus what the timer has counted since.
		values.put(SudokuDb.COLUMN_TIME_PLAYED, mTimePlayed + mGameTimer.getTime());

		// put string data
		values.put(SudokuDb.COLUMN_DATA, mCells.dataToString());
		// Digits and notes come from the live mCells, not from mSudoku, so they match what is on
		// the board.
		values.put(SudokuDb.COLUMN_NOTE, mCells.noteToString());

		getContentResolver().update(uri, values, null, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.game, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Settings, undo and redo act at once. Reset, clearing notes and validation first ask in a
		// dialog, where OK runs the action and Cancel only dismisses it.
		if (item.getItemId() == R.id.action_settings) {
			// start preference activity
			Intent i = new Intent(this, SettingsActivity.class);
			startActivity(i);
		} else if (item.getItemId() == R.id.action_undo) {
			undo();
		} else if (item.getItemId() == R.id.action_redo){
			redo();
		} else if (item.getItemId() == R.id.action_reset_game){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_reset_game))
				.setCancelable(true)
	            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {    
	                public void onClick(DialogInterface dialog, int which) {
	                	GameActivity.this.resetGame();
				   }
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int which) {
                		   dialog.dismiss();
					   }
				});
			AlertDialog alert = builder.create();
			alert.show();
			
		} else if (item.getItemId() == R.id.action_clear_notes){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_clear_notes))
				.setCancelable(true)
	            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {    
	                public void onClick(DialogInterface dialog, int which) {
	                	GameActivity.this.clearAllNotes();
				   }
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int which) {
                		   dialog.dismiss();
					   }
				});
			AlertDialog alert = builder.create();
			alert.show();
			
		} else if (item.getItemId() == R.id.action_validate) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_validate))
				.setCancelable(true)
	            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {    
	                public void onClick(DialogInterface dialog, int which) {
	                	GameActivity.this.validatePuzzle();
				   }
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int which) {
                		   dialog.dismiss();
					   }
				});
			AlertDialog alert = builder.create();
			alert.show();
			
		} else if (item.getItemId() == android.R.id.home) {
			// The home arrow acts like the back button, which ends in finish() and so may show the
			// interstitial.
			onBackPressed();
		}
		// Every branch, handled or not, returns the superclass result.
		return super.onOptionsItemSelected(item);
	}
	
	private void validatePuzzle(){
		String text = getString(R.string.puzzle_is_not_valid);
		// isValidDigits alone decides which message the toast shows.
		if(mCells.isValidDigits()){
			text = getString(R.string.puzzle_is_valid);
		}
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void finish() {
		// The interstitial is shown, if it has loaded, whenever the screen closes, before the
		// normal finish.
		displayInterstitial();
		super.finish();
	}
	
	private void clearAllNotes(){
		this.mSudoku.setNote("");
		// Rebuilds the collection from the givens and the current digits with empty notes, so
		// digits stay and every note goes. The board view must then be given the new collection.
		this.mCells = CellCollection.fromString(this.mSudoku.getOrgData(),this.mCells.dataToString(),this.mSudoku.getNote());
		updateSudokuInDb();
		this.mSudokuBoardView.setCells(mCells);
		this.mSudokuBoardView.invalidate();
		
	}
	
	/**
	 * For a solved puzzle it unlocks the board, sets the status back to playing, zeroes both the
	 * timer and mTimePlayed, and clears the solve date, so the next save is stamped with the
	 * current time and counts from zero. Every puzzle then loses its digits and notes and is
	 * rebuilt from the givens alone.
	 */
	private void resetGame() {

		//  reset completed puzzle
		if (mSudoku.isSolved()) {
			mSudokuBoardView.setReadOnly(false);
			mSudoku.setStatus(SudokuDb.STATUS_PLAYING);
			mGameTimer.reset();
			mTimePlayed = 0;
			mDateSolved = null;
			mGameTimer.start();

		}

		// The selection is cleared before the collection is replaced, so the board does not keep a
		// cell from the discarded collection.
		mSudokuBoardView.clearSelectedCell();
		this.mSudoku.setData("");
		this.mSudoku.setNote("");
		this.mCells = CellCollection.fromString(this.mSudoku.getOrgData(),this.mSudoku.getData(),this.mSudoku.getNote());

		updateSudokuInDb();
		this.mSudokuBoardView.setCells(mCells);
		this.mSudokuBoardView.invalidate();
	}
	
	public CellCollection getCells() {
		return mCells;
	}
	
	// pressed numeric key pad clicked
	public void goNumericPad(View view) 
	{
		// Every pad view must be a Button. Each digit button's tag holds its digit as a String,
		// which the parseInt calls below depend on.
		Button btn = (Button)view;
		
		// The note button toggles note mode. In digit-first mode a digit button picks that digit,
		// and pressing the picked digit again clears it. For example, with 4 picked, pressing 4
		// gives 0 and pressing 7 gives 7.
		if(btn.getId() == R.id.button_note){
			mNoteEnabled = !mNoteEnabled;
		} 
		else
		{
			if(mDigitFirst){
				int pressedNum = Integer.parseInt((String) btn.getTag());
				
				if(pressedNum == mDigitFirstSelected){
					mDigitFirstSelected = 0 ;// nothing selected
				}
				else
				{
					mDigitFirstSelected = pressedNum;
				}
			}
		}
		
		setNumericPad();
		
		// On a solved puzzle only the pad state changes; the board is not edited and the solved
		// check is skipped.
		if(mSudoku.isSolved()){
			return;
		}
		
		// In digit-first mode the pad only changes the picked digit, and no cell is edited here.
		if(!mDigitFirst)
		{
			Cell selectedCell = mSudokuBoardView.getSelectedCell();
			if (null != selectedCell) {
				if(selectedCell.isReadOnly()){
					return;
				}
				else
				{
					// Pressing the note button only redraws the board. In note mode a digit
					// toggles in the cell's note. Otherwise pressing the digit the cell already
					// holds clears it (a cell with 5 and a press of 5 gives 0), and any other
					// digit replaces the value.
					if(btn.getId() != R.id.button_note){
						if(mNoteEnabled){
							selectedCell.addNote((String)btn.getTag());
						}
						else
						{
							if(Integer.parseInt((String)btn.getTag()) == selectedCell.getValue()){
								selectedCell.setValue(0); // clear cell number value
							}
							else
							{
								selectedCell.setValue(Integer.parseInt((String)btn.getTag()));	
							}
						}
					}
					
					mSudokuBoardView.invalidate(); // refresh
				}
			}
		}

		// This runs even when nothing changed, for example when no cell is selected.
		checkIfSolved();
	}
	
	public void checkIfSolved(){
		// validate must run first so each cell's validity is current before isCompleted decides.
		this.mCells.validate(); // validate rows, cols, sectors
		
		if(mCells.isCompleted()){
			// Marks the puzzle solved, stops the timer, clears the selection, locks the board and
			// records the solve date, which later saves then keep as the last-played time. The
			// dialog's OK only closes it.
			mSudoku.setStatus(SudokuDb.STATUS_SOLVED);
			mGameTimer.stop();

			// clear selected cell
			mSudokuBoardView.clearSelectedCell();
			
			// make readonly
			mSudokuBoardView.setReadOnly(true);
			mDateSolved = new Date();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_solved_game))
				.setCancelable(true)
				.setTitle(R.string.dialog_congratulations)
				.setIcon(android.R.drawable.ic_menu_info_details)
	            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {    
	                public void onClick(DialogInterface dialog, int which) {
				   }
				});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	
	void updateTime(){
		// Shows the stored total plus this session's time. GameTimer calls this on each step.
		long time = mTimePlayed + mGameTimer.getTime();
		getSupportActionBar().setSubtitle(mGameTimeFormatter.format(time));
	}

	private final class GameTimer extends Timer {

		GameTimer() {
			super(1000);
		}

		@Override
		protected boolean step(int count, long time) {
			// Each step refreshes the action bar subtitle with the running total.
			updateTime();
			return false;
		}
	}
	
	private void undo() {
		// Undo is ignored on a solved puzzle and shows a toast at index 0. Otherwise it steps back
		// one snapshot and rebuilds the cells from the givens plus that snapshot. For example,
		// with three entries at index 2 it moves to index 1.
		if (!mSudoku.isSolved()) {
			
			if(mHistoryIndexSelected == 0){
				Toast.makeText(this, R.string.nothing_to_undo, Toast.LENGTH_SHORT).show(); 
			}
			else
			{
				try {
					if (mHistoryList.size() > 1) {
						mHistoryIndexSelected--;
						HistoryObject history = mHistoryList.get(mHistoryIndexSelected);
						this.mCells = CellCollection.fromString(this.mSudoku.getOrgData(),history.data,history.notes);
						this.mSudokuBoardView.setCells(mCells);
					}
				} catch (Exception e) {
				}
			}
		}
	}
	private void redo() {
		if (!mSudoku.isSolved()) {

			// Redo steps forward only while the index is below the last entry. With three entries
			// it moves from index 1 to 2, and at index 2 it shows the nothing-to-redo toast.
			if (mHistoryList != null && mHistoryIndexSelected < mHistoryList.size() -1 ) {

				try {
					
					if (mHistoryList.size() > 1) {
						mHistoryIndexSelected++;
						HistoryObject history = mHistoryList.get(mHistoryIndexSelected);
						this.mCells = CellCollection.fromString(this.mSudoku.getOrgData(),history.data,history.notes);
						this.mSudokuBoardView.setCells(mCells);
					}
				} catch (Exception e) {
				}
			} else {
				Toast.makeText(this, R.string.nothing_to_redo, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void saveHistory() {
		String data = mCells.dataToString();
		String notes = mCells.noteToString();
		// The first call stores the starting state at index 0. Later calls append only when the
		// digits or notes differ from the current snapshot. Entries after the current one are
		// dropped first, so [A,B,C] at index 1 followed by a new state D becomes [A,B,D] at index
		// 2. The menu is then invalidated so the undo and redo items refresh.
		if (mHistoryList.size() > 0) 
		{
			HistoryObject hist = mHistoryList.get(mHistoryIndexSelected);
			if (!hist.data.equals(data) || !hist.notes.equals(notes)) 
			{
				mHistoryList.subList(mHistoryIndexSelected + 1, mHistoryList.size()).clear(); // clear any history in front of current history
				mHistoryList.add(new HistoryObject(data, notes));
				mHistoryIndexSelected = mHistoryList.size() - 1;
				supportInvalidateOptionsMenu(); // update menu undo/redo enable
			}
		} else {
			mHistoryList.add(new HistoryObject(data, notes));
		}
	}
}
