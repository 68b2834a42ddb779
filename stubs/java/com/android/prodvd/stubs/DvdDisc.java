// Part of the stand-ins (see the README): a DVD-Video disc as the stand-in engine
// (com.android.prodvd.pfplayer) sees it, read from the IFO files of a VIDEO_TS folder: the title
// table and region mask of VIDEO_TS.IFO, and per title set (VTS_nn_0.IFO) the video, audio and
// sub-picture attributes and each title's program chains with their playback, program and cell
// times. Offsets are those of the DVD-Video IFO layout (as in libdvdread's ifo_types.h).
package com.android.prodvd.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DvdDisc {
	public static final class Title {
		public long durationUs;
		/** Start of each chapter (program) in µs. */
		public long[] chapterUs;
		/** Video, audio and sub-picture streams of the title's title set. */
		public MediaFacts facts;
		public String[] audioNames, subpictureNames;
	}

	private static final String[] AUDIO_CODING = { "AC3", "", "MPEG-1", "MPEG-2", "LPCM", "", "DTS", "SDDS" };

	public final String name;
	/** A set bit i means the disc may not be played in region i + 1. */
	public final int regionMask;
	public final List<Title> titles = new ArrayList<Title>();

	/** Reads the disc of a VIDEO_TS folder; name is the disc's (folder) name. */
	public DvdDisc(String name, File videoTs) throws IOException {
		this.name = name;
		ByteBuffer vmg = ifo(new File(videoTs, "VIDEO_TS.IFO"), "DVDVIDEO-VMG");
		regionMask = vmg.get(0x23) & 0xff;
		int srpt = vmg.getInt(0xC4) * 2048;
		Map<Integer, ByteBuffer> sets = new HashMap<Integer, ByteBuffer>();
		for (int i = 0; i < (vmg.getShort(srpt) & 0xffff); i++) {
			int e = srpt + 8 + 12 * i;
			int vts = vmg.get(e + 6) & 0xff;
			if (!sets.containsKey(vts)) {
				sets.put(vts, ifo(new File(videoTs, String.format("VTS_%02d_0.IFO", vts)), "DVDVIDEO-VTS"));
			}
			titles.add(title(sets.get(vts), vmg.get(e + 7) & 0xff, vmg.getShort(e + 2) & 0xffff, videoTs, vts));
		}
		if (titles.isEmpty()) {
			throw new IOException("no titles: " + videoTs);
		}
	}

	private static ByteBuffer ifo(File f, String id) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath()));
		if (!new String(b.array(), 0, 12, "US-ASCII").equals(id)) {
			throw new IOException("not " + id + ": " + f);
		}
		return b;
	}

	/** Title number ttn of a title set, with its chapters' program chains and the set's streams. */
	private static Title title(ByteBuffer v, int ttn, int chapters, File videoTs, int vts) {
		Title t = new Title();
		int ptt = v.getInt(0xC8) * 2048;
		int pgcit = v.getInt(0xCC) * 2048;
		int list = ptt + v.getInt(ptt + 8 + 4 * (ttn - 1));
		t.chapterUs = new long[chapters];
		int lastPgc = -1;
		long pgcStart = 0;
		for (int c = 0; c < chapters; c++) {
			int pgcn = v.getShort(list + 4 * c) & 0xffff;
			int pgn = v.getShort(list + 4 * c + 2) & 0xffff;
			int pgc = pgcit + v.getInt(pgcit + 8 + 8 * (pgcn - 1) + 4);
			if (pgcn != lastPgc) {
				pgcStart = t.durationUs;
				t.durationUs += time(v, pgc + 4);
				lastPgc = pgcn;
			}
			// The program's entry cell; the cells before it give the chapter's start.
			int entryCell = v.get(pgc + (v.getShort(pgc + 0xE6) & 0xffff) + pgn - 1) & 0xff;
			int cells = pgc + (v.getShort(pgc + 0xE8) & 0xffff);
			long start = pgcStart;
			for (int k = 1; k < entryCell; k++) {
				start += time(v, cells + 24 * (k - 1) + 4);
			}
			t.chapterUs[c] = start;
		}
		MediaFacts m = new MediaFacts();
		m.container = "VOB";
		m.durationUs = t.durationUs;
		for (int k = 1; k <= 9; k++) {
			m.size += new File(videoTs, String.format("VTS_%02d_%d.VOB", vts, k)).length();
		}
		int v0 = v.get(0x200) & 0xff, v1 = v.get(0x201) & 0xff;
		boolean pal = (v0 >> 4 & 3) == 1;
		MediaFacts.Track video = new MediaFacts.Track();
		video.codec = (v0 >> 6 & 3) == 0 ? "MPEG-1" : "MPEG-2";
		video.width = new int[] { 720, 704, 352, 352 }[v1 >> 2 & 3];
		video.height = (pal ? 576 : 480) / ((v1 >> 2 & 3) == 3 ? 2 : 1);
		video.fpsNum = pal ? 25 : 30000;
		video.fpsDen = pal ? 1 : 1001;
		m.video.add(video);
		m.aspect = (v0 >> 2 & 3) == 3 ? 16.0 / 9 : 4.0 / 3;
		t.audioNames = new String[v.get(0x203) & 0xff];
		for (int i = 0; i < t.audioNames.length; i++) {
			int a = 0x204 + 8 * i;
			MediaFacts.Track audio = new MediaFacts.Track();
			audio.codec = AUDIO_CODING[v.get(a) >> 5 & 7];
			audio.rate = (v.get(a + 1) >> 4 & 3) == 1 ? 96000 : 48000;
			audio.channels = (v.get(a + 1) & 7) + 1;
			m.audio.add(audio);
			t.audioNames[i] = (language(v, a, v.get(a) >> 2 & 3) + " " + audio.codec + " " + audio.channels + "ch").trim();
		}
		t.subpictureNames = new String[v.get(0x255) & 0xff];
		for (int i = 0; i < t.subpictureNames.length; i++) {
			int s = 0x256 + 6 * i;
			String lang = language(v, s, v.get(s) & 3);
			t.subpictureNames[i] = lang.length() > 0 ? lang : String.valueOf(i + 1);
		}
		m.subtitleTracks = t.subpictureNames.length;
		t.facts = m;
		return t;
	}

	/** The two-letter language code of a stream attribute when its language type is 1, else "". */
	private static String language(ByteBuffer v, int attr, int type) {
		return type == 1 && v.get(attr + 2) != 0 ? new String(new char[] { (char) v.get(attr + 2), (char) v.get(attr + 3) }) : "";
	}

	/** A BCD playback time (hh mm ss ff, the two high bits of ff giving 25 or 30 fps) in µs. */
	private static long time(ByteBuffer v, int at) {
		int f = v.get(at + 3) & 0xff;
		long seconds = (bcd(v.get(at)) * 60L + bcd(v.get(at + 1))) * 60 + bcd(v.get(at + 2));
		return seconds * 1000000 + bcd((byte) (f & 0x3f)) * 1000000L / ((f >> 6) == 1 ? 25 : 30);
	}

	private static int bcd(byte b) {
		return (b >> 4 & 0xf) * 10 + (b & 0xf);
	}
}
