// Part of the stand-ins (see the README): the facts of one media item, measured the way
// the stand-in engine (com.android.prodvd.pfplayer) and the MediaStore stand-in need them. Audio
// files are read with jaudiotagger, MP4 files from their boxes; a DVD title's facts come from
// DvdDisc. No decoding is done.
package com.android.prodvd.stubs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

public final class MediaFacts {
	/** One stream: video uses codec, width, height, fpsNum/fpsDen; audio uses codec, channels, rate. */
	public static final class Track {
		public String codec;
		public int width, height, fpsNum, fpsDen, channels, rate;
	}

	public String container;
	public long durationUs, size;
	public double aspect;
	public final List<Track> video = new ArrayList<Track>();
	public final List<Track> audio = new ArrayList<Track>();
	public int subtitleTracks;
	public String title, artist, album, genre;
	public byte[] artwork;
	/** Byte range of the samples of a 16-bit PCM WAV file; pcmStart is -1 for any other file. */
	public long pcmStart = -1, pcmEnd;

	/** jaudiotagger logs every file it reads; kept here so the level holds. */
	private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

	static {
		TAGGER_LOG.setLevel(Level.OFF);
	}

	private static final String[][] EXTS = { { "wav", "mp3", "ogg", "flac", "m4a", "wma" }, { "mp4", "m4v", "mov", "3gp" },
			{ "srt", "smi", "idx", "sub" } };

	/** 1 audio, 2 video, 3 subtitle, 0 other, by the name's extension. */
	public static int type(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		for (int type = 1; type <= 3; type++) {
			if (Arrays.asList(EXTS[type - 1]).contains(ext)) {
				return type;
			}
		}
		return 0;
	}

