// Stand-in for the native media engine (DLNA client, DVD drive access, decoding and rendering),
// which is another program and is not here; see the README's Stand-ins. Every answer is computed from
// the files it is pointed at: the subfolders of prodvd.media.root are the network's servers (a DVD
// server holds VIDEO_TS/VIDEO_TS.IFO), prodvd.engine.dir keeps playlists, the drive region and
// bookmarks. Playback is a clock over the item's real facts; no picture or sound is decoded.
package com.android.prodvd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import com.android.prodvd.stubs.DvdDisc;
import com.android.prodvd.stubs.MediaFacts;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

public class pfplayer {
	public static pfplayer wrapper;
	public static int createPFPlayer;

	private File[] servers;
	private String dlnaServer, dvdServer, chosenSubtitle;
	private File[] listing;
	private DvdDisc disc;
	private int title, audioStream, subStream = -1, corrupted;
	private int[] vobSize;
	// The open item: a file, or (file null) the disc's current title.
	private File file;
	private MediaFacts facts;
	private boolean open, playing;
	private long durationUs, baseUs, startNanos, audioFromUs, audioFrames, startUs = -1;

	public static synchronized pfplayer getWrapperObj() {
		if (wrapper == null || createPFPlayer == 0) {
			wrapper = new pfplayer();
			createPFPlayer = 1;
		}
		return wrapper;
	}

	private static File setting(String property, String underStorage) {
		return new File(System.getProperty(property, new File(Environment.getExternalStorageDirectory(), underStorage).getPath()));
	}

