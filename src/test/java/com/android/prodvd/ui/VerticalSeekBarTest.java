/*
 * Checks that setProgress and incrementProgressBy on VerticalSeekBar notify its change listener,
 * not just user drags.
 */
package com.android.prodvd.ui;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerticalSeekBarTest {

	@Test
	public void programmaticChangesReachTheListener() {
		VerticalSeekBar bar = new VerticalSeekBar(RuntimeEnvironment.getApplication(), null);
		bar.setMax(15);
		final List<Integer> changes = new ArrayList<Integer>();
		bar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
				changes.add(progress);
			}

			@Override
			public void onStartTrackingTouch(VerticalSeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(VerticalSeekBar seekBar) {
			}
		});

		bar.setProgress(7);
		bar.incrementProgressBy(-1);
		bar.setProgress(0);

		// 7, then 7 − 1 = 6, then 0. Each call gives exactly one notification with the new value.
		assertEquals(List.of(7, 6, 0), changes);
	}
}
