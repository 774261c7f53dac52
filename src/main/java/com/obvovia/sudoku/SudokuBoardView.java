/*
 * Draws a 9x9 sudoku grid from a CellCollection and turns touches into cell selection and, in
 * digit-first mode, into value or note entry. setGame or setCells must supply the cells before the
 * first draw, because onDraw reads mCells without a null check. onSizeChanged derives the cell,
 * note and text metrics from the view width, and onDraw and getCellAtPoint rely on them. Flags
 * read from the GameActivity steer highlighting and input. When a game is set, drawing calls back
 * into it to refresh the numeric pad and save history.
 */
package com.obvovia.sudoku;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collection;

public class SudokuBoardView extends View {
	/* Operation variables */
	private boolean mIsGameView;
	/**
	 * When true, onTouchEvent ignores touches and returns false.
	 */
	private boolean mReadOnly;
	/**
	 * Set by touches; null after clearSelectedCell or when a touch lands outside the grid.
	 */
	private Cell mSelectedCell;
	private CellCollection mCells;
	/**
	 * onDraw checks this for null, but onTouchEvent does not, so an editable view needs setGame
	 * before any touch arrives.
	 */
	private GameActivity game;

	/* View variables */
	private RectF puzzleRect;
	/**
	 * Set to the view width, so the grid is as tall as it is wide.
	 */
	private float puzzleHeight;
	private float cellWidth;
	private float cellHeight;
	private float noteWidth;
	private float noteHeight;
	/**
	 * x and y are the offset from a cell's top-left corner to the point where a centred number is
	 * drawn.
	 */
	private float x;
	private float y;
	/**
	 * The same offset, measured within one of a cell's nine note slots.
	 */
	private float noteX;
	private float noteY;

	/* Paints used for drawing */
	private Paint backgroundPaint;
	private Paint thickLinePaint;
	private Paint thinLinePaint;
	private Paint numberPaint;
	private Paint notePaint;
	private Paint backgroundColorReadOnlyPaint;
	private Paint backgroundColorSelectedPaint;
	private Paint backgroundColorAssistancePaint;

	public SudokuBoardView(Context context) {
		this(context, null);
	}

