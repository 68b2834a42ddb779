/*
 * Checks that the IDs packaged in the built APK agree with the compiled R constants. It runs aapt
 * on the APK named in the test configuration and parses every spec resource line. Each type/name
 * pair is looked up through reflection on R's nested classes and compared with the hexadecimal ID.
 * aapt must be on the PATH.
 */
package smart.mobile.player.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Every resource aapt packaged has the name and number R.java gives it (public.xml pins them).
 */
public class RTableTest {

	@Test
	public void packagedResourcesHaveTheNumbersOfR() throws Exception {
		Properties config = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
			config.load(in);
		}
		Process aapt = new ProcessBuilder("aapt", "dump", "resources", config.getProperty("android_resource_apk"))
				.redirectErrorStream(true).start();
		String dump = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(dump, 0, aapt.waitFor());

		Matcher entry = Pattern.compile("spec resource 0x(\\w+) smart\\.mobile\\.player\\.v2:(\\w+)/(\\w+)").matcher(dump);
		int count = 0;
		while (entry.find()) {
			Class<?> type = Class.forName(R.class.getName() + "$" + entry.group(2));
			// parseUnsignedInt also accepts IDs at or above 0x80000000, which do not fit a signed
			// parse.
			assertEquals(entry.group(2) + "/" + entry.group(3), Integer.parseUnsignedInt(entry.group(1), 16),
					type.getField(entry.group(3)).getInt(null));
			count++;
		}
		// Guards against a dump with no matching lines, which would otherwise pass with nothing
		// compared.
		assertTrue(dump, count > 0);
	}
}
