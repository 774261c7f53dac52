/*
 * Holds one Sudoku square: its digit (0 shows as empty text), a string of noted digits, a validity
 * flag set from outside, a read-only flag, and, once initCollection has run, its row and column
 * indexes and the sector, row and column groups it belongs to.
 */
package com.obvovia.sudoku;

import java.util.HashSet;
import java.util.Set;

public class Cell {
	private boolean mValid;
	private int value;
	/**
	 * Each noted digit is kept as one character, so getNotedNumbers can parse it one character at
	 * a time.
	 */
	private String mNote = "";
	private boolean mReadOnly;
	
	/**
	 * Both indexes stay -1 and the three groups stay null until initCollection is called.
	 */
	private int mRowIndex = -1;
	private int mColumnIndex = -1;
	private CellGroup mSector;
	private CellGroup mRow;
	private CellGroup mColumn;

	public Cell() {
		this.value = 0;
		this.mReadOnly = false;
	}

	/**
	 * A cell built from just a value is read-only, which is how given digits are made.
	 */
	public Cell(int value) {
		this.value = value;
		this.mReadOnly = true;
	}
	
	public Cell(int value, boolean isReadOnly) {
		this.value = value;
		this.mReadOnly = isReadOnly;
	}

	public boolean isValid() {
		return this.mValid;
	}
	
	public void setValid(boolean isValid) {
		this.mValid = isValid;
	}
	
	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
	
	public String getNote() {
		return mNote; 
	}
	
	public void setNote(String note) {
		this.mNote = note; 
	}
	
	public boolean isReadOnly() {
		return this.mReadOnly;
	}
	
	public void setReadOnly(boolean readOnly) {
		this.mReadOnly = readOnly;
	}
	
	@Override
	public String toString() {
		return value == 0 ? "" : String.valueOf(value); 
	}
	
	// if character exist, remove
	// else add
	public void addNote(String note) 
	{
		// This is a toggle. Note "35" with addNote("3") becomes "5", and addNote("7") then gives
		// "57". The replace call removes every occurrence of the text.
		if(mNote.contains(note)){
			mNote = mNote.replace(note,"");
		}
		else
		{
			mNote += note;
		}
	}
	
	public Set<Integer> getNotedNumbers() 
	{
		Set<Integer> notedNumbers = new HashSet<Integer>();
		// A null or empty note gives an empty set rather than an error.
		if (mNote == null || mNote.equals("")) return notedNumbers;
		
		for (int i = 0; i < mNote.length(); i++) 
		{
			// Each character must be a digit, because Integer.parseInt throws
			// NumberFormatException on anything else.
			String value = mNote.substring(i, i+1);
			notedNumbers.add(Integer.parseInt(value));
		}
		
		return notedNumbers;
	}
	
	// Registers this cell with its sector, row and column groups
	protected void initCollection(CellCollection cellCollection, int rowIndex,
			int colIndex, CellGroup sector, CellGroup row, CellGroup column){
		this.mRowIndex = rowIndex;
		this.mColumnIndex = colIndex;
		this.mSector = sector;
		this.mRow = row;
		this.mColumn = column;
		sector.addCell(this);
		row.addCell(this);
		column.addCell(this);
	}
	
	public CellGroup getmSector() {
		return mSector;
	}
	
	public CellGroup getmRow() {
		return mRow;
	}
	
	public CellGroup getmColumn() {
		return mColumn;
	}
	
	public int getmRowIndex() {
		return mRowIndex;
	}
	
	public int getmColumnIndex() {
		return mColumnIndex;
	}
	
}
