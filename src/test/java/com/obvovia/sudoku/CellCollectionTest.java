package com.obvovia.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CellCollectionTest {
	static final String EMPTY = "0".repeat(81);

	/** A solved board, row by row. */
	static String solution() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 81; i++) {
			sb.append((i / 9 * 3 + i / 27 + i % 9) % 9 + 1);
		}
		return sb.toString();
	}

	/** An empty board with digit 5 entered at the two cells given as row * 9 + column. */
	static CellCollection twoFives(int first, int second) {
		char[] data = EMPTY.toCharArray();
		data[first] = '5';
		data[second] = '5';
		return CellCollection.fromString(EMPTY, new String(data), null);
	}

	@Test
	public void aDigitTwiceInARowColumnOrSectorIsNotValid() {
		// row 0; column 4; the middle sector, in other rows and columns
		int[][] pairs = {{0, 8}, {4, 76}, {30, 50}};
		for (int[] pair : pairs) {
			CellCollection cells = twoFives(pair[0], pair[1]);
			assertFalse(cells.isValidDigits());
			assertFalse(cells.getCell(pair[0] / 9, pair[0] % 9).isValid());
			assertFalse(cells.getCell(pair[1] / 9, pair[1] % 9).isValid());
			assertTrue(cells.getCell(8, 0).isValid());
		}
		// other row, column and sector
		CellCollection cells = twoFives(0, 40);
		assertTrue(cells.isValidDigits());
		assertTrue(cells.getCell(0, 0).isValid());
		// the flag follows the board once validated again
		cells.getCell(4, 4).setValue(0);
		cells.getCell(0, 4).setValue(5);
		assertFalse(cells.isValidDigits());
	}

	@Test
	public void onlyAFullBoardWithoutConflictIsCompleted() {
		String solution = solution();
		assertTrue(CellCollection.fromString(solution, null, null).isCompleted());
		CellCollection cells = CellCollection.fromString(EMPTY, solution, "");
		assertTrue(cells.isCompleted());
		cells.getCell(8, 8).setValue(0);
		assertFalse(cells.isCompleted());
		assertTrue(cells.isValidDigits());
		// a full board whose last digit repeats its row
		cells.getCell(8, 8).setValue(cells.getCell(8, 7).getValue());
		assertFalse(cells.isCompleted());
	}

	@Test
	public void dataAndNotesReadBackAsTheyWereWritten() {
		String org = "5" + EMPTY.substring(1);
		String data = "51" + EMPTY.substring(2);
		String notes = ",,12,9" + ",".repeat(77) + "345";
		CellCollection cells = CellCollection.fromString(org, data, notes);
		assertEquals(data, cells.dataToString());
		assertEquals(notes, cells.noteToString());
		assertTrue(cells.getCell(0, 0).isReadOnly());
		assertFalse(cells.getCell(0, 1).isReadOnly());
		assertEquals("12", cells.getCell(0, 2).getNote());
		assertEquals("345", cells.getCell(8, 8).getNote());
		assertEquals(1, (int) cells.getValuesUseCount().get(5));
		assertEquals(0, (int) cells.getValuesUseCount().get(9));

		// a new game: originals only, every note empty, every cell in its row, column and sector
		cells = CellCollection.fromString(org, "", null);
		assertEquals(org, cells.dataToString());
		assertEquals("", cells.getCell(4, 4).getNote());
		Cell cell = cells.getCell(7, 5);
		assertEquals(7, cell.getmRowIndex());
		assertEquals(5, cell.getmColumnIndex());

		// a cell made alone takes a note too
		cell = new Cell();
		cell.addNote("4");
		assertEquals("4", cell.getNote());
	}
}
