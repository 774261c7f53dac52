/*
 * Robolectric tests of the puzzle list and the content provider behind it, started from the
 * launcher as a person would. The list fills through loaders on other threads, so every check
 * after opening or filtering waits first with waitFor, which pumps the main looper. Rows are
 * prepared with update through the shared resolver, which GameJobsTest also uses. The seeded table
 * is expected to hold nine rows, three per difficulty, with a new row getting id 10.
 */
package com.obvovia.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovia.sudoku.database.MyContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListJobsTest {
	/**
	 * Static so GameJobsTest can import it; it reaches the app's provider in the test application.
	 */
	static final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/** Starts the app and chooses the difficulty at this position, as a person would. */
	static SudokuListActivity openList(int position) {
		// The launcher click only records the intent; building SudokuListActivity from it carries
		// the difficulty extra.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getListView().performItemClick(null, position, position);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SudokuListActivity.class, intent).setup().get();
	}

	/** Runs the main looper until the loaders, which work on other threads, have delivered. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of idling and 10 ms sleeps, about five seconds, then the test fails
		// if the condition still does not hold.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Sets last_played to minutesAgo minutes before now in the yyyy-MM-dd HH:mm:ss form; returns
	 * how many rows the provider changed.
	 */
	static int update(long id, String status, long minutesAgo, long timePlayed, String data, String note) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("last_played", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
				.format(new Date(System.currentTimeMillis() - minutesAgo * 60000)));
		values.put("time_played", timePlayed);
		values.put("data", data);
		values.put("note", note);
		return resolver.update(Uri.withAppendedPath(MyContentProvider.CONTENT_URI, String.valueOf(id)), values, null, null);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static View row(ListView list, int position) {
		// Gets a fresh row view from the adapter, which works even when the list has not laid that
		// row out.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void startOpensTheListOfTheChosenDifficulty() {
		SudokuListActivity list = openList(1);
		assertEquals(1, list.getIntent().getIntExtra(SudokuListActivity.EXTRA_DIFFICULTY, -1));
		assertEquals("Medium", list.getSupportActionBar().getTitle());
		shadowOf(list).clickMenuItem(android.R.id.home);
		assertTrue(list.isFinishing());
	}

	@Test
	public void listShowsEachRowWithItsStatusAndTheCounts() throws Exception {
		// Row 2, played 130 minutes ago, reads 2 hours, and 65000 ms reads 01:05; row 3, played 3
		// days and 5 minutes ago, reads 3 days, and 3723000 ms, which is 1 h 2 min 3 s, reads
		// 1:02:03.
		update(2, "P", 130, 65000, null, null);
		update(3, "S", 3 * 24 * 60 + 5, 3723000, null, null);
		final SudokuListActivity activity = openList(0);
		// Row 1 is left untouched, so it counts only among the games.
		waitFor(() -> "3 games, 1 playing, 1 solved".equals(activity.getSupportActionBar().getSubtitle()));
		ListView list = (ListView) activity.findViewById(R.id.sudoku_listview);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.empty_list).getVisibility());

		View fresh = row(list, 0), playing = row(list, 1), solved = row(list, 2);
		assertEquals("Easy #1", text(fresh, R.id.sudoku_difficulty));
		assertEquals("", text(fresh, R.id.sudoku_status));
		assertEquals("", text(fresh, R.id.sudoku_last_played));
		assertEquals("", text(fresh, R.id.sudoku_time_played));
		assertEquals("Easy #2", text(playing, R.id.sudoku_difficulty));
		assertEquals("Playing", text(playing, R.id.sudoku_status));
		assertEquals("Played 2 hours ago", text(playing, R.id.sudoku_last_played));
		assertEquals("Time played: 01:05", text(playing, R.id.sudoku_time_played));
		assertEquals("Solved", text(solved, R.id.sudoku_status));
		assertEquals("Played 3 days ago", text(solved, R.id.sudoku_last_played));
		assertEquals("Time played: 1:02:03", text(solved, R.id.sudoku_time_played));
		// Playing rows use the normal selector background; solved rows use their own.
		assertEquals(R.drawable.list_selector_background, shadowOf(playing.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.list_selector_background_solved, shadowOf(solved.getBackground()).getCreatedFromResId());

		// the preview draws the puzzle's originals on grey: row 0 of puzzle 1 is 070004605
		View board = fresh.findViewById(R.id.sudoku_list_board);
		// Measured and laid out by hand at 90 by 90, so each cell is 10 pixels: (12,2) lies in
		// column 1, an original 7, and (2,2) lies in empty column 0.
		board.measure(View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY));
		board.layout(0, 0, 90, 90);
		Bitmap bitmap = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
		board.draw(new Canvas(bitmap));
		assertEquals(Color.LTGRAY, bitmap.getPixel(10 + 2, 2));
		assertEquals(Color.WHITE, bitmap.getPixel(2, 2));
	}

	@Test
	public void filterReloadsTheListAndIsRemembered() throws Exception {
		// With row 1 solved, Easy has two new rows, none playing and one solved, hence the counts
		// 3, 2, 0 and 1 for all, New, Playing and Solved.
		update(1, "S", 5, 1000, null, null);
		final SudokuListActivity activity = openList(0);
		final ListView list = (ListView) activity.findViewById(R.id.sudoku_listview);
		waitFor(() -> list.getAdapter().getCount() == 3);

		String[] titles = {"Easy", "Filter: New", "Filter: Playing", "Filter: Solved"};
		int[] counts = {3, 2, 0, 1};
		// Runs from Solved down to all, so each choice differs from the one before it.
		for (int which = 3; which >= 0; which--) {
			shadowOf(activity).clickMenuItem(R.id.action_filter);
			ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("Show", dialog.getTitle());
			dialog.clickOnItem(which);
			final int count = counts[which];
			waitFor(() -> list.getAdapter().getCount() == count);
			assertEquals(titles[which], activity.getSupportActionBar().getTitle());
			// The empty view shows only when the filter leaves no rows.
			assertEquals(count == 0 ? View.VISIBLE : View.GONE, activity.findViewById(R.id.empty_list).getVisibility());
			if (which == 3) {
				assertEquals("Solved", text(row(list, 0), R.id.sudoku_status));
			}
			if (which == 2) {
				// the choice comes back when the list is opened again
				assertEquals("Filter: Playing", openList(0).getSupportActionBar().getTitle());
			}
		}
	}

	@Test
	public void tappingARowOpensItsGame() throws Exception {
		final SudokuListActivity activity = openList(2);
		final ListView list = (ListView) activity.findViewById(R.id.sudoku_listview);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Position 1 of Hard is its second puzzle, row id 8, passed on as the game's id extra.
		list.performItemClick(row(list, 1), 1, list.getAdapter().getItemId(1));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(8L, intent.getLongExtra(GameActivity.EXTRA_SUDOKU_ID, 0));
		GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		assertEquals("Hard #2", game.getSupportActionBar().getTitle());
	}

	@Test
	public void seedingFillsTheTableFromTheAsset() throws Exception {
		// Each asset line should equal a row's _id, sudoku_id, difficulty and org_data joined by
		// ;;, in _id order, with status N and no rows beyond the file.
		Cursor c = resolver.query(MyContentProvider.CONTENT_URI, null, null, null, "_id");
		java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(
				RuntimeEnvironment.getApplication().getAssets().open("db_init_sudoku.sql")));
		String line;
		while ((line = in.readLine()) != null) {
			assertTrue(c.moveToNext());
			assertEquals(line, c.getLong(c.getColumnIndex("_id")) + ";;" + c.getLong(c.getColumnIndex("sudoku_id")) + ";;"
					+ c.getInt(c.getColumnIndex("difficulty")) + ";;" + c.getString(c.getColumnIndex("org_data")));
			assertEquals("N", c.getString(c.getColumnIndex("status")));
		}
		assertTrue(c.isLast());
		c.close();
	}

	@Test
	public void providerAnswersItsPublicCalls() {
		Uri all = MyContentProvider.CONTENT_URI;
		assertEquals("content://com.obvovia.sudoku.contentprovider/sudokus", all.toString());
		assertEquals("vnd.android.cursor.dir/vnd.com.obvovia.sudoku.contentprovider.sudokus", resolver.getType(all));
		ContentValues values = new ContentValues();
		values.put("sudoku_id", 4);
		values.put("difficulty", 0);
		values.put("org_data", "1");
		// Gets id 10 after the nine seeded rows, and status N without being given one.
		Uri one = resolver.insert(all, values);
		assertEquals(all + "/10", one.toString());
		assertEquals("vnd.android.cursor.item/vnd.com.obvovia.sudoku.contentprovider.sudokus", resolver.getType(one));

		values.put("org_data", "2");
		assertEquals(1, resolver.update(one, values, null, null));
		// The selection is combined with the row's id: no row matches status S, so nothing
		// changes.
		assertEquals(0, resolver.update(one, values, "status = ?", new String[] {"S"}));
		Cursor c = resolver.query(one, new String[] {"org_data", "status"}, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("2", c.getString(0));
		assertEquals("N", c.getString(1));
		assertEquals(1, c.getCount());
		c.close();

		assertEquals(0, resolver.delete(one, "status = ?", new String[] {"S"}));
		assertEquals(1, resolver.delete(one, null, null));
		// With row 10 deleted, difficulty 0 and up matches exactly the nine seeded rows.
		assertEquals(9, resolver.delete(all, "difficulty >= ?", new String[] {"0"}));

		Uri other = Uri.parse("content://com.obvovia.sudoku.contentprovider/other");
		// Every call on an unknown path fails with IllegalArgumentException, and so does insert on
		// an item URI.
		for (Runnable call : new Runnable[] {() -> resolver.getType(other), () -> resolver.query(other, null, null, null, null),
				() -> resolver.insert(one, values), () -> resolver.update(other, values, null, null),
				() -> resolver.delete(other, null, null)}) {
			try {
				call.run();
				// Raised inside the try but not caught, since only IllegalArgumentException is.
				throw new AssertionError("accepted " + other);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
