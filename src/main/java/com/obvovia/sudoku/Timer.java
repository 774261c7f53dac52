package com.obvovia.sudoku;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts the time while running and calls step on the main thread every interval, until step
 * returns true.
 */
public abstract class Timer {
	private final long mInterval;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mRunning;
	private int mCount;
	/** when the current run started */
	private long mStartTime;
	/** the time counted by the runs before the current one */
	private long mTime;

	private final Runnable mStepper = new Runnable() {
		@Override
		public void run() {
			if (step(++mCount, getTime())) {
				stop();
			} else {
				mHandler.postDelayed(this, mInterval);
			}
		}
	};

	public Timer(long interval) {
		mInterval = interval;
	}

	/**
	 * Called every interval with the number of steps so far and the time counted; returning true
	 * stops the timer.
	 */
	protected abstract boolean step(int count, long time);

	public void start() {
		if (!mRunning) {
			mRunning = true;
			mStartTime = SystemClock.elapsedRealtime();
			mHandler.postDelayed(mStepper, mInterval);
		}
	}

	public void stop() {
		if (mRunning) {
			mTime = getTime();
			mRunning = false;
			mHandler.removeCallbacks(mStepper);
		}
	}

	public void reset() {
		stop();
		mTime = 0;
		mCount = 0;
	}

	public long getTime() {
		return mRunning ? mTime + SystemClock.elapsedRealtime() - mStartTime : mTime;
	}
}
