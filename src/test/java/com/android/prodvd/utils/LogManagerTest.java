/*
 * Tests LogManager's debug-file logging and its two string helpers. A debug marker file switches
 * logging on, and it is read when the class initialises. Each logging case therefore creates or
 * omits the marker first, then loads LogManager and FS through a new class loader, so the static
 * setup runs again in that test.
 */
package com.android.prodvd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

	/** The marker is read once when LogManager loads, so each case loads LogManager and FS anew. */
	private static void writeDebugWithFreshLogManager(String text) throws Exception {
		final ClassLoader parent = LogManagerTest.class.getClassLoader();
		// Child-first only for LogManager and FS: their bytes are read from the parent loader and
		// defined anew. Every other class is delegated, so both copies share the rest of the app.
		ClassLoader fresh = new ClassLoader(parent) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals(LogManager.class.getName()) && !name.equals(FS.class.getName())) {
					return super.loadClass(name, resolve);
				}
				// The lock and the findLoadedClass check make sure each name is defined at most
				// once per loader. Defining it twice would throw a LinkageError.
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					if (c == null) {
						try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
							byte[] b = in.readAllBytes();
							c = defineClass(name, b, 0, b.length);
						} catch (java.io.IOException e) {
							throw new ClassNotFoundException(name, e);
						}
					}
					return c;
				}
			}
		};
		// Initialising the class runs its static setup, which reads the marker, before the static
		// writeDebug is invoked reflectively.
		Class.forName(LogManager.class.getName(), true, fresh).getMethod("writeDebug", String.class).invoke(null, text);
	}

	@Test
	public void markerPresentWritesLinesToUiLog() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "prodvd");
		assertTrue(dir.mkdirs());
		assertTrue(new File(dir, "prodvddebug.txt").createNewFile());

		writeDebugWithFreshLogManager("hello log");

		String log = new String(Files.readAllBytes(new File(dir, "prodvd_ui.log").toPath()), StandardCharsets.UTF_8);
		// One line per call: a level and tag, the time as hours, minutes, seconds and
		// milliseconds, then the text and a newline.
		assertTrue(log, log.matches("D/SmartMobilePlayer: \\(\\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\): hello log\n"));
	}

	@Test
	public void markerPresentButLogUnopenableLeavesLoggingWorking() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "prodvd");
		// A directory stands where the log file would be opened, so opening fails. The test passes
		// if writeDebug throws nothing.
		assertTrue(new File(dir, "prodvd_ui.log/old").mkdirs()); // a folder where the log would be
		assertTrue(new File(dir, "prodvddebug.txt").createNewFile());

		writeDebugWithFreshLogManager("hello log");
	}

	@Test
	public void markerAbsentWritesNoFile() throws Exception {
		writeDebugWithFreshLogManager("hello log");

		assertFalse(new File(Environment.getExternalStorageDirectory(), "prodvd/prodvd_ui.log").exists());
	}

	@Test
	public void timeStringIsHhMmSsBelowSixteenHours() {
		// 3725 s is 1 h 2 min 5 s. 57600 s, exactly 16 h, and negative values give an empty
		// string.
		assertEquals("01:02:05", LogManager.getTimeString(3725));
		assertEquals("15:59:59", LogManager.getTimeString(57599));
		assertEquals("", LogManager.getTimeString(57600));
		assertEquals("", LogManager.getTimeString(-1));
	}

	@Test
	public void keepingPathShortensLongPathsToFiftyCharacters() {
		String last = "abcdefghijklmnopqrst";
		String full = "/mnt/sdcard/music/some/very/long/folder/name/" + last;
		String kept = LogManager.KeepingPath(full, last);
		// The full path is 45 + 20 = 65 characters. It is cut to its first 26, then ".../" and the
		// 20-character last part, giving 26 + 4 + 20 = 50.
		assertEquals(full.substring(0, 26) + ".../" + last, kept);
		assertEquals(50, kept.length());
		assertEquals("/short/" + last, LogManager.KeepingPath("/short/" + last, last));
		String longLast = full.substring(1);
		// When the kept tail alone is too long to fit the limit, the path is returned whole.
		assertEquals(full, LogManager.KeepingPath(full, longLast));
	}
}
