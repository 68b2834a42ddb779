/*
 * Loads subtitle files into ProDVD_Subtitle and checks, by seeking in milliseconds, which text is
 * current. The SRT case also checks the show and clear events sent to the renderer's static
 * listener.
 */
package com.android.prodvd.subtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import com.android.prodvd.interfaces.UpdateDataListener;
import com.android.prodvd.renders.SrtSmiSubtitleRenderer;

@RunWith(RobolectricTestRunner.class)
public class ProDVD_SubtitleTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final List<String> sent = new ArrayList<String>();

	/**
	 * Writes the text as UTF-8 to a temporary file. It then installs a listener that records only
	 * the event type, before the subtitle object is pointed at the file.
	 */
	private ProDVD_Subtitle load(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		SrtSmiSubtitleRenderer.listener = new UpdateDataListener() {
			@Override
			public void OnUpdateDataListener(String txt, String type) {
				sent.add(type);
			}
		};
		ProDVD_Subtitle s = new ProDVD_Subtitle();
		s.SetFilePath(f.getPath());
		return s;
	}

	@Test
	public void srtLineShowsFromItsStartUntilItsEndAndGapsClear() throws Exception {
		ProDVD_Subtitle s = load("a.srt", "1\r\n00:00:01,000 --> 00:00:02,500\r\nHello\r\nworld\r\n\r\n"
				+ "2\r\n00:00:04,000 --> 00:00:05,000\r\nBye\r\n");
		// 999 ms is before the first cue, which starts at 1000 ms. Nothing is shown and, as the
		// event list below proves, nothing is sent.
		s.seekTo(999);
		assertEquals("", s.getCurrentSubtitle());
		s.seekTo(1000);
		// The two lines of one SRT cue are joined with a <br/> tag.
		assertTrue(s.getCurrentSubtitle().contains("Hello<br/>world"));
		// An SRT end time is exclusive: at 2500 ms the first cue has ended and the gap before 4000
		// ms is empty.
		s.seekTo(2500);
		assertEquals("", s.getCurrentSubtitle());
		s.seekTo(4999);
		assertTrue(s.getCurrentSubtitle().contains("Bye"));
		// Events are asserted only after the main looper has run its queued work.
		shadowOf(Looper.getMainLooper()).idle();
		// Show at 1000, clear at 2500, show at 4999.
		assertEquals(Arrays.asList("show", "clear", "show"), sent);
	}

	@Test
	public void smiLineLastsUntilTheNextSyncAndNbspClears() throws Exception {
		ProDVD_Subtitle s = load("a.smi", "<SAMI><HEAD></HEAD><BODY>\n"
				+ "<SYNC Start=1000><P Class=KRCC>Hi <b>there</b>\n"
				+ "<SYNC Start=3000><P Class=KRCC>&nbsp;\n"
				+ "<SYNC Start=5000><P Class=KRCC>Last\n</BODY></SAMI>");
		s.seekTo(2999);
		// An SMI line holds until the next SYNC start, with its inline HTML tags kept.
		assertTrue(s.getCurrentSubtitle().contains("Hi <b>there</b>"));
		s.seekTo(3000);
		assertEquals("", s.getCurrentSubtitle());
		// The last SYNC has no end, so it is still current long after its start.
		s.seekTo(60000);
		assertTrue(s.getCurrentSubtitle().contains("Last"));
	}
}
