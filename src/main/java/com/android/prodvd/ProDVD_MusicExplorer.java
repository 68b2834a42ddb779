/*
 * Lets the user browse music from two sources: local audio, read from MediaStore genres and from a
 * ProDVD_FileSearch scan, and the folders and files of a DLNA server, fetched through the pfplayer
 * wrapper. The six TabHost tabs have their widget hidden. Image buttons switch tabs in onClick,
 * and onTabChanged fills m_leftList and m_rightList according to m_ActiveTypeIndex. A server
 * listing runs as follows: ServerFolderSelected edits m_dlna_path, initServerSearch marks
 * listingState 20 and posts code 19, and SearchFromServer fetches the first batch through
 * FillChildItems on the UI thread and the remaining batches on mServerDownloadThread. Each batch
 * posts code 20, which redraws the folder list, the file list and the path title. Playlists live
 * in the wrapper and are mirrored in m_PlCont, whose item list keeps an "Add Files" placeholder at
 * index 0. A tapped song's list is handed to ProDVD_SmartMobileAudioPlayer through that class's
 * static fields.
 */
package com.android.prodvd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.android.prodvd.adapters.AlbumsAdapter;
import com.android.prodvd.adapters.ListItemAdapter;
import com.android.prodvd.adapters.PlayListItemsAdapter;
import com.android.prodvd.adapters.TextAdapter;
import com.android.prodvd.adapters.TextItemsAdapter;
import com.android.prodvd.adapters.ThumbnailAdapter;
import com.android.prodvd.enums.MusicTagTypes;
import com.android.prodvd.interfaces.SearchFileManagerListener;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.SystemInfo;
import com.android.prodvd.utils.res;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The activity is its own listener for list item clicks, file search callbacks, tab changes and
 * view clicks, so each handler below tells its sources apart by list tag, by resource entry name
 * or by tab label.
 */
public class ProDVD_MusicExplorer extends Activity implements OnItemClickListener, SearchFileManagerListener, OnTabChangeListener, OnClickListener {

	/**
	 * Holds six tabs whose indices follow the setupTab calls in onCreate: 0 songs, 1 album, 2
	 * artist, 3 genre, 4 playlist, 5 server; setCurrentTab is called with these numbers
	 * throughout.
	 */
	private TabHost mTabHost;

	ArrayList<String> m_ActivePlayList;
	ThumbnailAdapter m_adapter;
	MusicTagTypes m_activeTab;

	LinearLayout m_addPlaylistControl, navigationLinear;
	/**
	 * m_leftList shows the categories (albums, artists, genres or playlist names), m_rightList
	 * shows the songs of the selected category, and m_songsList shows every local song. The three
	 * server lists show the server picker, the folders and the files.
	 */
	ListView m_songsList, m_leftList, m_rightList, m_ServerLists, m_ServerFolderView, m_ServerFileView;

	/**
	 * Created once by StartLoading and then only shown or dismissed; updateFileManager,
	 * ServerUpdateActiveFolder, SearchFileManagerFinish and handler code 0 dismiss it.
	 */
	ProgressDialog m_prDialog;
	TextView m_ServerName, indexingText;
	EditText input;
	ImageView playlistImage, serverIcon, deviceIcon, songImage;
	LinearLayout m_ServerListLayout;
	/**
	 * The longer screen side minus 30 px, set by calculateSize; every percentage width and every
	 * splitter limit is taken from it.
	 */
	int m_window_width;
	/**
	 * The navigation image that is currently marked selected; onClick and onTabChanged swap the
	 * mark so that one image at a time shows as active.
	 */
	View lastSelectedView;

	AlertDialog.Builder alert;
	/**
	 * IDS, values, keys, exts and durs are parallel per-child arrays that SearchFromServer sizes
	 * to the child count; FillChildItems writes each batch from startIndex onward, and a child at
	 * index k is a folder when keys[k] is 1 and a music file when exts[k] is 1.
	 */
	String[] IDS = null;

	DlnaServer dlna;
	TextView pathTitle;
	Thread mServerDownloadThread;
	ArrayList<String> serverFolderList;
	/**
	 * Server path as a list of segments, with "/" at index 0 as the root; ExitFromDownloadFiles,
	 * FillChildItems and the download thread also use it as the lock around listingState.
	 */
	List<String> m_dlna_path = null;
	/**
	 * Position of the highlighted entry in serverFolderList, or -1 for none. FillChildItems sets
	 * it to -1 when a listing finds subfolders, so it stays set after entering a folder that has
	 * none.
	 */
	int indexServerFolder = -1;
	/**
	 * Set to -1 when a listing failed or found no subfolders, because that code has already popped
	 * the path entry it was listing; ServerFolderSelected then skips its own pop when going up.
	 */
	int serverFolderExit = 0;
	/**
	 * 0 songs, 1 albums, 2 artists, 3 genres, 4 playlists; for these modes the value equals the
	 * tab index, which is why mTabHost.setCurrentTab(m_ActiveTypeIndex) returns to the local view.
	 */
	int m_ActiveTypeIndex = 0;
	/**
	 * True while the playlist delete mode opened by a long press is active; it blocks item clicks
	 * and navigation clicks, and it pins the tab host to tab 4.
	 */
	boolean bIsDeleteItems = false;
	/**
	 * Sent to the player as the "m_isDVD" extra: 3 for a server item, 0 for a local one.
	 */
	int m_mediaState = 0;
	boolean isDLNA = false;
	boolean m_isLoaded = false;
	/**
	 * 0 idle, 20 listing running, -3 stop requested. It is written from the UI thread and from the
	 * download thread, and the resets to 0 are done under the m_dlna_path lock.
	 */
	int listingState = 0;

