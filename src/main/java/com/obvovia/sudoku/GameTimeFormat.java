package com.obvovia.sudoku;

import java.util.Locale;

/**
 * Formats a played time in milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
 */
public class GameTimeFormat {

	public String format(long time) {
		long seconds = time / 1000;
		if (seconds >= 3600) {
			return String.format(Locale.ENGLISH, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
