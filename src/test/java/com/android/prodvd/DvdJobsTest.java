/*
 * Drives the DVD screens end to end under Robolectric. Each test writes disc folders into a
 * temporary media root and starts DVDServersListActivity, then ProDVD_DVDInit from the intent the
 * list fires, then the player from the intent ProDVD_DVDInit fires. Every ActivityController built
 * through start() is kept in opened, so tearDown can stop a running player or finish the rest.
 * Work runs on real background threads, so tests poll with waitFor and shows and match times
 * against small regex windows rather than exact values.
 */
package com.android.prodvd;

import static com.android.prodvd.TestHost.idle;
import static com.android.prodvd.TestHost.shows;
import static com.android.prodvd.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import smart.mobile.player.v2.R;

/**
 * The DVD jobs of a user, from the server list (as ProDVD_StartApplication starts it for media type
 * 1 and 4) through the region check to playback, on small discs made with dvdauthor: one title of
 * 20 s in four chapters of 5 s. Only their IFO files are kept (src/test/resources/.../dvd).
 */
@RunWith(RobolectricTestRunner.class)
public class DvdJobsTest {
	/**
	 * Under the rule of disc(), 0 refuses no region. Each of the other two leaves a single bit
	 * clear, a different one, so a drive set to one disc's region must change to play the other.
	 */
	private static final int ALL_REGIONS = 0, REGION_1 = 0xFE, REGION_2 = 0xFD;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File servers;
	private final WindowHost host = new WindowHost();
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws IOException {
		servers = tmp.newFolder("servers");
		// Points the media root and engine folder at this test's temporary tree before any
		// activity is built; disc() writes its server folders under servers.
		System.setProperty("prodvd.media.root", servers.getPath());
		System.setProperty("prodvd.engine.dir", tmp.newFolder("engine").getPath());
		// what ProDVD_StartApplication.CreatePlayer(context, 1, 0, false) sets before it starts the list
		DlnaServer.setConnectionType(0);
		DlnaServer.setEnableBackgroundBuffering(false);
		DlnaServer.selectedServerName = "SmartHub";
		ProDVD_SmartMobileMoviePlayer.enableSurfaceRGBA8888 = false;
		ProDVD_SmartMobileMoviePlayer.enableMediaOverlay = true;
		ProDVD_SmartMobileMoviePlayer.setWindowTransparent = false;
		DVDServersListActivity.UI_TYPE = "Samsung";
		DVDServersListActivity.vendorKey = 1;
		pfplayer.createPFPlayer = 0;
	}

	@After
	public void tearDown() throws InterruptedException {
		// A running player is closed with its Stop button rather than finish(), so its playback
		// ends; every other controller, and any player already finishing, is just finished.
		for (ActivityController<?> c : opened)
			if (c.get() instanceof ProDVD_SmartMobileMoviePlayer && !c.get().isFinishing())
				c.get().findViewById(R.id.ProDVD_iStop).performClick(); // its clock's timer ends too
			else
				c.get().finish();
		host.close();
	}

	/** A DVD server folder holding a disc for the regions of regionMask (a set bit refuses a region). */
	private void disc(String name, int regionMask) throws IOException {
		File dir = new File(servers, name + "/VIDEO_TS");
		dir.mkdirs();
		for (String f : new String[] { "VIDEO_TS.IFO", "VTS_01_0.IFO" }) {
			try (InputStream in = getClass().getResourceAsStream("dvd/" + f)) {
				byte[] b = in.readAllBytes();
				if (f.startsWith("VIDEO"))
					b[0x23] = (byte) regionMask;
				Files.write(new File(dir, f).toPath(), b);
			}
		}
	}

	private <T extends Activity> ActivityController<T> start(Class<T> c, Intent intent) {
		// Robolectric's setup() runs create, start, postCreate, resume and visible, so the views
		// exist when this returns.
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		opened.add(controller);
		return controller;
	}

	private DVDServersListActivity list() throws InterruptedException {
		DVDServersListActivity list = start(DVDServersListActivity.class, null).get();
		ListView view = list.findViewById(R.id.serversListView);
		// The list view starts out not visible; waiting up to 5 s for it to become visible is how
		// the test knows the scan has listed the servers.
		waitFor("the server list", 5000, () -> view.getVisibility() == View.VISIBLE);
		return list;
	}

	/** Picks the server in the list and taps OK: the DVD is then checked by ProDVD_DVDInit. */
	private ActivityController<ProDVD_DVDInit> open(String name) throws InterruptedException {
		DVDServersListActivity list = list();
		ListView view = list.findViewById(R.id.serversListView);
		// In this UI type, selecting a row only marks it and OK starts ProDVD_DVDInit. Robolectric
		// does not launch started activities itself, so the recorded intent is taken and built
		// here.
		shadowOf(view).performItemClick(shadowOf(view).findIndexOfItemContainingText(name));
		list.findViewById(R.id.buttonOK).performClick();
		return start(ProDVD_DVDInit.class, shadowOf(list).getNextStartedActivity());
	}

