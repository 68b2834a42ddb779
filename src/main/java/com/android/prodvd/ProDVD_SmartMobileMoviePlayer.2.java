package com.android.prodvd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.renders.AudioRenderer;
import com.android.prodvd.renders.ProDVD_VobSubRenderer;
import com.android.prodvd.renders.VideoRenderer;
import com.android.prodvd.ui.GLPanel;
import com.android.prodvd.ui.MediaSeekBar;
import com.android.prodvd.ui.Panel;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.NativeErrorException;
import java.util.List;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener, AdapterView.OnItemClickListener,
		UpdateTimeListener, PlayerController {
	public static List<ItemMediaInfo> mediaItemsOptions;
	int sizeChanged = 0;
	private boolean isSyncProblemDialogEnabled = true;

	@Override
	public void onWindowAttributesChanged(final WindowManager.LayoutParams params) {
		LogManager.writeInfo("onWindowAttributesChanged");
		super.onWindowAttributesChanged(params);
	}
	public static ChangeTime changeTime = null;
	UpdateTimeControl timeControl;
	public static volatile boolean isPlaying = false;
	private MediaState mediaState;
	TextView leftClick = null;
	TextView rightClick = null;
	TextView topResetClick = null;
	GLPanel viewForDrawing;
	Panel viewForHardware;
	Panel viewForSubtitle;
	MediaSeekBar videoSeekBar;
	ProgressDialog progressDialog;
	AudioRenderer audioRender = null;
	MediaPlayer hardwarePlayer = null;
	VideoRenderer videoRender = null;
	ProDVD_VobSubRenderer vobSubRender = null;
	ImageView infoLowRess;
	ImageView imgAspectRatio;
	ImageView imgMediaInfo;

	int m_aTitleIndex;
	private int streamCount = 2;

	private int checkPlayMovieNextOrBack = 1;

	/**
	 * The field is cleared only when the dialog was showing, so a hidden dialog keeps its
	 * reference.
	 */
	private void stopLoading() {
		LogManager.writeDebug("MoviePlayer StopLoading");

		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		LogManager.writeDebug("MoviePlayer StopLoading complete");

	}

	/**
	 * Returns a new array of the same length with subStr removed only where it is a leading
	 * prefix; null entries become "". A null or empty array, or a null prefix, returns the input
	 * array itself. Example: prefix "sub_" on {"sub_en", "fr", null} gives {"en", "fr", ""}.
	 */
	private String[] deleteStringPrefix(final String subStr, final String[] str) {
		if (str == null || subStr == null || str.length == 0) {
			return str;
		} else {
			final String[] tmp = new String[str.length];
			for (int i = 0; i < str.length; i++) {
				if (str[i] == null) {
					tmp[i] = "";
				} else if (str[i].startsWith(subStr)) {
					tmp[i] = str[i].substring(subStr.length());
				} else {
					tmp[i] = str[i];
				}
			}
			return tmp;
		}
	}

	TextView bufferingInfo;
	String musicFileName;
	String path;
	ThreadCheckDvd dvdThread;
	public static boolean isDVD = false;
	syncclass useControl_second = null;
	CursorProperty cursorDirection = null;
	ProgressBar dlnaLoadingProgress;

	private int error = -2;
	private boolean isHardwarePlayback = false;
	public static int[] videoInfo = new int[2];
	private volatile boolean isHardwareLoading;
	private int softOptimizationFlag = 0;
	private boolean isMusicPlaying = false;

	int[] callbackCMD = new int[2];

	/**
	 * The seek bar is enabled only when the native query writes 1 into value[0].
	 */
	private void checkSeekPos() {
		int[] value = new int[2];
		pfplayer.getWrapperObj().WrapperGetCodecTagParams(4, value);

		if (value[0] == 1) {
			videoSeekBar.setEnabled(true);
		} else {
			videoSeekBar.setEnabled(false);
		}
	}

	/**
	 * Does nothing until viewForDrawing exists. DVD always shows the software surface and the
	 * subtitle panel; other media shows subtitles only when a VobSub track exists and never hides
	 * them here.
	 */
	private void changeSurfaceControls() {
		LogManager.writeDebug("ChangeSurfaceControls()...");
		if (viewForDrawing == null) {
		} else {
			if (isDVD) {
				viewForHardware.setVisibility(View.INVISIBLE);
				viewForDrawing.setVisibility(View.VISIBLE);
				viewForSubtitle.setVisibility(View.VISIBLE);
				LogManager.writeDebug("Text is  m_ViewForSubtitle ----------------------------m_ViewForSubtitle "
						+ viewForSubtitle.getVisibility());
			} else {
				if (isHardwarePlayback) {
					if (viewForHardware.getVisibility() != View.VISIBLE) {
						viewForHardware.setVisibility(View.VISIBLE);
					}
					viewForDrawing.setVisibility(View.INVISIBLE);
				} else {
					viewForHardware.setVisibility(View.INVISIBLE);
					viewForDrawing.setVisibility(View.VISIBLE);
					LogManager.writeDebug("playing false 1");
					viewForDrawing.getVideoRender().setPlaying(false);
				}
				if (vobSubRender != null && vobSubRender.isExists()) {
					viewForSubtitle.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * t == 1 offers a region change, which runs on a worker thread and reports back through the
	 * handler. Every other t shows only an OK button that finishes the activity.
	 */
	private void showDialogBoxForDVDConnection(final int t) {
		stopLoading();
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					Thread th = new Thread(new Runnable() {
						@Override
						public void run() {
							int errprcode = pfplayer.getWrapperObj().WrapperDVDChangeRegionCode(
									dvdThread.getDeviceregioninfo(1));
							if (errprcode <= 0) {
								handler.sendEmptyMessage(65);
							} else {
								handler.sendEmptyMessage(60);
							}
						}
					});
					startLoading();
					th.start();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					finish();
					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Back and search are consumed, so the dialog closes only through its buttons.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		if (t == 1) {
			String str = LocalLanguage
					.getValue(
							"id_3",
							"Your drive and DVD region does not match.\nIn order to play the DVD, you need to change the drive's region.\nDo you want to change it? ( maximum "
									+ dvdThread.getHr(0) + " times allowed)");
			// The localized text may carry a %d placeholder for the allowed count.
			if (str.indexOf("%d") > 0) {
				str = str.replace("%d", "" + String.valueOf(dvdThread.getHr(0)));
			}
			LogManager.writeDebug("Show Text =" + str + "    ==" + String.valueOf(dvdThread.getHr(0)));
			builder.setMessage(str);

			builder.setPositiveButton(LocalLanguage.getValue("id_7", "Yes"), dialogClickListener);
			builder.setNegativeButton(LocalLanguage.getValue("id_8", "No"), dialogClickListener);
		} else {
			builder.setNegativeButton(LocalLanguage.getValue("id_9", " OK "), dialogClickListener);
			if (t == 0) {
				String str = LocalLanguage
						.getValue(
								"id_4",
								"Your drive and DVD region  does not match.\nIn order to play DVD, you need to change the drive's region.\nBut you have already changed maximum 5 times allowed.");
				builder.setMessage(str);
			} else if (t == 2) {
				builder.setMessage(LocalLanguage.getValue("id_5", "Changing region code failed!"));
			} else if (t == 4) {
				builder.setMessage(LocalLanguage.getValue("id_104",
						"2 user is already playing DVD. (maximum 2 user allowed.) Try again later."));
			} else {
				builder.setMessage(LocalLanguage.getValue(
						"id_107",
						"Please make sure DVD drive is connected and DVD media is in the drive."));
				builder.setTitle(LocalLanguage.getValue("id_6", "Can not connect to DVD."));
			}
		}
		AlertDialog dvdDialog = builder.show();
		dvdDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * When the path can't be set or the playback status is negative, the method moves position
	 * with checkMoviePosition and calls itself again, so it keeps retrying until some item passes
	 * both checks.
	 */
	private void videoPlayingChange(boolean isThread) {
		LogManager.writeDebug("Begin VideoPlayingChange isThread " + isThread);
		isHardwarePlayback = false;
		if (isDVD && ProDVD_DVDInit.isDVDOriginalMenu != 1) {
			pfplayer.getWrapperObj().WrapperDVDGetTitlesCount();
			pfplayer.getWrapperObj().WrapperDVDSelectTitle(m_aTitleIndex);
			LogManager.writeDebug("TITLE CHANGE TO " + m_aTitleIndex
					+ "---------------------------------------------------------------------");
		}

		try {
			setFilePath();
		} catch (NativeErrorException e1) {
			e1.printStackTrace();
			checkMoviePosition(checkPlayMovieNextOrBack);
			videoPlayingChange(isThread);
			return;
		}

		int checkPlayType = pfplayer.getWrapperObj().WrapperGetPlaybackStatus(Build.MODEL);
		if (checkPlayType < 0) {
			LogManager.writeDebug("can not call to  WrapperSetFilePath function");
			LogManager.writeDebug("can't support file");
			checkMoviePosition(checkPlayMovieNextOrBack);
			videoPlayingChange(isThread);
		} else {
			// These resets happen only after an item is accepted, so the direction and counters
			// survive the retries above.
			checkPlayMovieNextOrBack = 1;
			streamCount = 2;
			hardwarePlayer = null;
			softOptimizationFlag = 0;

			// Old renderers are destroyed before the next start; a failure here is only logged, so
			// playback still proceeds.
			try {
				audioRender.destroy();
				videoRender.destroy();
			} catch (Exception e) {
				LogManager.writeDebug(e.toString());
			}
			// With isThread set, the start is posted to the handler rather than calling
			// startVideoPlay directly, because startVideoPlay changes views and must not run on
			// the caller's thread.
			if (isThread && handler != null) {
				handler.sendEmptyMessage(50);
			} else {
				startVideoPlay();
			}
			LogManager.writeDebug("End VideoPlayCheck");
		}
	}

	private void showPerformenceMessage() {

		int[] m_value = new int[1];

		if (isHardwarePlayback == false) {

			int y = pfplayer.getWrapperObj().WrapperGetCodecTagParams(5, m_value);

			if (y > 0) {
				if (m_value[0] == 0) {
					Toast.makeText(
							this,
							LocalLanguage.getValue("id_32",
									"Your device is not powerful enough to play this video smoothly."),
							Toast.LENGTH_LONG).show();
				}
			}

		}

	}

	/**
	 * Loading UI and playback flags are reset before the surfaces are switched, and the video size
	 * is read after that; if renderer init fails the activity finishes and play() is never
	 * reached.
	 */
	private void startVideoPlay() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		dlnaLoadingProgress.setVisibility(View.GONE);
		isHardwareLoading = false;
		bufferingInfo.setText(null);
		bufferingInfo.setVisibility(View.GONE);
		isHardwarePlayback = false;
		isPlaying = false;
		videoSeekBar.setProgress(0);
		checkSeekPos();

		rightClick.setVisibility(View.GONE);
		leftClick.setVisibility(View.GONE);
		topResetClick.setVisibility(View.GONE);

		int deviceType = pfplayer.getWrapperObj().WrapperGetPlaybackStatus(Build.MODEL);
		// Only status 2 selects MediaPlayer output; any other value uses the software renderer.
		if (deviceType == 2) {
			isHardwarePlayback = true;
		} else {
			isHardwarePlayback = false;
		}

		changeSurfaceControls();
		showPerformenceMessage();
		LogManager.writeDebug("WrapperGetPlaybackStatus " + isHardwarePlayback);
		changeLowResImage();

		error = pfplayer.getWrapperObj().WrapperGetVideoInfo(videoInfo);

		if (videoRender.initVideoRenderer(videoInfo[0], videoInfo[1]) < 0) {
			LogManager.writeDebug("finish.....");
			finish();
		} else {

			if (!isDVD) {
				viewForSubtitle.setSize(videoInfo[0], videoInfo[1]);
			} else {
				videoRender.setSubTitlePanel(viewForSubtitle, isDVD);
			}
			SrtSubtitleTools();
			try {
				updateBrawser("", "clear");
			} catch (Exception e) {
				LogManager.writeDebug(e.getMessage());
			}
			// The elapsed step for the hardware path is 1000 times smaller than for the software
			// path.
			if (isHardwarePlayback) {
				changeTime.elapsed = 1000;
			} else {
				changeTime.elapsed = 1000000;
			}

			// sizeChanged 0 selects full size, 1 keeps the aspect ratio, and any other value uses
			// the original size.
			if (sizeChanged == 0)
				getFullVideoSize();
			else if (sizeChanged == 1)
				getAspectRatioVideoSize();
			else
				getOrginalVideoSize();
			changeLowResImage();
			LogManager.writeDebug("play" + " startVideoPlay");
			play();
			updateTextFileName();
		}

	}

	@Override
	public void updateTime() {

		if (isHardwarePlayback == false) {
			int timerResults = 1;
			// While the user is touching, timerResults stays 1, so the display refreshes with the
			// last known position instead of stopping the timer.
			if (changeTime.isClickTouch == false) {
				timerResults = pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(
						changeTime.currentPositionInfo);
				// Show the sync problem dialog once when the DVD position query reports a sync problem.
				if ((timerResults == 136)
						&& isDVD
						&& isSyncProblemDialogEnabled
						&& dlnaLoadingProgress.getVisibility() != View.VISIBLE
						&& (pfplayer.getWrapperObj().WrapperGetCallbackEvent(
								callbackCMD) != 1)) {
					isSyncProblemDialogEnabled = false;
					handler.sendEmptyMessage(103);
				}
			}
			// Result codes: positive refreshes the time, -103 and -100 post their own messages
			// (-100 skips the hardware branch), and any other value stops the timer.
			if (timerResults > 0) {
				if (handler != null) {
					handler.sendEmptyMessage(3);
				}
			} else if (timerResults == -103) {
				handler.sendEmptyMessage(11);
			} else if (timerResults == -100) {
				if (isDVD) {
					handler.sendEmptyMessage(0);
				}
				return;
			} else {
				timeControl.stopTimeTimer();
			}
		}
		try {
			if (isHardwarePlayback == true && hardwarePlayer != null
					&& hardwarePlayer.isPlaying()) {
				try {
					// MediaPlayer fills index 1 with the position and index 0 with the duration;
					// they are read only while the hardware player reports playing.
					changeTime.currentPositionInfo[1] = hardwarePlayer
							.getCurrentPosition();
					changeTime.currentPositionInfo[0] = hardwarePlayer
							.getDuration();
				} catch (Exception es) {
					LogManager.writeDebug(" error getting Duration time "
							+ es.toString());
				}

				if (handler != null) {
					handler.sendEmptyMessage(3);
				}
			}

		} catch (Exception ex) {
			LogManager.writeDebug("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%                %%%%%%%%%%%%%%%%%%% TimeTimerError: "
					+ ex.getMessage());
		}

	}

	/**
	 * DVD playback keeps its title. In media state 4 the list's display name is used, otherwise
	 * the last path segment. Any exception yields an empty name, and the handler message is sent
	 * in every case.
	 */
	private void updateTextFileName() {
		LogManager.writeVerbose("Update file name........");
		if (!isDVD) {
			Thread th = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (mediaState != null && mediaState.getStateMedia() == 4) {
							if (mediaItemsOptions != null && cursorDirection != null) {
								musicFileName = mediaItemsOptions.get(cursorDirection.currentMovieIndex).displayName;
							}
						} else if (path != null) {
							// "/sdcard/a.mp4" gives "a.mp4"; a path without "/" is kept whole,
							// because lastIndexOf returns -1.
							musicFileName = path.substring(path.lastIndexOf("/") + 1);
						}
						LogManager.writeInfo(musicFileName);
					} catch (Exception ex) {
						ex.printStackTrace();
						musicFileName = "";
					}
					handler.sendEmptyMessage(10);
				}
			});
			th.start();
		}
	}

	/**
	 * i == 0 asks Yes/No; any other i shows only OK, with no message unless i is 1 or 2. The
	 * positive button, including that OK, closes the app for DVD or stops playback otherwise.
	 */
	public void showDialogBox(final int i) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					if (isDVD) {
						appClose();
					} else {
						stop();
					}
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});

		if (i == 0) {
			String str1 = LocalLanguage
					.getValue("id_33", "Your  device can not play this video smoothly.\n Do you want to stop?");
			// Starts a new line after each sentence of the localized text.
			str1 = str1.replace(". ", ".\n");
			builder.setMessage(str1);
			builder.setNegativeButton(LocalLanguage.getValue("id_8", "No"), dialogClickListener);
			builder.setPositiveButton(LocalLanguage.getValue("id_7", "Yes"), dialogClickListener);
		} else {
			if (i == 1) {
				builder.setMessage(LocalLanguage.getValue("id_103",
						"System error occurred. Please check your DVD drive and network connection."));
			} else if (i == 2) {
				builder.setMessage(LocalLanguage.getValue("id_104",
						"1 user is already playing DVD. (maximum 1 user allowed.) Try again later."));
			}
			builder.setPositiveButton(LocalLanguage.getValue("id_9", "OK"), dialogClickListener);
		}
		AlertDialog dvdDialog = builder.show();
		dvdDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * The timer is stopped and isPlaying is cleared under the changeTime lock before the follow-up
	 * step: the music message, the DVD top menu or stop().
	 */
	void updatePlay() {
		useControl_second.checkState = -1;
		timeControl.stopTimeTimer();
		synchronized (changeTime) {
			isPlaying = false;
		}

		if (!isDVD && isMusicPlaying) {
			if (handler != null) {
				handler.sendEmptyMessage(9);
			}
			isMusicPlaying = false;

			useControl_second.checkState = -1;
		} else if (isDVD) {
			showDVDTopMenu();
		} else {
			stop();
		}

	}
	/**
	 * Enables or disables the three info buttons together; views that are null are skipped.
	 */
	private void uiLock(final boolean value) {
		setViewEnabled(imgMediaInfo, value);
		setViewEnabled(imgAspectRatio, value);
		setViewEnabled(infoLowRess, value);
	}

	private void setViewEnabled(final View v, final boolean value) {
		if (v != null) {
			synchronized (v) {
				v.setEnabled(value);
			}
		}
	}

}
