/*
 * Reads music tags and covers on a worker thread and builds de-duplicated artist, genre, album and
 * folder lists from one media list. The caller hands over the lists with the setters and then
 * calls execute; the worker walks the media list by index, stops at tryLock/tryUnLock holds, ends
 * on NeedExit or destroy, and posts progress to the main looper. readTags holds the static
 * buffer's monitor while it fills and reads the shared tag arrays. scanFinished is false from
 * execute until the worker has returned.
 */
package com.android.prodvd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.android.prodvd.interfaces.SearchFileManagerListener;
import com.android.prodvd.utils.LogManager;

import java.util.List;

/**
 * The background scan of the music library: for each item of the media list whose tags are not
 * read yet (isCreated false) it reads the tags and the cover picture through the engine, and fills
 * the album, artist, genre and folder lists it was given. The listener hears of it on the UI
 * thread: updateFileManager(0) as items are read and SearchFileManagerFinish(0) at the end.
 */
public class ProDVD_FileSearch {
	/**
	 * The tag texts (title, artist, album, genre), the field values (fields[3] = length of the
	 * cover bytes) and the cover bytes of the last WrapperGetAudioTagInfo call. Shared with the audio player, which reads its cover
	 * into the same arrays.
	 */
	public static String[] infos = new String[4];
	public static int[] fields = new int[4];
	public static byte[] buffer = new byte[1024 * 1024];
	public static BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

	static {
		// Gives every cover decode the same scratch buffer, so decoding does not allocate a new
		// one each time.
		bitmapOptions.inTempStorage = new byte[16 * 1024];
	}

	/**
	 * True while no scan runs; callers wait for it before tearing down the engine.
	 */
	public volatile boolean scanFinished = true;

	private List<ItemMediaInfo> mediaList;
	private List<String> genres, artists, folders;
	private List<AlbumItem> albums;
	private SearchFileManagerListener listener;
	private int fileType = 0;
	private boolean isLocked = false;
	/**
	 * destroy writes this without the lock, so volatile lets the worker see the request.
	 */
	private volatile boolean needExit = false;
	private final Object lock = new Object();
	/**
	 * Bound to the main looper, so report runs the listener calls on the UI thread even though it
	 * is called from the worker.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public void pushMediaList(List<ItemMediaInfo> list) {
		mediaList = list;
	}

	/**
	 * 0 = music: the only type whose tags are read.
	 */
	public void setFileType(int type) {
		fileType = type;
	}

	public void setGenresList(List<String> list) {
		genres = list;
	}

	public void setArtistAndAlbumLists(List<String> artistList, List<AlbumItem> albumList) {
		artists = artistList;
		albums = albumList;
	}

	public void setOnUpdateFileManager(SearchFileManagerListener l) {
		listener = l;
	}

	public void setFolderList(List<String> list) {
		folders = list;
	}

	/**
	 * Holds the scan before its next item, while the engine serves a server.
	 */
	public void tryLock() {
		synchronized (lock) {
			isLocked = true;
		}
	}

	public void tryUnLock() {
		synchronized (lock) {
			isLocked = false;
			lock.notifyAll();
		}
	}

	/**
	 * Asks the scan to stop before its next item, also when it is held.
	 */
	public void NeedExit() {
		synchronized (lock) {
			needExit = true;
			lock.notifyAll();
		}
	}

	public void destroy() {
		// The worker may still be running; with mediaList null it ends at its next check, and
		// clearing the handler drops reports not yet run.
		needExit = true;
		handler.removeCallbacksAndMessages(null);
		mediaList = null;
		genres = null;
		artists = null;
		folders = null;
		albums = null;
		listener = null;
	}

