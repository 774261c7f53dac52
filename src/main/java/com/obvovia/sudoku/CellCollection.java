package com.obvovia.sudoku;

import java.util.HashMap;
import java.util.Map;

/**
 * The 9x9 board: every cell with its row, column and sector.
 */
public class CellCollection {
	private Cell[][] mCells;
	private CellGroup[] mGroups = new CellGroup[27];

	private CellCollection(Cell[][] cells) {
		mCells = cells;
		for (int i = 0; i < mGroups.length; i++) {
			mGroups[i] = new CellGroup();
		}
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				// groups 0-8 are the sectors, 9-17 the rows, 18-26 the columns
				cells[row][col].initCollection(this, row, col, mGroups[row / 3 * 3 + col / 3],
						mGroups[9 + row], mGroups[18 + col]);
			}
		}
	}

	/**
	 * orgData and data hold 81 digits row by row, 0 for an empty cell; notes holds what
	 * noteToString wrote. A non-zero digit of orgData is a read-only original. A null or empty
	 * data or notes leaves the cells empty or without notes.
	 */
	public static CellCollection fromString(String orgData, String data, String notes) {
		boolean hasData = data != null && data.length() > 0;
		String[] noteArray = notes != null && notes.length() > 0 ? notes.split(",", -1) : null;
		Cell[][] cells = new Cell[9][9];
		for (int i = 0; i < 81; i++) {
			int value = orgData.charAt(i) - '0';
			Cell cell = value != 0 ? new Cell(value) : new Cell();
			if (value == 0 && hasData) {
				cell.setValue(data.charAt(i) - '0');
			}
			cell.setNote(noteArray != null ? noteArray[i] : "");
			cells[i / 9][i % 9] = cell;
		}
		CellCollection collection = new CellCollection(cells);
		collection.validate();
		return collection;
	}

	public Cell getCell(int row, int col) {
		return mCells[row][col];
	}

	public String dataToString() {
		StringBuilder sb = new StringBuilder();
		for (Cell[] row : mCells) {
			for (Cell cell : row) {
				sb.append(cell.getValue());
			}
		}
		return sb.toString();
	}

	/**
	 * The 81 notes row by row, separated by commas.
	 */
	public String noteToString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 81; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(mCells[i / 9][i % 9].getNote());
		}
		return sb.toString();
	}

	/**
	 * How many cells hold each digit 1 to 9.
	 */
	public Map<Integer, Integer> getValuesUseCount() {
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		for (int digit = 1; digit <= 9; digit++) {
			counts.put(digit, 0);
		}
		for (Cell[] row : mCells) {
			for (Cell cell : row) {
				if (cell.getValue() != 0) {
					counts.put(cell.getValue(), counts.get(cell.getValue()) + 1);
				}
			}
		}
		return counts;
	}

	/**
	 * Sets every cell's valid flag: a digit is not valid when another cell of its row, column or
	 * sector holds it too. Returns false when any digit is not valid.
	 */
	public boolean validate() {
		for (Cell[] row : mCells) {
			for (Cell cell : row) {
				cell.setValid(true);
			}
		}
		boolean valid = true;
		for (CellGroup group : mGroups) {
			valid &= group.validate();
		}
		return valid;
	}

	public boolean isValidDigits() {
		return validate();
	}

	public boolean isCompleted() {
		return !dataToString().contains("0") && validate();
	}
}
