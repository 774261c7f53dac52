/*
 * Drives a Timer on Robolectric's main looper, advancing virtual time to check that it counts only
 * while started, steps once per interval and halts when step returns true, then checks
 * GameTimeFormat at the hour boundary.
 */
package com.obvovia.sudoku;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
	private int steps;

	private final Timer timer = new Timer(1000) {
		@Override
		protected boolean step(int count, long time) {
			steps = count;
			// Step 3 should arrive at 3000 ms, one interval per count.
			assertEquals(count * 1000L, time);
			// Returning true at step 5 caps the 10-second run at 5000 ms.
			return count == 5;
		}
	};

	private void passSeconds(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void countsOnlyWhileRunningAndStepsEachInterval() {
		timer.start();
		passSeconds(2);
		// Starting again while running keeps counting, so 2 s plus 1 s gives 3000.
		timer.start();
		passSeconds(1);
		assertEquals(3000, timer.getTime());
		assertEquals(3, steps);
		timer.stop();
		passSeconds(4);
		assertEquals(3000, timer.getTime());
		assertEquals(3, steps);
		timer.start();
		passSeconds(10);
		// step 5 asked to stop
		assertEquals(5, steps);
		assertEquals(5000, timer.getTime());
		timer.reset();
		assertEquals(0, timer.getTime());
	}

	@Test
	public void formatsMinutesAndHours() {
		GameTimeFormat format = new GameTimeFormat();
		assertEquals("59:59", format.format(3599999));
		assertEquals("1:00:00", format.format(3600000));
	}
}