	/**
	 * Starts the scan on its own thread.
	 */
	public void execute() {
		scanFinished = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				scan();
				// The finish report is posted before scanFinished turns true, so a waiter can see
				// true before the listener has run.
				report(true);
				scanFinished = true;
			}
		}, "FileSearch").start();
	}

	private void scan() {
		// The list field is read again on every pass, so items appended while scanning are
		// reached, and a list swapped in by pushMediaList is read on from the current index.
		for (int k = 0; ; k++) {
			synchronized (lock) {
				// The wait loops, so a wakeup from tryUnLock or NeedExit checks both flags again;
				// an interrupt ends the scan without reading further items.
				while (isLocked && !needExit) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			// Copied to a local, so a null written by destroy between the check and get cannot be
			// read halfway.
			List<ItemMediaInfo> list = mediaList;
			if (needExit || list == null || k >= list.size()) {
				return;
			}
			ItemMediaInfo item = list.get(k);
			// Items already read are skipped and do not trigger a report.
			if (item.isCreated) {
				continue;
			}
			if (fileType == 0) {
				readTags(item);
			}
			// Folders are collected for every file type, tags only for music.
			addFolder(item.fullPath);
			item.isCreated = true;
			report(false);
		}
	}

	/**
	 * The file's tags replace what the item holds (a file the engine cannot read keeps them); a
	 * missing artist, album or genre is stored as "" and listed as "<unknown>", which the
	 * explorer's selections map back to "".
	 */
	private void readTags(ItemMediaInfo item) {
		Bitmap cover = null;
		synchronized (buffer) {
			for (int k = 0; k < infos.length; k++) {
				infos[k] = null;
			}
			// Reset so a call that writes no cover leaves 0, and a length left from an earlier
			// file is never decoded.
			fields[3] = 0;
			if (pfplayer.getWrapperObj().WrapperGetAudioTagInfo(item.fullPath, infos, fields, buffer, 1) < 0) {
				LogManager.writeDebug("FileSearch: no tags for " + item.fullPath);
			} else {
				// A missing or empty title keeps the name the item already has.
				if (infos[0] != null && infos[0].length() > 0) {
					item.displayName = infos[0];
				}
				item.artist = infos[1] == null ? "" : infos[1];
				item.albumName = infos[2] == null ? "" : infos[2];
				item.genre = infos[3] == null ? "" : infos[3];
				if (fields[3] > 0) {
					try {
						// Out of memory is caught and leaves the cover null; the cover is also
						// null when no cover bytes came back.
						cover = BitmapFactory.decodeByteArray(buffer, 0, fields[3], bitmapOptions);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}
		}
		item.setImage(cover);
		addName(artists, item.artist);
		addName(genres, item.genre);
		addAlbum(item.albumName, cover);
	}

	private static void addName(List<String> list, String name) {
		if (list == null) {
			return;
		}
		// The check and the add happen under the list's monitor, so the list never holds the same
		// name twice.
		String entry = name != null && name.length() > 0 ? name : "<unknown>";
		synchronized (list) {
			if (list.indexOf(entry) < 0) {
				list.add(entry);
			}
		}
	}

	/**
	 * An album takes the first cover found among its items, as a copy of its own (an AlbumItem
	 * recycles its bitmap when it is dropped).
	 */
	private void addAlbum(String name, Bitmap cover) {
		List<AlbumItem> list = albums;
		if (list == null) {
			return;
		}
		String entry = name != null && name.length() > 0 ? name : "<unknown>";
		synchronized (list) {
			AlbumItem album = null;
			for (int k = 0; k < list.size(); k++) {
				if (list.get(k).getAlbumName().equals(entry)) {
					album = list.get(k);
					break;
				}
			}
			if (album == null) {
				album = new AlbumItem();
				album.setAlbumName(entry);
				list.add(album);
			}
			if (album.getBitmap() == null && cover != null) {
				// The copy is immutable and belongs to the album alone; the item keeps the decoded
				// original.
				album.setBitmap(cover.copy(cover.getConfig(), false));
			}
		}
	}

	private void addFolder(String path) {
		List<String> list = folders;
		// For "/sdcard/Music/a.mp3" the folder entry is "/sdcard/Music"; a path without a slash
		// adds nothing.
		int index = path.lastIndexOf("/");
		if (list == null || index < 0) {
			return;
		}
		synchronized (list) {
			if (list.indexOf(path.substring(0, index)) < 0) {
				list.add(path.substring(0, index));
			}
		}
	}

	/**
	 * Tells the listener on the UI thread: an item was read, or the scan ended.
	 */
	private void report(final boolean finished) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Read when the runnable runs, since destroy may clear the listener after the
				// post.
				SearchFileManagerListener l = listener;
				if (l != null) {
					if (finished) {
						l.SearchFileManagerFinish(0);
					} else {
						l.updateFileManager(0);
					}
				}
			}
		});
	}
}
