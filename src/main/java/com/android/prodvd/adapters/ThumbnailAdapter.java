/*
 * Fills media rows from ItemMediaInfo items. Every instance shares the static fields, so the
 * screen state lasts across lists and is reset through clearHeaderItems and setCheckTools. That
 * state is the header flag, the button, the checked count, the font and the cached default bitmap.
 * getView sets the texts, picks a picture (missing file, own bitmap or cached default) and binds
 * the check box again to its item. Each toggle changes count and, through updateButton, the
 * button's tag and enabled state.
 */
package com.android.prodvd.adapters;

import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.prodvd.ItemMediaInfo;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;

/**
 * Media rows (layout image_item): picture, name, duration, tags and, while the check tools are
 * shown, a check box. The state shared by all lists of the screen is static.
 */
public class ThumbnailAdapter extends ListRowsAdapter<ItemMediaInfo> {
	/** 0 = music; chooses the default picture. */
	public static int mediaType = 0;
	public static Typeface Helvetica = null;
	/** Row 0 of the list is the "Add Files" entry: no check box, duration or tags. */
	public static boolean b_AddFiles = false;
	/** The OK/Delete button: tag "1" and enabled while rows are checked, tag "0" and disabled when none is. */
	public static Button addToPlaylistButton = null;
	/** How many rows are checked. */
	public static int count = 0;
	/** Album and server lists: the tag line leaves out the album. */
	public static boolean isAlbum = false;
	/** Default picture for rows without their own, decoded once. */
	public static Bitmap image = null;
	private static boolean checkTools = false;


	public ThumbnailAdapter(Context ctx, List<ItemMediaInfo> items) {
		super(ctx, items);
		// Every new adapter clears isAlbum, so it only applies if it is set after construction.
		isAlbum = false;
	}

	/** Shows or hides the check boxes; showing starts with none counted. */
	public static void setCheckTools(boolean show) {
		checkTools = show;
		// The count restarts at 0 even when the boxes are hidden; the items' own isChecked flags
		// are left as they are.
		count = 0;
		if (show) {
			// Only showing the boxes touches the button: it gets tag "0" and is disabled until a
			// row is checked.
			updateButton();
		}
	}

	public static boolean isChecked() {
		return count > 0;
	}

	/** Drops the screen's header state: the Add Files row, the button and the count. */
	public static void clearHeaderItems() {
		b_AddFiles = false;
		addToPlaylistButton = null;
		count = 0;
	}

	private static void updateButton() {
		if (addToPlaylistButton != null) {
			addToPlaylistButton.setTag(count > 0 ? "1" : "0");
			addToPlaylistButton.setEnabled(count > 0);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = row(convertView, parent, "image_item");
		final ItemMediaInfo item = items.get(position);
		// The header row only exists while b_AddFiles is set. Position 0 then shows only its name
		// and picture, with no check box.
		boolean header = b_AddFiles && position == 0;

		TextView name = (TextView) row.findViewById(res.GetId(context, "ProDVD_fileName"));
		TextView duration = (TextView) row.findViewById(res.GetId(context, "ProDVD_fileDuration"));
		TextView tags = (TextView) row.findViewById(res.GetId(context, "ProDVD_FileTagInfo"));
		if (Helvetica != null) {
			name.setTypeface(Helvetica);
			duration.setTypeface(Helvetica);
			tags.setTypeface(Helvetica);
		}
		name.setText(item.displayName);
		// A negative duration (-10) marks a file that is no longer there.
		duration.setText(header || item.duration < 0 ? "" : LogManager.getTimeString((int) (item.duration / 1000)));
		tags.setText(header ? "" : tagLine(item));

		ImageView picture = (ImageView) row.findViewById(res.GetId(context, "ProDVD_soundImage"));
		View progress = row.findViewById(res.GetId(context, "progress_bar"));
		// Tags and picture of a library item are still being read until isCreated.
		progress.setVisibility(item.isCreated ? View.GONE : View.VISIBLE);
		picture.setVisibility(item.isCreated ? View.VISIBLE : View.INVISIBLE);
		// Testing the duration first makes a missing file show the cross image even if it still
		// has a bitmap.
		if (item.duration < 0) {
			picture.setImageResource(res.GetDrawable(context, "prodvd_sound_x"));
		} else if (item.bmp != null && !item.bmp.isRecycled()) {
			picture.setImageBitmap(item.bmp);
		} else {
			picture.setImageBitmap(defaultImage(context));
		}

		CheckBox check = (CheckBox) row.findViewById(res.GetId(context, "ProDVD_IsChecked"));
		// The listener is detached first, so setChecked on a reused row does not run the previous
		// item's listener and change count.
		check.setOnCheckedChangeListener(null);
		check.setFocusable(false);
		check.setVisibility(checkTools && !header ? View.VISIBLE : View.GONE);
		check.setChecked(item.isChecked);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				item.isChecked = isChecked;
				// For example, checking three rows and unchecking one leaves count at 1, so the
				// button keeps tag "1" and stays enabled.
				count += isChecked ? 1 : -1;
				updateButton();
			}
		});
		return row;
	}

	private static String tagLine(ItemMediaInfo item) {
		String artist = item.artist == null ? "" : item.artist;
		// For example, artist "A" with album "B" gives "A - B", and no artist gives "B". With
		// isAlbum set or no album, the line is only the artist, which may be empty.
		if (isAlbum || item.albumName == null || item.albumName.length() == 0) {
			return artist;
		}
		return artist.length() == 0 ? item.albumName : artist + " - " + item.albumName;
	}

	private static Bitmap defaultImage(Context context) {
		// The picture is decoded once into the static cache and decoded again only if that bitmap
		// was recycled. mediaType is read only then, so a change of type keeps the old picture.
		if (image == null || image.isRecycled()) {
			image = BitmapFactory.decodeResource(context.getResources(),
					res.GetDrawable(context, mediaType == 0 ? "music_non_music_img" : "video_non_video_img"));
		}
		return image;
	}
}
