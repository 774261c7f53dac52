/*
 * Robolectric tests that drive GameActivity as a player would. Each test opens a provider row,
 * touches board cells at their centres, clicks digit, note and menu items, then checks the cells,
 * pixels of the drawn board, button backgrounds, toasts and saved columns. The helpers share the
 * controller, activity and board of the latest open, so attach must run again after a recreate.
 * Rows are prepared through ListJobsTest's resolver and update, and timer checks advance the main
 * looper's clock instead of waiting.
 */
package com.obvovia.sudoku;

import static com.obvovia.sudoku.ListJobsTest.resolver;
import static com.obvovia.sudoku.ListJobsTest.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.Button;

import com.google.android.gms.ads.AdView;
import com.obvovia.sudoku.database.MyContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameJobsTest {
	/** row 0 of puzzle 1 is 070004605: (0,1) and (0,5) are originals, (0,0), (0,2) and (0,3) empty */
	static final String PUZZLE_1 = "070004605146000000950800071804710509019350040527000010000430902061205003003080104";

	/**
	 * Kept so that recreate, pause, resume and the final stop can act on the same activity that
	 * open built.
	 */
	private ActivityController<GameActivity> controller;
	private GameActivity game;
	private SudokuBoardView board;

	/**
	 * Runs the full start-up with the provider's row id as extra; that is the _id, which for an
	 * inserted row differs from its puzzle number.
	 */
	private void open(long id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
		controller = Robolectric.buildActivity(GameActivity.class, intent.putExtra(GameActivity.EXTRA_SUDOKU_ID, id)).setup();
		attach();
	}

	/**
	 * Re-reads the activity and its board; after controller.recreate the old references point at
	 * the destroyed instance.
	 */
	private void attach() {
		game = controller.get();
		board = (SudokuBoardView) game.findViewById(R.id.sudoku_board);
	}

	/**
	 * The tests read saved columns only after this, since leaving is what stores the game.
	 */
	private void leave() {
		controller.pause().stop().destroy();
	}

	/**
	 * Hits the centre of the cell: on a board 900 pixels wide, column 2 gives x = 2.5 * 900 / 9 =
	 * 250. Returns whether the board claimed the down event, which the solve test uses to see that
	 * a solved board ignores touches.
	 */
	private boolean touch(int row, int col) {
		float x = (col + 0.5f) * board.getWidth() / 9, y = (row + 0.5f) * board.getHeight() / 9;
		boolean claimed = board.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		board.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		return claimed;
	}

	private Button button(int id) {
		return (Button) game.findViewById(id);
	}

	private void press(int id) {
		button(id).performClick();
	}

	/**
	 * Draws the board off-screen at its laid-out size so single pixels can be read.
	 */
	private Bitmap draw() {
		Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
		board.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** A pixel near the top left corner of the cell. */
	private int pixel(Bitmap bitmap, int row, int col) {
		// Five pixels in from the cell's top left corner, which the tests treat as the cell's
		// background colour.
		return bitmap.getPixel(col * bitmap.getWidth() / 9 + 5, row * bitmap.getHeight() / 9 + 5);
	}

	/**
	 * Scans every pixel of the cell for a strongly red one, red above 180 with green and blue
	 * below 80; the cell height is taken from the width, so this assumes a square board.
	 */
	private boolean hasRed(Bitmap bitmap, int row, int col) {
		int size = bitmap.getWidth() / 9;
		for (int x = col * size; x < (col + 1) * size; x++) {
			for (int y = row * size; y < (row + 1) * size; y++) {
				int p = bitmap.getPixel(x, y);
				if (Color.red(p) > 180 && Color.green(p) < 80 && Color.blue(p) < 80) {
					return true;
				}
			}
		}
		return false;
	}

	private Cell cell(int row, int col) {
		return game.getCells().getCell(row, col);
	}

	private void menu(int id) {
		shadowOf(game).clickMenuItem(id);
	}

	/**
	 * For items that ask first: confirms the latest dialog with its positive button, then runs the
	 * queued main-looper work so the result is visible.
	 */
	private void menuAndOk(int id) {
		menu(id);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int drawable(int id) {
		// The resource the button's background was created from, which tells a selected button
		// from a plain one.
		return shadowOf(button(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * Reads one column of one row through the item URI, so the tests see what was stored rather
	 * than the activity's state.
	 */
	private String column(long id, String name) {
		Cursor c = resolver.query(Uri.withAppendedPath(MyContentProvider.CONTENT_URI, String.valueOf(id)),
				new String[] {name}, null, null, null);
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		return value;
	}

	/**
	 * Only String and Boolean values are handled; any other type fails the Boolean cast.
	 */
	private static void setting(String key, Object value) {
		android.content.SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		(value instanceof String ? edit.putString(key, (String) value) : edit.putBoolean(key, (Boolean) value)).commit();
	}

	@Test
	public void openShowsTitleTimeOriginalsAndTheSavedGame() {
		// Row 1 is saved as playing with 65000 ms played, a 2 at (0,0) and note 38 at (0,2); 65 s
		// is 1 min 5 s, hence the subtitle 01:05.
		update(1, "P", 10, 65000, "2" + PUZZLE_1.substring(1), ",,38" + ",".repeat(78));
		open(1);
		assertEquals("Easy #1", game.getSupportActionBar().getTitle());
		assertEquals("01:05", game.getSupportActionBar().getSubtitle());
		assertTrue(cell(0, 1).isReadOnly());
		assertEquals(7, cell(0, 1).getValue());
		assertFalse(cell(0, 0).isReadOnly());
		assertEquals(2, cell(0, 0).getValue());
		assertEquals("38", cell(0, 2).getNote());
		assertEquals(Color.LTGRAY, pixel(draw(), 0, 1));
		assertTrue(game.findViewById(R.id.ad) instanceof AdView);
	}

	@Test
	public void cellFirstSetsAndClearsADigitButNotAnOriginal() {
		open(1);
		// Cell-first is the default input: pressing the cell's own digit again clears it, and an
		// original keeps its 7.
		touch(0, 0);
		press(R.id.button_3);
		assertEquals(3, cell(0, 0).getValue());
		press(R.id.button_3);
		assertEquals(0, cell(0, 0).getValue());
		touch(0, 1);
		press(R.id.button_3);
		assertEquals(7, cell(0, 1).getValue());
	}

	@Test
	public void noteModeAddsAndRemovesNotes() {
		open(1);
		// In note mode the note button shows the selected background and each digit press toggles
		// that digit in the note: 3, 5, 3 leaves only 5, and the value stays 0.
		press(R.id.button_note);
		assertEquals(R.drawable.btn_default_holo_light_selected, drawable(R.id.button_note));
		touch(0, 0);
		press(R.id.button_3);
		press(R.id.button_5);
		press(R.id.button_3);
		assertEquals("5", cell(0, 0).getNote());
		assertEquals(0, cell(0, 0).getValue());
		press(R.id.button_note);
		assertEquals(R.drawable.btn_default_holo_light, drawable(R.id.button_note));
	}

	@Test
	public void digitFirstPlacesTheChosenDigitOnTouchedCells() {
		// Value 1 of input_method_list selects digit-first input.
		setting("input_method_list", "1");
		open(1);
		press(R.id.button_4);
		assertEquals(R.drawable.btn_default_holo_light_selected, drawable(R.id.button_4));
		// A second press deselects the digit, so the touch that follows changes nothing.
		press(R.id.button_4);
		assertEquals(R.drawable.btn_default_holo_light, drawable(R.id.button_4));
		touch(0, 0);
		assertEquals(0, cell(0, 0).getValue());

		press(R.id.button_4);
		// With 4 chosen, each touch toggles 4 in the cell; once note mode is on, a touch adds 4 to
		// the note instead.
		touch(0, 0);
		assertEquals(4, cell(0, 0).getValue());
		touch(0, 0);
		assertEquals(0, cell(0, 0).getValue());
		press(R.id.button_note);
		touch(0, 2);
		assertEquals("4", cell(0, 2).getNote());

		// the chosen digit and note mode survive a rotation
		controller.recreate();
		attach();
		// Read straight from the activity's fields, so mDigitFirstSelected and mNoteEnabled must
		// stay visible to this package.
		assertEquals(4, game.mDigitFirstSelected);
		assertTrue(game.mNoteEnabled);
		assertEquals(R.drawable.btn_default_holo_light_selected, drawable(R.id.button_4));
	}

	@Test
	public void assistanceFollowsItsSettings() {
		setting("assistance_highlight_row_column_checkbox", true);
		setting("assistance_number_count_checkbox", true);
		open(1);
		touch(0, 0);
		// (0,1) holds an original 7, so a 7 at (0,0) repeats it in row 0: both cells get red while
		// (0,5) gets none. The puzzle has four 7s, so the button reads 7 (5).
		press(R.id.button_7);
		Bitmap bitmap = draw();
		assertTrue(hasRed(bitmap, 0, 0));
		assertTrue(hasRed(bitmap, 0, 1));
		assertFalse(hasRed(bitmap, 0, 5));
		assertEquals("7 (" + (PUZZLE_1.replaceAll("[^7]", "").length() + 1) + ")", button(R.id.button_7).getText().toString());
		// (0,3) shares the selected cell's row, (1,3) neither its row nor its column
		assertTrue(pixel(bitmap, 0, 3) != Color.WHITE);
		assertEquals(Color.WHITE, pixel(bitmap, 1, 3));

		setting("assistance_highlight_row_column_checkbox", false);
		setting("assistance_highlight_wrong_numbers_checkbox", false);
		setting("assistance_number_count_checkbox", false);
		// Pause and resume make the activity read the three switched-off settings again: no red,
		// no row shading, a bare label.
		controller.pause().resume();
		bitmap = draw();
		assertFalse(hasRed(bitmap, 0, 0));
		assertEquals(Color.WHITE, pixel(bitmap, 0, 3));
		assertEquals("7", button(R.id.button_7).getText().toString());
	}

	@Test
	public void undoAndRedoStepThroughTheHistory() {
		open(1);
		draw();
		// With no move made yet, undo only shows a toast.
		menu(R.id.action_undo);
		assertEquals("Nothing to undo", ShadowToast.getTextOfLatestToast());
		touch(0, 0);
		press(R.id.button_1);
		draw();
		press(R.id.button_2);
		draw();
		menu(R.id.action_undo);
		assertEquals(1, cell(0, 0).getValue());
		menu(R.id.action_undo);
		assertEquals(0, cell(0, 0).getValue());
		menu(R.id.action_redo);
		assertEquals(1, cell(0, 0).getValue());

		// a new move drops the states that could be redone
		touch(0, 0);
		press(R.id.button_3);
		draw();
		ShadowToast.reset();
		menu(R.id.action_redo);
		assertEquals("Nothing to redo", ShadowToast.getTextOfLatestToast());
		assertEquals(3, cell(0, 0).getValue());
		// Undo returns to the 1 entered before, not to the 2 whose redo state was dropped.
		menu(R.id.action_undo);
		assertEquals(1, cell(0, 0).getValue());

		// The history survives recreation: undo reaches the empty cell and two redos come back to
		// 3.
		controller.recreate();
		attach();
		menu(R.id.action_undo);
		assertEquals(0, cell(0, 0).getValue());
		menu(R.id.action_redo);
		menu(R.id.action_redo);
		assertEquals(3, cell(0, 0).getValue());
	}

	@Test
	public void validateClearNotesAndResetWorkFromTheMenu() {
		open(1);
		touch(0, 0);
		press(R.id.button_note);
		press(R.id.button_3);
		press(R.id.button_note);
		touch(0, 2);
		press(R.id.button_2);
		// Validate asks first; 2 at (0,2) breaks nothing, but 7 at (0,3) repeats the original 7 of
		// row 0.
		menuAndOk(R.id.action_validate);
		assertEquals("No digit breaks a rule", ShadowToast.getTextOfLatestToast());
		touch(0, 3);
		press(R.id.button_7);
		menuAndOk(R.id.action_validate);
		assertEquals("Some digits break a rule", ShadowToast.getTextOfLatestToast());

		menuAndOk(R.id.action_clear_notes);
		assertEquals("", cell(0, 0).getNote());
		assertEquals(2, cell(0, 2).getValue());
		// Clearing notes is stored without leaving the game: the note column is left with only
		// commas.
		assertEquals("", column(1, "note").replace(",", ""));

		menuAndOk(R.id.action_reset_game);
		assertEquals(0, cell(0, 2).getValue());
		assertEquals(0, cell(0, 3).getValue());
		// Reset removes every entered digit, and the data column again equals the originals.
		assertEquals(PUZZLE_1, column(1, "data"));
	}

	@Test
	public void theLastDigitSolvesTheGame() {
		// a solved board with (8,8), which holds 8, left empty
		ContentValues values = new ContentValues();
		values.put("sudoku_id", 4);
		values.put("difficulty", 0);
		values.put("org_data", CellCollectionTest.solution().substring(0, 80) + "0");
		// The provider returns the new row's URI; its last segment is the id to open.
		long id = Long.parseLong(resolver.insert(MyContentProvider.CONTENT_URI, values).getLastPathSegment());

		open(id);
		// Two seconds pass before the last digit, so the stored time can be checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		touch(8, 8);
		press(R.id.button_8);
		// Solving shows the congratulation dialog and ends input: the board stops claiming
		// touches.
		assertEquals("Congratulations", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(touch(8, 8));
		// Five more seconds pass, yet the subtitle stays 00:02, because the timer has stopped;
		// leaving then stores status S and 2 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("00:02", game.getSupportActionBar().getSubtitle());
		leave();
		assertEquals("S", column(id, "status"));
		assertEquals(2, Long.parseLong(column(id, "time_played")) / 1000);

		// A reopened solved game still ignores touches until reset, which also sets the status
		// back to P.
		open(id);
		assertFalse(touch(8, 8));
		menuAndOk(R.id.action_reset_game);
		assertTrue(touch(8, 8));
		leave();
		assertEquals("P", column(id, "status"));
	}

	@Test
	public void theTimerRunsAndLeavingSavesTheGame() {
		open(1);
		assertEquals("00:00", game.getSupportActionBar().getSubtitle());
		// Three seconds of looper time show as 00:03 and are stored as time_played in
		// milliseconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("00:03", game.getSupportActionBar().getSubtitle());
		touch(0, 0);
		press(R.id.button_2);
		touch(0, 2);
		press(R.id.button_note);
		press(R.id.button_8);
		// Leaving stores status P, the time, data starting with the entered 2 and the original 7,
		// note 8 at index 2, and today's date as last_played.
		game.finish();
		leave();
		assertEquals("P", column(1, "status"));
		assertEquals(3, Long.parseLong(column(1, "time_played")) / 1000);
		assertTrue(column(1, "data").startsWith("27"));
		assertEquals(",,8" + ",".repeat(78), column(1, "note"));
		assertTrue(column(1, "last_played").startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));

		// Reopening restores the time, the digit and the note from the row.
		open(1);
		assertEquals("00:03", game.getSupportActionBar().getSubtitle());
		assertEquals(2, cell(0, 0).getValue());
		assertEquals("8", cell(0, 2).getNote());
	}

	@Test
	public void settingsFromTheGameSwitchToDigitFirst() {
		open(1);
		// The settings item starts SettingsActivity; the test builds it from that intent, changes
		// input_method_list from 0 to 1, and the game reads the change on resume.
		menu(R.id.action_settings);
		Intent intent = shadowOf(game).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		@SuppressWarnings("deprecation")
		ListPreference inputMethod = (ListPreference) settings.findPreference("input_method_list");
		assertEquals("0", inputMethod.getValue());
		inputMethod.setValue("1");
		settings.finish();
		controller.pause().resume();
		assertTrue(game.mDigitFirst);
		press(R.id.button_4);
		touch(0, 0);
		assertEquals(4, cell(0, 0).getValue());
	}
}