	// Message codes: 0 connect error, 1 server loaded, 19 search server, 20 update server files,
	// 21 hide loading bar, 23 refresh folder, 201/202 open/close server list, 301-303 indexing text
	Handler m_handle = new Handler() {
		// The handler is built while the activity is being constructed, so it is bound to the main
		// looper; background threads post codes to it, and every view update below therefore runs
		// on the UI thread.
		@Override
		public void handleMessage(Message msg) {
			LogManager.writeDebug("MusicExplorer Message " + msg.what);
			// A message sent while onDestroy ran arrives after it: the views are gone.
			if (m_handle == null) {
				return;
			}
			// Only the error code dismisses the spinner here, before the message box opens; after
			// a successful load, ServerUpdateActiveFolder dismisses it once the first files
			// arrive.
			if (msg.what == 0 && m_prDialog != null && m_prDialog.isShowing()) {
				m_prDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				ShowMessageBox(LocalLanguage.getValue("id_11", "Can not connect to server"));
				break;
			case 1:
				m_ServerName.setText(DlnaServer.selectedServerName);
				// Resetting to the root alone makes GetDLNAPath return "/" and makes the first
				// listing cover the server's top level.
				m_dlna_path.clear();
				m_dlna_path.add("/");
				indexServerFolder = 0;
				initServerSearch();
				// The local scanner gets tryLock whenever the server view takes over; the device
				// icon's click calls tryUnLock.
				fileSearch.tryLock();
				break;
			case 19:
				SearchFromServer();
				break;
			case 20:
				UpdateServerFiles();
				break;
			case 21:
				m_ServerLoading_bar.setVisibility(View.INVISIBLE);
				break;
			case 23:
				// Posted by the refresh button. With no highlighted folder, the current path is
				// listed again. Otherwise the highlighted folder is entered again through
				// ServerFolderSelected, which matches a leaf whose listing already popped its own
				// path entry.
				if (indexServerFolder == -1) {
					initServerSearch();
				} else {
					ServerFolderSelected(indexServerFolder);
				}
				break;
			case 201:
				OpenServerListControl();
				break;
			case 202:
				CloseServerListControl();
				break;
			case 301:
				indexingText.setText(LocalLanguage.getValue("id_101", "DLNA Contents list is now updating"));
				if (indexingText.getVisibility() != View.VISIBLE) {
					indexingText.setVisibility(View.VISIBLE);
				}
				break;
			case 302:
				indexingText.setText(LocalLanguage.getValue("id_102", "DLNA Contents list update completed"));
				if (indexingText.getVisibility() != View.VISIBLE) {
					indexingText.setVisibility(View.VISIBLE);
				}
				break;
			case 303:
				indexingText.setText(null);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the shared wait spinner, creating it on the first call. The four-argument
	 * ProgressDialog.show makes it non-cancelable, so Back does not close it, and the key listener
	 * also swallows the search key.
	 */
	public void StartLoading() {
		try {
			if (m_prDialog == null) {
				m_prDialog = ProgressDialog.show(this, "", LocalLanguage.getValue("id_10", "Please wait") + "...", true);

				m_prDialog.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						LogManager.writeDebug("Key Code  = " + keyCode);
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true;
						}
						return false;
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Later calls reuse the dialog that an earlier result dismissed and simply show it again.
		if (m_prDialog != null && !m_prDialog.isShowing()) {

			m_prDialog.show();
		}
	}

	String[] values;

	int[] exts;
	long[] durs;
	int[] keys;

	private void setupTabHost() {
		// A TabHost found with findViewById must have setup() called before tabs are added.
		mTabHost = (TabHost) findViewById(res.GetId(getBaseContext(), "tabhost"));
		mTabHost.setup();
	}

	/**
	 * The box can close only through OK: Back and search are swallowed, and touches outside it are
	 * ignored.
	 */
	private void ShowMessageBox(String messageText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		builder.setMessage(messageText);
		builder.setNegativeButton(LocalLanguage.getValue("id_9", "OK"), null);
		AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Starts the local file scan once per activity. The spinner is skipped when getAudioFiles has
	 * already put songs into allFiles, so the user can browse them while the scan runs.
	 */
	private void getLocalLoaded() {
		if (!m_isLocalLoaded) {
			if (allFiles.size() == 0) {
				StartLoading();
			}
			fileSearch.execute();
			m_isLocalLoaded = true;
		}
	}

	/**
	 * Does nothing when a server is already loaded. Otherwise the server tab is shown at once, and
	 * a thread tries up to three times, 3 s apart, to get the server names, passing the attempts
	 * left (2, 1, then 0). It ends by posting code 1 on success or code 0 on failure, so it can
	 * take about 9 s in the worst case.
	 */
	private void StartLoadingServer() {
		if (!dlna.isServerLoaded()) {
			StartLoading();
			openServerControls();
			indexServerFolder = 0;
			Thread startLoadingServer = new Thread(new Runnable() {

				@Override
				public void run() {
					int k = 3;
					while (k > 0) {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						k--;
						if (dlna.getServerNames(k)) {
							break;
						}
					}

					// onDestroy clears m_handle when the screen is left while this thread sleeps.
					Handler handle = m_handle;
					if (handle == null) {
						return;
					}
					if (dlna.isServerLoaded()) {
						handle.sendEmptyMessage(1);
					} else {
						handle.sendEmptyMessage(0);
					}
				}
			}, "Loading Server (MusicExplorer)");
			startLoadingServer.start();
		}
	}

	private void OpenServerListControl() {
		if (m_ServerListLayout != null) {
			m_ServerListLayout.setVisibility(View.VISIBLE);
			m_ServerListLayout.setEnabled(true);

		}
	}

	/**
	 * Hides and disables the picker only if it is showing, so repeated calls have no effect.
	 */
	private void CloseServerListControl() {
		if (m_ServerListLayout != null) {
			if (m_ServerListLayout.getVisibility() == View.VISIBLE) {
				m_ServerListLayout.setVisibility(View.GONE);
				m_ServerListLayout.setEnabled(false);
			}
		}
	}

	/**
	 * Switches to the server tab (index 5) and sets isDLNA, which sends list clicks to the server
	 * branch of onItemClick.
	 */
	private void openServerControls() {
		isDLNA = true;
		m_ServerName.setText(DlnaServer.selectedServerName);
		mTabHost.setCurrentTab(5);
		LogManager.writeDebug("%%%%%%%%%%%%%%%%%%%%" + mTabHost.getCurrentTabTag());
	}

	/**
	 * Sizes the panels from the longer screen side. With a 1280x720 display, m_window_width is
	 * 1250, which is above 970, so the device panel gets 24% (300 px), navigation gets 10% (125),
	 * and the left list and the server folder list get 27% (337, with integer division
	 * truncating).
	 */
	private void calculateSize() {
		if (getWindowManager().getDefaultDisplay().getWidth() > getWindowManager().getDefaultDisplay().getHeight()) {
			m_window_width = getWindowManager().getDefaultDisplay().getWidth() - 30;
		} else {
			m_window_width = getWindowManager().getDefaultDisplay().getHeight() - 30;
		}
		final int width = m_window_width;
		LinearLayout ll;
		LinearLayout.LayoutParams lp;
		ll = (LinearLayout) findViewById(res.GetId(getBaseContext(), "DevicesLinear"));
		lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		// Screens wider than 970 px give the device panel 24% of the width; smaller ones give it
		// 21%.
		if (width > 970) {
			lp.width = width * 24 / 100;
		} else {

			lp.width = width * 21 / 100;
		}

		ll.setLayoutParams(lp);
		ll = (LinearLayout) findViewById(res.GetId(getBaseContext(), "NavigationLinear"));
		lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lp.width = width * 10 / 100;
		ll.setLayoutParams(lp);
		lp = (LinearLayout.LayoutParams) m_leftList.getLayoutParams();
		lp.width = width * 27 / 100;
		m_leftList.setLayoutParams(lp);

		lp = (LinearLayout.LayoutParams) m_ServerFolderView.getLayoutParams();
		lp.width = width * 27 / 100;
		m_ServerFolderView.setLayoutParams(lp);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The steps below run in order: views are looked up before listeners and sizes are set on
		// them, and the shared lists are created before the tab switch at the end triggers
		// onTabChanged.
		super.onCreate(savedInstanceState);
		if(vendorKey == 0)
		{
			LogManager.writeError("Incorrect vendor key.");
			finish();
		}
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The DlnaServer gets the same handler that processes the message codes listed above.
		dlna = new DlnaServer(this, m_handle);
		// SCREEN_ORIENTATION_SENSOR_LANDSCAPE exists only from API 9, so API 8 and older get fixed
		// landscape.
		if (Build.VERSION.SDK_INT <= 8) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		setContentView(res.GetLayoutId(getBaseContext(), "prodvd_musicnavigation"));
		LogManager.writeDebug("------------Start Init OnCreate");
		setupTabHost();
		// These ThumbnailAdapter statics are shared by every adapter instance, so they are set
		// before any list is built.
		ThumbnailAdapter.mediaType = 0;
		ThumbnailAdapter.Helvetica = Typeface.createFromAsset(getAssets(), "helvetica.ttf");
		// Each tab's tag is its localized label, and onTabChanged tells tabs apart by comparing
		// against the same LocalLanguage lookups.
		setupTab(new TextView(this), LocalLanguage.getValue("id_20", "Song"), MusicTagTypes.MusicTagTypes_Songs);
		setupTab(new TextView(this), LocalLanguage.getValue("id_21", "Album"), MusicTagTypes.MusicTagTypes_Albums);
		setupTab(new TextView(this), LocalLanguage.getValue("id_22", "Artist"), MusicTagTypes.MusicTagTypes_Artists);
		setupTab(new TextView(this), LocalLanguage.getValue("id_23", "Genre"), MusicTagTypes.MusicTagTypes_Genres);
		setupTab(new TextView(this), LocalLanguage.getValue("id_24", "Playlist"), MusicTagTypes.MusicTagTypes_Playlists);
		setupTab(new TextView(this), LocalLanguage.getValue("id_17", "Server"), MusicTagTypes.ServerFiles);
		pathTitle = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_ServerPath"));

		if (Build.VERSION.SDK_INT >= 21) {
			pfplayer.getWrapperObj().WrapperInit(9999);
		}
		pfplayer.getWrapperObj().WrapperInit(SystemInfo.getProcessorCoreCount());

		LogManager.writeDebug("before WrapperSetDeviceInfo ...");
		// The background buffering flag is passed to the wrapper as 1 or 0.
		pfplayer.getWrapperObj().WrapperSetDeviceInfo(SystemInfo.getProcessorCoreCount(), SystemInfo.readCpuSpeed() / 1000,
				SystemInfo.CPU_TYPE.ordinal(), (DlnaServer.getEnableBackgroundBuffering() == true) ? 1 : 0);
		LogManager.writeDebug("after WrapperSetDeviceInfo ");

		// The library path is built from the package name under /data/data.
		pfplayer.getWrapperObj().WrapperSetEnvParams(Build.MODEL, 0, "/data/data/" + getPackageName() + "/lib/");

		m_activeTab = MusicTagTypes.MusicTagTypes_Songs;
		m_leftList = (ListView) findViewById(res.GetId(getBaseContext(), "ProDVD_leftList"));
		m_rightList = (ListView) findViewById(res.GetId(getBaseContext(), "ProDVD_rightList"));
		m_songsList = (ListView) findViewById(res.GetId(getBaseContext(), "ProDVD_SongsList"));
		m_addPlaylistControl = (LinearLayout) findViewById(res.GetId(getBaseContext(), "ProDVD_AddPlaylistControl"));
		m_ServerLoading_bar = (ProgressBar) findViewById(res.GetId(getBaseContext(), "ProDVD_ServerLoading_bar"));
		// Stays hidden until initServerSearch starts a listing.
		m_ServerLoading_bar.setVisibility(View.INVISIBLE);
		ImageView m_exit = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_MusicExit"));
		m_exit.setOnClickListener(this);
		// Check boxes stay off until OpenCreatePlayList turns them on.
		ThumbnailAdapter.setCheckTools(false);
		m_ServerName = (TextView) findViewById(res.GetId(getBaseContext(), "serverName"));
		m_ServerName.setOnClickListener(this);

		m_ServerLists = (ListView) findViewById(res.GetId(getBaseContext(), "ProDVD_ServerList"));
		m_ServerLists.setOnItemClickListener(this);
		// Each list's tag is how onItemClick and onCreateContextMenu know which list raised the
		// event.
		m_ServerLists.setTag("SelectServer");
		m_ServerListLayout = (LinearLayout) findViewById(res.GetId(getBaseContext(), "ProDVD_ServerListLayout"));
		m_ServerListLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CloseServerListControl();
			}
		});

		serverIcon = (ImageView) findViewById(res.GetId(getBaseContext(), "oddImage"));
		deviceIcon = (ImageView) findViewById(res.GetId(getBaseContext(), "deviceImage"));
		deviceIcon.setOnClickListener(this);
		serverIcon.setOnClickListener(this);
		// The app starts in server mode, so the server icon is marked and the local navigation
		// panel is hidden.
		serverIcon.setSelected(true);
		indexingText = (TextView) findViewById(res.GetId(getBaseContext(), "IndexingText"));
		indexingText.setText(null);
		indexingText.setTextColor(Color.BLACK);
		navigationLinear = (LinearLayout) findViewById(res.GetId(getBaseContext(), "NavigationLinear"));
		navigationLinear.setVisibility(View.GONE);
		ImageView img = (ImageView) findViewById(res.GetId(getBaseContext(), "musicNamesContent"));
		img.setOnClickListener(this);
		img.setSelected(true);
		lastSelectedView = img;
		// Songs are preselected to match tab 0; songImage and playlistImage are kept because
		// onTabChanged marks them directly.
		songImage = img;

		img = (ImageView) findViewById(res.GetId(getBaseContext(), "albumContent"));
		img.setOnClickListener(this);

		img = (ImageView) findViewById(res.GetId(getBaseContext(), "artistContent"));
		img.setOnClickListener(this);

		img = (ImageView) findViewById(res.GetId(getBaseContext(), "genreContent"));
		img.setOnClickListener(this);

		img = (ImageView) findViewById(res.GetId(getBaseContext(), "playlistContent"));
		img.setOnClickListener(this);
		playlistImage = img;

		img = (ImageView) findViewById(res.GetId(getBaseContext(), "currentFolderRefresh"));
		img.setOnClickListener(this);

		ImageView m_backFolder = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_ServerImagePreviuse"));
		m_backFolder.setOnClickListener(this);
		if (ThumbnailAdapter.Helvetica != null) {
			pathTitle.setTypeface(ThumbnailAdapter.Helvetica);
			m_ServerName.setTypeface(ThumbnailAdapter.Helvetica);

		}

		m_ServerFolderView = (ListView) findViewById(res.GetId(getBaseContext(), "ProDVD_ServerFolderList"));
		m_ServerFileView = (ListView) findViewById(res.GetId(getBaseContext(), "ProDVD_ServerFileList"));
		m_leftList.setOnItemClickListener(this);
		m_rightList.setOnItemClickListener(this);
		m_songsList.setOnItemClickListener(this);
		m_ServerFolderView.setOnItemClickListener(this);
		m_ServerFileView.setOnItemClickListener(this);
		// Called only after m_leftList and m_ServerFolderView have been found, since it resizes
		// both.
		calculateSize();

		ImageButton btnSplitter = (ImageButton) findViewById(res.GetId(getBaseContext(), "Splitter"));
		// Dragging a splitter widens or narrows the left list (local mode) or the folder list
		// (server mode) by the pointer's x relative to the splitter. A move is ignored once the
		// width is below 10% while shrinking, or above 55% (local) or 65% (server) while growing.
		// For 1250 px that means about 125 to 687 px locally; the limit is checked before the step
		// is added, so one move can overshoot it.
		OnTouchListener split = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:

					LinearLayout.LayoutParams lp;
					if (isDLNA) {
						lp = (LinearLayout.LayoutParams) m_ServerFolderView.getLayoutParams();
						if (((event.getX() <= 0) && (m_window_width * 0.10F > lp.width)) || ((event.getX() >= 0) && (m_window_width * 0.65F < lp.width))) {
							break;
						}
						lp.width = (int) (lp.width + event.getX());
						m_ServerFolderView.setLayoutParams(lp);

					} else {
						lp = (LinearLayout.LayoutParams) m_leftList.getLayoutParams();
						if (((event.getX() <= 0) && (m_window_width * 0.10F > lp.width)) || ((event.getX() >= 0) && (m_window_width * 0.55F < lp.width))) {
							break;
						}
						lp.width = (int) (lp.width + event.getX());
						m_leftList.setLayoutParams(lp);
					}
					v.setSelected(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setSelected(false);
					break;

				}
				// Returning false lets the button's own touch handling run as well.
				return false;
			}
		};
		btnSplitter.setOnTouchListener(split);
		btnSplitter = (ImageButton) findViewById(res.GetId(getBaseContext(), "Splitter1"));
		// One listener serves both splitters, the one in the local layout and the one in the
		// server layout.
		btnSplitter.setOnTouchListener(split);

		ListItemAdapter.media = null;
		m_leftList.setTag("left");
		m_rightList.setTag("right");
		m_songsList.setTag("content");

		m_leftList.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {

			}
		});

		// registerForContextMenu makes the activity the context-menu listener of both lists, so
		// long presses reach onCreateContextMenu.
		registerForContextMenu(m_leftList);
		registerForContextMenu(m_rightList);

		isDLNA = false;
		mTabHost.setOnTabChangedListener(this);

		// These lists must exist before setCurrentTab below, because onTabChanged and
		// updateFileManager read them.
		allFiles = new ArrayList<ItemMediaInfo>();
		m_Albums = new ArrayList<AlbumItem>();
		m_Artist = new ArrayList<String>();
		folderList = new ArrayList<String>();
		m_ActivePlayList = new ArrayList<String>();
		m_aFiles = new ArrayList<ItemMediaInfo>();
		m_Genres = new ArrayList<String>();
		m_dlna_path = new ArrayList<String>();
		m_ServerFiles = new ArrayList<ItemMediaInfo>();
		serverFolderList = new ArrayList<String>();
		fileSearch = new ProDVD_FileSearch();
		// The scanner fills these same list objects in place and reports back through
		// updateFileManager and SearchFileManagerFinish.
		fileSearch.pushMediaList(allFiles);
		fileSearch.setFileType(0);
		fileSearch.setGenresList(m_Genres);
		fileSearch.setArtistAndAlbumLists(m_Artist, m_Albums);
		fileSearch.setOnUpdateFileManager(this);
		fileSearch.setFolderList(folderList);
		m_ServerFileView.setTag("ServerFile");
		m_ServerFolderView.setTag("ServerFolder");
		// The tab strip is hidden; the navigation images and server icons switch tabs instead.
		mTabHost.getTabWidget().setVisibility(View.GONE);

		// Adding the first tab already made tab 0 current, and TabHost ignores a switch to the
		// current tab. Going to 5 and back to 0 makes onTabChanged run for the Song tab now that
		// the listener is set.
		mTabHost.setCurrentTab(5);
		mTabHost.setCurrentTab(0);
		ThumbnailAdapter.b_AddFiles = false;
		ThumbnailAdapter.addToPlaylistButton = (Button) findViewById(res.GetId(getBaseContext(), "ProDVD_AddToPlaylist"));
		ThumbnailAdapter.addToPlaylistButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Both modes first hide the OK/Cancel bar and the check boxes. Add mode appends
				// the checked songs to the open playlist and saves it. Delete mode removes the
				// checked songs or playlists.
				CloseCreatePlayList();
				if (!bIsDeleteItems) {
					// The "Add Files" placeholder must be at index 0, because the path arrays
					// below start at index 1.
					if (m_PlCont.m_LastSelectedItems.size() == 0) {
						ItemMediaInfo addFilesItem = new ItemMediaInfo();
						addFilesItem.displayName = LocalLanguage.getValue("id_25", "Add Files");
						addFilesItem.isCreated = true;

						addFilesItem.isLooping = false;
						m_PlCont.m_LastSelectedItems.add(addFilesItem);
					}
					for (int j = 0; j < allFiles.size(); j++) {
						if (allFiles.get(j).isChecked == true) {
							allFiles.get(j).isChecked = false;
							// A song already in the playlist is added again as a separate copy
							// with its own isChecked, so the two entries can be checked and
							// removed on their own in delete mode.
							if (m_PlCont.m_LastSelectedItems.indexOf(allFiles.get(j)) < 0) {
								m_PlCont.m_LastSelectedItems.add(allFiles.get(j));
							} else {
								ItemMediaInfo copy = new ItemMediaInfo();
								copy.isCreated = true;
								copy.bmp = allFiles.get(j).bmp;
								copy.displayName = allFiles.get(j).displayName;
								copy.artist = allFiles.get(j).artist;
								copy.albumName = allFiles.get(j).albumName;
								copy.duration = allFiles.get(j).duration;
								copy.genre = allFiles.get(j).genre;
								copy.imagePath = allFiles.get(j).imagePath;
								copy.isLooping = allFiles.get(j).isLooping;
								copy.fullPath = allFiles.get(j).fullPath;
								copy.isChecked = false;
								m_PlCont.m_LastSelectedItems.add(copy);
							}
						}
					}
					// Index 0 is skipped. For [Add Files, a, b], the array becomes {a.fullPath,
					// b.fullPath} with length 2, and it replaces the stored contents of the
					// playlist at m_aIndexPlayList.
					String[] ItemsPaths = new String[m_PlCont.m_LastSelectedItems.size() - 1];
					for (int Index = 1; m_PlCont.m_LastSelectedItems.size() > Index; Index++) {
						ItemsPaths[Index - 1] = m_PlCont.m_LastSelectedItems.get(Index).fullPath;
						LogManager.writeDebug("-----------------ITEM TEXT ----PATH=:" + ItemsPaths[Index - 1]);
					}
					int err = pfplayer.getWrapperObj().WrapperSavePlaylist(m_PlCont.PlaylistNames.get(m_PlCont.m_aIndexPlayList).getName(), ItemsPaths, ItemsPaths.length);

					LogManager.writeDebug("-----------------WrapperSavePlaylist------------ " + err);
					// Add mode runs on the Songs tab, so this switch fires onTabChanged, which
					// rebuilds the playlist view from m_PlCont.
					mTabHost.setCurrentTab(4);
					return;
				}

				else {
					bIsDeleteItems = false;
					if (!bIsLeft) {
						// After a removal the index steps back, so the entry that slid into that
						// slot is checked too. For example, with entries 1 and 2 both checked,
						// removing 1 moves 2 into slot 1, and that slot is tested again. The
						// placeholder at 0 is never touched.
						for (int Index = 1; m_PlCont.m_LastSelectedItems.size() > Index; Index++) {
							if (m_PlCont.m_LastSelectedItems.get(Index).isChecked) {
								m_PlCont.m_LastSelectedItems.get(Index).isChecked = false;
								m_PlCont.m_LastSelectedItems.remove(Index);
								Index = Index - 1;
							}
						}
						String[] FullPaths = new String[m_PlCont.m_LastSelectedItems.size() - 1];
						for (int k = 0; FullPaths.length > k; k++) {
							FullPaths[k] = m_PlCont.m_LastSelectedItems.get(k + 1).fullPath;
						}
						int err = pfplayer.getWrapperObj().WrapperSavePlaylist(m_PlCont.PlaylistNames.get(m_PlCont.m_aIndexPlayList).getName(), FullPaths, FullPaths.length);
						SetPlayListItem();
						LogManager.writeDebug("-----------------WrapperSavePlaylist------------ " + err);
						mTabHost.setCurrentTab(4);
						return;
					}
					// Checked playlists are deleted from the wrapper and from the list; index 0,
					// the "Create Playlist" entry, is skipped, and the index steps back after each
					// removal as above.
					for (int k = 1; k < m_PlCont.PlaylistNames.size(); k++) {
						if (m_PlCont.PlaylistNames.get(k).isChecked()) {
							pfplayer.getWrapperObj().WrapperDeletePlaylist(m_PlCont.PlaylistNames.get(k).getName());
							m_PlCont.PlaylistNames.remove(k);
							k = k - 1;
						}
					}
					bIsLeft = false;
					PlayListItemsAdapter.g_isCheck = false;
					// If the selected playlist was past the new end it falls back to 1. For
					// example, names [Create, A, B] with index 2 selected: deleting B leaves size
					// 2, so the index becomes 1.
					if (m_PlCont.m_aIndexPlayList >= m_PlCont.PlaylistNames.size()) {
						m_PlCont.m_aIndexPlayList = 1;
					}

					m_leftList.setAdapter(new PlayListItemsAdapter(v.getContext(), m_PlCont.PlaylistNames));

					((PlayListItemsAdapter) m_leftList.getAdapter()).setSelectedChanged(m_PlCont.m_aIndexPlayList);
					// When only "Create Playlist" is left, no playlist is loaded and the right
					// list is emptied.
					if (m_PlCont.PlaylistNames.size() == 1) {
						m_rightList.setAdapter(null);
					} else {
						SelectPlaylist(m_PlCont.PlaylistNames.get(m_PlCont.m_aIndexPlayList).getName());
					}
				}
			}
		});

		ThumbnailAdapter.addToPlaylistButton.setTag("0");
		// Disabled at start; the delete long press enables it.
		ThumbnailAdapter.addToPlaylistButton.setEnabled(false);

		Button cancelButton = (Button) findViewById(res.GetId(getBaseContext(), "ProDVD_AddToPlaylistCancel"));
		cancelButton.setText(LocalLanguage.getValue("id_28", "Cancel"));
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Cancel saves nothing and returns to the playlist tab. In delete mode on the
				// right list it clears the check marks; on the left list it rebuilds the names
				// adapter with checking turned off.
				CloseCreatePlayList();
				if (!bIsDeleteItems) {
					if (m_PlCont.m_LastSelectedItems.size() == 0) {
						ItemMediaInfo addFilesItem = new ItemMediaInfo();
						addFilesItem.displayName = LocalLanguage.getValue("id_25", "Add Files");
						addFilesItem.isCreated = true;
						addFilesItem.isLooping = false;
						m_PlCont.m_LastSelectedItems.add(addFilesItem);
					}

					if (!ThumbnailAdapter.addToPlaylistButton.getTag().equals("0")) {
						for (int k = 0; k < allFiles.size(); k++) {
							if (allFiles.get(k).isChecked == true) {
								allFiles.get(k).isChecked = false;
							}
						}
						mTabHost.setCurrentTab(4);
						return;
					}
					mTabHost.setCurrentTab(4);

				} else {

					bIsDeleteItems = false;
					if (!bIsLeft) {

						for (int k = 0; k < m_PlCont.m_LastSelectedItems.size(); k++) {
							if (m_PlCont.m_LastSelectedItems.get(k).isChecked) {
								m_PlCont.m_LastSelectedItems.get(k).isChecked = false;
							}
						}

						mTabHost.setCurrentTab(4);
						return;
					}
					m_leftList.setAdapter(new PlayListItemsAdapter(v.getContext(), m_PlCont.PlaylistNames));
					bIsLeft = false;
					PlayListItemsAdapter.g_isCheck = false;
					((PlayListItemsAdapter) m_leftList.getAdapter()).setSelectedChanged(m_PlCont.m_aIndexPlayList);

				}
			}
		});
		// MediaStore songs are read synchronously first, so the songs list can show them before
		// the scanner reports.
		getAudioFiles();
		updateFileManager(0);

		// A negative result from WrapperDLNALoad only shows a toast; the server is then never
		// loaded in this session.
		if ((pfplayer.getWrapperObj().WrapperDLNALoad()) < 0) {
			Toast.makeText(this, "can't DLNA load!", Toast.LENGTH_SHORT).show();
		} else {
			LogManager.writeDebug("------------End-------------------");
			StartLoadingServer();
		}

	}

	/**
	 * Meaningful in delete mode only: true when playlist names (left list) are being deleted,
	 * false when songs of one playlist (right list) are.
	 */
	boolean bIsLeft = false;

	public void SetPlayListItem() {
		m_rightList.setAdapter(new ThumbnailAdapter(this, m_PlCont.m_LastSelectedItems));
	}

	/**
	 * Toggles the server picker. Names come from the wrapper into parallel arrays. The current
	 * server is found case-insensitively, and until the user has picked a server it is swapped to
	 * the top. For example, [A, B, C] with C selected becomes [C, B, A] with C highlighted at
	 * index 0.
	 */
	private void ShowServerList() {

		if (m_ServerListLayout.getVisibility() == View.VISIBLE) {
			CloseServerListControl();
		} else {
			int serverCount = pfplayer.getWrapperObj().WrapperDLNAGetServersCount();
			if (serverCount > 0) {
				m_ServerOptions.ServerNames = new String[serverCount];
				String[] manufacturer = new String[serverCount];
				String[] ipaddress = new String[serverCount];
				String[] uuid = new String[serverCount];
				pfplayer.getWrapperObj().WrapperDLNAFillServerNames(m_ServerOptions.ServerNames, manufacturer, ipaddress, uuid, serverCount);
				m_ServerLists.setAdapter(new TextAdapter(this, m_ServerOptions.ServerNames, uuid));

				int index;
				for (index = 0; index < m_ServerOptions.ServerNames.length; index++) {
					if (m_ServerOptions.ServerNames[index].equalsIgnoreCase(DlnaServer.selectedServerName)) {
						break;
					}
				}
				if (!m_ServerOptions.isFirstSelected) {
					if (index < m_ServerOptions.ServerNames.length && index > 0) {
						String temp = m_ServerOptions.ServerNames[0];
						m_ServerOptions.ServerNames[0] = m_ServerOptions.ServerNames[index];
						m_ServerOptions.ServerNames[index] = temp;
						index = 0;
					}
				}

				// The picker is shown through handler code 201 and highlights the current server.
				m_handle.sendEmptyMessage(201);
				((TextAdapter) m_ServerLists.getAdapter()).setSelectedChanged(index);

			} else {
				// With no servers found, the picker stays closed and a message box reports it.
				ShowMessageBox(LocalLanguage.getValue("id_14", "No server found."));
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {

		// Works only on the playlist tab and outside delete mode. A long press on any row but 0
		// (the "Create Playlist" or "Add Files" entry) opens delete mode with that row checked; no
		// menu items are added.
		if (m_ActiveTypeIndex == 4) {
			if (!bIsDeleteItems) {
				AdapterContextMenuInfo info;
				try {
					info = (AdapterContextMenuInfo) menuInfo;
				} catch (ClassCastException e) {
					e.printStackTrace();
					return;
				}

				if (info.position != 0) {
					OpenCreatePlayList();
					ThumbnailAdapter.addToPlaylistButton.setText(LocalLanguage.getValue("id_26", "Delete"));

					ThumbnailAdapter.addToPlaylistButton.setEnabled(true);
					bIsDeleteItems = true;
					// The list tag tells whether a playlist name or a song of the open playlist
					// was pressed.
					if (v.getTag().toString().endsWith("left")) {
						ThumbnailAdapter.setCheckTools(false);
						bIsLeft = true;
						PlayListItemsAdapter.g_isCheck = true;
						PlayListItemsAdapter.nCount = 1;
						m_PlCont.PlaylistNames.get(info.position).setChecked(true);
						m_leftList.setAdapter(new PlayListItemsAdapter(this, m_PlCont.PlaylistNames));
					} else {
						bIsLeft = false;
						ThumbnailAdapter.count = 1;
						m_PlCont.m_LastSelectedItems.get(info.position).isChecked = true;
						m_rightList.setAdapter(new ThumbnailAdapter(this, m_PlCont.m_LastSelectedItems));
					}
				}
			}
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		AdapterContextMenuInfo info;
		try {
			info = (AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			e.printStackTrace();
			return false;
		}

		// Row 0 is the create/add placeholder, so menu selections on it are refused.
		if (info.position == 0) {
			return false;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	private void setupTab(final View view, final String tag, MusicTagTypes type) {
		TabSpec spec = mTabHost.newTabSpec(tag).setIndicator(tag);
		// The songs tab and the server tab have their own content views; album, artist, genre and
		// playlist all share ProDVD_idTab1, with its left and right lists.
		switch (type) {
		case MusicTagTypes_Songs:
			spec.setContent(res.GetId(getBaseContext(), "ProDVD_idTab2"));

			break;

		case ServerFiles:
			spec.setContent(res.GetId(getBaseContext(), "idServer"));
			break;

		default:
			spec.setContent(res.GetId(getBaseContext(), "ProDVD_idTab1"));
			break;
		}

		mTabHost.addTab(spec);
	}

	/**
	 * Fills m_aFiles with the local songs whose album matches the selected one case-insensitively,
	 * a name ending in "<unknown>" being matched as the empty string. The name is remembered in
	 * m_selectedAlbumName, so updateFileManager can find the album again after the list changes.
	 * With no match, the right list keeps the adapter it had.
	 */
	private void SelectionAlbum() {
		m_aFiles.clear();

		if (m_Albums.size() > 0) {
			m_selectedAlbumName = m_Albums.get(m_aIndexAlbums).getAlbumName();
			if (m_selectedAlbumName.endsWith("<unknown>")) {
				m_selectedAlbumName = "";
			}
			for (int k = 0; k < allFiles.size(); k++) {
				String m_tmp = allFiles.get(k).albumName;
				if (m_selectedAlbumName.equalsIgnoreCase(m_tmp)) {
					m_aFiles.add(allFiles.get(k));
				}
			}

			UpdateActiveListView();
			ThumbnailAdapter.isAlbum = true;
		} else {
			m_rightList.setAdapter(null);
		}

	}

	/**
	 * Same filtering as SelectionAlbum, by artist name, using m_aIndexArtists.
	 */
	private void SelectionArtist() {
		m_aFiles.clear();

		if (m_Artist.size() > 0) {
			String mSelectArtist = m_Artist.get(m_aIndexArtists);
			if (mSelectArtist.endsWith("<unknown>")) {
				mSelectArtist = "";
			}
			for (int k = 0; k < allFiles.size(); k++) {
				String m_tmp = allFiles.get(k).artist;
				if (mSelectArtist.equalsIgnoreCase(m_tmp)) {
					m_aFiles.add(allFiles.get(k));
				}
			}

			UpdateActiveListView();

		} else {
			m_rightList.setAdapter(null);
		}
	}

	/**
	 * Same filtering by genre. getAudioFiles also stores "" for genres named "<unknown>", so both
	 * sides meet on the empty string.
	 */
	private void SelectionGenres() {
		m_aFiles.clear();
		if (m_Genres.size() > 0) {
			String mSelectGenres = m_Genres.get(m_aIndexGenres);

			if (mSelectGenres.endsWith("<unknown>")) {
				mSelectGenres = "";
			}

			for (int k = 0; k < allFiles.size(); k++) {
				String m_tmp = allFiles.get(k).genre;
				if (mSelectGenres.equalsIgnoreCase(m_tmp)) {
					m_aFiles.add(allFiles.get(k));
				}
			}
			UpdateActiveListView();

		} else {
			m_rightList.setAdapter(null);
		}
	}

	/**
	 * The scroll state is saved and restored around the adapter swap, so a refresh keeps the
	 * user's place. An empty m_aFiles leaves the list as it is.
	 */
	private void UpdateActiveListView() {

		if (m_aFiles.size() > 0) {
			if (m_rightList != null) {
				Parcelable state = m_rightList.onSaveInstanceState();
				ThumbnailAdapter ad = new ThumbnailAdapter(this, m_aFiles);
				if (ad != null) {
					m_rightList.setAdapter(ad);
				}
				m_rightList.onRestoreInstanceState(state);
			}
		}
	}

	/**
	 * Turns on check boxes and shows the bar with its button labeled OK; the delete long press
	 * relabels it "Delete" right after calling this.
	 */
	private void OpenCreatePlayList() {
		ThumbnailAdapter.setCheckTools(true);
		m_addPlaylistControl.setVisibility(View.VISIBLE);
		ThumbnailAdapter.addToPlaylistButton.setText(LocalLanguage.getValue("id_9", "OK"));
	}

	private void CloseCreatePlayList() {
		ThumbnailAdapter.setCheckTools(false);
		m_addPlaylistControl.setVisibility(View.GONE);

	}

	/**
	 * Rebuilds m_LastSelectedItems from the wrapper: first the placeholder, then one entry per
	 * stored path. A path is matched by prefix against allFiles, the first library song whose path
	 * starts with it being taken, and songs already in the list are copied as in add mode.
	 */
	private void SelectPlaylist(String playlistName) {
		LogManager.writeDebug("Begin SelectPlaylist");
		int ItemCount = pfplayer.getWrapperObj().WrapperGetPlaylistItemsCount(playlistName);
		ItemMediaInfo opt = new ItemMediaInfo();
		opt.displayName = LocalLanguage.getValue("id_25", "Add Files");
		opt.isCreated = true;
		opt.isLooping = false;
		LogManager.writeDebug("  start ---------");
		m_PlCont.m_LastSelectedItems.clear();
		m_PlCont.m_LastSelectedItems.add(opt);

		if (ItemCount <= 0) {
			LogManager.writeDebug("  SelectPlaylist Item Count is Nuull" + ItemCount + "playlistName " + playlistName);
			m_rightList.setAdapter(new ThumbnailAdapter(this, m_PlCont.m_LastSelectedItems));
		} else {
			String[] ItemsPaths = new String[ItemCount];
			if (pfplayer.getWrapperObj().WrapperFillPlaylistItemsName(playlistName, ItemsPaths, ItemCount) >= 0) {
				for (int k = 0; k < ItemCount; k++) {

					boolean bIsFound = false;
					for (int j = 0; j < allFiles.size(); j++) {
						if (allFiles.get(j).fullPath.startsWith(ItemsPaths[k])) {
							if (m_PlCont.m_LastSelectedItems.indexOf(allFiles.get(j)) < 0) {
								m_PlCont.m_LastSelectedItems.add(allFiles.get(j));
							}
							else{
								ItemMediaInfo copy = new ItemMediaInfo();
								copy.isCreated = true;
								copy.bmp = allFiles.get(j).bmp;
								copy.displayName = allFiles.get(j).displayName;
								copy.artist = allFiles.get(j).artist;
								copy.albumName = allFiles.get(j).albumName;
								copy.duration = allFiles.get(j).duration;
								copy.genre = allFiles.get(j).genre;
								copy.imagePath = allFiles.get(j).imagePath;
								copy.isLooping = allFiles.get(j).isLooping;
								copy.fullPath = allFiles.get(j).fullPath;
								copy.isChecked = false;
								m_PlCont.m_LastSelectedItems.add(copy);								
							}
							bIsFound = true;
							break;
						}
					}

					// A path with no library match gets a bare entry named after its last segment.
					// For example, "/sdcard/Music/a.mp3" becomes "a.mp3". Its duration is -10 when
					// the file does not exist or the check throws.
					if (!bIsFound) {
						ItemMediaInfo pathItem = new ItemMediaInfo();
						pathItem.fullPath = ItemsPaths[k];
						if (pathItem.fullPath.lastIndexOf("/") > 0) {
							pathItem.displayName = pathItem.fullPath.substring(pathItem.fullPath.lastIndexOf("/") + 1);
						}
						try {
							File f = new File(pathItem.fullPath);
							if (!f.exists()) {
								pathItem.duration = -10;
							}
						} catch (Exception e) {
							e.printStackTrace();
							pathItem.duration = -10;
						}

						m_PlCont.m_LastSelectedItems.add(pathItem);
						pathItem.isCreated = true;
						pathItem.isLooping = false;
					}
				}

				m_rightList.setAdapter(new ThumbnailAdapter(this, m_PlCont.m_LastSelectedItems));
				LogManager.writeDebug("End SelectPlaylist");

			} else {
				LogManager.writeDebug("  WrapperFillPlaylistItemsName is small from 0");
				// If the names cannot be read, the right list is emptied, although
				// m_LastSelectedItems still holds the placeholder.
				m_rightList.setAdapter(null);
			}
		}
	}

	/**
	 * Chooses the list the player receives and the position within it: allFiles for songs,
	 * m_aFiles for a category, m_ServerFiles for the server. The player reads that list from a
	 * static field, together with the scanner and the vendorKey set here.
	 */
	public void StartActivity(String filePath, int position) {
		if (isDLNA) {
			m_mediaState = 3;
		} else {
			m_mediaState = 0;
		}
		Intent intent = new Intent(this, ProDVD_SmartMobileAudioPlayer.class);
		ProDVD_SmartMobileAudioPlayer.vendorKey = 1;
		if (!isDLNA) {
			if (m_ActiveTypeIndex == 0) {
				ProDVD_SmartMobileAudioPlayer.mediaItemsInfo = allFiles;
			}
			if (m_ActiveTypeIndex == 4) {
				// The playlist rows include the placeholder, but the copy in m_aFiles does not. A
				// tap on row 3 therefore starts the player at index 2.
				position = position - 1;
				m_aFiles.clear();
				for (int k = 1; k < m_PlCont.m_LastSelectedItems.size(); k++) {
					m_aFiles.add(m_PlCont.m_LastSelectedItems.get(k));
				}

				ProDVD_SmartMobileAudioPlayer.mediaItemsInfo = m_aFiles;
			}
			if ((m_ActiveTypeIndex == 2) || (m_ActiveTypeIndex == 3) || (m_ActiveTypeIndex == 1)) {

				ProDVD_SmartMobileAudioPlayer.mediaItemsInfo = m_aFiles;

			}

			m_mediaState = 0;

		} else {
			ProDVD_SmartMobileAudioPlayer.mediaItemsInfo = m_ServerFiles;
		}
		intent.putExtra("m_path", filePath);
		intent.putExtra("m_isDVD", m_mediaState);
		intent.putExtra("GetCurrentRotation", getRequestedOrientation());
		LogManager.writeDebug("position  === " + position + "m_ActiveTypeIndex + " + m_ActiveTypeIndex);

		intent.putExtra("m_ActiveIndex", position);
		LogManager.writeDebug("before Set Start Path=" + filePath);

		ProDVD_SmartMobileAudioPlayer.m_LocalSearch = fileSearch;
		startActivity(intent);
		LogManager.writeDebug("After set Start Path");
	}

	/**
	 * Asks for a new playlist name, prefilled with ShowText. A name already in PlaylistNames,
	 * compared case-insensitively, brings a toast and reopens the dialog with the typed text. Back
	 * and search are swallowed here as in the other dialogs.
	 */
	private void EditDialogShow(final String ShowText) {
		alert = new AlertDialog.Builder(this);
		alert.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		input = new EditText(this);

		input.setSingleLine();
		alert.setView(input);
		input.setText(ShowText);

		alert.setTitle(LocalLanguage.getValue("id_29", "New Playlist"));

		alert.setNeutralButton(LocalLanguage.getValue("id_9", "OK"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				String playlistName = input.getText().toString();
				for (int k = 0; k < m_PlCont.PlaylistNames.size(); k++) {
					if (m_PlCont.PlaylistNames.get(k).getName().equalsIgnoreCase(playlistName)) {
						Toast.makeText(input.getContext(), LocalLanguage.getValue("id_27", "this name already used. Please, choose another name."), Toast.LENGTH_SHORT).show();
						EditDialogShow(playlistName);
						return;
					}

				}
				// The new playlist is appended and selected, then saved empty in the wrapper
				// (count 0). The app then moves to the Songs tab in add mode so files can be
				// checked, and the OK or Cancel handler re-adds the placeholder.
				ItemsPlayList item = new ItemsPlayList();
				item.setName(playlistName);
				m_PlCont.PlaylistNames.add(item);
				m_PlCont.m_aIndexPlayList = m_PlCont.PlaylistNames.size() - 1;
				String[] files = new String[1];

				pfplayer.getWrapperObj().WrapperSavePlaylist(playlistName, files, 0);
				m_PlCont.m_LastSelectedItems.clear();
				OpenCreatePlayList();
				mTabHost.setCurrentTab(0);
				dialog.dismiss();
			}
		});
		alert.setNegativeButton(LocalLanguage.getValue("id_28", "Cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.show();
		input.setFocusable(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!bIsDeleteItems) {
			// The == tests work because setTag stored these same string literals, and identical
			// literals are one interned object.
			if (parent.getTag() == "SelectServer") {
				CloseServerListControl();
				// Picking a different server clears the loaded flag and loads again; picking the
				// current one only closes the picker. After a pick, ShowServerList no longer
				// reorders the names.
				if (!DlnaServer.selectedServerName.equals(m_ServerOptions.ServerNames[position])) {
					DlnaServer.selectedServerName = m_ServerOptions.ServerNames[position];
					dlna.setServerLoaded(false);
					StartLoadingServer();
					m_ServerOptions.isFirstSelected = true;
				}

			} else if (isDLNA) {
				if (parent.getTag() == "ServerFile") {

					if (m_ServerFiles.size() > 0) {
						StartActivity(m_ServerFiles.get(position).fullPath, position);
					}

				} else if (parent.getTag() == "ServerFolder") {

					// Tapping the folder that is already highlighted does nothing.
					if (indexServerFolder != position) {
						ServerFolderSelected(position);
					}
				}
			} else {
				String tag = (String) parent.getTag();
				LogManager.writeDebug("--------Tag Info -----" + tag);
				if (m_ActiveTypeIndex == 0) {
					// On the Songs tab the tapped row indexes allFiles directly, since m_songsList
					// shows allFiles.
					StartActivity(allFiles.get(position).fullPath, position);
				} else if (parent.getTag().equals("left")) {
					if (m_ActiveTypeIndex == 4) {
						if (position == 0) {

							// Row 0 offers the first free name "My Playlist NNN", zero-padded to
							// three digits. For example, with 001 and 002 taken, k reaches 3 and
							// "My Playlist 003" is offered. If every number up to 999 is taken, no
							// dialog opens.
							for (int k = 1; k < 1000; k++) {
								String addText = LocalLanguage.getValue("id_30", "My Playlist") + " ";
								if (k < 10) {
									addText += "00" + k;
								} else if (k < 100) {
									addText += "0" + k;
								} else {
									addText += k;
								}
								boolean nameUsed = false;
								for (int i = 0; i < m_PlCont.PlaylistNames.size(); i++) {
									if (m_PlCont.PlaylistNames.get(i).getName().equals(addText)) {
										nameUsed = true;
										break;
									}
								}

								if (!nameUsed) {
									EditDialogShow(addText);
									return;
								}
							}

						} else {
							SelectPlaylist(m_PlCont.PlaylistNames.get(position).getName());
							m_PlCont.m_aIndexPlayList = position;
							((PlayListItemsAdapter) m_leftList.getAdapter()).setSelectedChanged(m_PlCont.m_aIndexPlayList);
						}
					} else if (m_ActiveTypeIndex == 3) {

						m_aIndexGenres = position;
						((TextItemsAdapter) m_leftList.getAdapter()).setSelectedChanged(position);
						SelectionGenres();
					} else if (m_ActiveTypeIndex == 2) {
						m_aIndexArtists = position;
						((TextItemsAdapter) m_leftList.getAdapter()).setSelectedChanged(position);
						SelectionArtist();
					} else if (m_ActiveTypeIndex == 1) {
						// An album is reloaded only when a different row is tapped.
						if (m_aIndexAlbums != position) {
							m_aIndexAlbums = position;
							((AlbumsAdapter) m_leftList.getAdapter()).setPosition(m_aIndexAlbums);
							SelectionAlbum();
						}
					}
				} else if (parent.getTag().equals("right")) {
					if (m_ActiveTypeIndex == 4) {
						if (position == 0) {// select Add Files
							mTabHost.setCurrentTab(0);
							OpenCreatePlayList();
						} else {
							// The position still counts the placeholder row; StartActivity
							// subtracts it.
							StartActivity(m_PlCont.m_LastSelectedItems.get(position).fullPath, position);
						}
					} else if ((m_ActiveTypeIndex == 1) || (m_ActiveTypeIndex == 3) || (m_ActiveTypeIndex == 2)) {
						StartActivity(m_aFiles.get(position).fullPath, position);
					}
				}

			}

		}
	}

	@Override
	public void updateFileManager(int type) {
		LogManager.writeDebug("updateFileManager...");
		// The spinner stays up until at least one local song has arrived.
		if (m_prDialog != null && m_prDialog.isShowing()) {
			if (allFiles.size() > 0) {
				m_prDialog.dismiss();
			}
		}
		if (!isDLNA || type != 0) {
			if (type == 1) {
				ServerUpdateActiveFolder();
			} else {
				if (!bIsLeft) {
					if (!bIsDeleteItems) {
						if (m_ActiveTypeIndex == 0) {
							if (m_songsList != null) {
								// The first visible row is restored after the adapter is replaced,
								// so new scan results do not scroll the list.
								final int currentPosition = m_songsList.getFirstVisiblePosition();
								m_adapter = new ThumbnailAdapter(this, allFiles);
								m_songsList.setAdapter(m_adapter);
								m_songsList.setSelection(currentPosition);
							}
						} else if (m_ActiveTypeIndex == 1) {
							if (m_Albums.size() > 0) {
								LogManager.writeDebug("TEst1");
								// "NULL" is the starting value, meaning no album has been chosen
								// yet, so the first album is taken.
								if (m_selectedAlbumName.equals("NULL")) {
									m_selectedAlbumName = m_Albums.get(0).getAlbumName();
									m_aIndexAlbums = 0;
								}
								LogManager.writeDebug("TEst2 ");

								// The album is looked up again by name, since scan results can
								// change the order; if the name is gone, the old index is kept.
								for (int k = 0; k < m_Albums.size(); k++) {
									if (m_Albums.get(k).getAlbumName().equals(m_selectedAlbumName) || m_Albums.get(k).getAlbumName().equals(m_selectedAlbumName)) {
										m_aIndexAlbums = k;
										break;
									}
								}

								LogManager.writeDebug("TEst 3 ");
								LogManager.writeDebug("Size is " + m_Albums.size());

								AlbumsAdapter m_a = new AlbumsAdapter(this, m_Albums);
								Parcelable state = m_leftList.onSaveInstanceState();
								m_leftList.setAdapter(m_a);

								m_a.setPosition(m_aIndexAlbums);
								m_leftList.onRestoreInstanceState(state);
								SelectionAlbum();
								return;

							} else {
								LogManager.writeDebug("Album Size is Null");
							}
						} else if (m_ActiveTypeIndex == 2) {
							if (m_Artist.size() > 0) {
								// The selected artist's name is kept across the sort, and
								// binarySearch with the same case-insensitive order finds its new
								// index. For example, with ["b", "C"] and "C" at 1, a new "a"
								// sorts to ["a", "b", "C"] and the search returns 2. Without a
								// selection (-1), the first artist is taken.
								String txt = "";
								if (m_aIndexArtists >= 0) {
									txt = m_Artist.get(m_aIndexArtists);
								}
								try {
									// The sort runs while holding the list's monitor; any
									// exception it throws is printed, and the refresh goes on with
									// the list as it stands.
									synchronized (m_Artist) {
										Collections.sort(m_Artist, String.CASE_INSENSITIVE_ORDER);
									}
								} catch (ArrayIndexOutOfBoundsException exm) {
									exm.printStackTrace();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								if (m_aIndexArtists >= 0) {
									m_aIndexArtists = Collections.binarySearch(m_Artist, txt, new Comparator<String>() {

										@Override
										public int compare(String object1, String object2) {
											// A null first argument always orders before the key.
											if (object1 == null) {
												return -1;
											} else {
												return object1.compareToIgnoreCase(object2);
											}
										}
									});
								} else {
									m_aIndexArtists = 0;
								}
								TextItemsAdapter m_a = new TextItemsAdapter(this, m_Artist.toArray());
								Parcelable state = m_leftList.onSaveInstanceState();
								m_leftList.setAdapter(m_a);
								m_a.setSelectedChanged(m_aIndexArtists);
								m_leftList.onRestoreInstanceState(state);
								SelectionArtist();
							}
						}

						else if (m_ActiveTypeIndex == 3) {
							if (m_Genres.size() > 0) {
								// Same name-keep, sort and binarySearch as the artist branch,
								// applied to genres.
								String txt = "";
								if (m_aIndexGenres >= 0) {
									txt = m_Genres.get(m_aIndexGenres);
								}
								try {
									synchronized (m_Genres) {
										Collections.sort(m_Genres, String.CASE_INSENSITIVE_ORDER);
									}
								} catch (ArrayIndexOutOfBoundsException exm) {
									exm.printStackTrace();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								if (m_aIndexGenres >= 0) {

									m_aIndexGenres = Collections.binarySearch(m_Genres, txt, new Comparator<String>() {
										@Override
										public int compare(String object1, String object2) {
											if (object1 == null) {
												return -1;
											} else {
												return object1.compareToIgnoreCase(object2);
											}
										}

									});

								} else {
									m_aIndexGenres = 0;
								}

								TextItemsAdapter m_a = new TextItemsAdapter(this, m_Genres.toArray());
								Parcelable state = m_leftList.onSaveInstanceState();
								m_leftList.setAdapter(m_a);
								m_a.setSelectedChanged(m_aIndexGenres);
								m_leftList.onRestoreInstanceState(state);
								SelectionGenres();
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void SearchFileManagerFinish(int type) {
		LogManager.writeDebug("SearchFileManagerFinish....");
		if (m_prDialog != null && m_prDialog.isShowing()) {
			m_prDialog.dismiss();
		}
		// The toast is shown only for type 0; other types just dismiss the spinner.
		if (type == 0) {
			Toast.makeText(this, LocalLanguage.getValue("id_18", "Search completed."), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		LogManager.writeDebug("  ---!" + tabId);
		// In delete mode every tab change is undone: switching back to 4 fires this method again
		// with "Playlist", and the nested setCurrentTab(4) then returns at once because 4 is
		// already current.
		if (bIsDeleteItems) {
			mTabHost.setCurrentTab(4);
		} else {
			// Both shared lists are cleared before each mode fills them, so no adapter is left
			// over from the last tab.
			m_leftList.setAdapter(null);
			m_rightList.setAdapter(null);
			ThumbnailAdapter.b_AddFiles = false;

			if (tabId.equals(LocalLanguage.getValue("id_20", "Song"))) {
				if (!songImage.isSelected()) {
					lastSelectedView.setSelected(false);
					songImage.setSelected(true);
					lastSelectedView = songImage;
				}
				m_ActiveTypeIndex = 0;
				m_activeTab = MusicTagTypes.MusicTagTypes_Songs;
				if (allFiles.size() != 0) {
					updateFileManager(0);
				}

			} else if (tabId.equals(LocalLanguage.getValue("id_24", "Playlist"))) {
				// While songs are checked for adding, the playlist tab is refused and the previous
				// tab, still held in m_ActiveTypeIndex, comes back.
				if (ThumbnailAdapter.isChecked()) {
					mTabHost.setCurrentTab(m_ActiveTypeIndex);
				} else {

					if (!playlistImage.isSelected()) {
						lastSelectedView.setSelected(false);
						playlistImage.setSelected(true);
						lastSelectedView = playlistImage;
					}
					ThumbnailAdapter.b_AddFiles = true;
					m_ActiveTypeIndex = 4;
					m_activeTab = MusicTagTypes.MusicTagTypes_Playlists;

					// Playlists are read from the wrapper once and cached in m_PlCont. A negative
					// count leaves m_PlCont null, so the next visit tries again. The names are
					// sorted with String's natural order, "Create Playlist" is put at index 0, and
					// the first real playlist is opened.
					if (m_PlCont == null) {
						int playlistsCount = pfplayer.getWrapperObj().WrapperGetPlaylistsCount();
						if (playlistsCount < 0) {
							m_leftList.setAdapter(null);
							LogManager.writeDebug("Error getting Playloist count" + playlistsCount);
							return;
						}
						m_PlCont = new PlaylistOptions();
						m_PlCont.m_LastSelectedItems = new ArrayList<ItemMediaInfo>();
						// With no stored playlists only the create entry is shown,
						// m_aIndexPlayList stays -1, and m_LastSelectedItems stays empty.
						if (playlistsCount == 0) {
							m_PlCont.PlaylistNames = new ArrayList<ItemsPlayList>();
							ItemsPlayList m_item = new ItemsPlayList();
							m_item.setName(LocalLanguage.getValue("id_31", "Create Playlist"));
							m_PlCont.PlaylistNames.add(m_item);
							m_leftList.setAdapter(new PlayListItemsAdapter(this, m_PlCont.PlaylistNames));

							return;
						}
						String[] playlistsNames = new String[playlistsCount];
						pfplayer.getWrapperObj().WrapperFillPlaylistsName(playlistsNames, playlistsCount);
						Arrays.sort(playlistsNames);
						ItemsPlayList m_item;
						m_PlCont.PlaylistNames = new ArrayList<ItemsPlayList>();
						m_item = new ItemsPlayList();
						m_item.setName(LocalLanguage.getValue("id_31", "Create Playlist"));
						m_PlCont.PlaylistNames.add(m_item);
						for (int k = 0; k < playlistsCount; k++) {
							m_item = new ItemsPlayList();
							m_item.setName(playlistsNames[k]);
							LogManager.writeDebug("----------------------" + m_item.getName() + "------------");
							m_PlCont.PlaylistNames.add(m_item);
						}
						m_PlCont.m_aIndexPlayList = 1;
						SelectPlaylist(m_PlCont.PlaylistNames.get(1).getName()); // selects the first playlist by default
					}

					m_leftList.setAdapter(new PlayListItemsAdapter(this, m_PlCont.PlaylistNames));

					// An empty item list means no playlist is open yet, so the right list shows
					// nothing.
					if (m_PlCont.m_LastSelectedItems.size() == 0) {
						m_rightList.setAdapter(null);
					} else {
						m_rightList.setAdapter(new ThumbnailAdapter(this, m_PlCont.m_LastSelectedItems));
					}
					if (m_PlCont.m_aIndexPlayList >= 0) {
						((PlayListItemsAdapter) m_leftList.getAdapter()).setSelectedChanged(m_PlCont.m_aIndexPlayList);
					}

				}
			} else if (tabId.equals(LocalLanguage.getValue("id_21", "Album"))) {

				m_ActiveTypeIndex = 1;
				m_activeTab = MusicTagTypes.MusicTagTypes_Albums;
				updateFileManager(0);

				LogManager.writeDebug("End Add Album");

			} else if (tabId.equals(LocalLanguage.getValue("id_22", "Artist"))) {

				m_ActiveTypeIndex = 2;
				m_activeTab = MusicTagTypes.MusicTagTypes_Artists;

				updateFileManager(0);

			} else if (tabId.equals(LocalLanguage.getValue("id_23", "Genre"))) {
				m_ActiveTypeIndex = 3;
				m_activeTab = MusicTagTypes.MusicTagTypes_Genres;
				updateFileManager(0);

			} else {
				if (tabId.equals(LocalLanguage.getValue("id_17", "Server"))) {
					m_activeTab = MusicTagTypes.ServerFiles;

					if (m_ServerFiles != null) {
						if (m_ServerFiles.size() > 0) {
							// A copy, as the download thread adds to m_ServerFiles while the list shows it.
							ThumbnailAdapter ad = new ThumbnailAdapter(this, new ArrayList<ItemMediaInfo>(m_ServerFiles));
							Parcelable state = m_ServerFileView.onSaveInstanceState();
							if (ad != null) {
								m_ServerFileView.setAdapter(ad);
							}
							m_ServerFileView.onRestoreInstanceState(state);
							ThumbnailAdapter.isAlbum = true;
						}
					}
				}

				LogManager.writeDebug("  ---" + allFiles.size());
			}
		}
	}

	/**
	 * Fetches one batch of the current folder's children into the arrays, starting at startIndex;
	 * the wrapper returns the batch size, or a negative value on error. The first call runs on the
	 * UI thread and later calls on the download thread. Each batch posts code 20 so the views fill
	 * in progressively; for example, 250 children with 100 per batch need three calls.
	 */
	private boolean FillChildItems() {
		LogManager.writeDebug("FillChildItems...");
		batchCount = pfplayer.getWrapperObj().WrapperDLNAGetCurrentDirNextChildItems(values, IDS, keys, durs, exts, startIndex, m_childCount);
		if (batchCount >= 0) {
			synchronized (m_dlna_path) {
				// A stop request drops the batch and resets the state to 0, which releases
				// ExitFromDownloadFiles. When the listing was for folder position 0, its path
				// entry is popped and the highlight cleared.
				if (listingState == -3) {
					if (indexServerFolder == 0) {
						indexServerFolder = -1;
						if (m_dlna_path.size() > 1) {
							m_dlna_path.remove(m_dlna_path.size() - 1);
						}
					}
					listingState = 0;
					return false;
				}
			}
			for (int k = startIndex; k < startIndex + batchCount; k++) {

				if (keys[k] == 1) {// Folder
					// serverFolderList is cleared only when the listing meets its first folder, so
					// a folder without subfolders leaves the parent's folder list on screen.
					if (!hasFolder) {
						hasFolder = true;
						indexServerFolder = -1;
						serverFolderList.clear();
						LogManager.writeDebug("Clear Folder List");
					}
					// At the root, "Video" and "Photo" folders are skipped, and so is "Music" when
					// dlna.isSmartHub() is true; duplicate names are added once.
					if ((m_dlna_path.size() == 1) && ((dlna.isSmartHub() && values[k].equals("Music")) || values[k].equals("Video") || values[k].equals("Photo"))) {
						continue;
					} else if (serverFolderList.indexOf(values[k]) < 0) {
						serverFolderList.add(values[k]);
					}
				} else if (exts[k] == 1) { // music file
					ItemMediaInfo item = new ItemMediaInfo();
					// The server item ID, not a file path, becomes fullPath and is passed on to
					// the player.
					item.fullPath = IDS[k];
					item.displayName = values[k];
					item.duration = durs[k];
					item.isCreated = true;
					m_ServerFiles.add(item);
				}
			}

			m_handle.sendEmptyMessage(20);

			// Advances past this batch so the next call continues where this one ended.
			startIndex += batchCount;
			return true;
		}
		// On a wrapper error the entry being listed is popped (never the root) and
		// serverFolderExit is set to -1, so going up does not pop again; the views are redrawn and
		// the state is reset to 0.
		serverFolderExit = -1;
		LogManager.writeDebug("Error WrapperDLNAGetCurrentDirNextChildItems");
		if (m_dlna_path.size() > 1) {
			m_dlna_path.remove(m_dlna_path.size() - 1);
		}
		m_handle.sendEmptyMessage(20);
		synchronized (m_dlna_path) {
			listingState = 0;
		}
		return false;
	}

	/**
	 * Runs on the UI thread through message 19. The first batch is fetched here; any remaining
	 * batches are fetched on mServerDownloadThread. Every exit path writes listingState 0 so
	 * ExitFromDownloadFiles can return.
	 */
	public void SearchFromServer() {

		if (m_dlna_path.size() > 0) {
			// The file list is emptied before listing; the adapters hold copies, so the list on
			// screen does not change under them.
			m_ServerFiles.clear();
			LogManager.writeDebug("Begin -- SearchFromServer-----" + m_dlna_path);
			int count = pfplayer.getWrapperObj().WrapperDLNAGetDirectoryChildItemsCount(m_dlna_path.toArray(), m_dlna_path.size());
			// An empty or unreadable folder gets a fresh empty folder list, which
			// ServerFolderUpdater shows as "Empty". The path entry is kept, and serverFolderExit
			// is set to -1.
			if (count <= 0) {
				serverFolderExit = -1;
				LogManager.writeDebug("Error" + count);
				serverFolderList = new ArrayList<String>();

				m_handle.sendEmptyMessage(20);
				synchronized (m_dlna_path) {
					listingState = 0;
				}
				m_ServerLoading_bar.setVisibility(View.GONE);
			} else {
				LogManager.writeDebug("$$$$$$$$$$$$$$$$$  Child Item Count = " + count);
				hasFolder = false;
				// Arrays are sized to the child count; FillChildItems writes each batch into its
				// slice.
				keys = new int[count];
				values = null;
				IDS = null;
				values = new String[count];
				IDS = new String[count];
				exts = new int[count];
				durs = new long[count];

				startIndex = 0;
				batchCount = -1;
				m_childCount = count;
				// If the first fetch fails, setting count -1 and batchCount 0 makes the test below
				// false, so no thread is started.
				if (!FillChildItems()) {
					count = -1;
					batchCount = 0;
				}

				// batchCount now holds the size of the first batch. The thread is needed only when
				// that batch did not cover every child.
				if (batchCount < count) {

					mServerDownloadThread = new Thread() {
						public void run() {
							// Keeps fetching until every child is read or a fetch fails or is
							// stopped.
							while (startIndex < m_childCount) {
								if (!FillChildItems()) {
									break;
								}
							}
							// No subfolders among the children means a leaf: its path entry is
							// popped and serverFolderExit is set to -1, so the parent's folders
							// stay shown with this one highlighted.
							if (!hasFolder) {
								serverFolderExit = -1;
								if (m_dlna_path.size() > 1) {
									m_dlna_path.remove(m_dlna_path.size() - 1);
								}
								m_handle.sendEmptyMessage(20);
							}
							synchronized (m_dlna_path) {
								listingState = 0;
							}

							// The loading bar is hidden through code 21 because this runs off the
							// UI thread.
							m_handle.sendEmptyMessage(21);
						}
					};
					mServerDownloadThread.start();

				} else {
					// A failed first fetch (count -1) has popped the path entry already.
					if (!hasFolder && count > 0) {
						serverFolderExit = -1;
						if (m_dlna_path.size() > 1) {
							m_dlna_path.remove(m_dlna_path.size() - 1);
						}
						m_handle.sendEmptyMessage(20);
					}

					synchronized (m_dlna_path) {
						listingState = 0;
					}
					m_ServerLoading_bar.setVisibility(View.GONE);
				}

				LogManager.writeDebug("-----END FUNCTION-----");
			}
		}
	}

	/**
	 * Shows serverFolderList as an array adapter and scrolls to the highlighted folder, if any; an
	 * empty list gets a single "Empty" row instead.
	 */
	private void ServerFolderUpdater() {
		if (serverFolderList != null) {
			if (serverFolderList.size() > 0) {
				LogManager.writeDebug("Begin ServerFolderUpdater " + serverFolderList.size());
				String[] m_items;
				m_items = new String[serverFolderList.size()];
				for (int k = 0; k < serverFolderList.size(); k++) {
					m_items[k] = serverFolderList.get(k);
				}
				ListItemAdapter m_a = new ListItemAdapter(this, m_items, false);
				m_ServerFolderView.setAdapter(m_a);
				if (indexServerFolder != -1) {
					m_a.setPosition(indexServerFolder);
					m_ServerFolderView.setSelection(indexServerFolder);
				}
				LogManager.writeDebug("End ServerFolderUpdater ");
			} else {
				m_ServerFolderView.setAdapter(new TextItemsAdapter(this, new String[] { LocalLanguage.getValue("id_70", "Empty") }));
			}

		}
	}

	/**
	 * Redraws the server file list from a copy of m_ServerFiles, or shows a single "empty" row; it
	 * also dismisses the spinner still up from server loading.
	 */
	private void ServerUpdateActiveFolder() {
		LogManager.writeDebug("ServerUpdateActiveFolder... ");
		if (m_prDialog != null && m_prDialog.isShowing()) {
			m_prDialog.dismiss();
		}
		if (m_ServerFiles != null) {
			LogManager.writeDebug("ServerUpdateActiveFolder");
			if (m_ServerFiles.size() <= 0) {
				m_ServerFileView.setAdapter(new TextItemsAdapter(this, new String[] { LocalLanguage.getValue("id_70", "empty") }));
			} else {

				// A copy, as the download thread adds to m_ServerFiles while the list shows it.
				ThumbnailAdapter ad = new ThumbnailAdapter(this, new ArrayList<ItemMediaInfo>(m_ServerFiles));
				Parcelable state = m_ServerFileView.onSaveInstanceState();
				if (ad != null) {
					m_ServerFileView.setAdapter(ad);
				}
				m_ServerFileView.onRestoreInstanceState(state);
				ThumbnailAdapter.isAlbum = true;
			}

		}
	}

	/**
	 * Joins the segments after the root. For example, ["/", "Music", "Rock"] gives "/Music/Rock",
	 * ["/"] gives "/", and an empty list gives "".
	 */
	String GetDLNAPath() {
		String path = "";
		if (m_dlna_path.size() == 1) {
			path = "/";
		}
		for (int k = 1; k < m_dlna_path.size(); k++) {
			path += "/" + m_dlna_path.get(k);
		}
		LogManager.writeDebug("Size =" + m_dlna_path.size() + "  Path =" + path);
		return path;
	}

	/**
	 * Stops a running server listing and blocks the calling thread, polling every 100 ms, until
	 * the fetch code writes listingState back to 0, and then until the download thread has ended. Only
	 * a state of 20 triggers the stop, so calling it when no download is running returns at once.
	 */
	private void ExitFromDownloadFiles() {
		// 20 = download running, -3 = stop requested
		if (listingState == 20) {
			listingState = -3;
			while (listingState == -3) {
				// The check is repeated under the m_dlna_path lock. FillChildItems and the
				// download thread reset listingState under the same lock, so the -3 they read and the
				// 0 they write are ordered against this read.
				synchronized (m_dlna_path) {
					if (listingState != -3) {
						break;
					}
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		}
		// The download thread writes listingState 0 once more as it ends; waiting for it keeps that
		// write from clearing the mark of the listing that starts next.
		Thread download = mServerDownloadThread;
		// join returns at once when the last download thread has already ended or none was
		// started.
		if (download != null) {
			try {
				download.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cancels any listing in progress, then marks a new one as running (listingState 20) before
	 * posting message 19. The mark must come first so a later ExitFromDownloadFiles has something
	 * to wait for. The 150 ms sleep runs on the caller's thread.
	 */
	void initServerSearch() {

		try {
			Thread.sleep(150);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ExitFromDownloadFiles();
		// A new listing starts with serverFolderExit at 0; only this listing's failure or leaf
		// result sets it to -1 again.
		serverFolderExit = 0;
		listingState = 20;
		m_ServerLoading_bar.setVisibility(View.VISIBLE);
		// The actual fetch runs in SearchFromServer when the UI thread handles code 19.
		m_handle.sendEmptyMessage(19);
	}

	/**
	 * Runs for code 20: redraws folders and files, then the path title. In the leaf case
	 * (serverFolderExit -1) the path has been popped, so the highlighted name is appended. For
	 * example, ["/"] plus "Rock" gives "//Rock", which is trimmed to "/Rock".
	 */
	private void UpdateServerFiles() {
		ServerFolderUpdater();
		updateFileManager(1);

		if ((serverFolderList != null) && (indexServerFolder >= 0) && (serverFolderList.size() != 0) && (serverFolderList.size() > indexServerFolder)) {
			LogManager.writeDebug("m_dlna_path  = " + m_dlna_path);
			String txt;
			if (serverFolderExit == -1) {
				txt = GetDLNAPath() + "/" + serverFolderList.get(indexServerFolder);
				if (txt.startsWith("//")) {
					txt = txt.substring(1);
				}
			} else {
				txt = GetDLNAPath();
			}
			txt = LogManager.KeepingPath(txt, txt.substring(txt.lastIndexOf("/")));
			pathTitle.setText(txt);

			// Re-enables the refresh and back-folder buttons, which lock themselves with
			// keysEnable until a listing reports.
			keysEnable.set(true);
		} else {
			keysEnable.set(true);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		// Back and search are only tracked here and acted on at key up, so a key-up that arrives
		// without its own key-down is passed on.
		if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_SEARCH)) {
			event.startTracking();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH && event.isTracking()) {
			// search key is consumed
		} else if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()) {
			this.finish();
		} else {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	/**
	 * Stops the current listing, then goes into serverFolderList[position] or, for an out-of-range
	 * position such as -1, goes up one level, and lists the result. Going up pops only when
	 * serverFolderExit is 0; at -1 the last listing has already popped, so only the flag is reset.
	 * The root entry is never popped.
	 */
	public void ServerFolderSelected(int position) {
		LogManager.writeDebug("ServerFolderSelected position: " + position);
		CloseServerListControl();
		ExitFromDownloadFiles();

		// lastIndexOf("/") searches the list for the root segment; without it, no listing is
		// started.
		if (m_dlna_path.lastIndexOf("/") < 0) {

			LogManager.writeDebug(" in\u0441orrect Path ");
		} else {
			if ((position < 0) || (!(serverFolderList.size() > position) )) {
				LogManager.writeDebug("ServerFolderSelected : position < 0");
				if (serverFolderExit == 0) {
					LogManager.writeDebug("ServerFolderSelected : up in currecnt directory..");
					if (m_dlna_path.size() > 1) {
						m_dlna_path.remove(m_dlna_path.size() - 1);
					}
				} else {
					serverFolderExit = 0;
				}

			} else {
				LogManager.writeDebug("ServerFolderSelected : add to path");
				m_dlna_path.add(serverFolderList.get(position));
			}
			indexServerFolder = position;
			initServerSearch();

		}
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by their resource entry name; the exit image works in every mode,
		// and the other clicks are ignored during delete mode.
		String currentId = getResources().getResourceEntryName(v.getId());
		if (currentId.equals("ProDVD_MusicExit")) {
			this.finish();
		} else {
			if (!bIsDeleteItems) {
				if (currentId.equals("oddImage")) {

					if (!ThumbnailAdapter.isChecked()) {
						// In server mode the server icon toggles the picker. From local mode it
						// opens the server view, unless songs are checked.
						if (isDLNA) {

							ShowServerList();

						} else {
							navigationLinear.setVisibility(View.GONE);
							findViewById(res.GetId(getBaseContext(), "HideAndShowServerControl")).setVisibility(View.VISIBLE);

							serverIcon.setSelected(true);
							deviceIcon.setSelected(false);
							dlna.StartIndexingTimer();
							if (m_ServerListLayout.getVisibility() != View.VISIBLE) {
								if (!dlna.isServerLoaded()) {
									// When no server names can be read, the root listing is still
									// started and error 0 is shown, and the server view opens
									// anyway.
									if (!dlna.getServerNames(0)) {
										m_dlna_path.clear();
										m_dlna_path.add("/");
										initServerSearch();
										m_handle.sendEmptyMessage(0);
										openServerControls();
										return;
									}
								}
								fileSearch.tryLock();
								openServerControls();
							}
						}
					}

				} else {
					if (currentId.equals("currentFolderRefresh")) {
						if (DlnaServer.checkWiFiNetworkAndDlnaServersCount(this)) {
							// compareAndSet lets one tap through and ignores further taps until
							// UpdateServerFiles sets the flag back to true.
							if (keysEnable.compareAndSet(true, false)) {
								if (!isDLNA) {
									return;
								}

								ExitFromDownloadFiles();
								dlna.StartIndexingTimer();

								if (m_dlna_path.lastIndexOf("/") < 0) {

									LogManager.writeDebug(" inCorrect Path ");
									return;
								} else {
									// Both server lists are cleared at once, and the relisting is
									// posted as code 23 after 200 ms.
									m_ServerFileView.setAdapter(null);
									m_ServerFolderView.setAdapter(null);
									v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), res.GetAnimId(v.getContext(), "clicked_anim")));
									v.postDelayed(new Runnable() {
										@Override
										public void run() {
											m_handle.sendEmptyMessage(23);
										}
									}, 200);

								}
							}
						}
					}
					// Returns to local mode: server controls are hidden, the scanner is unlocked,
					// the local files load once, and the last local tab comes back.
					if (currentId.equals("deviceImage")) {
						CloseServerListControl();
						if (navigationLinear.getVisibility() != View.VISIBLE) {
							findViewById(res.GetId(getBaseContext(), "HideAndShowServerControl")).setVisibility(View.GONE);
							navigationLinear.setVisibility(View.VISIBLE);
							deviceIcon.setSelected(true);
							serverIcon.setSelected(false);
							fileSearch.tryUnLock();
							isDLNA = false;
							getLocalLoaded();
							mTabHost.setCurrentTab(m_ActiveTypeIndex);
							lastSelectedView.setSelected(true);
						}
					} else if (isDLNA && currentId.equals("ProDVD_ServerImagePreviuse")) {
						if (DlnaServer.checkWiFiNetworkAndDlnaServersCount(this)) {
							if (keysEnable.compareAndSet(true, false)) {
								v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), res.GetAnimId(v.getContext(), "clicked_anim")));
								// A leaf's listing popped its entry already (-1); an empty folder's
								// listing kept it, so going up pops it.
								if (serverFolderList.isEmpty()) {
									serverFolderExit = 0;
								}
								ServerFolderSelected(-1);
							}
						}

					} else {
						if (currentId.equals("serverName")) {
							if (!isDLNA) {
								return;
							}
							v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), res.GetAnimId(v.getContext(), "clicked_anim")));
							ShowServerList();
						}

						// The navigation images map to tabs 0 to 4. A tap on the image already
						// selected is ignored, and the playlist image is refused while songs are
						// checked.
						if (!isDLNA) {
							if (v.getId() != lastSelectedView.getId()) {
								v.setSelected(true);
								if (currentId.equals("musicNamesContent")) {
									mTabHost.setCurrentTab(0);
								} else if (currentId.equals("albumContent")) {
									mTabHost.setCurrentTab(1);
								} else if (currentId.equals("artistContent")) {
									mTabHost.setCurrentTab(2);
								} else if (currentId.equals("genreContent")) {
									mTabHost.setCurrentTab(3);
								} else if (currentId.equals("playlistContent")) {
									if (ThumbnailAdapter.isChecked()) {
										v.setSelected(false);
										return;
									}
									mTabHost.setCurrentTab(4);
								}
								lastSelectedView.setSelected(false);
								lastSelectedView = v;

							}
						}
					}
				}

			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The indexing timer runs only between onResume and onPause.
		dlna.StartIndexingTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		dlna.stopTimer();
	}

	/**
	 * Uses the movie explorer's options type: ServerNames holds the picker entries, and
	 * isFirstSelected records whether the user has picked a server.
	 */
	ProDVD_MovieExplorer.ServerListOptions m_ServerOptions = new ProDVD_MovieExplorer.ServerListOptions();

	/**
	 * PlaylistNames keeps "Create Playlist" at index 0, and m_LastSelectedItems keeps the "Add
	 * Files" placeholder at index 0. m_aIndexPlayList is the selected name's index, or -1 when
	 * none is selected.
	 */
	static class PlaylistOptions {
		String LastPlaylistName = "";
		List<ItemsPlayList> PlaylistNames = null;
		List<ItemMediaInfo> m_LastSelectedItems = null;
		int m_aIndexPlayList = -1;
	}

	/**
	 * onCreate finishes the activity when this is 0; StartActivity sets the player's own vendorKey
	 * to 1 before launching it.
	 */
	public static int vendorKey;

	PlaylistOptions m_PlCont;
	List<AlbumItem> m_Albums;
	List<String> m_Artist;
	List<String> m_Genres;
	int m_aIndexArtists = -1; // Selection Index Артистов
	int m_aIndexAlbums = -1; // Selection Index Альбомов
	String m_selectedAlbumName = "NULL"; // Selected album name
	int m_aIndexGenres = -1; // Selection Index Жанров
	int m_aIndexFolders = -1; // Selection Index Папки;

	/**
	 * Songs of the selected album, artist or genre, or, when a playlist song is played, that
	 * playlist without its placeholder; it is the list handed to the player in those modes.
	 */
	List<ItemMediaInfo> m_aFiles;
	List<ItemMediaInfo> m_ServerFiles;
	/**
	 * Every local song: first those read by getAudioFiles, then those added by the scanner.
	 */
	List<ItemMediaInfo> allFiles;
	List<String> folderList;
	ProDVD_FileSearch fileSearch = null;
	boolean m_isLocalLoaded = false;
	ProgressBar m_ServerLoading_bar = null;

	/**
	 * Detaches click listeners and drawables from the navigation images, icons and backgrounds,
	 * passing each view to res.unbindDrawables; the ones kept as fields are set to null.
	 */
	private void clearImages() {

		res.unbindDrawables(deviceIcon);
		deviceIcon.setOnClickListener(null);
		deviceIcon = null;

		res.unbindDrawables(serverIcon);
		serverIcon.setOnClickListener(null);
		serverIcon = null;
		lastSelectedView = null;
		res.unbindDrawables(songImage);
		songImage.setOnClickListener(null);
		playlistImage.setOnClickListener(null);
		res.unbindDrawables(playlistImage);
		playlistImage = null;
		songImage = null;
		ImageView img = (ImageView) findViewById(res.GetId(getBaseContext(), "albumContent"));
		img.setOnClickListener(null);
		res.unbindDrawables(img);

		img = (ImageView) findViewById(res.GetId(getBaseContext(), "artistContent"));
		img.setOnClickListener(null);
		res.unbindDrawables(img);

		img = (ImageView) findViewById(res.GetId(getBaseContext(), "genreContent"));
		img.setOnClickListener(null);
		res.unbindDrawables(img);

		img = (ImageView) findViewById(res.GetId(getBaseContext(), "playlistContent"));
		img.setOnClickListener(null);
		res.unbindDrawables(img);

		res.unbindDrawables(findViewById(res.GetId(getBaseContext(), "top_Title")));
		findViewById(res.GetId(getBaseContext(), "ProDVD_Parent")).getBackground().setCallback(null);
		findViewById(res.GetId(getBaseContext(), "ProDVD_Parent")).setBackgroundDrawable(null);

		findViewById(res.GetId(getBaseContext(), "centerContent")).getBackground().setCallback(null);
		findViewById(res.GetId(getBaseContext(), "centerContent")).setBackgroundDrawable(null);

		if (m_ServerListLayout != null) {
			m_ServerListLayout.getBackground().setCallback(null);
			m_ServerListLayout.setBackgroundDrawable(null);
		}
	}

	/**
	 * Gate shared by the refresh and back-folder buttons; it is set back to true after each server
	 * update.
	 */
	private AtomicBoolean keysEnable = new AtomicBoolean(true);

	@Override
	protected void onDestroy() {

		// The order of teardown matters: the server listing is stopped and waited on, and the
		// scanner is asked to exit and given up to 50 x 100 ms (5 s) to finish, before
		// WrapperDestroy is called.
		dlna.destroy();

		// A running listing is stopped and waited for on the UI thread, followed by a further 300
		// ms pause.
		if (listingState == 20) {

			ExitFromDownloadFiles();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		clearImages();
		keys = null;
		values = null;
		exts = null;
		durs = null;
		IDS = null;
		mServerDownloadThread = null;
		fileSearch.NeedExit();
		// In server mode the scanner is still under tryLock, so it is unlocked to let it run to
		// its exit.
		if (isDLNA) {
			fileSearch.tryUnLock();
		}

		int k = 50;
		while (!fileSearch.scanFinished && k > 0) {
			k--;
			LogManager.writeDebug("Weit-------------");
			try {
				Thread.sleep(100);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		LogManager.writeDebug("@@@@@@@@@@@@@@ Before WrapperDestroy");
		pfplayer.getWrapperObj().WrapperDestroy();
		LogManager.writeDebug("@@@@@@@@@@@@@@ After WrapperDestroy");
		fileSearch.destroy();
		fileSearch = null;
		ThumbnailAdapter.clearHeaderItems();

		if (ThumbnailAdapter.image != null) {
			if (!ThumbnailAdapter.image.isRecycled()) {
				ThumbnailAdapter.image.recycle();
				ThumbnailAdapter.image = null;
			}
		}

		// The lists are nulled out and cleared before the fields themselves are set to null.
		Collections.fill(m_Artist, null);
		m_Artist.clear();
		Collections.fill(m_Genres, null);
		m_Genres.clear();
		Collections.fill(folderList, null);
		folderList.clear();

		Collections.fill(m_ActivePlayList, null);
		m_ActivePlayList.clear();
		Collections.fill(m_dlna_path, null);
		m_dlna_path.clear();

		Collections.fill(serverFolderList, null);
		serverFolderList.clear();
		allFiles.clear();
		m_Albums.clear();

		m_ServerFiles.clear();

		allFiles = null;
		m_Albums = null;
		m_Artist = null;
		m_Genres = null;
		ProDVD_FileSearch.bitmapOptions.inTempStorage = null;

		if (m_PlCont != null) {
			if (m_PlCont.PlaylistNames != null) {
				m_PlCont.PlaylistNames.clear();
				m_PlCont.PlaylistNames = null;
			}
			if (m_PlCont.m_LastSelectedItems != null) {
				m_PlCont.m_LastSelectedItems.clear();
				m_PlCont.m_LastSelectedItems = null;
			}
			m_PlCont.LastPlaylistName = null;
			m_PlCont = null;
		}

		m_songsList.removeAllViewsInLayout();
		m_songsList.setAdapter(null);
		m_songsList.destroyDrawingCache();
		m_songsList = null;

		m_leftList.removeAllViewsInLayout();
		m_leftList.setAdapter(null);
		m_leftList.destroyDrawingCache();
		m_leftList = null;

		m_rightList.removeAllViewsInLayout();
		m_rightList.setAdapter(null);
		m_rightList.destroyDrawingCache();
		m_rightList = null;

		m_ServerFolderView.removeAllViewsInLayout();
		m_ServerFolderView.setAdapter(null);
		m_ServerFolderView = null;

		m_ServerFileView.removeAllViewsInLayout();
		m_ServerFileView.setAdapter(null);
		m_ServerFileView = null;

		m_ServerLists.removeAllViewsInLayout();
		m_ServerLists.setAdapter(null);
		m_ServerLists.destroyDrawingCache();
		m_ServerLists = null;

		pathTitle.setText(null);
		pathTitle = null;
		m_prDialog = null;

		m_selectedAlbumName = null;
		folderList = null;
		m_ActivePlayList = null;
		serverFolderList = null;
		m_aFiles = null;
		m_ServerFiles = null;
		m_dlna_path = null;
		m_activeTab = null;
		m_addPlaylistControl = null;
		m_ServerName.setText(null);
		m_ServerName = null;
		fileSearch = null;
		m_ServerListLayout = null;
		mTabHost.clearAllTabs();

		input = null;
		alert = null;
		m_ServerOptions.ServerNames = null;
		m_ServerOptions = null;
		// Clearing the handler is what the handler's own check and the server-loading thread test
		// for, so messages and results that arrive late are dropped.
		m_handle = null;
		res.unbindDrawables(findViewById(res.GetId(getBaseContext(), "ProDVD_Parent")));
		getResources().flushLayoutCache();
		System.gc();
		super.onDestroy();
	}

	/**
	 * Builds a genre's members URI. For example, id "5" gives the external genres URI followed by
	 * "/5/members".
	 */
	Uri makeGenreUri(String genreId) {
		String CONTENTDIR = "members";
		return Uri.parse(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI.toString() + "/" + genreId + "/" + CONTENTDIR);

	}

	/**
	 * Reads local songs genre by genre: first a map from genre id to name, then each genre's
	 * members. A song listed under several genres is added once for each genre. Paths without a
	 * "/" are skipped, and each parent folder goes into folderList once. The cursors come from
	 * managedQuery, so the activity manages them.
	 */
	private void getAudioFiles() {
		String GENRE_NAME = "name";
		Cursor c;

		try {

			c = managedQuery(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[] { BaseColumns._ID, GENRE_NAME }, null, null, null);
			if (c == null) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		final HashMap<String, String> genreIdMap = new HashMap<String, String>();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			genreIdMap.put(c.getString(0), c.getString(1));
			c.moveToNext();

		}
		for (String genreId : genreIdMap.keySet()) {
			Cursor cur = managedQuery(makeGenreUri(genreId), null, null, null, null);
			if (cur != null) {
				int durationIndex = cur.getColumnIndex(MediaStore.Audio.Media.DURATION);
				int albumIndex = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
				int artistIndex = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);
				int pathIndex = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
				int titleIndex = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
				String GenreName;

				if (cur.getCount() == 0) {
					continue;
				}
				GenreName = genreIdMap.get(genreId);
				// "<unknown>" genres are stored as "", which SelectionGenres matches against.
				if (GenreName.trim().endsWith("<unknown>")) {
					GenreName = "";
				}
				if (cur.moveToFirst()) {
					do {
						ItemMediaInfo song = new ItemMediaInfo();
						song.albumName = cur.getString(albumIndex);
						song.artist = cur.getString(artistIndex);
						song.displayName = cur.getString(titleIndex);

						song.fullPath = cur.getString(pathIndex);
						song.genre = GenreName;
						song.setDuration(cur.getLong(durationIndex));
						song.isCreated = false;
						int index = song.fullPath.lastIndexOf("/");
						if (index >= 0) {
							String path = song.fullPath.substring(0, index);
							if ((folderList != null) && (folderList.indexOf(path) < 0)) {
								folderList.add(path);
							}
							allFiles.add(song);
						}

					} while (cur.moveToNext());
				}
			}
		}
	}

	/**
	 * hasFolder records whether the current listing has met a folder yet. startIndex is the next
	 * child to fetch, batchCount is the last batch size (-1 before any fetch), and m_childCount is
	 * the folder's total child count.
	 */
	boolean hasFolder = false;
	int startIndex = 0;
	int batchCount = -1;
	int m_childCount = 0;

}
