/*
 * Checks, in an adapter built over two created items with check tools and the Add Files row on,
 * that the rows' checkboxes and the static add-to-playlist button follow each other. The test sets
 * static button and flags before building the adapter. It then reads each row's box by resource
 * name and clicks it on and off.
 */
package com.android.prodvd.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.android.prodvd.ItemMediaInfo;
import com.android.prodvd.utils.res;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailAdapterTest {

	@After
	public void tearDown() {
		// ThumbnailAdapter keeps these in static state, which would otherwise carry into other
		// tests.
		ThumbnailAdapter.setCheckTools(false);
		ThumbnailAdapter.clearHeaderItems();
	}

	/** Checking rows in a playlist list arms the OK/Delete button; the Add Files row has no box. */
	@Test
	public void checkedRowsDriveTheAddToPlaylistButton() {
		Context ctx = RuntimeEnvironment.getApplication();
		ItemMediaInfo addFiles = new ItemMediaInfo();
		addFiles.isCreated = true;
		ItemMediaInfo song = new ItemMediaInfo();
		song.isCreated = true;
		// The adapter reports to this static button, so it must be set before any row is built or
		// clicked.
		ThumbnailAdapter.addToPlaylistButton = new Button(ctx);
		ThumbnailAdapter.b_AddFiles = true;
		ThumbnailAdapter.setCheckTools(true);
		ThumbnailAdapter adapter = new ThumbnailAdapter(ctx, Arrays.asList(addFiles, song));
		FrameLayout parent = new FrameLayout(ctx);

		assertEquals(View.GONE, box(ctx, adapter.getView(0, null, parent)).getVisibility());
		CheckBox box = box(ctx, adapter.getView(1, null, parent));
		assertEquals(View.VISIBLE, box.getVisibility());
		// The tag holds the checked-row count as text, and the button is enabled only while that
		// count is above zero.
		assertEquals("0", ThumbnailAdapter.addToPlaylistButton.getTag());
		assertFalse(ThumbnailAdapter.addToPlaylistButton.isEnabled());

		// One click turns the count from 0 to 1; the second click below turns it back to 0.
		box.performClick();
		assertTrue(song.isChecked);
		assertTrue(ThumbnailAdapter.isChecked());
		assertEquals("1", ThumbnailAdapter.addToPlaylistButton.getTag());
		assertTrue(ThumbnailAdapter.addToPlaylistButton.isEnabled());

		box.performClick();
		assertFalse(song.isChecked);
		assertFalse(ThumbnailAdapter.isChecked());
		assertEquals("0", ThumbnailAdapter.addToPlaylistButton.getTag());
		assertFalse(ThumbnailAdapter.addToPlaylistButton.isEnabled());
	}

	private static CheckBox box(Context ctx, View row) {
		// Finds the box by its resource name through res.GetId, not through R.
		return row.findViewById(res.GetId(ctx, "ProDVD_IsChecked"));
	}
}
