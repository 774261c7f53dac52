/*
 * Plain holder for one row of the puzzle table. It holds the original digits and the entered
 * digits and notes in the string forms CellCollection reads, the status code, when the puzzle was
 * last played, and the time spent in milliseconds. Beyond getters and setters, only isSolved and
 * isPlaying add logic, comparing the status with SudokuDb constants.
 */
package com.obvovia.sudoku.database;

import java.util.Date;

/**
 * One puzzle record of the sudoku table, as SudokuDb.cursorToSudoku reads it.
 */
public class Sudoku {
	private long id;
	private long version;
	private Date dateUpdated;
	/**
	 * A separate column from the row id: the seeding test reads both from each asset line, and a
	 * row inserted with sudoku_id 4 gets row id 10.
	 */
	private long sudokuId;
	private int difficulty;
	private String orgData;
	private String data;
	private String note;
	private String status;
	private Date lastPlayed;
	private long timePlayed;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public void setDateUpdated(Date dateUpdated) {
		this.dateUpdated = dateUpdated;
	}

	public long getSudokuId() {
		return sudokuId;
	}

	public void setSudokuId(long sudokuId) {
		this.sudokuId = sudokuId;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public String getOrgData() {
		return orgData;
	}

	public void setOrgData(String orgData) {
		this.orgData = orgData;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getLastPlayed() {
		return lastPlayed;
	}

	public void setLastPlayed(Date lastPlayed) {
		this.lastPlayed = lastPlayed;
	}

	public long getTimePlayed() {
		return timePlayed;
	}

	public void setTimePlayed(long timePlayed) {
		this.timePlayed = timePlayed;
	}

	/**
	 * The constant is the receiver of equals, so a null status gives false instead of throwing.
	 */
	public boolean isSolved() {
		return SudokuDb.STATUS_SOLVED.equals(status);
	}

	public boolean isPlaying() {
		return SudokuDb.STATUS_PLAYING.equals(status);
	}
}
