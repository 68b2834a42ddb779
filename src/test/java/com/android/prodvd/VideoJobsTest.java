/*
 * Drives the explorer and player screens as a user would, clicking views and tapping list rows,
 * and checks what they show by polling view texts through the TestHost wait helpers. setUp builds
 * the server and phone folder trees in a temporary folder and points the app at them before any
 * activity exists. The helpers build on each other: explorer, then moviesFolder, then player, then
 * playingFirst. Every activity started is recorded in opened, explorer first and player after, and
 * tearDown closes them in reverse order so a playing player is stopped before the explorer goes.
 */
package com.android.prodvd;

import static com.android.prodvd.TestHost.created;
import static com.android.prodvd.TestHost.idle;
import static com.android.prodvd.TestHost.next;
import static com.android.prodvd.TestHost.shows;
import static com.android.prodvd.TestHost.thrownAfter;
import static com.android.prodvd.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.android.prodvd.ui.VerticalSeekBar;

import smart.mobile.player.v2.R;

/**
 * The Video jobs of a user, from ProDVD_MovieExplorer as ProDVD_StartApplication starts it (media
 * type 2) to playing files in ProDVD_SmartMobileMoviePlayer: a server "Home" with a folder of two
 * small MP4 files (10 s 64x48 with 8 kHz sound, 6 s 80x48 with 11 kHz sound, both stereo, made with
 * ffmpeg), the first with a .srt and a .smi beside it, a text file and an empty folder; the
 * phone holds one MP4 with a .srt beside it and another .srt in a subfolder.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
	/**
	 * A fresh temporary folder for each test, deleted after it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Kept so tests can add, change or delete the server's files while the screens are open.
	 */
	private File movies;
	/**
	 * Shows the player's window so its surfaces work; closed in tearDown, and earlier in one test
	 * to stop drawing.
	 */
	private final WindowHost host = new WindowHost();
	/**
	 * Order matters: index 0 is the explorer and index 1 the player, which one test removes by
	 * index.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws IOException {
		File servers = tmp.newFolder("servers");
		movies = new File(servers, "Home/Movies");
		movies.mkdirs();
		// Spare stays empty, for the empty-folder mark.
		new File(servers, "Home/Spare").mkdirs();
		copy("first.mp4", new File(movies, "first.mp4"));
		copy("second.mp4", new File(movies, "second.mp4"));
		// Cues at 1 to 3 s and 4 to 6 s, so the gap between them falls around 3.6 s.
		write(new File(movies, "first.srt"), "1\n00:00:01,000 --> 00:00:03,000\nHello there\n\n2\n00:00:04,000 --> 00:00:06,000\nSecond line\n");
		write(new File(movies, "first.smi"), "<SAMI><BODY>\n<SYNC Start=0><P>Smi line\n</BODY></SAMI>");
		// A non-video file that the folder listings are expected to leave out.
		write(new File(movies, "notes.txt"), "not a video");
		File phone = tmp.newFolder("phone");
		copy("first.mp4", new File(phone, "clip.mp4"));
		write(new File(phone, "clip.srt"), "1\n00:00:00,000 --> 00:00:09,000\nClip line\n");
		new File(phone, "Subs").mkdirs();
		write(new File(phone, "Subs/other.srt"), "1\n00:00:00,000 --> 00:00:09,000\nOther line\n");
		// Must come before any activity is built, so the properties, the provider and Wi-Fi are
		// already in place.
		TestHost.device(servers, phone, tmp.newFolder("engine"));
		// The field is static, so it is set anew for every test.
		DlnaServer.selectedServerName = "SmartHub";
	}

	@After
	public void tearDown() throws InterruptedException {
		// Reverse order closes the player before the explorer that started it.
		for (int i = opened.size() - 1; i >= 0; i--) {
			Activity a = opened.get(i).get();
			// A player still running is stopped through its Stop button, as a user would end
			// playback.
			if (a instanceof ProDVD_SmartMobileMoviePlayer && !a.isFinishing())
				a.findViewById(R.id.ProDVD_iStop).performClick();
			// The explorer is taken through pause, stop and destroy so its destroy step runs;
			// other activities are only finished.
			if (a instanceof ProDVD_MovieExplorer)
				opened.get(i).pause().stop().destroy();
			else
				a.finish();
		}
		// Closed after the activities so the player's window still exists while they shut down.
		host.close();
	}

	private void copy(String name, File to) throws IOException {
		// Resources are looked up under video/ relative to this class's package; a missing one
		// gives a null stream and a NullPointerException.
		try (InputStream in = getClass().getResourceAsStream("video/" + name)) {
			Files.write(to.toPath(), in.readAllBytes());
		}
	}

	private static void write(File f, String text) throws IOException {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** The rows' texts, one a line. */
	private static String rows(ListView l) {
		StringBuilder b = new StringBuilder();
		ListAdapter a = l.getAdapter();
		// A list without an adapter yet gives an empty string, so polling with waitFor can start
		// before the list loads.
		for (int i = 0; a != null && i < a.getCount(); i++)
			b.append(shadowOf(a.getView(i, null, l)).innerText()).append('\n');
		return b.toString();
	}

	/** Taps the first row holding text. */
	private static void tap(ListView l, String text) {
		ListAdapter a = l.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, l);
			if (shadowOf(row).innerText().contains(text)) {
				// Fires the list's item-click listener with the row's position and id, as a tap
				// would.
				l.performItemClick(row, i, a.getItemId(i));
				return;
			}
		}
		// The message lists every row, to show what the list did hold.
		throw new AssertionError(text + " not in " + rows(l));
	}

	/**
	 * The explorer as ProDVD_StartApplication.CreatePlayer(context, 2, 1, 0) starts it, once its
	 * server is listed (connection type 1 takes the stand-in's Samsung server at the first try).
	 */
	private ProDVD_MovieExplorer explorer() throws InterruptedException {
		ActivityController<ProDVD_MovieExplorer> c = created(2, 1, ProDVD_MovieExplorer.class);
		opened.add(c);
		ProDVD_MovieExplorer e = c.get();
		ListView folders = e.findViewById(R.id.ProDVD_ServerFolderList);
		// Up to 8 s for the server to be found and its root folders listed.
		waitFor("the server's folders", 8000, () -> rows(folders).contains("Movies"));
		return e;
	}

	private ProDVD_MovieExplorer moviesFolder() throws InterruptedException {
		ProDVD_MovieExplorer e = explorer();
		tap(e.findViewById(R.id.ProDVD_ServerFolderList), "Movies");
		ListView files = e.findViewById(R.id.ProDVD_ServerFileList);
		// Waits for the folder's file list to load after the tap.
		waitFor("the folder's files", 3000, () -> rows(files).contains("first.mp4"));
		return e;
	}

	/** Starts the player the explorer asked for, and does the window system's part. */
	private ProDVD_SmartMobileMoviePlayer player(Activity from) {
		ActivityController<ProDVD_SmartMobileMoviePlayer> c = next(from, ProDVD_SmartMobileMoviePlayer.class);
		opened.add(c);
		// Shown after setup, once the activity's decor view exists.
		host.show(c.get().getWindow().getDecorView());
		return c.get();
	}

	/** The server's first.mp4 opened from its folder, playing in the player. */
	private ProDVD_SmartMobileMoviePlayer playingFirst() throws InterruptedException {
		ProDVD_MovieExplorer e = moviesFolder();
		tap(e.findViewById(R.id.ProDVD_ServerFileList), "first.mp4");
		ProDVD_SmartMobileMoviePlayer p = player(e);
		// Accepts 1 or 2 s played, to allow for timing differences between runs.
		shows(p.findViewById(R.id.ProDVD_tCurrentTime), "00:00:0[12]/00:00:10", 3000);
		return p;
	}

	private static String name(ProDVD_SmartMobileMoviePlayer p) {
		// Tests compare this view's text with the name of the file playing.
		return ((TextView) p.findViewById(R.id.ProDVD_srtSubtitleControl)).getText().toString();
	}

	/** The explorer left at once, while its thread waits to load a server. */
	@Test
	public void explorerLeftWhileTheServerLoads() throws Exception {
		// Comparing the list's string form puts any throwables in the failure message; an empty
		// list prints as "[]".
		assertEquals("[]", thrownAfter(ProDVD_MovieExplorer.class, () -> created(2, 1, ProDVD_MovieExplorer.class).pause().stop().destroy()).toString());
	}

	@Test
	public void serverFoldersListVideosOnlyWithUpRefreshAndEmptyMark() throws Exception {
		ProDVD_MovieExplorer e = explorer();
		assertEquals("Home", ((TextView) e.findViewById(R.id.serverName)).getText().toString());
		ListView folders = e.findViewById(R.id.ProDVD_ServerFolderList), files = e.findViewById(R.id.ProDVD_ServerFileList);
		// The root holds only folders; the file list stays free of videos until a folder is
		// opened.
		assertEquals("Movies\nSpare\n", rows(folders));

		tap(folders, "Movies");
		waitFor("the folder's files", 3000, () -> rows(files).contains("first.mp4"));
		// Each row is a file name followed by its length; notes.txt does not appear.
		assertTrue(rows(files), rows(files).matches("first\\.mp4\\s*00:00:10\\s*\nsecond\\.mp4\\s*00:00:06\\s*\n"));
		assertEquals("/Movies", ((TextView) e.findViewById(R.id.ProDVD_ServerPath)).getText().toString());

		// Added after the folder was listed, so it appears only if the refresh reads the folder
		// again.
		copy("second.mp4", new File(movies, "third.mp4"));
		e.findViewById(R.id.currentFolderRefresh).performClick();
		waitFor("the new file", 3000, () -> rows(files).contains("third.mp4"));

		e.findViewById(R.id.ProDVD_ServerImagePreviuse).performClick();
		// The root holds no video files, so no row contains mp4.
		waitFor("the root again", 3000, () -> !rows(files).contains("mp4"));
		assertEquals("/", ((TextView) e.findViewById(R.id.ProDVD_ServerPath)).getText().toString());

		tap(folders, "Spare");
		// trim drops the newline that rows adds after the only row.
		waitFor("the empty mark", 3000, () -> rows(files).trim().equals("Empty"));
	}

	/** Drags the seek bar's thumb to fraction f of the bar and lets go. */
	private static void seek(ProDVD_SmartMobileMoviePlayer p, double f) {
		SeekBar bar = p.findViewById(R.id.ProDVD_SeekBar);
		long t = SystemClock.uptimeMillis();
		// Down and up events frame the change as a user drag, so code acting on the release sees
		// the new progress.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The cast truncates: 0.36 of a maximum of 100 gives 36.
		bar.setProgress((int) (f * bar.getMax()));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void serverVideoPlaysPausesSeeksSkipsAndStops() throws Exception {
		ProDVD_MovieExplorer e = moviesFolder();
		tap(e.findViewById(R.id.ProDVD_ServerFileList), "first.mp4");
		ProDVD_SmartMobileMoviePlayer p = player(e);
		TextView clock = p.findViewById(R.id.ProDVD_tCurrentTime);
		shows(clock, "00:00:0[12]/00:00:10", 3000);
		assertEquals("first.mp4", name(p));

		p.findViewById(R.id.ProDVD_iPlayAndPause).performClick();
		idle(1100); // the clock's next tick shows where it stopped
		String held = clock.getText().toString();
		idle(1500);
		assertEquals(held, clock.getText().toString());
		// Half of the 10 s film, so playback resumes at 5 s and the clock shows 5 or 6 s.
		seek(p, 0.5);
		p.findViewById(R.id.ProDVD_iPlayAndPause).performClick();
		shows(clock, "00:00:0[56]/00:00:10", 1500);

		// next and back wrap around the folder's two files
		p.findViewById(R.id.ProDVD_iNext).performClick();
		// second.mp4 runs 6 s.
		shows(clock, "00:00:0[01]/00:00:06", 3000);
		assertEquals("second.mp4", name(p));
		// Next from the folder's last file wraps round to first.mp4, which runs 10 s.
		p.findViewById(R.id.ProDVD_iNext).performClick();
		shows(clock, "00:00:0[01]/00:00:10", 3000);
		p.findViewById(R.id.ProDVD_iBack).performClick();
		shows(clock, "00:00:0[01]/00:00:06", 3000);
		// The name can change after the clock does, so it is waited for rather than read at once.
		waitFor("the name", 1000, () -> name(p).equals("second.mp4"));

		p.findViewById(R.id.ProDVD_iStop).performClick();
		// Stop finishes only the player; the explorer stays open with its listing.
		assertTrue(p.isFinishing());
		assertFalse(e.isFinishing());
		assertTrue(rows(e.findViewById(R.id.ProDVD_ServerFileList)).contains("second.mp4"));
	}

	@Test
	public void playerClosedWhilePlayingLeavesNoRendererToReportTheEnginesEnd() throws Exception {
		ProDVD_SmartMobileMoviePlayer p = playingFirst();
		ViewGroup root = p.findViewById(R.id.ProDVD_MoviePlayRootLayout);
		List<Throwable> uncaught = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		// The handler is JVM-wide, so failures of any thread, including the engine's, are
		// collected.
		Thread.setDefaultUncaughtExceptionHandler((t, ex) -> uncaught.add(ex));
		try {
			opened.remove(1).pause().stop().destroy(); // the system closes the playing player, then the explorer, which ends the engine
			opened.remove(0).pause().stop().destroy();
			// Gives callbacks arriving after destroy time to run and fail.
			idle(300);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
		assertEquals("[]", uncaught.toString());
		// The layout is kept from before destroy, so views left in it are still counted.
		assertEquals("views the destroyed player left attached", 0, root.getChildCount());
	}

	@Test
	public void fileTheEngineCannotOpenIsRefusedAndSkippedByNext() throws Exception {
		// A file with the video extension whose content is not an MP4.
		write(new File(movies, "bad.mp4"), "not an mp4");
		ProDVD_MovieExplorer e = moviesFolder();
		ListView files = e.findViewById(R.id.ProDVD_ServerFileList);
		tap(files, "bad.mp4");
		assertEquals("Unsupported media type. Cannot play.", ShadowToast.getTextOfLatestToast());
		// No intent queued, so no player was started for the bad file.
		assertEquals(null, shadowOf(e).getNextStartedActivity());

		tap(files, "second.mp4");
		ProDVD_SmartMobileMoviePlayer p = player(e);
		TextView clock = p.findViewById(R.id.ProDVD_tCurrentTime);
		shows(clock, "00:00:0[01]/00:00:06", 3000);
		p.findViewById(R.id.ProDVD_iNext).performClick(); // from the last file over bad.mp4, the first one
		shows(clock, "00:00:0[01]/00:00:10", 3000);
		waitFor("the name", 1000, () -> name(p).equals("first.mp4"));
	}

	@Test
	public void nextWhenNoFileOfTheFolderOpensAnyMoreStopsThePlayer() throws Exception {
		ProDVD_SmartMobileMoviePlayer p = playingFirst();
		// Deleted after playback started, so next finds no file left that opens.
		new File(movies, "first.mp4").delete(); // the server's films are gone
		new File(movies, "second.mp4").delete();
		List<Throwable> uncaught = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, ex) -> uncaught.add(ex));
		try {
			p.findViewById(R.id.ProDVD_iNext).performClick();
			// The message names any failures collected so far.
			waitFor(() -> "the player to close (" + uncaught + ")", 5000, p::isFinishing);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
		assertEquals("[]", uncaught.toString());
	}

	@Test
	public void nextPlaysTheNextFileEvenWhenTheVideoRendererNeverReportsItsEnd() throws Exception {
		ProDVD_SmartMobileMoviePlayer p = playingFirst();
		TextView clock = p.findViewById(R.id.ProDVD_tCurrentTime);
		host.close(); // no more frames are drawn, so the video renderer sees no end
		p.findViewById(R.id.ProDVD_iNext).performClick(); // waits its 10 s for the renderers
		// The wider range allows for the extra time the next step takes here.
		shows(clock, "00:00:0[0-2]/00:00:06", 4000);
		assertEquals("second.mp4", name(p));
	}

	@Test
	public void originalSizeFitsAFilmLargerThanTheSurfaceKeepingItsShape() throws Exception {
		File big = new File(movies, "big.mp4");
		copy("first.mp4", big);
		// The track header is found by its four-letter type; ISO 8859-1 maps each byte to one
		// char, so the string index equals the byte offset.
		byte[] b = Files.readAllBytes(big.toPath()); // its video track header says 1600x600
		// In a version-0 tkhd box the width field starts 80 bytes after the type and height
		// follows it.
		int at = new String(b, StandardCharsets.ISO_8859_1).indexOf("tkhd") + 80;
		// Width and height are 16.16 fixed-point values, hence the shift by 16.
		Files.write(big.toPath(), ByteBuffer.wrap(b).putInt(at, 1600 << 16).putInt(at + 4, 600 << 16).array());
		ProDVD_MovieExplorer e = moviesFolder();
		tap(e.findViewById(R.id.ProDVD_ServerFileList), "big.mp4");
		ProDVD_SmartMobileMoviePlayer p = player(e);
		shows(p.findViewById(R.id.ProDVD_tCurrentTime), "00:00:0[12]/00:00:10", 3000);
		View surface = p.findViewById(R.id.ProDVD_surfaceVIew), film = p.findViewById(R.id.ProDVD_surfaceForHardware);
		// Two clicks step through 4:3 to the film's own size.
		p.findViewById(R.id.ProDVD_AspectRatio).performClick();
		p.findViewById(R.id.ProDVD_AspectRatio).performClick();
		// The oversized film is scaled to the surface's width with height kept in proportion: a
		// 480-wide surface gives 480x180.
		assertEquals(surface.getWidth() + "x" + surface.getWidth() * 600 / 1600, size(film));
	}

	/** The text last loaded into the subtitle view. */
	private static String subtitle(ProDVD_SmartMobileMoviePlayer p) {
		ShadowWebView.LoadData d = shadowOf((WebView) p.findViewById(R.id.ProDVD_SubtitleBrauser)).getLastLoadData();
		// Data loaded with base64 encoding is decoded, so the check sees the text itself.
		return d == null ? "" : "base64".equals(d.encoding) ? new String(Base64.getDecoder().decode(d.data), StandardCharsets.UTF_8) : d.data;
	}

	private static void subtitleShows(ProDVD_SmartMobileMoviePlayer p, String text, long ms) throws InterruptedException {
		waitFor(() -> "subtitle " + text + " (it shows " + subtitle(p) + ")", ms, () -> subtitle(p).contains(text));
	}

	/** The engine's clock, which the subtitles follow, lies between from and to seconds. */
	private static void playsBetween(long from, long to) {
		long[] info = new long[2];
		// The call fills info; index 1 is compared in microseconds, so from 1 and to 3 mean 1 000
		// 000 up to 3 000 000.
		pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(info);
		assertTrue(info[1] + " us", info[1] >= from * 1000000 && info[1] < to * 1000000);
	}

	@Test
	public void mediaInfoAndSubtitlesInTimeShiftedAndChosen() throws Exception {
		ProDVD_MovieExplorer e = moviesFolder();
		tap(e.findViewById(R.id.ProDVD_ServerFileList), "first.mp4");
		ProDVD_SmartMobileMoviePlayer p = player(e);
		// The first cue runs from 1 to 3 s, so seeing it puts the engine's clock in that window.
		subtitleShows(p, "Hello there", 3000);
		playsBetween(1, 3);
		subtitleShows(p, "Second line", 4000);
		playsBetween(4, 6);

		p.findViewById(R.id.ProDVD_iMovieInfo).performClick();
		// Runs of spaces are collapsed so facts can be matched whatever the padding between label
		// and value.
		String info = rows(p.findViewById(R.id.ProDVD_listitems)).replaceAll(" +", " ");
		// The first line of facts describes the video track and the rest the audio track.
		for (String fact : new String[] { "Format: MP4", "File duration: 00:00:10", "Codec: avc1", "Width: 64", "Height: 48", "Codec: mp4a",
				"Channel: 2", "Sample rate: 8000" })
			assertTrue(fact + " in " + info, info.contains(fact));
		p.findViewById(R.id.ProDVD_iMovieInfo).performClick();

		// paused at 3.6 s, between the lines: the sync buttons show them half a second earlier or later
		p.findViewById(R.id.ProDVD_iPlayAndPause).performClick();
		// 0.36 of the 10 s film is 3.6 s, between the cues ending at 3 s and starting at 4 s.
		seek(p, 0.36);
		// <br/> is what the subtitle view is loaded with when no cue is due.
		waitFor("the gap", 1000, () -> subtitle(p).equals("<br/>"));
		p.findViewById(R.id.ProDVD_srtRightClick).performClick();
		subtitleShows(p, "Second line", 1000);
		// Undoing the shift brings the gap back.
		p.findViewById(R.id.ProDVD_srtLeftClick).performClick();
		waitFor("the gap", 1000, () -> subtitle(p).equals("<br/>"));

		p.findViewById(R.id.ProDVD_iChange).performClick();
		ListView menu = p.findViewById(R.id.ProDVD_listitems);
		tap(menu, "Select File");
		// The server offers the film's two subtitle files, listed by their extension.
		assertEquals("smi\nsrt\n", rows(menu));
		tap(menu, "smi");
		// Choosing smi loads first.smi, whose only cue starts at 0 s.
		subtitleShows(p, "Smi line", 2000);
	}

	/** The phone's video, played from the explorer's local list. */
	private ProDVD_SmartMobileMoviePlayer phoneVideo() throws InterruptedException {
		ProDVD_MovieExplorer e = explorer();
		e.findViewById(R.id.deviceImage).performClick();
		ListView list = e.findViewById(R.id.ProDVD_SongsList);
		// The local list shows the video without its extension and leaves out the .srt files.
		assertTrue(rows(list), rows(list).matches("clip\\s*00:00:10\\s*\n"));
		tap(list, "clip");
		return player(e);
	}

	@Test
	public void phoneVideoPlaysAloneAndItsSubtitleIsBrowsedFor() throws Exception {
		ProDVD_SmartMobileMoviePlayer p = phoneVideo();
		TextView clock = p.findViewById(R.id.ProDVD_tCurrentTime);
		subtitleShows(p, "Clip line", 3000);
		// Waits for exactly 2 s played.
		shows(clock, "00:00:02/00:00:10", 3000);
		assertEquals("clip.mp4", name(p));
		// the only file of its list: next and back keep it playing on
		p.findViewById(R.id.ProDVD_iNext).performClick();
		p.findViewById(R.id.ProDVD_iBack).performClick();
		idle(1000);
		// The range allows for the time next, back and the idle second take, while showing that
		// playback went on.
		assertTrue(clock.getText().toString(), clock.getText().toString().matches("00:00:0[2-6]/00:00:10"));

		p.findViewById(R.id.ProDVD_iChange).performClick();
		ListView menu = p.findViewById(R.id.ProDVD_listitems);
		tap(menu, "Select File");
		// Browsing starts in the phone's folder, with a row to go up, its subtitle file and its
		// subfolder.
		assertEquals("..\nclip.srt\nSubs\n", rows(menu));
		tap(menu, "Subs");
		assertEquals("..\nother.srt\n", rows(menu));
		tap(menu, "other.srt");
		subtitleShows(p, "Other line", 2000);
	}

	private static String size(View v) {
		return v.getWidth() + "x" + v.getHeight();
	}

	@Test
	public void aspectVolumeLowResAndScreenOffOn() throws Exception {
		ProDVD_SmartMobileMoviePlayer p = phoneVideo();
		TextView clock = p.findViewById(R.id.ProDVD_tCurrentTime);
		shows(clock, "00:00:0[12]/00:00:10", 3000);

		// the aspect button goes from the full surface to 4:3, to the film's own 64x48, and back
		View surface = p.findViewById(R.id.ProDVD_surfaceVIew), film = p.findViewById(R.id.ProDVD_surfaceForHardware);
		View aspect = p.findViewById(R.id.ProDVD_AspectRatio);
		aspect.performClick();
		// Fits 4:3 inside the surface: a 480x320 surface gives min(480, 426), a width of 426.
		assertEquals(Math.min(surface.getWidth(), surface.getHeight() * 4 / 3), film.getWidth());
		// Height follows the width at 4:3: 426 gives 319.
		assertEquals(film.getWidth() * 3 / 4, film.getHeight());
		aspect.performClick();
		// The film's own size, 64x48, set in the file.
		assertEquals("64x48", size(film));
		aspect.performClick();
		// The third click returns to filling the whole surface.
		assertEquals(size(surface), size(film));

		AudioManager audio = (AudioManager) p.getSystemService(Context.AUDIO_SERVICE);
		VerticalSeekBar volume = p.findViewById(R.id.ProDVD_AudioSeekBar);
		volume.setProgress(3);
		// The volume bar sets the music stream directly.
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		p.findViewById(R.id.ProDVD_iVolumeControl).performClick(); // mute, then back
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		p.findViewById(R.id.ProDVD_iVolumeControl).performClick();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		// One volume-up key press raises the stream by one step, from 3 to 4.
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// the engine offers no lower decoding: the choice is not opened
		p.findViewById(R.id.ProDVD_info_LowRess).performClick();
		idle(300);
		assertEquals(View.GONE, p.findViewById(R.id.ProDVD_LowResLayout).getVisibility());

		PowerManager power = (PowerManager) p.getSystemService(Context.POWER_SERVICE);
		// The power state and the broadcast are set together, as the system would when the screen
		// turns off.
		shadowOf(power).turnScreenOn(false);
		p.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// As with pausing, the next tick after a second shows where the clock stopped.
		idle(1100);
		String held = clock.getText().toString();
		idle(1500);
		assertEquals(held, clock.getText().toString());
		shadowOf(power).turnScreenOn(true);
		p.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// After the screen comes on, the clock must move on from the held value within 2 s.
		waitFor("the clock running again", 2000, () -> !clock.getText().toString().equals(held));
	}
}
