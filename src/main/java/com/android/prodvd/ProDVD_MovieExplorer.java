/*
 * Lists the phone's videos from MediaStore on one tab and browses a DLNA server's directories on
 * the other, starting the movie player for a chosen file. Server browsing works as a small state
 * machine: m_dlna_path is the folder stack, initServerSearch sets listingState to 20 and posts
 * message 19, and SearchFromServer and FillChildItems fetch the children in batches, continuing on
 * a download thread, while all view changes go back through m_handle. ExitFromDownloadFiles
 * cancels a listing by writing -3 and waiting for 0 under m_dlna_path's monitor. onCreate sets up
 * the engine wrapper, and onDestroy stops any listing before destroying it.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.android.prodvd.adapters.ListItemAdapter;
import com.android.prodvd.adapters.TextAdapter;
import com.android.prodvd.adapters.TextItemsAdapter;
import com.android.prodvd.adapters.ThumbnailAdapter;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.SystemInfo;
import com.android.prodvd.utils.res;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The video twin of ProDVD_MusicExplorer: the phone's videos as one list, or a DLNA server's
 * folders with their video files. A picked item opens ProDVD_SmartMobileMoviePlayer.
 */
public class ProDVD_MovieExplorer extends Activity implements OnItemClickListener, OnClickListener {

	private TabHost mTabHost;

	/**
	 * onCreate tags the server list views "SelectServer", "ServerFile" and "ServerFolder", and
	 * onItemClick uses the tags to route clicks; m_moviesList has no tag and falls through to the
	 * local branch.
	 */
	ListView m_moviesList, m_ServerLists, m_ServerFolderView, m_ServerFileView;

	ProgressDialog m_prDialog;
	TextView m_ServerName, indexingText;
	ImageView serverIcon, deviceIcon, listImage;
	LinearLayout m_ServerListLayout, navigationLinear;

	String[] IDS = null;

	DlnaServer dlna;
	TextView pathTitle;
	ArrayList<String> serverFolderList;
	/**
	 * The server folder stack: once a server is listed, entry 0 is "/" and each later entry is a
	 * folder name below it. Its monitor also guards the listingState writes made by the UI and
	 * download threads.
	 */
	List<String> m_dlna_path = null;
	/**
	 * Row of the highlighted folder in serverFolderList; -1 when none is highlighted, which also
	 * happens when a listing returns folders.
	 */
	int indexServerFolder = -1;
	/**
	 * -1 means the last listing had no subfolders and its path entry was already popped.
	 */
	int serverFolderExit = 0;
	/**
	 * True while the server view is active; it decides which list onItemClick and StartActivity
	 * use.
	 */
	boolean isDLNA = false;
	/**
	 * 0 idle, 20 server listing running, -3 stop requested.
	 */
	int listingState = 0;
	/**
	 * The thread of the latest listing; ExitFromDownloadFiles joins it.
	 */
	Thread mServerDownloadThread;

