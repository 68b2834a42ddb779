/*
 * Checks UpdateTimeControl's timer: ticks reach the listener on a thread other than the caller's,
 * about one second apart, and stop after stopTimeTimer, even when stopTimeTimer is called from
 * inside a tick, while a second start adds no ticks.
 */
package com.android.prodvd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.android.prodvd.interfaces.UpdateTimeListener;

public class UpdateTimeControlTest {

	@Test
	public void ticksEverySecondOffTheCallerUntilStopped() throws Exception {
		final UpdateTimeControl control = new UpdateTimeControl();
		final CountDownLatch twoTicks = new CountDownLatch(2);
		// A one-element array lets the anonymous listener record the thread it ran on.
		final Thread[] tickThread = new Thread[1];
		final AtomicInteger ticks = new AtomicInteger();
		control.setUpdateTimeListener(new UpdateTimeListener() {
			@Override
			public void updateTime() {
				tickThread[0] = Thread.currentThread();
				ticks.incrementAndGet();
				twoTicks.countDown();
			}
		});
		long start = System.nanoTime();
		control.startTimeTimer();
		assertTrue(twoTicks.await(5, TimeUnit.SECONDS));
		// Two ticks taking at least 1.9 s shows that the first tick does not fire at once,
		// allowing 100 ms of slack.
		assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(1900));
		assertNotSame(Thread.currentThread(), tickThread[0]);

		control.stopTimeTimer();
		int stoppedAt = ticks.get();
		// 1.5 s is longer than one period, so a still-running timer would have ticked again.
		Thread.sleep(1500);
		assertEquals(stoppedAt, ticks.get());
	}

	@Test
	public void secondStartIsIgnoredAndATickCanStopTheTimer() throws Exception {
		final UpdateTimeControl control = new UpdateTimeControl();
		final AtomicInteger ticks = new AtomicInteger();
		control.setUpdateTimeListener(new UpdateTimeListener() {
			@Override
			public void updateTime() {
				if (ticks.incrementAndGet() == 2) {
					control.stopTimeTimer();
				}
			}
		});
		control.startTimeTimer();
		control.startTimeTimer();
		// 3.6 s leaves room for a third tick at about 3 s; the count must stay exactly 2, so
		// neither the repeated start nor the stop from inside a tick may let ticks go on.
		Thread.sleep(3600);

		assertEquals(2, ticks.get());
	}
}
