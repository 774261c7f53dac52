package com.obvovia.sudoku;

import java.util.ArrayList;
import java.util.List;

/**
 * A row, column or 3x3 sector of the board.
 */
public class CellGroup {
	private List<Cell> mCells = new ArrayList<Cell>();

	public void addCell(Cell cell) {
		mCells.add(cell);
	}

	/**
	 * Marks every digit that another cell of this group also holds as not valid; returns false
	 * when there is such a digit.
	 */
	protected boolean validate() {
		boolean valid = true;
		for (Cell cell : mCells) {
			for (Cell other : mCells) {
				if (cell != other && cell.getValue() != 0 && cell.getValue() == other.getValue()) {
					cell.setValid(false);
					valid = false;
				}
			}
		}
		return valid;
	}
}