	private Properties load(String name) {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(setting("prodvd.engine.dir", "prodvd/engine"), name))) {
			p.load(in);
		} catch (IOException e) {
		}
		return p;
	}

	private void save(Properties p, String name) {
		File f = new File(setting("prodvd.engine.dir", "prodvd/engine"), name);
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		} catch (IOException e) {
		}
	}

	// ---- environment

	public int WrapperInit(int threads) {
		return 0;
	}

	public int WrapperSetDeviceInfo(int cores, int cpuMHz, int cpuType, int bgBuffering) {
		return 0;
	}

	public int WrapperSetEnvParams(String model, int maxClientVersion, String libPath) {
		return 0;
	}

	public int WrapperSanityCheck(String model, String libPath, Bitmap bmp) {
		return 0;
	}

	public int WrapperSetManufacterName(String manufacturer) {
		return 0;
	}

	public int WrapperEnableSkipFrameMode() {
		return 0;
	}

	public int WrapperSyncMessageStatus(boolean skipFrameMode, boolean dontAskAgain) {
		return 0;
	}

	public int WrapperSetCallback(Object cb, String method, String jniSig) {
		return 0;
	}

	/** No engine events are raised: there is no network buffering and no DTS decoder. */
	public int WrapperGetCallbackEvent(int[] cmd) {
		return 0;
	}

	public int WrapperGetConnectionsCount() {
		return 0;
	}

	public synchronized int WrapperIsMediaCorrupted() {
		return corrupted;
	}

	public int initOpenGL() {
		return 0;
	}

	public int closeOpenGL(int mode) {
		return 0;
	}

	public synchronized int WrapperDestroy() {
		WrapperStop();
		WrapperDLNAUnload();
		disc = null;
		file = null;
		facts = null;
		vobSize = null;
		chosenSubtitle = null;
		corrupted = 0;
		startUs = -1;
		return 0;
	}

	// ---- servers

	/** The DVD servers (dvd true) or the media servers among the media root's folders. */
	private synchronized File[] servers(boolean dvd) {
		if (servers == null) {
			servers = setting("prodvd.media.root", "prodvd/servers").listFiles(f -> f.isDirectory() && !f.getName().startsWith("."));
			servers = servers == null ? new File[0] : servers;
			Arrays.sort(servers);
		}
		List<File> l = new ArrayList<File>();
		for (File s : servers) {
			if (new File(s, "VIDEO_TS/VIDEO_TS.IFO").isFile() == dvd) {
				l.add(s);
			}
		}
		return l.toArray(new File[0]);
	}

	public synchronized int WrapperDLNALoad() {
		servers = null;
		servers(false);
		return 0;
	}

	public synchronized int WrapperDLNAUnload() {
		servers = null;
		dlnaServer = null;
		dvdServer = null;
		listing = null;
		return 0;
	}

	/** 5 rescans, 6 counts the DVD servers, 1 counts them and names the only one, 7 selects one. */
	public synchronized int WrapperDLNAExecuteCommand(int cmd, String[] params, int connType) {
		if (cmd == 5) {
			servers = null;
			return 0;
		}
		File[] dvds = servers(true);
		if (cmd == 6) {
			return dvds.length;
		}
		if (cmd == 1) {
			if (dvds.length == 1) {
				dvdServer = params[0] = dvds[0].getName();
			}
			return dvds.length;
		}
		if (cmd == 7) {
			for (File s : dvds) {
				if (s.getName().equals(params[0])) {
					dvdServer = params[0];
					return 1;
				}
			}
		}
		return -1;
	}

	public int WrapperGetDVDServersCount(int type) {
		return servers(true).length;
	}

	/** Fills the DVD servers' names and uuids; returns the index of the selected one (0 if none). */
	public synchronized int WrapperDLNAGetDVDServerNames(String[] names, String[] uuids, int count) {
		File[] dvds = servers(true);
		int active = 0;
		for (int i = 0; i < dvds.length && i < count; i++) {
			names[i] = uuids[i] = dvds[i].getName();
			active = names[i].equals(dvdServer) ? i : active;
		}
		return active;
	}

	public int WrapperDLNAGetServersCount() {
		return servers(false).length;
	}

	public int WrapperDLNAFillServerNames(String[] names, String[] manufacturers, String[] ips, String[] uuids, int count) {
		File[] s = servers(false);
		int n = Math.min(count, s.length);
		for (int i = 0; i < n; i++) {
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(new File(s[i], "server.properties"))) {
				p.load(in);
			} catch (IOException e) {
			}
			names[i] = uuids[i] = s[i].getName();
			ips[i] = p.getProperty("ip", "127.0.0.1");
			manufacturers[i] = p.getProperty("manufacturer", "Samsung Electronics");
		}
		return n;
	}

	public synchronized int WrapperDLNASelectServer(String uuid) {
		for (File s : servers(false)) {
			if (s.getName().equals(uuid)) {
				dlnaServer = uuid;
				listing = null;
				return 0;
			}
		}
		return -1;
	}

	// ---- browsing the selected media server

	/** Lists the folder path[1..depth-1] of the selected server: folders first, then files. */
	public synchronized int WrapperDLNAGetDirectoryChildItemsCount(Object[] path, int depth) {
		if (dlnaServer == null) {
			return -1;
		}
		File dir = new File(setting("prodvd.media.root", "prodvd/servers"), dlnaServer);
		for (int k = 1; k < depth; k++) {
			dir = new File(dir, String.valueOf(path[k]));
		}
		File[] l = dir.listFiles(f -> !f.getName().startsWith("."));
		if (l == null) {
			return -1;
		}
		Arrays.sort(l, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareTo(b.getName()));
		listing = l;
		return l.length;
	}

	public synchronized int WrapperDLNAGetCurrentDirNextChildItems(String[] names, String[] ids, int[] folderFlags, long[] durations, int[] exts, int startIndex,
			int total) {
		if (listing == null) {
			return -1;
		}
		int k = startIndex;
		for (; k < total && k < listing.length; k++) {
			File f = listing[k];
			names[k] = f.getName();
			ids[k] = f.getAbsolutePath();
			folderFlags[k] = f.isDirectory() ? 1 : 0;
			exts[k] = f.isDirectory() ? 0 : MediaFacts.type(f.getName());
			MediaFacts m = exts[k] == 1 || exts[k] == 2 ? MediaFacts.read(f) : null;
			durations[k] = m != null ? m.durationUs / 1000 : 0;
		}
		return k - startIndex;
	}

	public synchronized int WrapperDLNAGetRealPath(String[] out) {
		if (file == null) {
			return -1;
		}
		out[0] = file.getAbsolutePath();
		return 1;
	}

	// ---- subtitles of the open file: siblings with its base name

	private synchronized File[] subtitles() {
		if (file == null) {
			return new File[0];
		}
		String name = file.getName();
		String base = name.substring(0, name.lastIndexOf('.') + 1);
		File[] l = file.getAbsoluteFile().getParentFile().listFiles(f -> {
			String n = f.getName().toLowerCase();
			return f.getName().startsWith(base) && f.getName().indexOf('.', base.length()) < 0
					&& (n.endsWith(".srt") || n.endsWith(".smi") || n.endsWith(".idx"));
		});
		Arrays.sort(l);
		return l;
	}

	public int WrapperDLNAGetSubtitlesCount() {
		return subtitles().length;
	}

	public int WrapperDLNAFillSubtitlesNames(String[] names, int count) {
		File[] l = subtitles();
		int n = Math.min(count, l.length);
		for (int i = 0; i < n; i++) {
			String name = l[i].getName();
			names[i] = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		}
		return n;
	}

	public synchronized int WrapperDLNASelectSubtitle(int index, String name, String[] out) {
		File[] l = subtitles();
		if (index < 0 || index >= l.length) {
			return -1;
		}
		chosenSubtitle = out[0] = l[index].getAbsolutePath();
		return 1;
	}

	/** Reads an .idx file (isDLNA 1: the chosen subtitle): its size line and its timestamps. */
	public synchronized int WrapperCreateVobSubtitle(String idxPath, String subPath, long timeMs, int isDLNA) {
		vobSize = null;
		String path = isDLNA == 1 ? chosenSubtitle : idxPath;
		int[] size = null;
		int stamps = 0;
		try {
			for (String line : Files.readAllLines(new File(String.valueOf(path)).toPath(), java.nio.charset.StandardCharsets.ISO_8859_1)) {
				if (line.startsWith("size:")) {
					String[] wh = line.substring(5).trim().split("x");
					size = new int[] { Integer.parseInt(wh[0].trim()), Integer.parseInt(wh[1].trim()) };
				} else if (line.startsWith("timestamp:")) {
					stamps++;
				}
			}
		} catch (IOException | RuntimeException e) {
			return -1;
		}
		if (size == null || size[0] <= 0 || size[1] <= 0 || stamps == 0) {
			return -1;
		}
		vobSize = size;
		return 0;
	}

	public synchronized int WrapperGetVobSubtitleResalution(int[] wh) {
		if (vobSize == null) {
			return -1;
		}
		wh[0] = vobSize[0];
		wh[1] = vobSize[1];
		return 1;
	}

	/** Sub-pictures are not decoded. */
	public int WrapperGetVobSubtitlePicture(long timeMs, Bitmap bmp, long[] pts, int[] displayMs, int[] rect) {
		return -1;
	}

	public synchronized int WrapperCloseVobSubtitle() {
		vobSize = null;
		return 0;
	}

	/** Waits about 200 ms (holding no lock): 0 while playing, -6 when paused, -1 after stop. */
	public int WrapperGetSubtitleBuffer(Bitmap bmp) {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			return -1;
		}
		synchronized (this) {
			return !open ? -1 : playing ? 0 : -6;
		}
	}

	// ---- DVD

	public synchronized int WrapperDVDInit(String path, int mode, int isOriginalMenu) {
		String name = path.replace("/", "");
		File videoTs = new File(new File(setting("prodvd.media.root", "prodvd/servers"), name), "VIDEO_TS");
		WrapperStop();
		corrupted = 0;
		try {
			disc = new DvdDisc(name, videoTs);
		} catch (IOException | RuntimeException e) {
			disc = null;
			corrupted = new File(videoTs, "VIDEO_TS.IFO").isFile() ? 1 : 0;
			return -1;
		}
		dvdServer = name;
		WrapperDVDSelectTitle(0);
		return 1;
	}

	private boolean regionAllowed(int region) {
		return region >= 1 && region <= 8 && (disc.regionMask & 1 << region - 1) == 0;
	}

	public synchronized int WrapperDVDCheckRegionCode(int[] changesLeft, int[] discRegions, int[] deviceRegions) {
		if (disc == null) {
			return -1;
		}
		Properties p = load("region.properties");
		int region = Integer.parseInt(p.getProperty("region", "0"));
		changesLeft[0] = Integer.parseInt(p.getProperty("changes", "5"));
		discRegions[0] = 0;
		for (int r = 1; r <= 8; r++) {
			if (regionAllowed(r)) {
				discRegions[++discRegions[0]] = r;
			}
		}
		deviceRegions[0] = 1;
		deviceRegions[1] = region;
		return regionAllowed(region) ? 1 : 0;
	}

	public synchronized int WrapperDVDChangeRegionCode(int region) {
		Properties p = load("region.properties");
		int changes = Integer.parseInt(p.getProperty("changes", "5"));
		if (changes <= 0 || region < 1 || region > 8) {
			return 0;
		}
		p.setProperty("region", String.valueOf(region));
		p.setProperty("changes", String.valueOf(changes - 1));
		save(p, "region.properties");
		return 1;
	}

	public synchronized int WrapperDVDGetProviderName(String[] out) {
		if (disc == null) {
			return -1;
		}
		out[0] = disc.name;
		return 1;
	}

	public synchronized int WrapperDVDGetTitlesCount() {
		return disc == null ? -1 : disc.titles.size();
	}

	/** Makes title i (0-based) current, from its start, with its first audio stream and no sub-pictures. */
	public synchronized int WrapperDVDSelectTitle(int titleIdx) {
		if (disc == null || titleIdx < 0 || titleIdx >= disc.titles.size()) {
			return -1;
		}
		title = titleIdx;
		DvdDisc.Title t = disc.titles.get(title);
		audioStream = t.audioNames.length > 0 ? 0 : -1;
		subStream = -1;
		if (open && file == null) {
			facts = t.facts;
			durationUs = t.durationUs;
			WrapperSeekPosition(0);
		}
		return 1;
	}

	public synchronized int WrapperDVDGetCurrentTitleIndex() {
		return disc == null ? -1 : title;
	}

	public synchronized int WrapperDVDGetDuration(int titleIdx) {
		return disc == null || titleIdx < 0 || titleIdx >= disc.titles.size() ? -1 : (int) (disc.titles.get(titleIdx).durationUs / 1000000);
	}

	public synchronized int WrapperDVDGetChaptersCount(int titleIdx) {
		return disc == null || titleIdx < 0 || titleIdx >= disc.titles.size() ? -1 : disc.titles.get(titleIdx).chapterUs.length;
	}

	/** The chapter the clock is in. */
	public synchronized int WrapperDVDGetCurrentChapterIndex() {
		if (disc == null) {
			return -1;
		}
		long pos = open && file == null ? position() : 0;
		long[] starts = disc.titles.get(title).chapterUs;
		int c = 0;
		while (c + 1 < starts.length && starts[c + 1] <= pos) {
			c++;
		}
		return c;
	}

	public synchronized int WrapperDVDSelectChapter(int chapterIdx) {
		if (disc == null || chapterIdx < 0 || chapterIdx >= disc.titles.get(title).chapterUs.length) {
			return -1;
		}
		return WrapperSeekPosition(disc.titles.get(title).chapterUs[chapterIdx]);
	}

	/** Next or previous chapter: moves the clock to that chapter's start. */
	public synchronized int WrapperDVDSetProgram(boolean next) {
		int c = WrapperDVDGetCurrentChapterIndex();
		return c < 0 ? -1 : WrapperDVDSelectChapter(next ? c + 1 : c - 1) > 0 ? 1 : 0;
	}

	public synchronized int WrapperDVDGetStreamsCount(int type) {
		if (disc == null || type != 1 && type != 3) {
			return -1;
		}
		DvdDisc.Title t = disc.titles.get(title);
		return type == 1 ? t.audioNames.length : t.subpictureNames.length;
	}

	public synchronized int WrapperDVDFillStreamNames(int type, int count, String[] names) {
		if (disc == null || type != 1 && type != 3) {
			return -1;
		}
		DvdDisc.Title t = disc.titles.get(title);
		String[] l = type == 1 ? t.audioNames : t.subpictureNames;
		int n = Math.min(count, l.length);
		System.arraycopy(l, 0, names, 0, n);
		return n;
	}

	public synchronized int WrapperDVDGetActiveStreamIndex(int type) {
		return disc == null ? -1 : type == 1 ? audioStream : type == 3 ? subStream : -1;
	}

	/** Selects an audio (1) or sub-picture (3) stream; -1 with type 3 turns sub-pictures off. */
	public synchronized int WrapperDVDSelectStream(int type, int idx) {
		int count = WrapperDVDGetStreamsCount(type);
		if (count < 0 || idx < (type == 3 ? -1 : 0) || idx >= count) {
			return -1;
		}
		if (type == 1) {
			audioStream = idx;
			audioFromUs = position();
			audioFrames = 0;
		} else {
			subStream = idx;
		}
		return 1;
	}

	/** No disc menu is drawn: the menu calls have nothing to act on. */
	public int WrapperDVDIsMenuShowing() {
		return 0;
	}

	public int WrapperDVDMenuCall() {
		return 0;
	}

	public int WrapperTouchScreen(int x, int y, int viewW, int viewH) {
		return 0;
	}

	public int WrapperTouchMove(int x, int y, int viewW, int viewH) {
		return 0;
	}

	public int WrapperTouchMoveAround(int dir) {
		return 0;
	}

	// ---- bookmarks: "title position" per disc, kept on stop

	private synchronized long[] bookmark() {
		String b = disc == null ? null : load("bookmarks.properties").getProperty(disc.name);
		return b == null ? null : new long[] { Long.parseLong(b.split(" ")[0]), Long.parseLong(b.split(" ")[1]) };
	}

	public int WrapperIsBookMarkAvailable() {
		return bookmark() != null ? 1 : 0;
	}

	/** Fills the preview plain (no picture is decoded) and gives the kept time in µs. */
	public int WrapperGetFirstImage(int w, int h, boolean flag, Bitmap bmp, long[] timeOut) {
		long[] b = bookmark();
		if (b == null) {
			return -1;
		}
		bmp.eraseColor(Color.BLACK);
		timeOut[0] = b[1];
		return 1;
	}

	public synchronized int WrapperResumeByBookMark(boolean resume) {
		long[] b = bookmark();
		if (!resume || b == null || WrapperDVDSelectTitle((int) b[0]) < 0) {
			return 0;
		}
		WrapperSeekPosition(b[1]);
		return 1;
	}

	// ---- opening and the playback clock

	public synchronized int WrapperUpdatePlaybackTime(long microSec) {
		startUs = microSec;
		return 0;
	}

	/** Opens a file, or with stream type 3 the DVD "/name/" at its current title. */
	public synchronized int WrapperSetFilePath(String path, int streamType, int softOptFlag, int isVideo, int reserved) {
		WrapperStop();
		if (streamType == 3) {
			if ((disc == null || !path.replace("/", "").equals(disc.name)) && WrapperDVDInit(path, 1, 1) < 0) {
				return -14;
			}
			// The drive plays no disc of another region.
			if (!regionAllowed(Integer.parseInt(load("region.properties").getProperty("region", "0")))) {
				return -1;
			}
			file = null;
			facts = disc.titles.get(title).facts;
		} else {
			File f = new File(path);
			if (!f.isFile()) {
				return -14;
			}
			MediaFacts m = MediaFacts.read(f);
			corrupted = m == null && MediaFacts.type(f.getName()) != 0 ? 1 : 0;
			if (m == null) {
				return -13;
			}
			file = f;
			facts = m;
		}
		open = true;
		durationUs = facts.durationUs;
		WrapperSeekPosition(Math.max(startUs, 0));
		startUs = -1;
		return 1;
	}

	public synchronized int WrapperGetPlaybackStatus(String model) {
		return open ? 1 : -1;
	}

	private synchronized long position() {
		return playing ? Math.min(durationUs, baseUs + (System.nanoTime() - startNanos) / 1000) : baseUs;
	}

	public synchronized int WrapperPlay() {
		if (!open) {
			return -1;
		}
		if (startUs >= 0) {
			WrapperSeekPosition(startUs);
			startUs = -1;
		}
		if (!playing) {
			startNanos = System.nanoTime();
			playing = true;
		}
		return 1;
	}

	public synchronized int WrapperPause() {
		if (!open) {
			return -1;
		}
		baseUs = position();
		playing = false;
		return 1;
	}

	public synchronized int WrapperSeekPosition(long microSec) {
		if (!open) {
			return -1;
		}
		baseUs = Math.max(0, Math.min(microSec, durationUs));
		startNanos = System.nanoTime();
		audioFromUs = baseUs;
		audioFrames = 0;
		return 1;
	}

	/** Ends the clock and closes the item; a DVD's position is kept as its bookmark. Waits for nothing. */
	public synchronized int WrapperStop() {
		if (!open) {
			return 0;
		}
		if (file == null) {
			Properties p = load("bookmarks.properties");
			long pos = position();
			if (pos > 0 && pos < durationUs) {
				p.setProperty(disc.name, title + " " + pos);
			} else {
				p.remove(disc.name);
			}
			save(p, "bookmarks.properties");
		}
		open = false;
		playing = false;
		return 1;
	}

	/** {duration µs, position µs}; -100 at the end of a DVD title. */
	public synchronized int WrapperGetCurrentPositionInfo(long[] info) {
		if (!open) {
			return -1;
		}
		info[0] = durationUs;
		info[1] = position();
		return file == null && info[1] >= durationUs ? -100 : 1;
	}

	/** For the audio renderer: the 16-bit PCM of the clock's span since the last call. */
	public synchronized int WrapperGetAudioBuffer(byte[] pcm16, int[] format) {
		if (!open) {
			return -1;
		}
		MediaFacts.Track a = facts.audio.isEmpty() ? null : facts.audio.get(file == null ? audioStream : 0);
		format[0] = a == null ? 0 : a.rate;
		format[1] = a == null ? 0 : a.channels;
		long pos = position();
		long frames = a == null ? 0 : Math.min((pos - audioFromUs) * a.rate / 1000000 - audioFrames, pcm16.length / (2 * a.channels));
		if (frames <= 0) {
			return pos >= durationUs ? -1 : 0;
		}
		int bytes = (int) frames * 2 * a.channels;
		Arrays.fill(pcm16, 0, bytes, (byte) 0);
		if (file != null && facts.pcmStart >= 0) {
			long at = facts.pcmStart + (audioFromUs * a.rate / 1000000 + audioFrames) * 2 * a.channels;
			try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
				in.seek(at);
				in.readFully(pcm16, 0, (int) Math.max(0, Math.min(bytes, facts.pcmEnd - at)));
			} catch (IOException e) {
				return -1;
			}
		}
		audioFrames += frames;
		return bytes;
	}

	/** For the video renderer: a plain black RGB565 frame (no picture is decoded). */
	public synchronized int WrapperGetVideoFrame(ByteBuffer rgb565) {
		if (!open || facts.video.isEmpty() || position() >= durationUs) {
			return -1;
		}
		if (!playing) {
			return 0;
		}
		MediaFacts.Track v = facts.video.get(0);
		for (int i = Math.min(rgb565.capacity(), v.width * v.height * 2) - 1; i >= 0; i--) {
			rgb565.put(i, (byte) 0);
		}
		return 1;
	}

	// ---- facts of the open item

	public synchronized int WrapperGetVideoInfo(int[] wh) {
		if (!open || facts.video.isEmpty()) {
			return -1;
		}
		wh[0] = facts.video.get(0).width;
		wh[1] = facts.video.get(0).height;
		return 1;
	}

	public synchronized int WrapperGetVideoAspectRatio(double[] asp) {
		if (!open || facts.video.isEmpty()) {
			return -1;
		}
		asp[0] = facts.aspect;
		return 1;
	}

	/** 1 decode level, 2 picture size, 3 low-res switch, 4 seekable, 5 device verdict (none). */
	public synchronized int WrapperGetCodecTagParams(int tag, int[] v) {
		if (tag == 1) {
			v[0] = 100;
			return 1;
		}
		if (tag == 2) {
			return WrapperGetVideoInfo(v) > 0 ? 0 : -1;
		}
		if (tag == 3) {
			v[0] = 0;
			return 0;
		}
		if (tag == 4) {
			v[0] = 1;
			return 1;
		}
		return tag == 5 ? 0 : -1;
	}

	/** Local files are whole: the levels are above the resume thresholds. */
	public int WrapperAvailablePktSize(int[] pkt) {
		pkt[0] = 400;
		pkt[1] = 300;
		pkt[2] = 0;
		return 1;
	}

	/** p[1] = the number of subtitle (3) streams. */
	public synchronized int WrapperGetStreamsInfo(int type, int[] p) {
		if (!open || type != 3) {
			return -1;
		}
		p[1] = facts.subtitleTracks;
		return 1;
	}

	public synchronized int WrapperGetMediaInfo(String[] name, int[] streamCount, int[] activeIdx, long[] fileSize) {
		if (!open) {
			return -1;
		}
		name[0] = facts.container;
		streamCount[0] = facts.video.size();
		streamCount[1] = facts.audio.size();
		fileSize[0] = facts.size;
		return 1;
	}

	public synchronized int WrapperGetCodecInfo(int type, int idx, int[] info, String[] name) {
		List<MediaFacts.Track> l = !open ? null : type == 0 ? facts.video : type == 1 ? facts.audio : null;
		if (l == null || idx < 0 || idx >= l.size()) {
			return -1;
		}
		MediaFacts.Track t = l.get(idx);
		name[0] = t.codec;
		if (type == 0) {
			info[0] = t.width;
			info[1] = t.height;
			info[2] = t.fpsNum;
			info[3] = t.fpsDen;
		} else {
			info[0] = t.channels;
			info[1] = t.rate;
		}
		return 1;
	}

	/** infos = {title, artist, album, genre}; the embedded picture into buffer, its length in fields[3]. */
	public int WrapperGetAudioTagInfo(String path, String[] infos, int[] fields, byte[] buffer, int withPicture) {
		MediaFacts m = MediaFacts.read(new File(path));
		if (m == null) {
			return -1;
		}
		String[] tags = { m.title, m.artist, m.album, m.genre };
		System.arraycopy(tags, 0, infos, 0, Math.min(tags.length, infos.length));
		fields[3] = withPicture == 1 && m.artwork != null && m.artwork.length <= buffer.length ? m.artwork.length : 0;
		System.arraycopy(m.artwork == null ? new byte[0] : m.artwork, 0, buffer, 0, fields[3]);
		return 1;
	}

	// ---- playlists: <engine dir>/playlists/<name>.m3u, one path a line

	private File playlist(String name) {
		return new File(setting("prodvd.engine.dir", "prodvd/engine"), "playlists/" + name + ".m3u");
	}

	private String[] playlists() {
		String[] l = playlist("").getParentFile().list((d, n) -> n.endsWith(".m3u"));
		l = l == null ? new String[0] : l;
		for (int i = 0; i < l.length; i++) {
			l[i] = l[i].substring(0, l[i].length() - 4);
		}
		Arrays.sort(l);
		return l;
	}

	private List<String> playlistItems(String name) throws IOException {
		List<String> l = new ArrayList<String>();
		for (String line : Files.readAllLines(playlist(name).toPath())) {
			if (line.length() > 0 && !line.startsWith("#")) {
				l.add(line);
			}
		}
		return l;
	}

	public int WrapperGetPlaylistsCount() {
		return playlists().length;
	}

	public int WrapperFillPlaylistsName(String[] names, int count) {
		String[] l = playlists();
		int n = Math.min(count, l.length);
		System.arraycopy(l, 0, names, 0, n);
		return n;
	}

	public int WrapperGetPlaylistItemsCount(String name) {
		try {
			return playlistItems(name).size();
		} catch (IOException e) {
			return -1;
		}
	}

	public int WrapperFillPlaylistItemsName(String name, String[] items, int count) {
		try {
			List<String> l = playlistItems(name);
			int n = Math.min(count, l.size());
			for (int i = 0; i < n; i++) {
				items[i] = l.get(i);
			}
			return n;
		} catch (IOException e) {
			return -1;
		}
	}

	public int WrapperSavePlaylist(String name, String[] paths, int count) {
		File f = playlist(name);
		f.getParentFile().mkdirs();
		try {
			Files.write(f.toPath(), Arrays.asList(paths).subList(0, count));
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public int WrapperDeletePlaylist(String name) {
		return playlist(name).delete() ? 0 : -1;
	}
}
