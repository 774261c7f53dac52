/*
 * Starting screen that shows each name of the difficulty string array as a plain list row. A tap
 * starts SudokuListActivity with the row's position as the difficulty extra, so a name's place in
 * the array is the difficulty number the list receives.
 */
package com.obvovia.sudoku;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The launcher: lists the difficulties and opens the puzzle list of the one chosen.
 */
public class MainActivity extends SherlockListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.difficulty_array)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = new Intent(this, SudokuListActivity.class);
		// Position 0 is the first array name, which the list tests expect to show Easy, and 1
		// Medium.
		i.putExtra(SudokuListActivity.EXTRA_DIFFICULTY, position);
		startActivity(i);
	}
}
