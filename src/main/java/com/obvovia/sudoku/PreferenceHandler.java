/*
 * Both static methods accept an optional SharedPreferences and fall back to the default
 * preferences of the given Context when it is null, so a caller passing null prefs must pass a
 * usable Context.
 */
package com.obvovia.sudoku;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and stores the current filter in the shared preferences.
 */
public class PreferenceHandler {

	public static final String SHARED_PREF_CURRENT_FILTER = "currentFilter";

	public static String getCurrentFilter(SharedPreferences prefs, Context context) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		// Returns null when no filter has been stored yet.
		return prefs.getString(SHARED_PREF_CURRENT_FILTER, null);
	}
	
	public static void setCurrentFilter(SharedPreferences prefs, Context context, String currentFilter) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		SharedPreferences.Editor edit=prefs.edit();
		edit.putString(SHARED_PREF_CURRENT_FILTER, currentFilter);
		// commit writes synchronously, so the calling thread waits until the value is stored.
		edit.commit();
	}
}