	/** The dialog the DVD check ends in (the progress dialog aside). */
	private static AlertDialog outcome() throws InterruptedException {
		// ProgressDialog extends AlertDialog, so it has to be excluded explicitly. The dialog must
		// also be showing, since an answered dialog stays the latest until a new one appears.
		waitFor("a dialog", 5000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String message(AlertDialog d) {
		// String.valueOf turns a null message into the text "null", so assertions always get a
		// string.
		return String.valueOf(shadowOf(d).getMessage());
	}

	private static Intent playerIntent(Activity from) throws InterruptedException {
		// peek only looks, so polling does not consume anything; getNextStartedActivity then takes
		// the intent, and a later call sees only newer ones.
		waitFor("the player", 5000, () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(ProDVD_SmartMobileMoviePlayer.class.getName(), i.getComponent().getClassName());
		return i;
	}

	private static int seconds(TextView clock) {
		// The clock reads like 00:00:07/00:00:20; characters 6 and 7 are the elapsed seconds,
		// giving 7 here. Minutes are ignored, which the 20 s title allows.
		return Integer.parseInt(clock.getText().toString().substring(6, 8));
	}

	private ActivityController<ProDVD_SmartMobileMoviePlayer> play(ActivityController<ProDVD_DVDInit> init) throws InterruptedException {
		ActivityController<ProDVD_SmartMobileMoviePlayer> player = start(ProDVD_SmartMobileMoviePlayer.class, playerIntent(init.get()));
		host.show(player.get().getWindow().getDecorView());
		return player;
	}

	/** Stop leaves the player; ProDVD_DVDInit, back in front, then finishes too. */
	private static void stop(ActivityController<ProDVD_SmartMobileMoviePlayer> player, ActivityController<ProDVD_DVDInit> init) {
		player.get().findViewById(R.id.ProDVD_iStop).performClick();
		assertTrue(player.get().isFinishing());
		// Robolectric runs no lifecycle after finish(), so the player is taken through pause, stop
		// and destroy here. ProDVD_DVDInit goes through pause and resume as if it were back in
		// front, and that resume must finish it.
		player.pause().stop().destroy();
		init.pause().resume();
		assertTrue(init.get().isFinishing());
		init.stop().destroy();
	}

	@Test
	public void serverListShowsRefreshesOpensAndCancels() throws Exception {
		disc("Alpha", ALL_REGIONS);
		disc("Beta", ALL_REGIONS);
		DVDServersListActivity list = list();
		ListView view = list.findViewById(R.id.serversListView);
		assertTrue(shadowOf(view).findIndexOfItemContainingText("Alpha") >= 0);
		assertTrue(shadowOf(view).findIndexOfItemContainingText("Beta") >= 0);

		// Gamma is written after the first scan, so it can appear only through Refresh.
		disc("Gamma", ALL_REGIONS);
		list.findViewById(R.id.buttonRefresh).performClick();
		waitFor("the rescan", 5000, () -> shadowOf(view).findIndexOfItemContainingText("Gamma") >= 0);

		// Beta is tapped, then OK: the intent names ProDVD_DVDInit with the folder name as its
		// uuid extra, and the list finishes itself.
		shadowOf(view).performItemClick(shadowOf(view).findIndexOfItemContainingText("Beta"));
		list.findViewById(R.id.buttonOK).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ProDVD_DVDInit.class.getName(), next.getComponent().getClassName());
		assertEquals("Beta", next.getStringExtra("uuid"));
		assertTrue(list.isFinishing());

		// This is a fresh list; Cancel must finish it without starting anything.
		DVDServersListActivity again = list();
		again.findViewById(R.id.buttonCancel).performClick();
		assertTrue(again.isFinishing());
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void logitecListOpensOnOneTap() throws Exception {
		// With this UI type a single tap on a row opens the server, with no OK needed.
		DVDServersListActivity.UI_TYPE = "Logitec";
		disc("Alpha", ALL_REGIONS);
		DVDServersListActivity list = list();
		ListView view = list.findViewById(R.id.serversListView);
		shadowOf(view).performItemClick(shadowOf(view).findIndexOfItemContainingText("Alpha"));
		assertEquals("Alpha", shadowOf(list).getNextStartedActivity().getStringExtra("uuid"));
		assertTrue(list.isFinishing());
	}

	/** The drive's region starts unset with 5 changes; each disc of another region offers one. */
	@Test
	public void driveRegionChangesOnYesUntilNoneAreLeft() throws Exception {
		disc("Alpha", REGION_1);
		disc("Beta", REGION_2);
		// left counts the changes the drive still has. Odd values open Alpha and even ones Beta,
		// so each open brings a disc of a region other than the drive's: 5 Alpha, 4 Beta, 3 Alpha,
		// 2 Beta, 1 Alpha. Setting the drive from unset counts as a change too.
		for (int left = 5; left > 0; left--) {
			String name = left % 2 == 1 ? "Alpha" : "Beta";
			ProDVD_DVDInit init = open(name).get();
			AlertDialog ask = outcome();
			assertTrue(message(ask), message(ask).contains("maximum " + left + " times"));
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// After Yes the player is started on the disc's folder, whose path is the folder name
			// between slashes.
			assertEquals("/" + name + "/", playerIntent(init).getStringExtra("m_path"));
		}
		// The drive now holds Alpha's region, set when left was 1, so Beta asks for a sixth
		// change, which is refused.
		open("Beta");
		AlertDialog refused = outcome();
		assertTrue(message(refused), message(refused).contains("already changed maximum 5 times"));
		refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void folderWithoutReadableDiscCannotConnectOnce() throws Exception {
		disc("Alpha", ALL_REGIONS);
		// This folder is shaped like a disc, but its VIDEO_TS.IFO holds only three bytes.
		File broken = new File(servers, "Broken/VIDEO_TS");
		broken.mkdirs();
		Files.write(new File(broken, "VIDEO_TS.IFO").toPath(), new byte[] { 1, 2, 3 });
		ProDVD_DVDInit init = open("Broken").get();
		AlertDialog d = outcome();
		assertEquals("Can not connect to DVD.", String.valueOf(shadowOf(d).getTitle()));
		// Waiting for the check thread to end and then draining the main looper makes sure any
		// second error dialog it posts is shown before the count.
		init.dvdThread.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		int shown = 0;
		// Progress dialogs are left out; exactly one other dialog must have been shown.
		for (Dialog x : ShadowDialog.getShownDialogs())
			shown += x instanceof ProgressDialog ? 0 : 1;
		assertEquals(1, shown);
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(init.isFinishing());
		// No must finish ProDVD_DVDInit without starting the player.
		assertEquals(null, shadowOf(init).getNextStartedActivity());
	}

	@Test
	public void playbackRunsPausesJumpsChaptersAndResumesFromBookmark() throws Exception {
		disc("Alpha", ALL_REGIONS);
		ActivityController<ProDVD_DVDInit> init = open("Alpha");
		outcome().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the drive's region is set first
		ActivityController<ProDVD_SmartMobileMoviePlayer> player = play(init);
		ProDVD_SmartMobileMoviePlayer p = player.get();
		TextView clock = p.findViewById(R.id.ProDVD_tCurrentTime);
		// Within 4 s of starting, the clock must show 1 or 2 s of the 20 s title, and the subtitle
		// line shows the disc's name.
		shows(clock, "00:00:0[12]/00:00:20", 4000);
		assertEquals("Alpha", ((TextView) p.findViewById(R.id.ProDVD_srtSubtitleControl)).getText().toString());

		p.findViewById(R.id.ProDVD_iPlayAndPause).performClick();
		// held is read at the moment of pausing. After 3 s idle, play must resume at held or one
		// tick later, not 3 s further on.
		int held = seconds(clock);
		idle(3000);
		clock.setText(""); // to see the first time shown after play
		p.findViewById(R.id.ProDVD_iPlayAndPause).performClick();
		shows(clock, "00:00:0" + held + "/00:00:20|00:00:0" + (held + 1) + "/00:00:20", 2000);

		// Chapters start every 5 s. Next from the first chapter lands at 5 s, shown as 5 or 6, and
		// Next again at 10 or 11; Back returns to the start of the second chapter.
		p.findViewById(R.id.ProDVD_iNext).performClick();
		shows(clock, "00:00:0[56]/00:00:20", 1500);
		p.findViewById(R.id.ProDVD_iNext).performClick();
		shows(clock, "00:00:1[01]/00:00:20", 2000);
		p.findViewById(R.id.ProDVD_iBack).performClick();
		shows(clock, "00:00:0[56]/00:00:20", 2000);
		// Stopping at 5 or 6 s leaves a bookmark there.
		stop(player, init);

		// Reopening the same disc asks no region question, because the drive is already set, so
		// the first dialog is the bookmark offer.
		init = open("Alpha");
		player = play(init);
		AlertDialog bookmark = outcome();
		assertTrue(((TextView) bookmark.findViewById(R.id.PositionTextView)).getText().toString().matches("00:00:0[56]"));
		bookmark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Yes resumes from the bookmark, so within 3 s the clock is between 5 and 8 s.
		shows(player.get().findViewById(R.id.ProDVD_tCurrentTime), "00:00:0[5-8]/00:00:20", 3000);
	}

	@Test
	public void bookmarkRefusedPlaysFromTheStart() throws Exception {
		disc("Alpha", ALL_REGIONS);
		ActivityController<ProDVD_DVDInit> init = open("Alpha");
		outcome().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ActivityController<ProDVD_SmartMobileMoviePlayer> player = play(init);
		shows(player.get().findViewById(R.id.ProDVD_tCurrentTime), "00:00:0[12]/00:00:20", 4000);
		stop(player, init);

		init = open("Alpha");
		player = play(init);
		AlertDialog bookmark = outcome();
		// The bookmark here is at 1 or 2 s. No plays from the start, so the clock shows 0 or 1 s.
		assertTrue(((TextView) bookmark.findViewById(R.id.PositionTextView)).getText().toString().matches("00:00:0[12]"));
		bookmark.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shows(player.get().findViewById(R.id.ProDVD_tCurrentTime), "00:00:0[01]/00:00:20", 3000);
	}
}
