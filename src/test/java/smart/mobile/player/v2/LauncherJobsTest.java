/*
 * Drives the launcher activity through its buttons and checkboxes as a user would, and checks what
 * each one shows, starts or sets. The tests change static state (CPU type, player flags, UI type,
 * the media root property), and tearDown puts back the parts that other tests would see. Starts
 * are read from the shadow's started-intent queue, and System.exit is turned into an exception by
 * TestHost.
 */
package smart.mobile.player.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import com.android.prodvd.DVDServersListActivity;
import com.android.prodvd.ProDVD_MovieExplorer;
import com.android.prodvd.ProDVD_MusicExplorer;
import com.android.prodvd.ProDVD_StartApplication;
import com.android.prodvd.TestHost;
import com.android.prodvd.pfplayer;
import com.android.prodvd.utils.SystemInfo;

/** The launcher's jobs, tried as a new user would. */
@RunWith(RobolectricTestRunner.class)
public class LauncherJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Captured when each test instance is built, before any test overwrites the static, so
	 * tearDown can restore the detected value.
	 */
	private final SystemInfo.CPU detected = SystemInfo.CPU_TYPE;

	@After
	public void tearDown() {
		SystemInfo.CPU_TYPE = detected;
		System.clearProperty("prodvd.media.root");
	}

	private static LibTestApplicationActivity launcher() {
		// setup runs create, start and resume, so the views are filled in when it returns.
		return Robolectric.buildActivity(LibTestApplicationActivity.class).setup().get();
	}

	private static String text(LibTestApplicationActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void mainScreenShowsTheDeviceAndAWeakDeviceBuffersOnlyWithMovieStreamer() {
		ShadowBuild.setManufacturer("Acme");
		ShadowBuild.setModel("X1");
		// A VFP-only CPU counts as weak: background buffering starts off.
		SystemInfo.CPU_TYPE = SystemInfo.CPU.VFP;
		LibTestApplicationActivity a = launcher();
		assertEquals("Device Name :Acme  X1", text(a, R.id.deviceName));
		assertEquals("OS version :" + Build.VERSION.RELEASE, text(a, R.id.OSVersion));
		assertEquals("Screen Size :470x320", text(a, R.id.ScreenSize));
		// The host's real processor decides the speed, so any of the three forms is accepted, with
		// a comma as the decimal mark for GHz.
		assertTrue(text(a, R.id.deviceSpeed).matches("Proccessor speed :(\\d+,\\d GHz|\\d+ MHz|Unknown)"));
		assertEquals("Number of Core :" + SystemInfo.getProcessorCoreCount(), text(a, R.id.NumberOfCore));

		CheckBox buffering = a.findViewById(R.id.enableBackgroundBuffering), streamer = a.findViewById(R.id.isMovieStreamer);
		assertFalse(buffering.isChecked());
		// On a weak device buffering follows the movie-streamer box both ways.
		streamer.performClick();
		assertTrue(buffering.isChecked());
		streamer.performClick();
		assertFalse(buffering.isChecked());
	}

	@Test
	public void neonDeviceBuffersWithTwoCoresAndKeepsItWhenMovieStreamerIsUnchecked() {
		SystemInfo.CPU_TYPE = SystemInfo.CPU.NEON;
		// With NEON, buffering starts on only with at least two cores. The expected value is
		// worked out from the same core count the launcher reads.
		boolean strong = SystemInfo.getProcessorCoreCount() >= 2;
		LibTestApplicationActivity a = launcher();
		CheckBox buffering = a.findViewById(R.id.enableBackgroundBuffering), streamer = a.findViewById(R.id.isMovieStreamer);
		assertEquals(strong, buffering.isChecked());
		streamer.performClick();
		// Two clicks return the streamer box to its first state, and buffering must not have been
		// cleared on the way.
		streamer.performClick();
		assertEquals(strong, buffering.isChecked());
	}

	private static String started(LibTestApplicationActivity a, int button) {
		a.findViewById(button).performClick();
		// Each click is expected to queue exactly one activity start; the call takes that intent
		// off the queue.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void dvdVideoAndMusicOpenTheirScreens() {
		LibTestApplicationActivity a = launcher();
		assertEquals(DVDServersListActivity.class.getName(), started(a, R.id.m_dvd));
		assertEquals("Samsung", DVDServersListActivity.UI_TYPE);
		assertEquals(ProDVD_MovieExplorer.class.getName(), started(a, R.id.m_video));
		assertEquals(ProDVD_MusicExplorer.class.getName(), started(a, R.id.m_music));
		a.findViewById(R.id.enableLogitecUI).performClick();
		assertEquals(DVDServersListActivity.class.getName(), started(a, R.id.m_dvd));
		assertEquals("Logitec", DVDServersListActivity.UI_TYPE);
	}

	@Test
	public void msCountPingsTheDhcpServerAndCountsDvdServers() throws Exception {
		File servers = new File(tmp.getRoot(), "servers");
		for (String s : new String[] { "Alpha", "Beta" }) {
			// Two folders, each with a VIDEO_TS/VIDEO_TS.IFO, are meant to count as two DVD
			// servers under the media root set below.
			new File(servers, s + "/VIDEO_TS").mkdirs();
			new File(servers, s + "/VIDEO_TS/VIDEO_TS.IFO").createNewFile();
		}
		System.setProperty("prodvd.media.root", servers.getPath());
		pfplayer.createPFPlayer = 0;
		LibTestApplicationActivity a = launcher();
		// Connects Wi-Fi on the host side, which the count needs.
		TestHost.wifi(a);

		a.findViewById(R.id.serversCount).performClick();
		assertEquals(1, ShadowToast.shownToastCount());
		// Exactly one toast, showing the count of the two folders created above.
		assertEquals("MS count = 2", ShadowToast.getTextOfLatestToast());

		((WifiManager) a.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		a.findViewById(R.id.serversCount).performClick();
		// With Wi-Fi off, the same button reports the disabled state instead of counting.
		assertTrue(ShadowToast.showedToast("Wi-Fi is disabled."));
	}

	@Test
	public void exitEndsTheApp() {
		LibTestApplicationActivity a = launcher();
		// From here System.exit throws a SecurityException carrying the exit code, so the click's
		// exit surfaces in the test.
		TestHost.refuseExit();
		try {
			SecurityException exit = assertThrows(SecurityException.class, () -> a.findViewById(R.id.m_exit).performClick());
			assertEquals("the app called System.exit(1)", exit.getMessage());
		} finally {
			// Removes the manager even when the assertion fails, so later tests can exit normally.
			System.setSecurityManager(null);
		}
		// The activity finishes itself before it calls exit.
		assertTrue(a.isFinishing());
	}

	@Test
	public void createPlayerRefusesOutOfRangeTypes() {
		Context c = launcher();
		ProDVD_StartApplication start = new ProDVD_StartApplication();
		// Type 5 is refused in the second argument, and 2 in the third.
		assertThrows(IllegalArgumentException.class, () -> start.CreatePlayer(c, 5, 0, 0));
		assertThrows(IllegalArgumentException.class, () -> start.CreatePlayer(c, 1, 2, 0));
	}
}
