/*
 * Exercises the music explorer and the audio player under Robolectric, against files this test
 * writes. setUp builds a server tree and a phone folder of tagged songs and hands both, with an
 * engine folder, to TestHost.device. Tests reach the explorer through explorer() or local(), act
 * on its lists through helpers that find rows by their visible text, and build the player from the
 * intent the explorer fires. Every ActivityController is kept in opened, so tearDown can stop
 * players and finish everything newest first. The static pfplayer.wrapper and ShadowAudioTrack
 * listeners let single tests alter or observe the playback engine.
 */
package com.android.prodvd;

import static com.android.prodvd.TestHost.idle;
import static com.android.prodvd.TestHost.thrownAfter;
import static com.android.prodvd.TestHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import com.android.prodvd.stubs.SmartHubStatusServer;

import smart.mobile.player.v2.R;

/**
 * The Music jobs of a user, from ProDVD_MusicExplorer as ProDVD_StartApplication starts it (media
 * type 3) to ProDVD_SmartMobileAudioPlayer. The phone holds two WAV files written here (8 kHz mono,
 * 4 s and 2 s) and a small MP3 (2 s, made with ffmpeg), tagged here with jaudiotagger, the first with
 * a cover picture; the media root holds the servers "Home" (an empty Music folder) and "Office"
 * (Music/Rock with two songs, 4 s and 2 s, the first with a cover, an empty Music/Calm and a Video folder).
 */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {
	/**
	 * The cover's pixel size; tests compare drawn bitmaps against these numbers to show that the
	 * picture came from the tag.
	 */
	private static final int COVER_W = 6, COVER_H = 4;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File servers, phone, rock, engine;
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		servers = tmp.newFolder("servers");
		new File(servers, "Home/Music").mkdirs();
		rock = new File(servers, "Office/Music/Rock");
		rock.mkdirs();
		new File(servers, "Office/Music/Calm").mkdirs();
		new File(servers, "Office/Video").mkdirs();
		// The Rock songs share artist, album and genre; only loud.wav has a cover.
		song(new File(rock, "loud.wav"), 4, "Loud", "Cal", "Rocks", "Rock", true);
		song(new File(rock, "quiet.wav"), 2, "Quiet", "Cal", "Rocks", "Rock", false);
		phone = tmp.newFolder("phone");
		// Abe, ace and Bob, and Sine, beeps and Deep Hum, mix upper and lower case, so the sorted
		// views show whether ordering ignores case.
		song(new File(phone, "one.wav"), 4, "First Tone", "Abe", "Tones", "Sine", true);
		song(new File(phone, "two.wav"), 2, "Second Tone", "ace", "Tones", "beeps", false);
		// A length of 0 makes song() copy the MP3 resource instead of writing a WAV.
		song(new File(phone, "three.mp3"), 0, "Third Tone", "Bob", "Other", "Deep Hum", false);
		engine = tmp.newFolder("engine");
		TestHost.device(servers, phone, engine);
	}

	@After
	public void tearDown() throws Exception {
		// Going newest first stops a player before the explorer that opened it is finished; a
		// player still running is stopped through its own button.
		for (int i = opened.size() - 1; i >= 0; i--) {
			Activity a = opened.get(i).get();
			if (a instanceof ProDVD_SmartMobileAudioPlayer && !a.isFinishing())
				a.findViewById(R.id.ProDVD_iStop).performClick();
			a.finish();
		}
		// The stub is stopped after every test, whether or not that test started it.
		SmartHubStatusServer.stop();
	}

	/** The samples of a WAV of the given length: a ramp, so that every stretch is its own. */
	private static byte[] pcm(int seconds) {
		// 16-bit samples take two bytes each, at 8000 a second, so 4 s gives 64000 bytes.
		ByteBuffer b = ByteBuffer.allocate(8000 * 2 * seconds).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < 8000 * seconds; i++)
			b.putShort((short) (i * 31));
		return b.array();
	}

	/** A tagged song: a WAV of the given seconds written here, or (0) a copy of the small MP3. */
	private void song(File f, int seconds, String title, String artist, String album, String genre, boolean withCover) throws Exception {
		if (seconds == 0) {
			try (InputStream in = getClass().getResourceAsStream("music/tone.mp3")) {
				Files.write(f.toPath(), in.readAllBytes());
			}
		} else {
			byte[] pcm = pcm(seconds);
			ByteBuffer b = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
			// This is the standard 44-byte PCM WAV header. The RIFF size counts everything after
			// its first 8 bytes, hence 36 plus the data; the fmt chunk is 16 bytes, with format 1
			// and one channel.
			b.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
			// 8000 Hz, a byte rate of 16000 (8000 samples x 1 channel x 2 bytes), block align 2
			// and 16 bits, then the data chunk with the samples.
			b.putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length).put(pcm);
			Files.write(f.toPath(), b.array());
		}
		// jaudiotagger detects the format from the file and creates a default tag when none
		// exists, so WAV and MP3 take the same path.
		AudioFile a = AudioFileIO.read(f);
		Tag t = a.getTagOrCreateAndSetDefault();
		t.setField(FieldKey.TITLE, title);
		t.setField(FieldKey.ARTIST, artist);
		t.setField(FieldKey.ALBUM, album);
		t.setField(FieldKey.GENRE, genre);
		if (withCover) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// A blank COVER_W by COVER_H image encoded as PNG; only its size is checked.
			ImageIO.write(new BufferedImage(COVER_W, COVER_H, BufferedImage.TYPE_INT_RGB), "png", png);
			Artwork art = ArtworkFactory.getNew();
			art.setBinaryData(png.toByteArray());
			art.setMimeType("image/png");
			art.setPictureType(3);
			t.setField(art);
		}
		// commit() writes the tag back into the file itself.
		a.commit();
	}

	/** The rows' texts, one a line. */
	private static String rows(View list) {
		StringBuilder b = new StringBuilder();
		ListAdapter a = ((ListView) list).getAdapter();
		// Each row is rendered by the adapter with no recycled view, and its text is collapsed to
		// single spaces, for example "First Tone 00:00:04 Abe - Tones". A list with no adapter
		// gives an empty string.
		for (int i = 0; a != null && i < a.getCount(); i++)
			b.append(shadowOf(a.getView(i, null, (ListView) list)).innerText().replaceAll("\\s+", " ").trim()).append('\n');
		return b.toString();
	}

	private static int find(View list, String text) {
		ListAdapter a = ((ListView) list).getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			if (shadowOf(a.getView(i, null, (ListView) list)).innerText().contains(text))
				return i;
		// The failure message lists every row, to show what was on screen.
		throw new AssertionError(text + " not in " + rows(list));
	}

	/** Taps the first row holding text. */
	private static void tap(View list, String text) {
		ListView l = (ListView) list;
		int i = find(l, text);
		// Goes through the ListView's item click listener, with position and id both set to the
		// row index.
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
	}

	/** Ticks the check box of the first row holding text. */
	private static void check(View list, String text) {
		ListView l = (ListView) list;
		// The click goes to the check box of a row view the adapter builds afresh, not to one on
		// screen.
		l.getAdapter().getView(find(l, text), null, l).findViewById(R.id.ProDVD_IsChecked).performClick();
	}

	/** A long press on a row, which the window system turns into a context menu request. */
	private static void longPress(ProDVD_MusicExplorer e, View list, String text) {
		ListView l = (ListView) list;
		int i = find(l, text);
		// Calls the explorer's context menu hook directly with a null menu; the menu info carries
		// the row's view and its index as both position and id.
		e.onCreateContextMenu(null, l, new AdapterView.AdapterContextMenuInfo(l.getAdapter().getView(i, null, l), i, i));
	}

	/** The explorer as ProDVD_StartApplication.CreatePlayer(context, 3, connectionType, 0) starts it, once a server is listed. */
	private ProDVD_MusicExplorer explorer(int connectionType) throws InterruptedException {
		// Media type 3 as the start code passes it. The wait allows up to 8 s for the first
		// server's folders to be listed.
		ActivityController<ProDVD_MusicExplorer> c = TestHost.created(3, connectionType, ProDVD_MusicExplorer.class);
		opened.add(c);
		ProDVD_MusicExplorer e = c.get();
		waitFor("the server's folders", 8000, () -> rows(e.findViewById(R.id.ProDVD_ServerFolderList)).length() > 0);
		return e;
	}

	/** The explorer switched to the phone, once its files' tags are read. */
	private ProDVD_MusicExplorer local() throws InterruptedException {
		// Starts with connection type 1, then the device button switches to the phone's songs; the
		// toast marks the end of the tag scan.
		ProDVD_MusicExplorer e = explorer(1);
		e.findViewById(R.id.deviceImage).performClick();
		waitFor("the scan", 5000, () -> "Search completed.".equals(ShadowToast.getTextOfLatestToast()));
		return e;
	}

	private ProDVD_SmartMobileAudioPlayer player(Activity from) {
		// the window system gives the window focus, which Robolectric does not
		ActivityController<ProDVD_SmartMobileAudioPlayer> c = TestHost.next(from, ProDVD_SmartMobileAudioPlayer.class).windowFocusChanged(true);
		opened.add(c);
		return c.get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void shows(Activity a, int id, String regex, long ms) throws InterruptedException {
		TestHost.shows(a.findViewById(id), regex, ms);
	}

	@Test
	public void libraryViewsListTheTagsAndPickingOpensThePlayer() throws Exception {
		ProDVD_MusicExplorer e = local();
		View songs = e.findViewById(R.id.ProDVD_SongsList), left = e.findViewById(R.id.ProDVD_leftList), right = e.findViewById(R.id.ProDVD_rightList);
		// The Songs list shows the MP3 first, then the two WAVs, with durations taken from the
		// files.
		assertEquals("Third Tone 00:00:02 Bob - Other\nFirst Tone 00:00:04 Abe - Tones\nSecond Tone 00:00:02 ace - Tones\n", rows(songs));
		ListView l = (ListView) songs;
		ImageView picture = l.getAdapter().getView(1, null, l).findViewById(R.id.ProDVD_soundImage);
		// Row 1 is First Tone, the only phone song with a cover, so its picture must be the tag's
		// bitmap, COVER_W wide.
		assertEquals(COVER_W, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

		e.findViewById(R.id.albumContent).performClick();
		// Each album is listed once, and picking one fills the right list with its songs, shown
		// without the album.
		assertEquals("Other\nTones\n", rows(left));
		tap(left, "Tones");
		assertEquals("First Tone 00:00:04 Abe\nSecond Tone 00:00:02 ace\n", rows(right));
		e.findViewById(R.id.artistContent).performClick();
		// The order Abe, ace, Bob shows that sorting ignores case; beeps, Deep Hum, Sine shows the
		// same for genres.
		assertEquals("Abe\nace\nBob\n", rows(left));
		tap(left, "Bob");
		assertEquals("Third Tone 00:00:02 Bob - Other\n", rows(right));
		e.findViewById(R.id.genreContent).performClick();
		assertEquals("beeps\nDeep Hum\nSine\n", rows(left));
		tap(left, "Sine");
		assertEquals("First Tone 00:00:04 Abe - Tones\n", rows(right));

		// Tapping a song in a view starts the player on that song's file. Only one song has the
		// genre Sine, so the title is shown as 1 of 1.
		tap(right, "First Tone");
		ProDVD_SmartMobileAudioPlayer p = player(e);
		assertEquals(new File(phone, "one.wav").getPath(), p.getIntent().getStringExtra("m_path"));
		shows(p, R.id.ProDVD_srtSubtitleControl, "First Tone +\\(1/1\\)", 2000);
		shows(p, R.id.ProDVD_tCurrentTime, "00:00:0[12]/00:00:04", 4000);
	}

	/**
	 * Artist and genre names of mixed case, and blank ones (an engine that gives the MP3's tags as
	 * they are: a space): the selection is found again after the list is sorted anew.
	 */
	@Test
	public void mixedCaseArtistAndGenreStaySelectedWhenTheViewReturns() throws Exception {
		// The override blanks fields 1 and 3 of the MP3 alone; the expected rows show these to be
		// artist and genre.
		pfplayer.wrapper = new pfplayer() {
			@Override
			public int WrapperGetAudioTagInfo(String path, String[] infos, int[] fields, byte[] buffer, int withPicture) {
				int r = super.WrapperGetAudioTagInfo(path, infos, fields, buffer, withPicture);
				if (path.endsWith(".mp3"))
					infos[1] = infos[3] = " ";
				return r;
			}
		};
		pfplayer.createPFPlayer = 1;
		ProDVD_MusicExplorer e = local();
		View left = e.findViewById(R.id.ProDVD_leftList), right = e.findViewById(R.id.ProDVD_rightList);
		// After ace is selected, a trip to the album view and back must select ace again, even
		// though the left list was rebuilt and sorted; the genre beeps is checked the same way.
		e.findViewById(R.id.artistContent).performClick();
		tap(left, "ace");
		e.findViewById(R.id.albumContent).performClick();
		e.findViewById(R.id.artistContent).performClick();
		assertEquals("Second Tone 00:00:02 ace - Tones\n", rows(right));
		e.findViewById(R.id.genreContent).performClick();
		tap(left, "beeps");
		e.findViewById(R.id.albumContent).performClick();
		e.findViewById(R.id.genreContent).performClick();
		assertEquals("Second Tone 00:00:02 ace - Tones\n", rows(right));
		for (int view : new int[] { R.id.artistContent, R.id.genreContent }) {
			e.findViewById(view).performClick();
			((ListView) left).performItemClick(null, 0, 0); // the blank name, sorted first
			e.findViewById(R.id.albumContent).performClick();
			e.findViewById(view).performClick();
			// The blank names sort first, at row 0, and select only the MP3, whose row then has no
			// artist.
			assertEquals("Third Tone 00:00:02 - Other\n", rows(right));
		}
	}

	/** The name dialog of the Create Playlist row: its proposal, then OK with the text typed. */
	private static AlertDialog nameDialog(ProDVD_MusicExplorer e, String proposed, String typed) {
		tap(e.findViewById(R.id.ProDVD_leftList), "Create Playlist");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// e.input is the dialog's text field; its starting text is the name the explorer proposes.
		assertEquals(proposed, e.input.getText().toString());
		e.input.setText(typed);
		// BUTTON_NEUTRAL is the dialog's OK. Draining the looper afterwards runs any work the
		// click posts before the caller asserts.
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	@Test
	public void playlistsAreCreatedFilledOpenedPrunedAndDeletedAndStay() throws Exception {
		ProDVD_MusicExplorer e = local();
		View songs = e.findViewById(R.id.ProDVD_SongsList), left = e.findViewById(R.id.ProDVD_leftList), right = e.findViewById(R.id.ProDVD_rightList);
		e.findViewById(R.id.playlistContent).performClick();
		// With no playlist yet, the left list holds only its Create Playlist row.
		assertEquals("Create Playlist\n", rows(left));
		nameDialog(e, "My Playlist 001", "My Playlist 001");
		// Both ticked songs are added on AddToPlaylist. The right list shows them after its Add
		// Files row, Third before First, not in the order they were ticked.
		check(songs, "First Tone");
		check(songs, "Third Tone");
		e.findViewById(R.id.ProDVD_AddToPlaylist).performClick();
		assertEquals("Create Playlist\nMy Playlist 001\n", rows(left));
		assertEquals("Add Files\nThird Tone 00:00:02 Bob - Other\nFirst Tone 00:00:04 Abe - Tones\n", rows(right));

		// The next proposal counts on to 002 and the typed name replaces it. Cancelling the adding
		// step still keeps the new, empty playlist.
		nameDialog(e, "My Playlist 002", "Road Trip");
		e.findViewById(R.id.ProDVD_AddToPlaylistCancel).performClick();
		assertEquals("Create Playlist\nMy Playlist 001\nRoad Trip\n", rows(left));

		// Playing from a playlist passes the song's place in it: First Tone is second, index 1,
		// and the player's shared list holds the playlist's two songs.
		tap(left, "My Playlist 001");
		tap(right, "First Tone");
		Intent i = shadowOf(e).getNextStartedActivity();
		assertEquals(new File(phone, "one.wav").getPath(), i.getStringExtra("m_path"));
		assertEquals(1, i.getIntExtra("m_ActiveIndex", -1));
		assertEquals(2, ProDVD_SmartMobileAudioPlayer.mediaItemsInfo.size());

		// A long press turns the AddToPlaylist button into Delete. Clicking it removes the pressed
		// song, and later the whole Road Trip playlist.
		longPress(e, right, "First Tone");
		assertEquals("Delete", ((TextView) e.findViewById(R.id.ProDVD_AddToPlaylist)).getText().toString());
		e.findViewById(R.id.ProDVD_AddToPlaylist).performClick();
		assertEquals("Add Files\nThird Tone 00:00:02 Bob - Other\n", rows(right));
		longPress(e, left, "Road Trip");
		e.findViewById(R.id.ProDVD_AddToPlaylist).performClick();
		assertEquals("Create Playlist\nMy Playlist 001\n", rows(left));

		// opened holds only the explorer, because the player was started by intent and never
		// built. Destroying the explorer and opening a fresh one shows the playlists and their
		// contents were kept.
		opened.get(0).pause().stop().destroy();
		opened.clear();
		e = local();
		e.findViewById(R.id.playlistContent).performClick();
		assertEquals("Create Playlist\nMy Playlist 001\n", rows(e.findViewById(R.id.ProDVD_leftList)));
		assertEquals("Add Files\nThird Tone 00:00:02 Bob - Other\n", rows(e.findViewById(R.id.ProDVD_rightList)));
	}

	/** The proposed name is the first free "My Playlist NNN"; a name in use, whatever its case, is refused. */
	@Test
	public void newPlaylistNameIsTheFirstFreeAndAUsedOneIsRefused() throws Exception {
		// 001 and 003 are taken, so 002 is the first free name. The typed MY PLAYLIST 003 differs
		// from an existing file only in case and is refused.
		new File(engine, "playlists").mkdirs();
		Files.write(new File(engine, "playlists/My Playlist 001.m3u").toPath(), new byte[0]);
		Files.write(new File(engine, "playlists/My Playlist 003.m3u").toPath(), new byte[0]);
		ProDVD_MusicExplorer e = local();
		e.findViewById(R.id.playlistContent).performClick();
		AlertDialog first = nameDialog(e, "My Playlist 002", "MY PLAYLIST 003");
		assertEquals("this name already used. Please, choose another name.", ShadowToast.getTextOfLatestToast());
		// The dialog comes back as a new instance that keeps the typed text, and no third playlist
		// file is written.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != first && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("MY PLAYLIST 003", e.input.getText().toString());
		assertEquals(2, new File(engine, "playlists").list().length);
	}

	@Test
	public void serverListFoldersUpRefreshAndASongPlaysWithItsCover() throws Exception {
		ProDVD_MusicExplorer e = explorer(1);
		View folders = e.findViewById(R.id.ProDVD_ServerFolderList), files = e.findViewById(R.id.ProDVD_ServerFileList);
		// Connection type 1 opens on Home, the first of the two servers in name order.
		assertEquals("Home", text(e, R.id.serverName));
		e.findViewById(R.id.serverName).performClick();
		View list = e.findViewById(R.id.ProDVD_ServerList);
		assertEquals("Home\nOffice\n", rows(list));
		tap(list, "Office");
		// Switching servers shows a progress dialog, and the switch is done when that dialog
		// closes.
		waitFor("the other server", 5000, () -> !e.m_prDialog.isShowing());
		assertEquals("Office", text(e, R.id.serverName));
		// Office's Video folder is not listed here, only Music.
		assertEquals("Music\n", rows(folders));

		tap(folders, "Music");
		// Folder and file rows come sorted by name, the files with their durations.
		waitFor("the folder", 3000, () -> rows(folders).equals("Calm\nRock\n"));
		tap(folders, "Rock");
		waitFor("the songs", 3000, () -> rows(files).equals("loud.wav 00:00:04\nquiet.wav 00:00:02\n"));
		assertEquals("/Music/Rock", text(e, R.id.ProDVD_ServerPath));
		// A song added after the listing appears only after Refresh.
		song(new File(rock, "new.wav"), 2, "New", "Cal", "Rocks", "Rock", false);
		e.findViewById(R.id.currentFolderRefresh).performClick();
		waitFor("the new song", 3000, () -> rows(files).equals("loud.wav 00:00:04\nnew.wav 00:00:02\nquiet.wav 00:00:02\n"));

		tap(files, "loud.wav");
		ProDVD_SmartMobileAudioPlayer p = player(e);
		// m_isDVD carries media type 3 to the player; the refreshed folder holds three songs, so
		// loud.wav is 1 of 3.
		assertEquals(3, p.getIntent().getIntExtra("m_isDVD", -1));
		shows(p, R.id.ProDVD_srtSubtitleControl, "loud.wav +\\(1/3\\)", 2000);
		shows(p, R.id.ProDVD_tCurrentTime, "00:00:0[12]/00:00:04", 4000);
		p.findViewById(R.id.ProDVD_iPlayAndPause).performClick();
		p.findViewById(R.id.ProDVD_iPlayAndPause).performClick(); // the cover is drawn on play once the window has focus
		// The bitmap comes from loud.wav's tag, so it has the cover size set in this test.
		waitFor("the song's cover", 1000, () -> p.currentBitmap != null);
		assertEquals(COVER_W, p.currentBitmap.getWidth());
		assertEquals(COVER_H, p.currentBitmap.getHeight());
		p.findViewById(R.id.ProDVD_iStop).performClick();
		waitFor("the player to close", 2000, p::isFinishing);

		e.findViewById(R.id.ProDVD_ServerImagePreviuse).performClick(); // from Rock, which has no folders, up to Music
		// Music holds no files, so its file list shows a single empty row.
		waitFor("the Music folder", 3000, () -> rows(files).equals("empty\n"));
		assertEquals("Calm\nRock\n", rows(folders));
	}

	/** Touches the seek bar at fraction f of its track and lets go. */
	private static void seek(Activity p, double f) {
		SeekBar bar = p.findViewById(R.id.ProDVD_SeekBar);
		// Maps f onto the track between the paddings: with a width of 200 and paddings of 10 each,
		// f 0.9 gives x = 10 + 0.9 x 180 = 172.
		float x = (float) (bar.getPaddingLeft() + f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()));
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same x, 100 ms apart, make a tap.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 1, 0));
	}

	@Test
	public void playerSendsTheWavsSamplesPausesSeeksMutesShowsInfoAndGoesOnAtTheEnd() throws Exception {
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		// Every buffer any AudioTrack receives is appended under a lock, because the test reads
		// the bytes while playback may still be writing.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			synchronized (written) {
				written.write(data, 0, data.length);
			}
		});
		ProDVD_MusicExplorer e = local();
		tap(e.findViewById(R.id.ProDVD_SongsList), "First Tone");
		ProDVD_SmartMobileAudioPlayer p = player(e);
		// The list is Third, First, Second, so First Tone is 2 of 3.
		shows(p, R.id.ProDVD_srtSubtitleControl, "First Tone +\\(2/3\\)", 2000);
		shows(p, R.id.ProDVD_tCurrentTime, "00:00:0[12]/00:00:04", 4000);
		synchronized (written) {
			// The first 8000 bytes, 4000 samples or half a second, must equal the WAV's own
			// samples, which shows they reach the audio track unchanged.
			assertArrayEquals(Arrays.copyOf(pcm(4), 8000), Arrays.copyOf(written.toByteArray(), 8000));
		}

		p.findViewById(R.id.ProDVD_iPlayAndPause).performClick();
		idle(2100); // the clock's next ticks, one late or not, show where it stopped
		String held = text(p, R.id.ProDVD_tCurrentTime);
		idle(1500);
		// While paused, the clock must stay fixed for 1.5 s.
		assertEquals(held, text(p, R.id.ProDVD_tCurrentTime));
		seek(p, 0.9);
		// 0.9 of the 4 s song is 3.6 s, shown truncated as 3 s and held there because playback is
		// still paused.
		shows(p, R.id.ProDVD_tCurrentTime, "00:00:03/00:00:04", 3000); // held at the new place
		p.findViewById(R.id.ProDVD_iPlayAndPause).performClick();

		AudioManager audio = (AudioManager) p.getSystemService(Context.AUDIO_SERVICE);
		// The volume starts above 0, so muting is visible; the second click must restore the exact
		// earlier level.
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		assertTrue(volume > 0);
		p.findViewById(R.id.ProDVD_iVolumeControl).performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		p.findViewById(R.id.ProDVD_iVolumeControl).performClick();
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		p.findViewById(R.id.ProDVD_iMovieInfo).performClick();
		String info = rows(p.findViewById(R.id.ProDVD_listitems));
		// These facts match the header song() wrote: one channel, 8000 Hz, 4 s.
		for (String fact : new String[] { "File Path: " + new File(phone, "one.wav").getPath(), "Format: WAV", "File duration: 00:00:04", "Channel: 1", "Sample rate: 8000" })
			assertTrue(fact + " in " + info, info.contains(fact));
		p.findViewById(R.id.ProDVD_iMovieInfo).performClick();
		// A second click on info hides the option panel.
		assertEquals(View.GONE, p.findViewById(R.id.ProDVD_OptionDialog).getVisibility());

		// Left to play, First Tone ends and Second Tone, 3 of 3, starts with its own 2 s clock.
		shows(p, R.id.ProDVD_srtSubtitleControl, "Second Tone +\\(3/3\\)", 3000);
		shows(p, R.id.ProDVD_tCurrentTime, "00:00:0[01]/00:00:02", 3000); // the next song's own clock
		p.findViewById(R.id.ProDVD_iStop).performClick();
		waitFor("the player to close", 2000, p::isFinishing);
	}

	/** The player on the Songs list (Third, First, Second), from the song named. */
	private ProDVD_SmartMobileAudioPlayer playing(String name) throws InterruptedException {
		ProDVD_MusicExplorer e = local();
		tap(e.findViewById(R.id.ProDVD_SongsList), name);
		return player(e);
	}

	private static String title(ProDVD_SmartMobileAudioPlayer p) {
		// Drops the position suffix: "First Tone (2/3)" gives "First Tone".
		return text(p, R.id.ProDVD_srtSubtitleControl).replaceAll(" +\\(.*", "");
	}

	private static void press(ProDVD_SmartMobileAudioPlayer p, int button, String next) throws InterruptedException {
		p.findViewById(button).performClick();
		// The message is built only on failure, naming the expected title and the one shown.
		waitFor(() -> next + " (it shows " + title(p) + ")", 2000, () -> title(p).equals(next));
	}

	/** Next and back step through the list; off, they stop at its ends; loop all wraps; loop one replays at the end. */
	@Test
	public void nextBackAndTheLoopModes() throws Exception {
		ProDVD_SmartMobileAudioPlayer p = playing("Third Tone");
		// From Third, the first song, Next goes to First and Back returns to Third.
		press(p, R.id.ProDVD_iNext, "First Tone");
		press(p, R.id.ProDVD_iBack, "Third Tone");
		p.findViewById(R.id.ProDVD_music_loop).performClick(); // all
		// With loop all on, Back from the first song wraps to the last, Second, and Next from
		// there wraps to Third.
		press(p, R.id.ProDVD_iBack, "Second Tone");
		press(p, R.id.ProDVD_iNext, "Third Tone");
		press(p, R.id.ProDVD_iBack, "Second Tone");
		p.findViewById(R.id.ProDVD_music_loop).performClick(); // one
		((TextView) p.findViewById(R.id.ProDVD_srtSubtitleControl)).setText(""); // to see the title shown when it starts again
		// With loop one on, Second Tone, 2 s long, must start again within 3.5 s.
		waitFor("the song again", 3500, () -> title(p).equals("Second Tone"));
		p.findViewById(R.id.ProDVD_music_loop).performClick(); // off: at the end of the last song the player closes
		waitFor("the player to close", 3500, p::isFinishing);
	}

	/** Shuffle plays every song once before any comes again. */
	@Test
	public void shuffleVisitsEverySongOncePerRound() throws Exception {
		ProDVD_SmartMobileAudioPlayer p = playing("Third Tone");
		p.findViewById(R.id.ProDVD_musicShuffle).performClick();
		Set<String> round = new HashSet<String>();
		// Three presses of Next in shuffle, each title read fresh, must cover all three songs.
		for (int k = 0; k < 3; k++) {
			((TextView) p.findViewById(R.id.ProDVD_srtSubtitleControl)).setText(""); // to see the title shown after next
			p.findViewById(R.id.ProDVD_iNext).performClick();
			waitFor("the next song", 2000, () -> title(p).length() > 0);
			round.add(title(p));
		}
		assertEquals(new HashSet<String>(Arrays.asList("First Tone", "Second Tone", "Third Tone")), round);
	}

	@Test
	public void smartHubShowsItsIndexingStatus() throws Exception {
		new File(servers, "Hub/Music").mkdirs();
		new File(servers, "Hub/Talks").mkdirs();
		// Hub is told apart by its properties file; Attic names another maker.
		Files.write(new File(servers, "Hub/server.properties").toPath(), "manufacturer=TSST\n".getBytes());
		new File(servers, "Attic").mkdirs(); // listed first: its maker sorts after "tsst" but is no SmartHub
		Files.write(new File(servers, "Attic/server.properties").toPath(), "manufacturer=Western Digital\n".getBytes());
		// the phone at 192.168.0.200, whose address packed low byte first is a negative int
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo().ipAddress = 0xC800A8C0;
		// The stub answers status requests with 1, which the explorer shows as updating. Restarted
		// with 3, it is asked again after pause and resume and is shown as completed.
		SmartHubStatusServer.start(1);
		ProDVD_MusicExplorer e = explorer(0);
		assertEquals("Hub", text(e, R.id.serverName));
		assertEquals("Talks\n", rows(e.findViewById(R.id.ProDVD_ServerFolderList))); // a SmartHub's Music folder is not listed
		waitFor("the status", 3000, () -> text(e, R.id.IndexingText).equals("DLNA Contents list is now updating"));
		SmartHubStatusServer.start(3);
		// Pausing and resuming the explorer makes it ask for the status again.
		opened.get(0).pause().resume();
		waitFor("the status", 3000, () -> text(e, R.id.IndexingText).equals("DLNA Contents list update completed"));
	}

	/** The explorer left at once, while its thread waits to load a server. */
	@Test
	public void explorerLeftWhileTheServerLoads() throws Exception {
		// The explorer is built, paused, stopped and destroyed at once, while its load thread
		// waits. thrownAfter must collect nothing, so its result prints as [].
		assertEquals("[]", thrownAfter(ProDVD_MusicExplorer.class, () -> TestHost.created(3, 1, ProDVD_MusicExplorer.class).pause().stop().destroy()).toString());
	}

	/** The player left just after its window got the focus back, while it waits to show the cover again. */
	@Test
	public void playerLeftJustAfterRegainingFocus() throws Exception {
		playing("First Tone");
		// Index 1 is the player and index 0 the explorer. The player is taken out of opened so
		// tearDown does not touch it after destroy.
		ActivityController<?> c = opened.remove(1);
		assertEquals("[]", thrownAfter(ProDVD_SmartMobileAudioPlayer.class, () -> c.windowFocusChanged(true).pause().stop().destroy()).toString());
	}

	/** A player given a song's path alone, with no list, closes at the song's end. */
	@Test
	public void playerOfAPathAloneClosesAtTheEnd() throws Exception {
		ProDVD_MusicExplorer e = local();
		tap(e.findViewById(R.id.ProDVD_SongsList), "Second Tone");
		// With the shared list cleared and the index extra removed, the player has only m_path. It
		// names the song by its file name, 1 of 1, and closes when the 2 s song ends.
		ProDVD_SmartMobileAudioPlayer.mediaItemsInfo = null;
		Intent i = shadowOf(e).getNextStartedActivity();
		i.removeExtra("m_ActiveIndex");
		ActivityController<ProDVD_SmartMobileAudioPlayer> c = Robolectric.buildActivity(ProDVD_SmartMobileAudioPlayer.class, i).setup();
		opened.add(c);
		shows(c.get(), R.id.ProDVD_srtSubtitleControl, "two.wav +\\(1/1\\)", 2000);
		waitFor("the player to close", 5000, c.get()::isFinishing);
	}

	/** With loop all on and no song left that can be opened, next closes the player. */
	@Test
	public void loopAllWithNoSongToOpenCloses() throws Exception {
		ProDVD_SmartMobileAudioPlayer p = playing("Third Tone");
		p.findViewById(R.id.ProDVD_music_loop).performClick(); // all
		// Every phone file is deleted while Third plays, so Next under loop all finds nothing it
		// can open.
		for (File f : phone.listFiles())
			f.delete();
		p.findViewById(R.id.ProDVD_iNext).performClick();
		waitFor("the player to close", 3000, p::isFinishing);
	}

	/** An engine that gives a folder's entries two at a time: the one left after a batch is listed too. */
	@Test
	public void serverFolderListsTheEntryLeftAfterABatch() throws Exception {
		for (String name : new String[] { "a", "b", "c" })
			song(new File(servers, "Home/Music/" + name + ".wav"), 2, name, "Cal", "Rocks", "Rock", false);
		pfplayer.wrapper = new pfplayer() {
			@Override
			public synchronized int WrapperDLNAGetCurrentDirNextChildItems(String[] names, String[] ids, int[] folderFlags, long[] durations, int[] exts,
					int startIndex, int total) {
				// Each batch stops two entries past startIndex: with three songs, start 0 gives a
				// and b, then start 2 gives c alone.
				return super.WrapperDLNAGetCurrentDirNextChildItems(names, ids, folderFlags, durations, exts, startIndex, Math.min(total, startIndex + 2));
			}
		};
		pfplayer.createPFPlayer = 1;
		ProDVD_MusicExplorer e = explorer(1);
		tap(e.findViewById(R.id.ProDVD_ServerFolderList), "Music");
		View files = e.findViewById(R.id.ProDVD_ServerFileList);
		waitFor("the songs", 3000, () -> rows(files).startsWith("a.wav"));
		// Another half second gives a late last batch time to land before the exact check.
		idle(500);
		assertEquals("a.wav 00:00:02\nb.wav 00:00:02\nc.wav 00:00:02\n", rows(files));
	}
}