	// Message codes as in ProDVD_MusicExplorer: 0 connect error, 1 server loaded, 19 search server,
	// 20 update server files, 21 hide loading bar, 23 refresh folder, 201 open server list,
	// 301-303 indexing text
	Handler m_handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogManager.writeDebug("MovieExplorer Message " + msg.what);
			// A message sent while onDestroy ran arrives after it: the views are gone.
			if (m_handle == null) {
				return;
			}
			// Only the connect error dismisses the dialog here; message 20 dismisses it through
			// ServerUpdateActiveFolder.
			if (msg.what == 0 && m_prDialog != null && m_prDialog.isShowing()) {
				m_prDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				ShowMessageBox(LocalLanguage.getValue("id_11", "Can not connect to server"));
				break;
			case 1:
				m_ServerName.setText(DlnaServer.selectedServerName);
				// A newly loaded server is browsed from its root.
				m_dlna_path.clear();
				m_dlna_path.add("/");
				indexServerFolder = 0;
				initServerSearch();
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
				// With no folder highlighted, the current path is listed again. Otherwise the
				// highlighted folder, whose entry the last listing popped as a leaf, is pushed and
				// listed again.
				if (indexServerFolder == -1) {
					initServerSearch();
				} else {
					ServerFolderSelected(indexServerFolder);
				}
				break;
			case 201:
				OpenServerListControl();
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
	 * One dialog is created and reused. Search presses are swallowed while it shows.
	 */
	public void StartLoading() {
		try {
			if (m_prDialog == null) {
				// show displays the dialog at once; the check below only shows the reused dialog
				// again on later calls.
				m_prDialog = ProgressDialog.show(this, "", LocalLanguage.getValue("id_10", "Please wait") + "...", true);

				m_prDialog.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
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

		// If creating the dialog threw, m_prDialog stays null and no dialog is shown.
		if (m_prDialog != null && !m_prDialog.isShowing()) {

			m_prDialog.show();
		}
	}

	String[] values;

	int[] exts;
	long[] durs;
	int[] keys;

	private void setupTabHost() {
		mTabHost = (TabHost) findViewById(res.GetId(getBaseContext(), "tabhost"));
		mTabHost.setup();
	}

	/**
	 * Back and Search are ignored, so only OK closes the box.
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
	 * Does nothing if a server is already loaded. Otherwise it retries up to 3 times, sleeping 3 s
	 * before each try, then message 1 or 0 reports the result.
	 */
	private void StartLoadingServer() {
		if (!dlna.isServerLoaded()) {
			StartLoading();
			openServerControls();
			indexServerFolder = 0;
			Thread startLoadingServer = new Thread(new Runnable() {

				@Override
				public void run() {
					// k goes 3, 2, 1 and is decremented before each call, so getServerNames is
					// called with 2, 1 and then 0.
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
			}, "Loading Server (MovieExplorer)");
			startLoadingServer.start();
		}
	}

	private void OpenServerListControl() {
		if (m_ServerListLayout != null) {
			m_ServerListLayout.setVisibility(View.VISIBLE);
			m_ServerListLayout.setEnabled(true);

		}
	}

	private void CloseServerListControl() {
		if (m_ServerListLayout != null) {
			if (m_ServerListLayout.getVisibility() == View.VISIBLE) {
				m_ServerListLayout.setVisibility(View.GONE);
				m_ServerListLayout.setEnabled(false);
			}
		}
	}

	private void openServerControls() {
		isDLNA = true;
		m_ServerName.setText(DlnaServer.selectedServerName);
		// Tab 1 is the second tab added in onCreate, the server tab.
		mTabHost.setCurrentTab(1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() only schedules closing; the rest of onCreate still runs.
		if(vendorKey == 0)
		{
			LogManager.writeError("Incorrect vendor key.");
			finish();
		}

		dlna = new DlnaServer(this, m_handle);
		// SENSOR_LANDSCAPE does not exist before API 9.
		if (Build.VERSION.SDK_INT <= 8) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		setContentView(res.GetLayoutId(getBaseContext(), "prodvd_videonavigation"));
		setupTabHost();
		// Any value but 0 gives the rows the video picture.
		ThumbnailAdapter.mediaType = 1;
		// These ThumbnailAdapter settings are static, so they apply to every adapter made
		// afterwards.
		ThumbnailAdapter.Helvetica = Typeface.createFromAsset(getAssets(), "helvetica.ttf");
		ThumbnailAdapter.setCheckTools(false);
		setupTab(LocalLanguage.getValue("id_39", "Video"), "ProDVD_idTab2");
		setupTab(LocalLanguage.getValue("id_17", "Server"), "idServer");
		pathTitle = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_ServerPath"));

		if (Build.VERSION.SDK_INT >= 21) {
			pfplayer.getWrapperObj().WrapperInit(9999);
		}
		pfplayer.getWrapperObj().WrapperInit(SystemInfo.getProcessorCoreCount());

		pfplayer.getWrapperObj().WrapperSetDeviceInfo(SystemInfo.getProcessorCoreCount(), SystemInfo.readCpuSpeed() / 1000,
				SystemInfo.CPU_TYPE.ordinal(), (DlnaServer.getEnableBackgroundBuffering() == true) ? 1 : 0);

		// StartActivity passes the same model and library directory again before it opens a server
		// file.
		pfplayer.getWrapperObj().WrapperSetEnvParams(Build.MODEL, 0, "/data/data/" + getPackageName() + "/lib/");

		m_moviesList = (ListView) findViewById(res.GetId(getBaseContext(), "ProDVD_SongsList"));
		m_ServerLoading_bar = (ProgressBar) findViewById(res.GetId(getBaseContext(), "ProDVD_ServerLoading_bar"));
		m_ServerLoading_bar.setVisibility(View.INVISIBLE);
		ImageView m_exit = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_MusicExit"));
		m_exit.setOnClickListener(this);
		m_ServerName = (TextView) findViewById(res.GetId(getBaseContext(), "serverName"));
		m_ServerName.setOnClickListener(this);

		m_ServerLists = (ListView) findViewById(res.GetId(getBaseContext(), "ProDVD_ServerList"));
		m_ServerLists.setOnItemClickListener(this);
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
		serverIcon.setSelected(true);
		indexingText = (TextView) findViewById(res.GetId(getBaseContext(), "IndexingText"));
		indexingText.setText(null);
		indexingText.setTextColor(Color.BLACK);
		navigationLinear = (LinearLayout) findViewById(res.GetId(getBaseContext(), "NavigationLinear"));
		navigationLinear.setVisibility(View.GONE);
		// The list is the only local view, so its icon stays selected.
		listImage = (ImageView) findViewById(res.GetId(getBaseContext(), "listContent"));
		listImage.setSelected(true);

		ImageView refreshImage = (ImageView) findViewById(res.GetId(getBaseContext(), "currentFolderRefresh"));
		refreshImage.setOnClickListener(this);

		ImageView m_backFolder = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_ServerImagePreviuse"));
		m_backFolder.setOnClickListener(this);
		if (ThumbnailAdapter.Helvetica != null) {
			pathTitle.setTypeface(ThumbnailAdapter.Helvetica);
			m_ServerName.setTypeface(ThumbnailAdapter.Helvetica);
		}

		m_ServerFolderView = (ListView) findViewById(res.GetId(getBaseContext(), "ProDVD_ServerFolderList"));
		m_ServerFileView = (ListView) findViewById(res.GetId(getBaseContext(), "ProDVD_ServerFileList"));
		m_moviesList.setOnItemClickListener(this);
		m_ServerFolderView.setOnItemClickListener(this);
		m_ServerFileView.setOnItemClickListener(this);
		m_ServerFileView.setTag("ServerFile");
		m_ServerFolderView.setTag("ServerFolder");

		// The lists are created before getVideoFiles and any handler message can use them.
		allFiles = new ArrayList<ItemMediaInfo>();
		m_dlna_path = new ArrayList<String>();
		m_ServerFiles = new ArrayList<ItemMediaInfo>();
		serverFolderList = new ArrayList<String>();
		// The tab strip is hidden; the device and server icons in onClick switch tabs instead.
		mTabHost.getTabWidget().setVisibility(View.GONE);

		// The phone's videos are read once; the list keeps this adapter.
		getVideoFiles();
		m_moviesList.setAdapter(new ThumbnailAdapter(this, allFiles));

		// If the DLNA load fails, only a toast is shown and server loading never starts.
		if ((pfplayer.getWrapperObj().WrapperDLNALoad()) < 0) {
			Toast.makeText(this, "can't DLNA load!", Toast.LENGTH_SHORT).show();
		} else {
			StartLoadingServer();
		}

	}

	private void ShowServerList() {

		if (m_ServerListLayout.getVisibility() == View.VISIBLE) {
			CloseServerListControl();
		} else {
			// The server names are fetched fresh each time the popup opens.
			int serverCount = pfplayer.getWrapperObj().WrapperDLNAGetServersCount();
			if (serverCount > 0) {
				m_ServerOptions.ServerNames = new String[serverCount];
				String[] manufacturer = new String[serverCount];
				String[] ipaddress = new String[serverCount];
				String[] uuid = new String[serverCount];
				pfplayer.getWrapperObj().WrapperDLNAFillServerNames(m_ServerOptions.ServerNames, manufacturer, ipaddress, uuid, serverCount);
				m_ServerLists.setAdapter(new TextAdapter(this, m_ServerOptions.ServerNames, uuid));

				int index;
				// If the current server is not among the names, index ends at the array length and
				// no swap happens.
				for (index = 0; index < m_ServerOptions.ServerNames.length; index++) {
					if (m_ServerOptions.ServerNames[index].equalsIgnoreCase(DlnaServer.selectedServerName)) {
						break;
					}
				}
				// Until the user has picked a server, the current server is swapped into row 0 and
				// highlighted there.
				if (!m_ServerOptions.isFirstSelected) {
					if (index < m_ServerOptions.ServerNames.length && index > 0) {
						String temp = m_ServerOptions.ServerNames[0];
						m_ServerOptions.ServerNames[0] = m_ServerOptions.ServerNames[index];
						m_ServerOptions.ServerNames[index] = temp;
						index = 0;
					}
				}

				// The popup is made visible later by message 201, after this method has set the
				// adapter's selection.
				m_handle.sendEmptyMessage(201);
				((TextAdapter) m_ServerLists.getAdapter()).setSelectedChanged(index);

			} else {
				ShowMessageBox(LocalLanguage.getValue("id_14", "No server found."));
			}
		}
	}

	/**
	 * The tab's label is also its tag; its content is a view in the layout found by id name.
	 */
	private void setupTab(final String tag, String contentId) {
		TabSpec spec = mTabHost.newTabSpec(tag).setIndicator(tag);
		spec.setContent(res.GetId(getBaseContext(), contentId));
		mTabHost.addTab(spec);
	}

	/**
	 * Server items are opened in the engine here, because the player skips WrapperSetFilePath for
	 * media state 4. The player gets the list it was picked from through a static field and
	 * clears it on close, so it is set before every start.
	 */
	public void StartActivity(String filePath, int position) {
		// State 4 (server video) or 0 (local file) tells the player the kind of source; for 4,
		// getStateForPlayerEngine gives engine type 1.
		int mediaState = isDLNA ? 4 : 0;
		if (isDLNA) {
			MediaState state = new MediaState();
			state.setStateMedia(mediaState);
			pfplayer.getWrapperObj().WrapperSetEnvParams(Build.MODEL, 0, "/data/data/" + getPackageName() + "/lib/");
			int error = pfplayer.getWrapperObj().WrapperSetFilePath(filePath, state.getStateForPlayerEngine(), 0, 1, 0);
			if (error < 0) {
				// Only -13 and -14 show a toast; any other negative code fails silently. On every
				// failure the engine is stopped and the player is not started.
				if (error == -13) {
					Toast.makeText(this, LocalLanguage.getValue("id_12", "Unsupported media type. Cannot play."), Toast.LENGTH_SHORT).show();
				} else if (error == -14) {
					Toast.makeText(this, LocalLanguage.getValue("id_13", "File is not available. Cannot play."), Toast.LENGTH_SHORT).show();
				}
				pfplayer.getWrapperObj().WrapperStop();
				return;
			}
			ProDVD_SmartMobileMoviePlayer.mediaItemsOptions = m_ServerFiles;
		} else {
			ProDVD_SmartMobileMoviePlayer.mediaItemsOptions = allFiles;
		}
		Intent intent = new Intent(this, ProDVD_SmartMobileMoviePlayer.class);
		ProDVD_SmartMobileMoviePlayer.vendorKey = 1;
		intent.putExtra("m_path", filePath);
		intent.putExtra("m_isDVD", mediaState);
		intent.putExtra("m_ActiveIndex", position);
		LogManager.writeDebug("before Set Start Path=" + filePath);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tags are string literals set in onCreate, so the identity comparisons match them.
		if (parent.getTag() == "SelectServer") {
			CloseServerListControl();
			// Picking the server already shown only closes the popup.
			if (!DlnaServer.selectedServerName.equals(m_ServerOptions.ServerNames[position])) {
				DlnaServer.selectedServerName = m_ServerOptions.ServerNames[position];
				dlna.setServerLoaded(false);
				StartLoadingServer();
				// After the first explicit pick, ShowServerList no longer moves the current server
				// to row 0.
				m_ServerOptions.isFirstSelected = true;
			}

		} else if (isDLNA) {
			if (parent.getTag() == "ServerFile") {

				// The check skips clicks on the "Empty" row shown when the folder has no files.
				if (m_ServerFiles.size() > 0) {
					StartActivity(m_ServerFiles.get(position).fullPath, position);
				}

			} else if (parent.getTag() == "ServerFolder") {

				// Clicking the highlighted folder again does nothing. The "Empty" row of an empty
				// folder list passes position 0, past the list's end, which ServerFolderSelected
				// treats as going up.
				if (indexServerFolder != position) {
					ServerFolderSelected(position);
				}
			}
		} else if (allFiles.size() > 0) {
			StartActivity(allFiles.get(position).fullPath, position);
		}
	}

	private boolean FillChildItems() {
		LogManager.writeDebug("FillChildItems...");
		// Reads the next batch of the current server directory into values, IDS, keys, durs and
		// exts, starting at startIndex. The return value is the number of entries written, or
		// negative on failure. Returns true only when a batch was taken and more may follow.
		batchCount = pfplayer.getWrapperObj().WrapperDLNAGetCurrentDirNextChildItems(values, IDS, keys, durs, exts, startIndex, m_childCount);
		if (batchCount >= 0) {
			synchronized (m_dlna_path) {
				// A stop request (-3) drops this batch. If no folder row was chosen yet
				// (indexServerFolder 0), the path entry pushed for this listing is popped again,
				// so the path stays at the parent.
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
			// Only this batch's index range is read; earlier batches were handled by earlier
			// calls.
			for (int k = startIndex; k < startIndex + batchCount; k++) {

				if (keys[k] == 1) {// Folder
					// The old folder list is cleared only when the first folder of this listing
					// arrives. A directory holding only files therefore keeps the parent's folder
					// list on screen.
					if (!hasFolder) {
						hasFolder = true;
						indexServerFolder = -1;
						serverFolderList.clear();
					}
					// At the root (path holds only "/"), "Music" and "Photo" are always hidden,
					// and "Video" is hidden only on a SmartHub server. Folder names already listed
					// are not added twice.
					if ((m_dlna_path.size() == 1) && ((dlna.isSmartHub() && values[k].equals("Video")) || values[k].equals("Music") || values[k].equals("Photo"))) {
						continue;
					} else if (serverFolderList.indexOf(values[k]) < 0) {
						serverFolderList.add(values[k]);
					}
				} else if (exts[k] == 2) { // video file
					ItemMediaInfo item = new ItemMediaInfo();
					item.fullPath = IDS[k];
					item.displayName = values[k];
					item.setDuration(durs[k]);
					m_ServerFiles.add(item);
				}
			}

			// This can run on the download thread, so view updates go through the handler (20
			// refreshes both server lists).
			m_handle.sendEmptyMessage(20);

			// For 25 children returned as 10, 10 and 5, startIndex goes 0, 10, 20 and 25, and the
			// download loop then ends.
			startIndex += batchCount;
			return true;
		}
		// Failure path: serverFolderExit -1 records that the last path entry was popped.
		serverFolderExit = -1;
		LogManager.writeDebug("Error WrapperDLNAGetCurrentDirNextChildItems");
		// The root entry is never popped.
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
	 * batches are fetched on a download thread. Every exit path writes listingState 0 so
	 * ExitFromDownloadFiles can return.
	 */
	public void SearchFromServer() {

		if (m_dlna_path.size() > 0) {
			// Files are cleared at the start of every listing; folders are cleared only when a
			// folder arrives in FillChildItems.
			m_ServerFiles.clear();
			// The whole stack, root marker included, is passed as the directory path.
			int count = pfplayer.getWrapperObj().WrapperDLNAGetDirectoryChildItemsCount(m_dlna_path.toArray(), m_dlna_path.size());
			if (count <= 0) {
				serverFolderExit = -1;
				// An empty or failed directory gets a fresh empty folder list, which
				// ServerFolderUpdater shows as a single "Empty" row.
				serverFolderList = new ArrayList<String>();

				m_handle.sendEmptyMessage(20);
				synchronized (m_dlna_path) {
					listingState = 0;
				}
				// This runs on the UI thread, so the bar is changed directly; the download thread
				// uses message 21 instead.
				m_ServerLoading_bar.setVisibility(View.GONE);
			} else {
				// Reset for each listing, because FillChildItems and browseDone read it.
				hasFolder = false;
				// The arrays are sized to the full child count, so each batch writes its own index
				// range.
				keys = new int[count];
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

					// startIndex and m_childCount are written before start(), so the new thread
					// sees their values.
					mServerDownloadThread = new Thread() {
						public void run() {
							while (startIndex < m_childCount) {
								if (!FillChildItems()) {
									break;
								}
							}
							// Reached after the last batch or after a failed or cancelled one.
							browseDone();
							m_handle.sendEmptyMessage(21);
						}
					};
					mServerDownloadThread.start();

				} else {
					browseDone();
					m_ServerLoading_bar.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Ends a browse. If no folder came back, the directory is treated as a leaf: its path entry is
	 * popped and serverFolderExit is set to -1, so the parent's folders stay listed while this
	 * directory's files are shown.
	 */
	private void browseDone() {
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
	}

	private void ServerFolderUpdater() {
		if (serverFolderList != null) {
			if (serverFolderList.size() > 0) {
				// The adapter gets a snapshot array of the folder names.
				ListItemAdapter adapter = new ListItemAdapter(this, serverFolderList.toArray(new String[0]), false);
				m_ServerFolderView.setAdapter(adapter);
				if (indexServerFolder != -1) {
					adapter.setPosition(indexServerFolder);
					m_ServerFolderView.setSelection(indexServerFolder);
				}
			} else {
				m_ServerFolderView.setAdapter(new TextItemsAdapter(this, new String[] { LocalLanguage.getValue("id_70", "Empty") }));
			}

		}
	}

	private void ServerUpdateActiveFolder() {
		// Listing a folder also closes a loading dialog left open from server loading.
		if (m_prDialog != null && m_prDialog.isShowing()) {
			m_prDialog.dismiss();
		}
		if (m_ServerFiles != null) {
			if (m_ServerFiles.size() <= 0) {
				m_ServerFileView.setAdapter(new TextItemsAdapter(this, new String[] { LocalLanguage.getValue("id_70", "Empty") }));
			} else {

				// A copy, as the download thread adds to m_ServerFiles while the list shows it.
				ThumbnailAdapter ad = new ThumbnailAdapter(this, new ArrayList<ItemMediaInfo>(m_ServerFiles));
				// The scroll state is saved and restored around setAdapter, so refreshing after
				// each batch keeps the list where the user left it.
				Parcelable state = m_ServerFileView.onSaveInstanceState();
				m_ServerFileView.setAdapter(ad);
				m_ServerFileView.onRestoreInstanceState(state);
			}

		}
	}

	/**
	 * Index 0 of m_dlna_path is the "/" root marker and is skipped. For example, ["/", "Movies",
	 * "2012"] gives "/Movies/2012", a root-only path gives "/", and an empty list gives "".
	 */
	String GetDLNAPath() {
		String path = "";
		if (m_dlna_path.size() == 1) {
			path = "/";
		}
		for (int k = 1; k < m_dlna_path.size(); k++) {
			path += "/" + m_dlna_path.get(k);
		}
		return path;
	}

	/**
	 * Stops a running server listing and blocks the calling thread, polling every 100 ms, until
	 * the fetch code writes listingState back to 0, and then until the download thread has ended. Only
	 * a state of 20 triggers the stop.
	 */
	private void ExitFromDownloadFiles() {
		// 20 = download running, -3 = stop requested
		if (listingState == 20) {
			// The fetch code notices -3 at its next batch. The read under the monitor sees the 0
			// that FillChildItems or browseDone write under the same monitor.
			listingState = -3;
			while (listingState == -3) {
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
	 * posting message 19.
	 */
	void initServerSearch() {

		try {
			Thread.sleep(150);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ExitFromDownloadFiles();
		// A new listing starts with no popped leaf pending.
		serverFolderExit = 0;
		listingState = 20;
		m_ServerLoading_bar.setVisibility(View.VISIBLE);
		// Message 19 runs SearchFromServer on the UI thread after this returns, so it always
		// starts with listingState already at 20.
		m_handle.sendEmptyMessage(19);
	}

	/**
	 * Redraws both server lists and the path title, then re-enables the refresh and back buttons
	 * that onClick gated through keysEnable.
	 */
	private void UpdateServerFiles() {
		ServerFolderUpdater();
		ServerUpdateActiveFolder();

		String txt = GetDLNAPath();
		// When the leaf entry was popped (-1), the selected folder name is appended back for
		// display. At the root this gives "//Movies", which is trimmed to "/Movies".
		if ((serverFolderExit == -1) && (indexServerFolder >= 0) && (serverFolderList.size() > indexServerFolder)) {
			txt = txt + "/" + serverFolderList.get(indexServerFolder);
			if (txt.startsWith("//")) {
				txt = txt.substring(1);
			}
		}
		// The second argument is the last segment with its slash; for "/Movies/2012" it is
		// "/2012".
		pathTitle.setText(LogManager.KeepingPath(txt, txt.substring(txt.lastIndexOf("/"))));
		keysEnable.set(true);
	}

	/**
	 * Back and Search are tracked on key down, so only the matching key up acts: Back closes the
	 * screen and Search is swallowed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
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
	 * A position that is negative or past the folder list means "go up one level"; otherwise that
	 * folder is appended to the path. indexServerFolder keeps the position, including -1, for
	 * highlighting and for refresh (message 23).
	 */
	public void ServerFolderSelected(int position) {
		CloseServerListControl();
		ExitFromDownloadFiles();

		// The path must contain the "/" root entry; without it nothing is loaded.
		if (m_dlna_path.lastIndexOf("/") < 0) {
			LogManager.writeDebug(" incorrect Path ");
		} else {
			if ((position < 0) || (!(serverFolderList.size() > position))) {
				// When serverFolderExit is -1, the leaf entry was already popped by the listing
				// code, so going up only clears the flag.
				if (serverFolderExit == 0) {
					// Otherwise the current folder's entry is popped and the root entry stays.
					if (m_dlna_path.size() > 1) {
						m_dlna_path.remove(m_dlna_path.size() - 1);
					}
				} else {
					serverFolderExit = 0;
				}

			} else {
				// For the path ["/", "Movies"] and row "2012", the path becomes ["/", "Movies",
				// "2012"].
				m_dlna_path.add(serverFolderList.get(position));
			}
			indexServerFolder = position;
			initServerSearch();

		}
	}

	@Override
	public void onClick(View v) {
		// Views are identified by resource entry name, so these ids must match the layout.
		String currentId = getResources().getResourceEntryName(v.getId());
		if (currentId.equals("ProDVD_MusicExit")) {
			this.finish();
		} else if (currentId.equals("oddImage")) {
			if (isDLNA) {
				ShowServerList();
			} else {
				navigationLinear.setVisibility(View.GONE);
				findViewById(res.GetId(getBaseContext(), "HideAndShowServerControl")).setVisibility(View.VISIBLE);
				serverIcon.setSelected(true);
				deviceIcon.setSelected(false);
				dlna.StartIndexingTimer();
				if (m_ServerListLayout.getVisibility() != View.VISIBLE) {
					openServerControls();
					// A server found now is listed from its root, as message 1 does; if none is
					// found, message 0 shows the connect error.
					if (!dlna.isServerLoaded()) {
						if (dlna.getServerNames(0)) {
							m_handle.sendEmptyMessage(1);
						} else {
							m_dlna_path.clear();
							m_dlna_path.add("/");
							initServerSearch();
							m_handle.sendEmptyMessage(0);
						}
					}
				}
			}
		} else if (currentId.equals("currentFolderRefresh")) {
			if (DlnaServer.checkWiFiNetworkAndDlnaServersCount(this)) {
				// Only one refresh or back step runs at a time. The flag stays false until
				// UpdateServerFiles sets it again.
				if (isDLNA && m_dlna_path.lastIndexOf("/") >= 0 && keysEnable.compareAndSet(true, false)) {
					ExitFromDownloadFiles();
					dlna.StartIndexingTimer();
					// Both lists are emptied at once, so old rows are not shown while the reload
					// waits.
					m_ServerFileView.setAdapter(null);
					m_ServerFolderView.setAdapter(null);
					v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), res.GetAnimId(v.getContext(), "clicked_anim")));
					// The 200 ms delay lets the click animation play before message 23 reloads
					// the folder.
					v.postDelayed(new Runnable() {
						@Override
						public void run() {
							m_handle.sendEmptyMessage(23);
						}
					}, 200);
				}
			}
		} else if (currentId.equals("deviceImage")) {
			CloseServerListControl();
			// Acts only when switching from the server view.
			if (navigationLinear.getVisibility() != View.VISIBLE) {
				findViewById(res.GetId(getBaseContext(), "HideAndShowServerControl")).setVisibility(View.GONE);
				navigationLinear.setVisibility(View.VISIBLE);
				deviceIcon.setSelected(true);
				serverIcon.setSelected(false);
				isDLNA = false;
				mTabHost.setCurrentTab(0);
			}
		} else if (isDLNA && currentId.equals("ProDVD_ServerImagePreviuse")) {
			if (DlnaServer.checkWiFiNetworkAndDlnaServersCount(this)) {
				// This is the same gate that refresh uses, so back and refresh never run together.
				if (keysEnable.compareAndSet(true, false)) {
					v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), res.GetAnimId(v.getContext(), "clicked_anim")));
					// Cleared first, so ServerFolderSelected always pops one entry, even when the
					// listing had already popped the leaf; the view then goes up from the folders
					// shown.
					serverFolderExit = 0;
					ServerFolderSelected(-1);
				}
			}
		} else if (isDLNA && currentId.equals("serverName")) {
			v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), res.GetAnimId(v.getContext(), "clicked_anim")));
			ShowServerList();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause, so the indexing timer runs only while the screen is in front.
		dlna.StartIndexingTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		dlna.stopTimer();
	}

	ServerListOptions m_ServerOptions = new ServerListOptions();

	/**
	 * The names shown in the server list popup. Until the user picks a server, the current one is
	 * swapped into row 0 (isFirstSelected false).
	 */
	static class ServerListOptions {
		String[] ServerNames;
		boolean isFirstSelected = false;
	}

	/**
	 * onCreate reads it, and 0 makes the screen finish.
	 */
	public static int vendorKey;

	/**
	 * m_ServerFiles holds the current server directory's videos and allFiles the phone's;
	 * StartActivity hands one of them to the player.
	 */
	List<ItemMediaInfo> m_ServerFiles;
	List<ItemMediaInfo> allFiles;
	ProgressBar m_ServerLoading_bar = null;

	/**
	 * Gate for refresh and back: onClick takes it with compareAndSet and UpdateServerFiles
	 * releases it.
	 */
	private AtomicBoolean keysEnable = new AtomicBoolean(true);

	private void clearImages() {
		res.unbindDrawables(deviceIcon);
		deviceIcon.setOnClickListener(null);
		deviceIcon = null;

		res.unbindDrawables(serverIcon);
		serverIcon.setOnClickListener(null);
		serverIcon = null;

		res.unbindDrawables(listImage);
		listImage = null;
	}

	/**
	 * Order matters. The server listing is stopped before its arrays are cleared, and WrapperDestroy
	 * runs once no listing thread can still call into the wrapper.
	 */
	@Override
	protected void onDestroy() {

		dlna.destroy();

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
		pfplayer.getWrapperObj().WrapperDestroy();

		// ThumbnailAdapter.image is static, so it is released here together with the screen.
		if (ThumbnailAdapter.image != null) {
			if (!ThumbnailAdapter.image.isRecycled()) {
				ThumbnailAdapter.image.recycle();
				ThumbnailAdapter.image = null;
			}
		}

		Collections.fill(m_dlna_path, null);
		m_dlna_path.clear();
		Collections.fill(serverFolderList, null);
		serverFolderList.clear();
		allFiles.clear();
		m_ServerFiles.clear();

		m_moviesList.setAdapter(null);
		m_moviesList = null;

		m_ServerFolderView.setAdapter(null);
		m_ServerFolderView = null;

		m_ServerFileView.setAdapter(null);
		m_ServerFileView = null;

		m_ServerLists.setAdapter(null);
		m_ServerLists = null;

		pathTitle.setText(null);
		pathTitle = null;
		m_prDialog = null;

		allFiles = null;
		serverFolderList = null;
		m_ServerFiles = null;
		m_dlna_path = null;
		m_ServerName.setText(null);
		m_ServerName = null;
		m_ServerListLayout = null;
		mTabHost.clearAllTabs();

		m_ServerOptions.ServerNames = null;
		m_ServerOptions = null;
		m_handle = null;
		super.onDestroy();
	}

	/**
	 * The phone's videos from MediaStore, in the order the store gives them. Rows without a path
	 * are skipped.
	 */
	private void getVideoFiles() {
		Cursor cur;
		try {
			// managedQuery ties the cursor to the activity, which manages its life.
			cur = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
					MediaStore.Video.Media.DURATION }, null, null, null);
			if (cur == null) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (cur.moveToFirst()) {
			do {
				ItemMediaInfo item = new ItemMediaInfo();
				// Column indices follow the projection: 0 path, 1 title, 2 duration.
				item.fullPath = cur.getString(0);
				item.displayName = cur.getString(1);
				item.setDuration(cur.getLong(2));
				if (item.fullPath != null) {
					allFiles.add(item);
				}
			} while (cur.moveToNext());
		}
	}

	/**
	 * The state of the current listing, shared by SearchFromServer, FillChildItems, browseDone and
	 * the download thread.
	 */
	boolean hasFolder = false;
	int startIndex = 0;
	int batchCount = -1;
	int m_childCount = 0;

}
