/*
 * Shows the preference screen inflated from the preferences XML resource; changes land in the
 * default shared preferences that the game tests also write.
 */
package com.obvovia.sudoku;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The preferences GameActivity reads when it resumes.
 */
public class SettingsActivity extends SherlockPreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
