package com.android.prodvd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.subtitles.ProDVD_Subtitle;
import com.android.prodvd.ui.MediaSeekBar;
import com.android.prodvd.ui.VerticalSeekBar;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;

/**
 * 
 * Class ProDVD_SmartMobileMoviePlayer --- this is main Activity of player
 * (movie/DVD)
 */
public class ProDVD_SmartMobileMoviePlayer extends Activity implements
		View.OnClickListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener,
		AdapterView.OnItemClickListener, UpdateTimeListener, PlayerController {
	/**
	 * check read vendor key on start
	 */
	public static int vendorKey;

	UpdateTimeControl timeControl;

	private boolean isBookmarkDialogShowing;

	public static ChangeTime changeTime = null;
	public static volatile boolean isPlaying = false;
	private AudioManager.OnAudioFocusChangeListener audioFocusListener;
	public static boolean isDVD = false;

	// ################## for support EngineCallback ######################
	EngineCallback callback = new EngineCallback(handler);
	TextView bufferingInfo;
	ProgressBar dlnaLoadingProgress;
	MediaSeekBar videoSeekBar;
	TextView tCurrentTime;
	VerticalSeekBar volumeSeekBar;

	private ScreenReceiver screenLockReceiver;

	ProDVD_Subtitle subtitle;

	/**
	 * Handles one engine event polled into callbackCMD, where index 0 is the event code and index
	 * 1 its value. Any result other than 1 hides the buffering indicator and calls uiLock(true); a
	 * result of 1 calls uiLock(false) first.
	 */
	void checkEngineCallback() {
		int result = pfplayer.getWrapperObj().WrapperGetCallbackEvent(callbackCMD);

		if (result == 1) {
			uiLock(false);
			if (bufferingInfo != null && dlnaLoadingProgress != null) {

				// Code 3 reports progress as a percent. It goes to the progress dialog when one is
				// showing, otherwise to the inline indicator. A playing DVD is paused first.
				if (callbackCMD[0] == 3) {
					if (isPlaying && isDVD) {
						LogManager.writeDebug("pause 01");
						pause();
					}

					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.setMessage(String
								.valueOf(callbackCMD[1]) + " %");
					} else {
						bufferingInfo.setText(String.valueOf(callbackCMD[1])
								+ "%");

						if (bufferingInfo.getVisibility() != View.VISIBLE) {
							bufferingInfo.setVisibility(View.VISIBLE);
							dlnaLoadingProgress.setVisibility(View.VISIBLE);
						}
					}
				} else if (callbackCMD[0] == 2) {
					if (isPlaying && isDVD) {
						LogManager.writeDebug("pause 02");
						pause();
					}
					if (progressDialog == null || !progressDialog.isShowing()) {
						bufferingInfo.setText("");
						bufferingInfo.setVisibility(View.VISIBLE);
						dlnaLoadingProgress.setVisibility(View.VISIBLE);
					}
				} else if (callbackCMD[0] == 4) {
					LogManager.writeDebug("Callback Buffering complete.");

					if (isDVD && !isBookmarkDialogShowing) {
						if (progressDialog == null || !progressDialog.isShowing()) {
							LogManager.writeDebug("play on callback 4");
							play();
						}
					}

					bufferingInfo.setVisibility(View.GONE);
					dlnaLoadingProgress.setVisibility(View.GONE);

				}
			}

			// Checked outside the null guard, so dialog 1 is shown even before the views exist.
			if (callbackCMD[0] == 1) {
				LogManager.writeDebug("DTS");
				showDialog(1);
			}
		} else {
			if (bufferingInfo != null && dlnaLoadingProgress != null) {
				bufferingInfo.setVisibility(View.GONE);
				dlnaLoadingProgress.setVisibility(View.GONE);
				uiLock(true);
			}
		}

	}

	/**
	 * Runs once per tick, and each counter below drops by one per call. With maxSecond = 5 and no
	 * touch, the controls hide on the sixth call, when secod goes from 0 to -1. A touch refills
	 * secod to maxSecond.
	 */
	void setCurrentTime() {
		if (tCurrentTime == null) {
			LogManager.writeWarning("tCurrentTime is NULL");
			return;
		}

		// countdown until the controls hide themselves
		if (useControl_second.secod >= 0) {
			useControl_second.secod--;
			if (useControl_second.isTouch) {
				LogManager.writeDebug("useControl second = maxSecond");
				useControl_second.secod = useControl_second.maxSecond;
			}
			if (useControl_second.secod < 0) {
				LogManager.writeDebug("Controls View.GONE");
				changeControllsVisible(View.GONE);
			}
		}

		// countdown until the subtitle controls close
		if (subtitle != null && subtitle.srtParams != null
				&& subtitle.srtParams.closeTime >= 0) {
			subtitle.srtParams.closeTime--;
			if (subtitle.srtParams.closeTime < 0) {
				srtContolsOpenOrClose(View.GONE);
			}
		}

		if (mediaState.getStateMedia() == 4 && isHardwareLoading) {
			tCurrentTime.setText("");
			return;
		}

		if (!isDVD && !isHardwarePlayback) {
			// buffered packet sizes reported by the engine decide whether to wait or play
			pfplayer.getWrapperObj().WrapperAvailablePktSize(pktSize);
			if (pktSize[0] == -124) {
				pktSize[0] = 195;
			}
			if (pktSize[0] <= 5 && pktSize[1] > 300) {
				pktSize[0] = 210;
			}

			// Index 0 is the total and index 1 the position, as the seek-bar math below shows.
			// Playback pauses for buffering only when the indicator is hidden and the position is
			// at least 10 units of 1,000,000 before the end, so the tail always plays out. It also
			// needs low packet counts and a media that the engine does not report as corrupted.
			if (dlnaLoadingProgress.getVisibility() != View.VISIBLE
					&& changeTime.currentPositionInfo[1] / 1000000L <= changeTime.currentPositionInfo[0] / 1000000L - 10L
					&& (pktSize[0] < 40 || pktSize[1] < 32)
					&& pktSize[0] < 400 && pktSize[1] < 300) {
				int corrupted = pfplayer.getWrapperObj().WrapperIsMediaCorrupted();
				LogManager.writeInfo("Media is corrupted: " + corrupted);
				if (corrupted != 1) {
					synchronized (dlnaLoadingProgress) {
						if (!isPlaying) {
							return;
						}
					}
					LogManager.writeDebug("pause 05");
					pause();
					dlnaLoadingProgress.setVisibility(View.VISIBLE);
					bufferingInfo.setVisibility(View.VISIBLE);
					bufferingInfo.setText("");
					return;
				}
			}

			// The resume thresholds (200/160, or 400, or 300, or the last 10 units) are higher
			// than the pause thresholds (40/32). The gap keeps playback from toggling on every
			// tick.
			if (dlnaLoadingProgress.getVisibility() == View.VISIBLE
					&& (pktSize[0] >= 200 && pktSize[1] >= 160
							|| pktSize[0] >= 400 || pktSize[1] >= 300
							|| changeTime.currentPositionInfo[1] / 1000000L >= changeTime.currentPositionInfo[0] / 1000000L - 10L)) {
				if (!isPlaying) {
					LogManager.writeDebug("play setCurrent time 1");
					play();
				}
				bufferingInfo.setVisibility(View.GONE);
				dlnaLoadingProgress.setVisibility(View.GONE);
			}

			int corrupted = pfplayer.getWrapperObj().WrapperIsMediaCorrupted();
			LogManager.writeInfo("Media is corrupted: " + corrupted);
			// Corrupted media is never held for buffering. It is simply played.
			if (corrupted == 1 && !isPlaying) {
				LogManager.writeDebug("play setCurrent time 2");
				play();
			}

			if (dlnaLoadingProgress.getVisibility() == View.VISIBLE) {
				if (isPlaying) {
					pause();
				}
				// The shown percent is the smaller of pktSize[0]/2 capped at 100 and
				// pktSize[1]*10/16. For {120, 80} that is min(60, 50), so 50%.
				int percent = pktSize[0] / 2;
				if (percent > 100) {
					percent = 100;
				}
				if (percent > pktSize[1] * 10 / 16) {
					bufferingInfo.setText(String.valueOf(pktSize[1] * 10 / 16) + "%");
				} else {
					bufferingInfo.setText(String.valueOf(percent) + "%");
				}
			}
		} else if (!isDVD && dlnaLoadingProgress.getVisibility() == View.VISIBLE) {
			if (hardwarePlayingTime != -1) {
				if (hardwarePlayingTime == 0) {
					LogManager.writeDebug("pause 06");
					pause();
					LogManager.writeDebug("play setCurrent time 3");
					play();
					dlnaLoadingProgress.setVisibility(View.GONE);
					bufferingInfo.setVisibility(View.GONE);
					bufferingInfo.setText(null);
				}
				hardwarePlayingTime--;
			}
			return;
		}

		if (isPlaying && !changeTime.isClickTouch) {
			if (changeTime.currentPositionInfo[0] > 0L
					&& changeTime.currentPositionInfo[0] > changeTime.currentPositionInfo[1]) {
				// The seek bar uses position*max/total in long arithmetic, before the cast, to
				// avoid int overflow. With position 30, total 120 and max 1000, progress is 250.
				String txt = LogManager.getTimeString((int) (changeTime.currentPositionInfo[1] / changeTime.elapsed));
				txt = txt + "/"
						+ LogManager.getTimeString((int) (changeTime.currentPositionInfo[0] / changeTime.elapsed));
				tCurrentTime.setText(txt);
				videoSeekBar.setProgress((int) (changeTime.currentPositionInfo[1]
						* videoSeekBar.getMax() / changeTime.currentPositionInfo[0]));
			} else {
				String txt = LogManager.getTimeString((int) (changeTime.currentPositionInfo[1] / changeTime.elapsed));
				tCurrentTime.setText(txt);
				// When the total is unknown or already passed, the bar is reset only if the total
				// is under five elapsed units.
				if (changeTime.currentPositionInfo[0] < changeTime.elapsed * 5) {
					videoSeekBar.setProgress(0);
				}
			}
		}
	}

	// for subtitles
	WebView subtitleBrowser;

	LinearLayout panelControls;

	private int windowWidth, windowHeight;

	TextView leftClick = null, rightClick = null, topResetClick = null;
	/**
	 * Only the first two entries are read in this class.
	 */
	int pktSize[] = new int[3];

	syncclass useControl_second = null;

	int[] callbackCMD = new int[2];

	private volatile boolean isHardwareLoading;
	private int hardwarePlayingTime;
	private boolean isHardwarePlayback = false;

	DisplayMetrics outMetrics = new DisplayMetrics();

	private int activityForm = -1;

	private boolean isOptionDialogShowing = false;

	private MediaState mediaState;

	/**
	 * While a DVD menu shows, the controls are always forced hidden. Hiding sets secod to -1,
	 * which stops the countdown in setCurrentTime. Showing refills it. useControl_second must
	 * already be set.
	 */
	private void changeControllsVisible(int visiblility) {
		LogManager.writeDebug("change controls visability " + visiblility);
		if (isDVD
				&& pfplayer.getWrapperObj().WrapperDVDIsMenuShowing() == 1) {
			visiblility = View.GONE;
		}

		if (visiblility == View.GONE) {
			useControl_second.secod = -1;
			useControl_second.taochDowdUp = false;
		} else {
			useControl_second.secod = useControl_second.maxSecond;

		}

		if (topControl != null) {
			topControl.setVisibility(visiblility);
		}
		if (panelControls != null) {
			panelControls.setVisibility(visiblility);
		}
		if (volumeSeekBar != null) {
			volumeSeekBar.setVisibility(visiblility);
		}
	}

	/**
	 * Audio focus loss does not pause a DVD while its menu is showing.
	 */
	private void audioFocusLoss() {
		LogManager.writeDebug("begin audioFocusLoss...");
		if (isPlaying) {

			if (isDVD) {
				LogManager.writeDebug("before WrapperDVDIsMenuShowing...");

				int isShowing = pfplayer.getWrapperObj()
						.WrapperDVDIsMenuShowing();

				LogManager
						.writeDebug("after WrapperDVDIsMenuShowing " + (isShowing == 1));

				if (isShowing == 1) {

					LogManager
							.writeWarning("LOSS AUDIO FOCUS event => DVD Menu is showing");

					return;
				}

			}
			pause();
		}
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);

		// finish() does not return, so the rest of onCreate still runs.
		if (vendorKey == 0) {
			LogManager.writeError("Incorrect vendor key.");
			this.finish();
		}

		LogManager.writeDebug("Is original DVD Menu : "
				+ (ProDVD_DVDInit.isDVDOriginalMenu == 1));

		mediaState = new MediaState();
		timeControl = new UpdateTimeControl();
		timeControl.setUpdateTimeListener(this);
		this.mediaState.setStateMedia(this.getIntent().getIntExtra("m_isDVD", 0));

		// isDVD is static and shared by every instance of this activity.
		isDVD = (mediaState.getStateMedia() == 5 || mediaState.getStateMedia() == 2);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

			// This is captured before audioFocusLoss pauses playback, so a later gain resumes only
			// what was playing at the loss.
			private boolean isPlayingBeforeLoss;

			@Override
			public void onAudioFocusChange(int focusChange) {
				switch (focusChange) {
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					LogManager.writeDebug("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
					LogManager.writeDebug("Transient loss of audio focus where the loser of the audio focus can lower its output volume if it wants to continue playing, as the new focus owner doesn't require others to be silent.");
					isPlayingBeforeLoss = isPlaying;
					audioFocusLoss();
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					LogManager.writeDebug("AUDIOFOCUS_LOSS_TRANSIENT");
					LogManager.writeDebug("Transient loss of audio focus.");
					isPlayingBeforeLoss = isPlaying;
					audioFocusLoss();
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
					LogManager.writeDebug("AUDIOFOCUS_LOSS");
					LogManager
							.writeDebug("Loss of audio focus of unknown duration.");
					isPlayingBeforeLoss = isPlaying;
					audioFocusLoss();
					break;
				case AudioManager.AUDIOFOCUS_GAIN:
					LogManager.writeDebug("AUDIOFOCUS_GAIN");
					LogManager
							.writeDebug("Gain of audio focus of unknown duration.");
					if (isPlayingBeforeLoss) {
						play();
					}
					break;
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
					LogManager.writeDebug("AUDIOFOCUS_GAIN_TRANSIENT");
					LogManager
							.writeDebug("Temporary gain anticipated to last a short amount of time.");
					if (isPlayingBeforeLoss) {
						play();
					}
					break;
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
					LogManager
							.writeDebug("AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
					if (isPlayingBeforeLoss) {
						play();
					}
					break;
				}
			}

		};
		IntentFilter filter = new IntentFilter("android.intent.action.USER_PRESENT");
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);

		screenLockReceiver = new ScreenReceiver(this);
		this.registerReceiver(screenLockReceiver, filter);

		// +++++++++++++++++ DOWN DRAW COMPONENTS +++++++++++++++++
		if (activityForm == -1) {
			if (isDVD) {
				// top menu
				activityForm = 1;
			} else {
				// movie player
				activityForm = 2;
			}

		}

		// Android 2.2 and older are forced into landscape.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.FROYO) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		}
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		isOptionDialogShowing = false;
		// activityForm picks the layout and is then swapped (2 becomes 1, 1 becomes 2). The movie
		// layout keeps the screen on; the DVD layout clears that flag.
		if (activityForm == 2) {
			setContentView(res.GetLayoutId(getBaseContext(), "prodvd_movie_play"));

			initComponents();

			if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0) {
				lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
				lp.screenBrightness = 255.0F;
			}
			LogManager.writeDebug("On create  in Local ---------- ");
			activityForm = 1;
		} else {

			setContentView(res.GetLayoutId(this, "dvd_top_menu"));
			LogManager.writeDebug("On create  in DVD ---------- ");
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			initControlsForDVD();
			activityForm = 2;
			if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
				lp.flags ^= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			}
		}

		this.getWindow().setAttributes(lp);
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		// The polling thread exists only for DVDs with the original menu. It posts message 500
		// every 250 ms until the activity is finishing or handler is null. An interrupt is logged
		// and polling goes on.
		if (ProDVD_DVDInit.isDVDOriginalMenu == 1 && isDVD) {

			pfplayer.getWrapperObj().WrapperSetCallback(callback, "callback",
					"(IILjava/lang/Object;)I");

			final ProDVD_SmartMobileMoviePlayer player = this;
			(new Thread(new Runnable() {

				@Override
				public void run() {
					while (!player.isFinishing()) {

						if (handler != null) {
							handler.sendEmptyMessage(500);
							try {
								Thread.sleep(250);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							LogManager
									.writeDebug("handler is NULL => STOP [CHECK ENGINE CALLBACK EVENT] THREAD...");
							break;
						}
					}
				}
			}, "Check Engine Callback")).start();

		}
	}

	/**
	 * While the DVD menu shows, the video size is refetched if it changed, and visible controls
	 * are hidden.
	 */
	private void IfDVDMenuShowing() {
		if (isDVD) {
			if (pfplayer.getWrapperObj().WrapperDVDIsMenuShowing() == 1) {
				if (sizeChanged != 0) {
					getFullVideoSize();
				}

				if (topControl != null && useControl_second != null
						&& topControl.getVisibility() == View.VISIBLE) {
					changeControllsVisible(View.GONE);
					useControl_second.secod = -1;
				}
			}
		}
	}

	ProgressDialog progressDialog;

	int sizeChanged = 0;
	RelativeLayout topControl;
	/**
	 * Needs windowWidth and windowHeight set first. With width 1000, the side tap zones are 100
	 * wide, the right one at 900. The top zone is 300 wide at 350 and 50 high. The subtitle view
	 * is 800 wide at 100 and sits 100 above the bottom.
	 */
	private void SetSubtitleSettings(boolean isVobSub) {
		leftClick.getLayoutParams().width = rightClick.getLayoutParams().width = (int) (windowWidth * 0.1);

		((RelativeLayout.LayoutParams) leftClick.getLayoutParams()).leftMargin = 0;
		((RelativeLayout.LayoutParams) rightClick.getLayoutParams()).leftMargin = (int) (windowWidth * 0.9);
		((RelativeLayout.LayoutParams) topResetClick.getLayoutParams()).width = (int) (windowWidth * 0.3);
		((RelativeLayout.LayoutParams) topResetClick.getLayoutParams()).height = 50;
		((RelativeLayout.LayoutParams) topResetClick.getLayoutParams()).leftMargin = (int) (windowWidth * 0.5)
				- topResetClick.getLayoutParams().width / 2;

		// The HTML subtitle view is shown only for text subtitles on non-DVD media.
		if (!isVobSub && !isDVD) {
			((RelativeLayout.LayoutParams) subtitleBrowser.getLayoutParams()).topMargin = windowHeight
					- ((RelativeLayout.LayoutParams) subtitleBrowser.getLayoutParams())
							.height - 100;
			((RelativeLayout.LayoutParams) subtitleBrowser.getLayoutParams()).width = (int) (windowWidth * 0.8);
			((RelativeLayout.LayoutParams) subtitleBrowser.getLayoutParams()).leftMargin = (int) (windowWidth * 0.1);
			subtitleBrowser.setVisibility(View.VISIBLE);

		} else {

			subtitleBrowser.setVisibility(View.GONE);

		}
	}

	AudioManager audioManager;
}
