/*
 * Shared Robolectric setup and polling helpers for the app's screen tests. device points the app
 * at local folders through system properties, registers a media content provider and reports a
 * connected Wi-Fi; it must run before any activity is built. The wait helpers advance the main
 * looper in 20 ms steps while real time passes, so background threads and main-thread callbacks
 * both make progress. thrownAfter collects what threads started by an action throw, and next and
 * created turn an intent the app started into a set-up activity.
 */
package com.android.prodvd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.android.prodvd.stubs.MediaStoreStandIn;

/** The host's part the job tests and the start share (WindowHost does the surfaces). */
public final class TestHost {
	/** Wi-Fi connected, the phone and its DHCP server both at 127.0.0.1 (low byte first). */
	public static void wifi(Context c) {
		DhcpInfo dhcp = new DhcpInfo();
		// Both fields get the same value, so code reading either the phone's address or the
		// server's address sees the same host.
		dhcp.ipAddress = dhcp.serverAddress = 0x0100007F;
		shadowOf((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		// Reports Wi-Fi as connected and available, the state any check through
		// ConnectivityManager before using the network finds.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The stand-ins' folders (README, Stand-ins), the MediaStore stand-in, Wi-Fi and a new engine. */
	public static void device(File servers, File phone, File engine) {
		// System properties are JVM-wide and stay set after a test, so each test's call replaces
		// the folders of the previous one.
		System.setProperty("prodvd.media.root", servers.getPath());
		System.setProperty("prodvd.device.media", phone.getPath());
		System.setProperty("prodvd.engine.dir", engine.getPath());
		// Registers MediaStoreStandIn under the authority "media", so the app's queries of
		// MediaStore content URIs reach it.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		wifi(RuntimeEnvironment.getApplication());
		// The field is static, so it is reset here to keep a value left by an earlier test from
		// carrying over.
		pfplayer.createPFPlayer = 0;
	}

	/** Makes System.exit throw, naming its status, instead of ending the JVM; System.setSecurityManager(null) undoes it. */
	public static void refuseExit() {
		// The manager applies to every thread in the JVM until the caller clears it.
		System.setSecurityManager(new SecurityManager() {
			// The empty checkPermission grants every other permission, so only exit is refused.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("the app called System.exit(" + status + ")");
			}
		});
	}

	/** Runs the main looper, its clock going with the real one, until done. */
	public static void waitFor(String what, long ms, BooleanSupplier done) throws InterruptedException {
		waitFor(() -> what, ms, done);
	}

	/** As above; what is told when the wait runs out, so it can name the state at that end. */
	public static void waitFor(Supplier<String> what, long ms, BooleanSupplier done) throws InterruptedException {
		// The deadline is wall-clock time, not Robolectric's looper clock.
		long end = System.currentTimeMillis() + ms;
		while (true) {
			// Runs the main-thread tasks and delayed messages that fall due within the next 20 ms
			// of looper time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// done is checked before the deadline, so a condition met in the last round still
			// passes.
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() >= end)
				fail("timed out waiting for " + what.get());
			// The real sleep gives background threads time to work; with ms 3000 the loop makes at
			// most about 150 rounds.
			Thread.sleep(20);
		}
	}

	public static void idle(long ms) throws InterruptedException {
		// The same 20 ms steps as waitFor with no exit condition, so idle(100) makes about five
		// rounds.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Runs act, then waits for the threads it started that run code of screen; returns what they threw. */
	public static List<Throwable> thrownAfter(Class<?> screen, Callable<?> act) throws Exception {
		// Threads alive before act are excluded both from the recorded failures and from the
		// joins.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// A Vector because the handler is called from whichever thread dies.
		List<Throwable> thrown = new Vector<Throwable>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, x) -> {
			// Failures of threads that existed before act are dropped, not recorded.
			if (!before.contains(t))
				thrown.add(x);
		});
		try {
			act.call();
			// Gives threads that act posted work to start before the thread list is scanned.
			idle(100);
			// Joins only new threads currently running a frame of screen's nested or anonymous
			// classes, each for up to 15 s; a thread that already ended is not joined, but the
			// handler has already recorded anything it threw.
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
				if (!before.contains(t.getKey()) && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith(screen.getName() + "$")))
					t.getKey().join(15000);
			// Lets main-looper work posted by the joined threads run before the handler is
			// removed.
			idle(100);
		} finally {
			// Restored in finally so a failing act does not leave the recording handler in place
			// for later tests.
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		return thrown;
	}

	/** Waits until v shows a text matching regex, within ms. */
	public static void shows(TextView v, String regex, long ms) throws InterruptedException {
		// The message includes the text at the moment of timing out, because the Supplier is
		// evaluated lazily.
		waitFor(() -> regex + " (it shows " + v.getText() + ")", ms, () -> v.getText().toString().matches(regex));
	}

	/** The activity of class c that from started, set up. */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> c) {
		// Returns null if nothing was started, in which case the next line throws
		// NullPointerException instead of failing the assertion.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		// setup drives the new activity through create, start and resume.
		return Robolectric.buildActivity(c, i).setup();
	}

	/** The screen ProDVD_StartApplication.CreatePlayer(context, type, connectionType, 0) starts, set up. */
	public static <T extends Activity> ActivityController<T> created(int type, int connectionType, Class<T> c) {
		// A plain activity serves as the context so the intent CreatePlayer starts can be read
		// back from its shadow.
		Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
		new ProDVD_StartApplication().CreatePlayer(launcher, type, connectionType, 0);
		return next(launcher, c);
	}
}