	public SudokuBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);

		puzzleRect = new RectF();

		mReadOnly = false;

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.SudokuBoardView, 0, 0);
		try {
			// When isGameView is absent the view is not treated as the game board.
			mIsGameView = a.getBoolean(R.styleable.SudokuBoardView_isGameView, false);
		} finally {
			a.recycle();
		}

		setFocusable(true);
		setFocusableInTouchMode(true);

		backgroundPaint = new Paint();
		backgroundPaint.setColor(getResources().getColor(
				R.color.puzzle_background));
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Paint.Style.FILL);

		thickLinePaint = new Paint();
		thickLinePaint.setColor(Color.BLACK);
		thickLinePaint.setStrokeWidth(4);

		thinLinePaint = new Paint();
		thinLinePaint.setColor(Color.BLACK);
		thinLinePaint.setStrokeWidth(1);

		numberPaint = new Paint();
		numberPaint.setColor(Color.BLACK);
		numberPaint.setStyle(Paint.Style.FILL);
		// cellWidth and cellHeight are still zero here; onSizeChanged sets the real text size and
		// scale once the view has a size.
		numberPaint.setTextSize(cellHeight * 0.75f);
		numberPaint.setTextScaleX(cellWidth / cellHeight);
		numberPaint.setTextAlign(Paint.Align.CENTER);

		notePaint = new Paint();
		notePaint.setColor(Color.BLACK);
		notePaint.setStyle(Paint.Style.FILL);
		notePaint.setTextSize(cellHeight / 3);
		notePaint.setTextScaleX(cellWidth / cellHeight);
		notePaint.setTextAlign(Paint.Align.CENTER);

		backgroundColorReadOnlyPaint = new Paint();
		backgroundColorReadOnlyPaint.setColor(Color.LTGRAY);
		backgroundColorReadOnlyPaint.setStyle(Paint.Style.FILL);

		backgroundColorSelectedPaint = new Paint();
		backgroundColorSelectedPaint.setColor(getResources().getColor(
				R.color.puzzle_selected));
		backgroundColorSelectedPaint.setStyle(Paint.Style.FILL);

		backgroundColorAssistancePaint = new Paint();
		backgroundColorAssistancePaint.setColor(getResources().getColor(
				R.color.puzzle_assistance));
		backgroundColorAssistancePaint.setStyle(Paint.Style.FILL);
	}

	public void setGame(GameActivity game) {
		this.game = game;
		setCells(game.getCells());
	}

	public void setReadOnly(boolean readOnly) {
		this.mReadOnly = readOnly;
	}

	public void setCells(CellCollection cells) {
		this.mCells = cells;
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: at density 2 on a 400x560dp portrait screen, diff is 160, which is under 200.
		// The size is then 1120 - 400 = 720px, square, and the measure specs are ignored.
		if (mIsGameView) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			float dp = getResources().getDisplayMetrics().density;

			float height = metrics.heightPixels / dp;
			float width = metrics.widthPixels / dp;

			// In portrait with less than 200dp to spare, shrink the board to leave room below it
			if (height > width) {
				float diff = height - width;
				if (diff < 200) {
					int scaledPadding = (int) (200 * dp);
					int size = metrics.heightPixels - scaledPadding;
					setMeasuredDimension(size, size);
				} else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Initialise the point to draw with
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Sets the longer side's layout parameter to the shorter side so later layouts make the
		// view square.
		if (w < h) {
			getLayoutParams().height = w;
		} else {
			getLayoutParams().width = h;
		}
		puzzleHeight = w;
		// Example: w = 720 gives 80px cells, number text of 60px and notes of about 26.7px in
		// slots of the same size.
		cellWidth = w / 9.0f;
		cellHeight = puzzleHeight / 9.0f;
		numberPaint.setTextSize(cellHeight * 0.75f);
		numberPaint.setTextScaleX(cellWidth / cellHeight);
		Paint.FontMetrics fm = numberPaint.getFontMetrics();
		x = cellWidth / 2.0f;
		// Ascent is negative, so subtracting half of (ascent + descent) lowers the baseline until
		// the glyphs sit centred in the cell.
		y = cellHeight / 2.0f - (fm.ascent + fm.descent) / 2;

		notePaint.setTextSize(cellHeight / 3.0f);
		notePaint.setTextScaleX(cellWidth / cellHeight);
		noteWidth = cellWidth / 3.0f;
		noteHeight = cellHeight / 3.0f;

		fm = notePaint.getFontMetrics();
		noteX = noteWidth / 2.0f;
		noteY = noteHeight / 2.0f - (fm.ascent + fm.descent) / 2;
	}

	/**
	 * Draw the board and cells.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Set the size of the background
		puzzleRect.set(0, 0, getWidth(), puzzleHeight);

		// Draw the background (colour)
		canvas.drawRect(puzzleRect, backgroundPaint);

		// Highlight boxes if they are originals
		for (int row = 0; row < 9; ++row) {
			for (int col = 0; col < 9; ++col) {
				Cell cell = mCells.getCell(row, col);
				// Read-only takes precedence, so an original cell that is selected keeps the grey
				// background.
				if (cell.isReadOnly()) {  // Original cells get the read-only background
					canvas.drawRect(col * cellWidth, row * cellHeight, col
							* cellWidth + cellWidth, row * cellHeight
							+ cellHeight, backgroundColorReadOnlyPaint);
				} else if (cell.equals(mSelectedCell)) {  // Otherwise the selected cell gets the selection background
					canvas.drawRect(col * cellWidth, row * cellHeight, col
							* cellWidth + cellWidth, row * cellHeight
							+ cellHeight, backgroundColorSelectedPaint);
				}
				// This is drawn after the cell's own background. The selected cell shares its own
				// row, so its selection colour is covered by the assistance colour.
				if (mSelectedCell != null && game != null
						&& game.mAssistanceRowColumn) {
					if (cell.getmRowIndex() == mSelectedCell.getmRowIndex()) {  // Highlight cells in the same row as the selected cell
						canvas.drawRect(col * cellWidth, row * cellHeight, col
								* cellWidth + cellWidth, row * cellHeight
								+ cellHeight, backgroundColorAssistancePaint);
					} else if (cell.getmColumnIndex() == mSelectedCell
							.getmColumnIndex()) { // Ditto for column
						canvas.drawRect(col * cellWidth, row * cellHeight, col
								* cellWidth + cellWidth, row * cellHeight
								+ cellHeight, backgroundColorAssistancePaint);
					}
				}
				
				// Reset for each cell, because red is only set for invalid cells.
				numberPaint.setColor(Color.BLACK);
				if (cell.getValue() != 0) {
					if (game != null && game.mAssistanceWrongNumbers && !cell.isValid()) {
						numberPaint.setColor(Color.RED);
					}
					
					// Draw the number in the center of the box
					canvas.drawText(cell.toString(),
							col * cellWidth + x, row * cellHeight + y, 
							numberPaint);
					// Runs once for every filled cell on every redraw.
					if (game != null) {
					    game.setNumericPadButtonText();
					}

				} else if (cell.getNote().length() > 0) {
					Collection<Integer> notes = cell.getNotedNumbers();
					for (Integer note : notes) {
						// Places note n in a 3x3 grid of slots: note 5 gives j = 1, i = 1, the
						// centre, and note 7 gives j = 0, i = 2, the bottom-left.
						int j = (note - 1) % 3;
						int i = (note - 1) / 3;
						canvas.drawText(Integer.toString(note),
							    col * cellWidth + j * noteWidth + noteX,
								row * cellHeight + i * noteHeight + noteY,
								notePaint);
					}
				}
			}
		}

		// Draw each line
		for (int i = 1; i < 9; ++i) {
			canvas.drawLine(0, i * cellHeight, getWidth(), i * cellHeight,
					thinLinePaint);
			canvas.drawLine(i * cellWidth, 0, i * cellWidth, puzzleHeight,
					thinLinePaint);
		}
		for (int i = 0; i <= 9; ++i) {
			// If i can be divided by 3, then draw thicker line
			if (i != 0 && i != 9) {
				if (i % 3 == 0) {
					canvas.drawLine(0, i * cellHeight, getWidth(), i
							* cellHeight, thickLinePaint);

					canvas.drawLine(i * cellWidth, 0, i * cellWidth,
							puzzleHeight, thickLinePaint);
				}
			} else {
				// Always draw the outer lines
				canvas.drawLine(0, i * cellHeight, getWidth(), i * cellHeight,
						thickLinePaint);

				canvas.drawLine(i * cellWidth, 0, i * cellWidth, puzzleHeight,
						thickLinePaint);
			}
		}
		// History is saved on every redraw once a game is set.
		if (game != null) {
		    game.saveHistory();
		}
	}
	
	private Cell getCellAtPoint(int x, int y) {
		// The casts truncate toward zero, so x = 250 with 80px cells gives column 3, and a point
		// just left of or above the grid still maps to index 0.
		int row = (int) (y / cellHeight);
		int col = (int) (x / cellWidth);

		if (col >= 0 && col < 9 && row >= 0 && row < 9) {
			return mCells.getCell(row, col);			
		} else {
			return null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mReadOnly) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// In digit-first mode the selection only follows the finger once a digit has been
				// chosen.
				if (!game.mDigitFirst
						|| (game.mDigitFirst && game.mDigitFirstSelected > 0)) {
					mSelectedCell = getCellAtPoint(x, y);
					postInvalidate();
				}
				break;

			case MotionEvent.ACTION_UP:
				if (!game.mDigitFirst
						|| (game.mDigitFirst && game.mDigitFirstSelected > 0)) {
					// In cell-first mode only the selection changes here. In digit-first mode the
					// chosen digit is applied to the released cell.
					mSelectedCell = getCellAtPoint(x, y);
					if (mSelectedCell != null && !mSelectedCell.isReadOnly()) {
						if (game.mDigitFirst) {
							if (game.mNoteEnabled) {
								mSelectedCell.addNote(String
										.valueOf(game.mDigitFirstSelected));
							} else {
								// If we have the number selected, then clear
								if (game.mDigitFirstSelected == mSelectedCell
										.getValue()) {
									mSelectedCell.setValue(0);
								} else {
									mSelectedCell
											.setValue(game.mDigitFirstSelected);
								}
							}
						}

						postInvalidate();
					}
				}
				break;
			default:
				break;
			}
			// Runs after every handled event, including moves.
			game.checkIfSolved();
		}
		// Returning false when read-only declines the event, so Android sends no further events of
		// that gesture to this view.
		return !mReadOnly;
	}

	public Cell getSelectedCell() {
		return mSelectedCell;
	}

	public void clearSelectedCell() {
		mSelectedCell = null;
		postInvalidate();
	}
}