	/** The facts of an audio or video file, or null when it cannot be measured. */
	public static MediaFacts read(File file) {
		MediaFacts m = new MediaFacts();
		String name = file.getName();
		m.container = name.substring(name.lastIndexOf('.') + 1).toUpperCase(Locale.ROOT);
		m.size = file.length();
		try {
			int type = type(name);
			if (type == 1) {
				m.readAudio(file);
			} else if (type != 2 || !m.readMp4(file)) {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		return m;
	}

	private void readAudio(File file) throws Exception {
		AudioFile f = AudioFileIO.read(file);
		AudioHeader h = f.getAudioHeader();
		Track t = new Track();
		t.codec = h.getEncodingType();
		t.rate = h.getSampleRateAsNumber();
		String ch = h.getChannels();
		t.channels = ch.matches("\\d+") ? Integer.parseInt(ch) : ch.equalsIgnoreCase("mono") ? 1 : 2;
		audio.add(t);
		durationUs = (long) (h.getPreciseTrackLength() * 1000000);
		if ("WAV".equals(container) && h.getBitsPerSample() == 16 && t.codec.contains("PCM")) {
			pcmStart = h.getAudioDataStartPosition();
			pcmEnd = pcmStart + h.getAudioDataLength();
		}
		Tag tag = f.getTag();
		if (tag != null) {
			title = tag(tag, FieldKey.TITLE);
			artist = tag(tag, FieldKey.ARTIST);
			album = tag(tag, FieldKey.ALBUM);
			genre = tag(tag, FieldKey.GENRE);
			Artwork art = tag.getFirstArtwork();
			artwork = art != null ? art.getBinaryData() : null;
		}
	}

	private static String tag(Tag tag, FieldKey key) {
		String v = tag.getFirst(key).trim();
		return v.length() > 0 ? v : null;
	}

	/** Finds the moov box among the file's top-level boxes and reads it. */
	private boolean readMp4(File file) throws IOException {
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			long pos = 0, len = in.length();
			while (pos + 8 <= len) {
				in.seek(pos);
				long size = in.readInt() & 0xffffffffL;
				int type = in.readInt();
				int head = 8;
				if (size == 1) {
					size = in.readLong();
					head = 16;
				} else if (size == 0) {
					size = len - pos;
				}
				if (size < head) {
					return false;
				}
				if (type == 0x6d6f6f76) { // moov
					byte[] moov = new byte[(int) (size - head)];
					in.readFully(moov);
					return readMoov(ByteBuffer.wrap(moov));
				}
				pos += size;
			}
		}
		return false;
	}

	private boolean readMoov(ByteBuffer b) {
		int[] mvhd = box(b, 0, b.limit(), "mvhd");
		if (mvhd == null) {
			return false;
		}
		durationUs = timeUs(b, mvhd[0]);
		int[] trak = box(b, 0, b.limit(), "trak");
		for (; trak != null; trak = box(b, trak[1], b.limit(), "trak")) {
			int[] tkhd = box(b, trak[0], trak[1], "tkhd");
			int[] mdia = box(b, trak[0], trak[1], "mdia");
			int[] mdhd = mdia == null ? null : box(b, mdia[0], mdia[1], "mdhd");
			int[] hdlr = mdia == null ? null : box(b, mdia[0], mdia[1], "hdlr");
			int[] minf = mdia == null ? null : box(b, mdia[0], mdia[1], "minf");
			int[] stbl = minf == null ? null : box(b, minf[0], minf[1], "stbl");
			int[] stsd = stbl == null ? null : box(b, stbl[0], stbl[1], "stsd");
			if (tkhd == null || mdhd == null || hdlr == null || stsd == null) {
				continue;
			}
			String handler = name(b, hdlr[0] + 8);
			int entry = stsd[0] + 8;
			Track t = new Track();
			t.codec = name(b, entry + 4);
			if (handler.equals("vide")) {
				int at = tkhd[0] + (b.get(tkhd[0]) == 1 ? 88 : 76);
				t.width = b.getInt(at) >>> 16;
				t.height = b.getInt(at + 4) >>> 16;
				int[] stts = box(b, stbl[0], stbl[1], "stts");
				long samples = 0;
				for (int k = 0; stts != null && k < b.getInt(stts[0] + 4); k++) {
					samples += b.getInt(stts[0] + 8 + 8 * k) & 0xffffffffL;
				}
				long us = timeUs(b, mdhd[0]);
				t.fpsNum = us > 0 ? (int) Math.round(samples * 1e9 / us) : 0;
				t.fpsDen = 1000;
				if (video.isEmpty() && t.height > 0) {
					aspect = (double) t.width / t.height;
				}
				video.add(t);
			} else if (handler.equals("soun")) {
				t.channels = b.getShort(entry + 24);
				t.rate = b.getInt(entry + 32) >>> 16;
				audio.add(t);
			} else if (handler.equals("text") || handler.equals("sbtl") || handler.equals("subt")) {
				subtitleTracks++;
			}
		}
		return true;
	}

	/** The first box of the type among the boxes in [from, to): {payload start, end}, or null. */
	private static int[] box(ByteBuffer b, int from, int to, String type) {
		while (from + 8 <= to) {
			int size = b.getInt(from);
			if (size < 8 || from + size > to) {
				return null;
			}
			if (name(b, from + 4).equals(type)) {
				return new int[] { from + 8, from + size };
			}
			from += size;
		}
		return null;
	}

	private static String name(ByteBuffer b, int at) {
		return new String(new char[] { (char) b.get(at), (char) b.get(at + 1), (char) b.get(at + 2), (char) b.get(at + 3) });
	}

	/** Duration of an mvhd or mdhd box in µs, from its timescale and duration. */
	private static long timeUs(ByteBuffer b, int at) {
		boolean v1 = b.get(at) == 1;
		long scale = b.getInt(at + (v1 ? 20 : 12)) & 0xffffffffL;
		long duration = v1 ? b.getLong(at + 24) : b.getInt(at + 16) & 0xffffffffL;
		return scale > 0 ? duration * 1000000 / scale : 0;
	}
}
