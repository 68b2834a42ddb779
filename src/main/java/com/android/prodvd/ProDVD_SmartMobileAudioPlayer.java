/*
 * Plays an audio item from the static mediaItemsInfo list through the player wrapper from
 * pfplayer.getWrapperObj(), drives an AudioRenderer and an UpdateTimeControl timer, and paints a
 * cover image on a Panel surface. Position updates and end-of-playback reports are posted to the
 * handler as messages 3 and 4, so display updates and track changes happen in the handler's
 * callback rather than in the listener call. controlState.checkState is shared state that tells
 * setPlayingInfo and updatePlay what a stop means: 1 means stop and close, 4 means a track switch
 * in progress, and -1 means normal playback. Shuffle order, loop mode, call and audio-focus
 * interruptions, touch gestures and an auto-hide countdown for the controls all act on the same
 * activity fields.
 */
package com.android.prodvd;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.prodvd.adapters.TextAdapter;
import com.android.prodvd.enums.FilterState;
import com.android.prodvd.interfaces.OnMoviePlay;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.renders.AudioRenderer;
import com.android.prodvd.ui.MediaSeekBar;
import com.android.prodvd.ui.Panel;
import com.android.prodvd.ui.VerticalSeekBar;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import junit.framework.Assert;

public class ProDVD_SmartMobileAudioPlayer extends Activity implements View.OnClickListener, PlaybackFinishedListener,
		UpdateTimeListener, AdapterView.OnItemClickListener {

	/**
	 * False until the first window focus gain. That gain flips it to true and draws the cover at
	 * once, and later gains wait 500 ms first. play() repaints the cover only once it is true.
	 */
	private boolean isFirstDraw = false;
	/**
	 * Set by onUserLeaveHint and the HOME key. While true, onStop keeps playback running and
	 * setCurrentTime leaves the controls and time label alone. It is cleared by appClose or by the
	 * panel's MediaPlay callback.
	 */
	private boolean isPutHomeButton = false;
	/**
	 * Atomic because the phone listener both reads and sets it. onStop also checks it, so leaving
	 * the screen for a call does not stop playback.
	 */
	private AtomicBoolean onCall = new AtomicBoolean(false);
	/**
	 * True while optionDialog shows the media info list. BACK, a list row tap or a touch-up on the
	 * surface close the dialog before doing anything else.
	 */
	private boolean isMediaInfoShowing = false;
	/**
	 * Tracks whether play() or pause() ran last. Each of them returns early when the state already
	 * matches, and checkingVideoStateAndPlay polls it while waiting for a stop.
	 */
	private boolean isPlaying = false;
	/**
	 * True while checkingVideoStateAndPlay is switching items. PlayMovieNextOrBack and horizontal
	 * touch gestures do nothing while it is set.
	 */
	private boolean isSwitchingItem = false;
	private MediaState mediaState;
	/**
	 * -1 means shuffle is off. Any other value is a position in shuffleIndexes, not in
	 * mediaItemsInfo.
	 */
	int shufflePosition = -1;
	/**
	 * 0 is no loop, 1 loops the whole list, and 2 repeats the current item. The loop button cycles
	 * through them in that order.
	 */
	int musicLooping = 0;
	/**
	 * Direction of the last move, 1 next and 0 back. needToSkip uses it to skip past items that
	 * fail to open.
	 */
	int checkPlayMovieNextOrBack = 1;
	/**
	 * Items needToSkip has tried since videoPlayingChange called it; it stops once each was tried.
	 */
	int skipTries = 0;
	/**
	 * Item currently opened in the wrapper. CheckMoviePosition and videoPlayingChange replace it
	 * when moving through the list.
	 */
	ItemMediaInfo m_activeItem = null;
	/**
	 * When shuffle is on, it holds one entry for each list index in random order. Built in onClick
	 * when shuffle is turned on, and emptied when it is turned off.
	 */
	List<ShuffleItem> shuffleIndexes = null;
	/**
	 * Holds checkState, the countdown fields secondsLeft and maxSecond, isTouch and
	 * tapHidesControls. Several methods lock on it while changing them.
	 */
	syncclass controlState = null;
	/**
	 * currentPositionInfo[0] is treated as the duration and [1] as the position, in the units
	 * WrapperSeekPosition takes. Dividing by elapsed (set to 1000000) gives the value passed to
	 * getTimeString. isClickTouch is true while the seek bar is dragged.
	 */
	ChangeTime changeTime = null;
	/**
	 * Holds currentMovieIndex, the list index of m_activeItem, plus the touch coordinates used for
	 * tap and volume-drag detection.
	 */
	CursorProperty cursorDirection = null;
	Panel viewForDrawing;
	RelativeLayout optionDialog = null;
	ListView controlView;
	/**
	 * Display size read in SetStyleOfControls. It sizes the surface and dialog and scales the
	 * swipe threshold and the volume drag.
	 */
	int windowWidth, windowHeight;
	TextView tvCurrentTime;
	TextView tvSrtSubtitleControl;
	ImageView imgPlayPause, imgBack, imgNext, imgMusicShuffle, imgMusicLoop, volumeView;
	LinearLayout layoutPanelControls;
	RelativeLayout layoutTopControl;
	AudioRenderer audioRender;
	MediaSeekBar seekBar;
	VerticalSeekBar volumeSeekBar;
	AudioManager audioManager;
	String fileTitle;
	TelephonyManager telephonyManager;
	PhoneStateListener phoneStateListener;
	/**
	 * Cover decoded from the audio tag when media state is 3. It is cached so later repaints skip
	 * decoding, and recycled when the item changes or the activity is destroyed.
	 */
	Bitmap currentBitmap;
	/**
	 * Default album cover, decoded lazily on first need and reused for every item without its own
	 * cover.
	 */
	Bitmap logoAudio = null;
	UpdateTimeControl timeControl;

	/**
	 * Static list the caller fills before starting the activity. initComponents creates a one-item
	 * list when it is null, and onDestroy clears it.
	 */
	public static List<ItemMediaInfo> mediaItemsInfo;
	/**
	 * Must be nonzero. onCreate logs an error and calls finish() when it is 0.
	 */
	public static int vendorKey;
	public static ProDVD_FileSearch m_LocalSearch = null;

	private AudioManager.OnAudioFocusChangeListener audioFocusListener;

	/**
	 * Lazily fetches and caches the system AudioManager. Callers go through this because
	 * audioManager starts null and onDestroy sets it back to null.
	 */
	private AudioManager getAudioManager() {
		if (audioManager == null) {
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		}
		return audioManager;
	}

	/**
	 * Timer callback from UpdateTimeControl. It fills changeTime.currentPositionInfo from the
	 * wrapper and posts message 3 only when the wrapper returns a positive result. The handler
	 * null check stops posting after onDestroy.
	 */
	@Override
	public void updateTime() {
		if (pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(changeTime.currentPositionInfo) > 0 && handler != null) {
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * Message codes: 3 updates time and countdown, 4 handles end of playback through updatePlay, 9
	 * reopens the current item, 10 shows fileTitle, 101 makes the panel visible again, and 20
	 * toggles play and pause. Returning false lets nothing else depend on the message being
	 * consumed.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			LogManager.writeDebug("AudioPlayer Message: " + msg.what);
			switch (msg.what) {
			case 4:
				updatePlay();
				break;
			case 9:
				videoPlayingChange();
				break;
			case 10:
				// The title view is looked up again when null, because initComponents assigns it
				// only on its successful open path.
				if (tvSrtSubtitleControl == null) {
					tvSrtSubtitleControl = (TextView) findViewById(res.GetId(getBaseContext(),
							"ProDVD_srtSubtitleControl"));
				}
				tvSrtSubtitleControl.setText(fileTitle);
				LogManager.writeDebug("Video File Name is " + fileTitle);
				break;
			case 101:
				if (viewForDrawing != null && viewForDrawing.getVisibility() != View.VISIBLE)
					viewForDrawing.setVisibility(View.VISIBLE);
				break;
			case 3:
				setCurrentTime();
				break;
			case 20:
				play_pause();
				break;
			default:
				break;
			}
			return false;
		}
	});


	/**
	 * Timer tick on the UI thread. secondsLeft counts ticks down while controls are shown. A touch in
	 * progress holds it at maxSecond. Dropping below 0 hides the controls, and -1 then stops the
	 * countdown.
	 */
	void setCurrentTime() {
		// While the seek bar is dragged, isClickTouch is true and the label is left to the seek
		// listener, which shows the drag target instead.
		if (tvCurrentTime != null && !changeTime.isClickTouch) {
			if (!isPutHomeButton) {
				if (controlState.secondsLeft >= 0) {
					--controlState.secondsLeft;
					if (controlState.isTouch) {
						controlState.secondsLeft = controlState.maxSecond;
					}

					if (controlState.secondsLeft < 0) {
						setControlsVisibility(View.GONE);
					}
				}

				// With a known duration that differs from the position, it shows
				// "position/duration" and the percentage. For example, position 30000000 and
				// duration 120000000 with elapsed 1000000 give getTimeString(30) "/"
				// getTimeString(120), and progress 3000000000/120000000 = 25. Otherwise only the
				// position is shown.
				if (changeTime.currentPositionInfo[0] > 0 && (changeTime.currentPositionInfo[0] != changeTime.currentPositionInfo[1])) {
					String txt = LogManager.getTimeString((int) (changeTime.currentPositionInfo[1] / changeTime.elapsed));
					txt += "/" + LogManager.getTimeString((int) (changeTime.currentPositionInfo[0] / changeTime.elapsed));
					tvCurrentTime.setText(txt);
					seekBar.setProgress((int) ((changeTime.currentPositionInfo[1] * 100) / changeTime.currentPositionInfo[0]));
				} else {
					String txt = LogManager.getTimeString((int) (changeTime.currentPositionInfo[1] / changeTime.elapsed));
					tvCurrentTime.setText(txt);
				}
			}
		} else
			LogManager.writeDebug("changeTime isClickTouch " + changeTime.isClickTouch);
	}

	/**
	 * Tears down in reverse of onCreate. It stops phone-state callbacks, gives up audio focus,
	 * recycles both bitmaps and clears references, including the static mediaItemsInfo and
	 * m_LocalSearch, so the next launch must supply them again. Setting handler to null makes
	 * updateTime, setPlayingInfo and the focus thread stop posting.
	 */
	@Override
	protected void onDestroy() {
		LogManager.writeDebug("MusicPlayer onDestroy called....!!!!!!!!!!!!!!");
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		telephonyManager = null;
		synchronized (this) {
			tvCurrentTime = null;
		}

		imgPlayPause = imgBack = imgNext = imgMusicShuffle = imgMusicLoop = null;
		viewForDrawing = null;
		layoutTopControl = null;
		layoutPanelControls = null;
		tvCurrentTime = tvSrtSubtitleControl = null;
		volumeView = null;
		seekBar = null;
		m_activeItem = null;
		mediaItemsInfo = null;
		if (shuffleIndexes != null) {
			shuffleIndexes.clear();
			shuffleIndexes = null;
		}
		audioRender = null;
		volumeSeekBar = null;
		getAudioManager().abandonAudioFocus(audioFocusListener);
		audioManager = null;
		cursorDirection = null;
		optionDialog = null;
		if (controlView != null) {
			controlView.removeAllViewsInLayout();
			controlView.setAdapter(null);
			controlView = null;
		}
		if (currentBitmap != null && !currentBitmap.isRecycled()) {
			currentBitmap.recycle();
			currentBitmap = null;
		}
		if (logoAudio != null && !logoAudio.isRecycled()) {
			logoAudio.recycle();
			logoAudio = null;
		}

		fileTitle = null;
		phoneStateListener = null;
		handler = null;
		m_LocalSearch = null;
		// Unbinds drawables from the whole layout tree below the root view before forcing a
		// garbage collection.
		res.unbindDrawables(findViewById(res.GetId(getBaseContext(), "ProDVD_Parent")));
		System.gc();
		super.onDestroy();
	}

	/**
	 * A stop that is not caused by Home or a call is treated as leaving the player. It resets
	 * shuffle and loop, destroys the timer, stops the wrapper if playing normally, and sets
	 * checkState 1 so that updatePlay closes rather than advances when message 4 arrives.
	 */
	@Override
	protected void onStop() {
		if (isPutHomeButton == false && onCall.get() == false) {
			LogManager.writeDebug(isPutHomeButton + "   " + onCall.get());
			shufflePosition = -1;
			musicLooping = 0;
			if (timeControl != null) {
				timeControl.Destroy();
			}
			try {
				synchronized (changeTime) {
					isPlaying = false;
				}
				if (pfplayer.wrapper != null) {
					synchronized (controlState) {
						if (controlState.checkState == -1) {
							LogManager.writeDebug("Begin WrapperStop");
							pfplayer.getWrapperObj().WrapperStop();
							LogManager.writeDebug("End WrapperStop");
						}
						controlState.checkState = 1;
					}
				}

				audioRender = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// On Home or a call, playback keeps running. The panel is given a MediaPlay callback
			// that clears the Home flag and repaints the cover when the panel invokes it.
			viewForDrawing.setOnPlay(new OnMoviePlay() {

				@Override
				public void MediaPlay(int width, int height) {

					isPutHomeButton = false;
					DrawIconFunction();
				}
			});
		}
		super.onStop();
	}

	@Override
	protected void onUserLeaveHint() {

		super.onUserLeaveHint();
		// Set after super so onStop, which follows, keeps playback running instead of stopping it.
		isPutHomeButton = true;

	}

	/**
	 * On focus loss, it hides the surface only when the activity is also paused. On focus gain, a
	 * worker thread waits for a valid surface and paints the cover. After the first gain, it first
	 * sleeps 500 ms and posts message 101 so the hidden surface becomes visible again.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (isPutHomeButton == true && hasFocus == false) {
			super.onWindowFocusChanged(hasFocus);
		} else {
			if (hasFocus == false) {
				if (isPause == true) {
					viewForDrawing.setVisibility(View.INVISIBLE);
				}
			} else {
				Thread thread = new Thread() {
					public void run() {
						if (isFirstDraw) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							if (handler == null) {
								return; // destroyed during the wait
							}
							handler.sendEmptyMessage(101);
						} else
							isFirstDraw = !isFirstDraw;

						SurfaceHolder holder = viewForDrawing.getHolder();
						Surface surface = holder.getSurface();
						// Polls every 100 ms because lockCanvas in DrawIconFunction needs a valid
						// surface.
						while (!surface.isValid()) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						DrawIconFunction();
					}
				};
				thread.start();
			}
			LogManager.writeDebug("AudioPlayer hasFocus " + hasFocus);
			super.onWindowFocusChanged(hasFocus);
		}
	}

	/**
	 * True from onPause until onResume. onWindowFocusChanged hides the surface only while it is
	 * true.
	 */
	boolean isPause = true;

	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Volume may have changed while the activity was away, so the bar is resynced from the
		// music stream before the controls are shown again.
		volumeSeekBar.setProgress(getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC));
		isPause = false;
		setControlsVisibility(View.VISIBLE);
	}

	/**
	 * Order matters. mediaState, timeControl and audioFocusListener are created before
	 * initComponents because it opens the item and calls play(), which reads the media state,
	 * asserts timeControl and requests focus with the listener.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (vendorKey == 0) {
			LogManager.writeError("Incorrect vendor key.");
			finish();
		}
		mediaState = new MediaState();
		timeControl = new UpdateTimeControl();
		timeControl.setUpdateTimeListener(this);
		// The m_isDVD extra sets the media state. State 3 is the case where DrawIconFunction and
		// the media info dialog read cover and display name from tags.
		mediaState.setStateMedia(getIntent().getIntExtra("m_isDVD", 0));
		LogManager.writeDebug("SurfaceView.Rotate 0" + "Rotate "
				+ getWindowManager().getDefaultDisplay().getRotation() + " getWindowManager().getDefaultDisplay().getOrientation() " + getWindowManager().getDefaultDisplay().getOrientation());
		setContentView(res.GetLayoutId(getBaseContext(), "prodvd_audio_play"));
		// Landscape is forced only on Froyo and earlier; newer versions keep the orientation from
		// the manifest or system.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

			// Remembers whether audio was playing when focus was lost, so regaining focus resumes
			// only playback that the loss interrupted.
			private boolean isPlayingBeforeLoss;

			@Override
			public void onAudioFocusChange(int focusChange) {
				switch (focusChange) {
				// All three gain kinds resume the same way, and only if playback was running at
				// the loss.
				case AudioManager.AUDIOFOCUS_GAIN:
					LogManager.writeDebug("AUDIOFOCUS_GAIN");
					if (isPlayingBeforeLoss)
						play();
					break;
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
					LogManager.writeDebug("AUDIOFOCUS_GAIN_TRANSIENT");
					if (isPlayingBeforeLoss)
						play();
					break;
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
					LogManager.writeDebug("AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
					if (isPlayingBeforeLoss)
						play();
					break;
				// Every loss kind, including the one that allows ducking, pauses playback instead
				// of lowering the volume.
				case AudioManager.AUDIOFOCUS_LOSS:
					LogManager.writeDebug("AUDIOFOCUS_LOSS");
					this.isPlayingBeforeLoss = isPlaying;
					pause();
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					LogManager.writeDebug("AUDIOFOCUS_LOSS_TRANSIENT");
					this.isPlayingBeforeLoss = isPlaying;
					pause();
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					LogManager.writeDebug("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
					this.isPlayingBeforeLoss = isPlaying;
					pause();
					break;
				default:
					break;
				}
			}
		};
		initComponents();
		shuffleIndexes = new ArrayList<ShuffleItem>();

		// Ringing pauses playback if it is running and remembers that. Idle resumes only that
		// remembered playback. Off-hook pauses only when no ringing came first, as with an
		// outgoing call.
		phoneStateListener = new PhoneStateListener() {
			AtomicBoolean isPlayingBeforeCall = new AtomicBoolean(false);

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				LogManager.writeDebug("onCall = " + String.valueOf(onCall) + " Number: " + incomingNumber);
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					LogManager.writeDebug("PHONE CALL_STATE_RINGING");
					LogManager.writeDebug("Before PHONE CALL isPlaying = " + isPlaying);
					onCall.set(true);
					if (isPlaying) {
						isPlayingBeforeCall.set(true);
						play_pause();
					}
				} else if (state == TelephonyManager.CALL_STATE_IDLE) {
					LogManager.writeDebug("PHONE CALL_STATE_IDLE");
					// compareAndSet lets only the first idle report after a call resume playback;
					// repeated idle reports find onCall already false.
					if (onCall.compareAndSet(true, false)) {
						LogManager.writeDebug("PHONE onCall = " + String.valueOf(onCall));
						if (isPlayingBeforeCall.getAndSet(false)) {
							play();
						}
						LogManager.writeDebug("PHONE onCall set " + String.valueOf(onCall));
					}
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					LogManager.writeDebug("PHONE CALL_STATE_OFFHOOK");
					// After ringing, onCall is already true, so an answered incoming call skips
					// this block. Only a call that goes straight to off-hook pauses here.
					if (!onCall.getAndSet(true)) {
						LogManager.writeDebug("PHONE onCall =" + String.valueOf(onCall));
						// Pause playback and resume it once the call ends
						if (isPlaying) {
							isPlayingBeforeCall.set(true);
							play_pause();
						}
					}
					LogManager.writeDebug("PHONE onCall set  =" + String.valueOf(onCall));
				}
				super.onCallStateChanged(state, incomingNumber);
			}

			// The remaining callbacks only log and change no state; only call state is registered
			// in onCreate anyway.
			public void onServiceStateChanged(ServiceState serviceState) {
				super.onServiceStateChanged(serviceState);
				LogManager.writeDebug("@@@@@@@@onServiceStateChanged " + serviceState.toString());
			};

			public void onDataConnectionStateChanged(int state) {
				super.onDataConnectionStateChanged(state);
				LogManager.writeDebug("@@@@@@@@@@@@@@@@onDataConnectionStateChanged " + state);
			};

			public void onSignalStrengthChanged(int asu) {
				super.onSignalStrengthChanged(asu);
				LogManager.writeDebug("@@@@@@@@onSignalStrengthChanged " + asu);
			};

			public void onSignalStrengthsChanged(SignalStrength signalStrength) {
				super.onSignalStrengthsChanged(signalStrength);
				LogManager.writeDebug("@@@@@@@@@@@@@@@@@@onSignalStrengthsChanged " + signalStrength.toString());
			};

		};
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			// Register the listener wit the telephony manager
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

	}

	/**
	 * Media and volume keys are consumed by returning true. startTracking on volume, BACK, headset
	 * hook, search and play/pause makes onKeyUp see isTracking() and act there. Keys outside the
	 * list go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			LogManager.writeDebug("onKeyDown: KEYCODE_HOME");
			// Marks a Home press so onStop keeps playback running, the same as onUserLeaveHint.
			isPutHomeButton = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			event.startTracking();
			break;
		case KeyEvent.KEYCODE_BACK:
			LogManager.writeDebug("onKeyDown: KEYCODE_BACK");
			event.startTracking();
			break;
		case KeyEvent.KEYCODE_CALL:
			LogManager.writeDebug("onKeyDown: KEYCODE_CALL");
			break;
		case KeyEvent.KEYCODE_ENDCALL:
			LogManager.writeDebug("onKeyDown: KEYCODE_ENDCALL");
			break;
		case KeyEvent.KEYCODE_MINUS:
			break;
		case KeyEvent.KEYCODE_HEADSETHOOK:
			LogManager.writeDebug("onKeyDown: KEYCODE_HEADSETHOOK");
			event.startTracking();
			break;
		case KeyEvent.KEYCODE_PLUS:
			LogManager.writeDebug("onKeyDown: KEYCODE_PLUS");
			break;
		case KeyEvent.KEYCODE_SEARCH:
			LogManager.writeDebug("onKeyDown: KEYCODE_SEARCH");
			event.startTracking();
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			LogManager.writeDebug("onKeyDown: KEYCODE_MEDIA_PLAY_PAUSE");
			event.startTracking();
			break;
		case KeyEvent.KEYCODE_MEDIA_STOP:
			LogManager.writeDebug("onKeyDown: KEYCODE_MEDIA_STOP");
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			LogManager.writeDebug("onKeyDown: KEYCODE_MEDIA_NEXT");
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			LogManager.writeDebug("onKeyDown: KEYCODE_MEDIA_PREVIOUS");
			break;
		case KeyEvent.KEYCODE_MEDIA_REWIND:
			LogManager.writeDebug("onKeyDown: KEYCODE_MEDIA_REWIND");
			break;
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			LogManager.writeDebug("onKeyDown: KEYCODE_MEDIA_FAST_FORWARD");
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Actions for tracked keys happen on release. A tracked SEARCH release is swallowed entirely.
	 * Volume keys move the bar one step, and the bar's listener then sets the stream volume.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;

		if (!(keyCode == KeyEvent.KEYCODE_SEARCH && event.isTracking())) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				play_pause();
				break;
			case KeyEvent.KEYCODE_HEADSETHOOK:
				play_pause();
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (event.isTracking()) {
					if (volumeSeekBar.getVisibility() == View.GONE) {
						volumeSeekBar.setVisibility(View.VISIBLE);
					}
					// A step of -1 or 1 on a bar whose maximum is the stream maximum changes the
					// volume by one stream level.
					if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
						volumeSeekBar.incrementProgressBy(-1);
					} else {
						volumeSeekBar.incrementProgressBy(1);
					}
				} else {
					result = super.onKeyUp(keyCode, event);
				}
				break;
			case KeyEvent.KEYCODE_BACK:
				if (event.isTracking()) {
					// BACK first closes an open info dialog; only a second BACK stops playback and
					// closes.
					if (isMediaInfoShowing) {
						optionDialog.setVisibility(View.GONE);
						isMediaInfoShowing = false;
					} else {
						StopPlayback();
					}
				} else {
					result = super.onKeyUp(keyCode, event);
				}
				break;
			case KeyEvent.KEYCODE_MINUS:
				break;
			case KeyEvent.KEYCODE_PLUS:
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				break;
			case KeyEvent.KEYCODE_MEDIA_REWIND:
				break;
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				break;
			default:
				result = super.onKeyUp(keyCode, event);
				break;
			}
		}

		return result;
	}

	/**
	 * GONE sets secondsLeft to -1, which stops the auto-hide countdown. VISIBLE restarts it from
	 * maxSecond.
	 */
	private void setControlsVisibility(int flag) {

		// Clearing tapHidesControls makes the ACTION_DOWN that reshows the controls arm the next
		// tap rather than hide them again.
		if (flag == View.GONE) {
			LogManager.writeDebug("Close controls View.GONE");
			controlState.secondsLeft = -1;
			controlState.tapHidesControls = false;
		} else {
			controlState.secondsLeft = controlState.maxSecond;
		}
		if (layoutTopControl != null) {
			layoutTopControl.setVisibility(flag);
		}
		if (layoutPanelControls != null) {
			layoutPanelControls.setVisibility(flag);
		}
		if (tvCurrentTime != null) {
			tvCurrentTime.setVisibility(flag);
		}
		if (volumeSeekBar != null) {
			volumeSeekBar.setVisibility(flag);
		}
	}

	/**
	 * Clears the Home flag before finish so the following onStop stops the wrapper instead of
	 * leaving playback running.
	 */
	public void appClose() {
		LogManager.writeDebug("AudioPlayer AppClose() called...");
		timeControl.stopTimeTimer();
		isPutHomeButton = false;
		timeControl = null;
		finish();
	}

	/**
	 * End-of-playback callback. In normal playback (-1), it first stops the wrapper. During a
	 * switch (4), it only sets -5, which ends the wait loop in checkingVideoStateAndPlay, and
	 * returns without posting. Otherwise it posts message 4 so updatePlay decides what comes next.
	 */
	@Override
	public void setPlayingInfo(FilterState state, int streamType) {
		LogManager.writeDebug("CALL SetPlayINfo");
		if (controlState.checkState == -1) {
			synchronized (pfplayer.wrapper) {
				LogManager.writeDebug("Before Stop");
				pfplayer.getWrapperObj().WrapperStop();
				LogManager.writeDebug("After Stop");
			}
		}

		synchronized (controlState) {
			if (controlState.checkState == 4) {
				controlState.checkState = -5;
				return;
			}
		}
		if (handler != null) {
			handler.sendEmptyMessage(4);
		}
	}

	/**
	 * Any row tap only closes the info list, and the adapter is cleared so the rows are rebuilt on
	 * the next open.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isMediaInfoShowing) {
			controlView.setAdapter(null);
			optionDialog.setVisibility(View.GONE);
			isMediaInfoShowing = false;
		}
	}

	/**
	 * Wraps one mediaItemsInfo index so that shuffleIndexes can hold a permutation.
	 */
	static class ShuffleItem {
		int Index = -1;
	}

	/**
	 * Reopens m_activeItem in the engine and returns true when both open and status succeed. On
	 * failure it moves one step in the direction of checkPlayMovieNextOrBack and retries
	 * recursively. It gives up when CheckMoviePosition reports no further item, or once every item
	 * was tried (with loop or shuffle on it never reports an end).
	 */
	private boolean needToSkip() {
		boolean isLoop = false;
		// A negative engine source type opens nothing and returns false, so videoPlayingChange
		// closes the player.
		if (mediaState.getStateForPlayerEngine() >= 0) {
			String packPath = "/data/data/" + getPackageName() + "/lib/";
			LogManager.writeDebug("before WrapperSetEnvParams -----");
			pfplayer.getWrapperObj().WrapperSetEnvParams(Build.MODEL, 0, packPath);
			LogManager.writeDebug("after WrapperSetEnvParams ------- ");

			LogManager.writeDebug("before WrapperSetFilePath,  WrapperGetPlaybackStatus-----");
			int result = pfplayer.getWrapperObj().WrapperSetFilePath(m_activeItem.fullPath, mediaState.getStateForPlayerEngine(),
					0, 0, 0);
			// A failed open stops the wrapper before the next item is tried.
			if (result <= 0) {
				LogManager.writeDebug("before WrapperStop ...");
				pfplayer.getWrapperObj().WrapperStop();
				LogManager.writeDebug("after WrapperStop ...");
			}

			// Short-circuit order keeps the skip logic in step: success skips the counting,
			// otherwise skipTries grows, CheckMoviePosition moves m_activeItem, and the recursion
			// opens it. Example with 3 items, starting at 0 and every open failing: 0 fails (tries
			// 1), 1 fails (tries 2), 2 fails (tries 3, not below 3), so false after each item was
			// tried once.
			if ((result > 0 && pfplayer.getWrapperObj().WrapperGetPlaybackStatus(Build.MODEL) >= 0)
					|| ++skipTries < mediaItemsInfo.size() && CheckMoviePosition(checkPlayMovieNextOrBack) && needToSkip()) {
				isLoop = true;
				LogManager.writeDebug("after WrapperSetFilePath,  WrapperGetPlaybackStatus-----");
			}
		}

		return isLoop;
	}

	/**
	 * Reopens m_activeItem, or the first openable item after it, and restarts playback with fresh
	 * renderer, seek and title state. If nothing opens, the player closes.
	 */
	void videoPlayingChange() {
		LogManager.writeDebug("Begin VideoPlayingChange");
		// Except with repeat-one, an active shuffle position decides the item, so m_activeItem and
		// currentMovieIndex follow shuffleIndexes.
		if (musicLooping != 2) {
			if (shufflePosition != -1) {
				LogManager.writeDebug("Before Music  m_MusicShuffleOnOrOff " + shufflePosition);
				m_activeItem = mediaItemsInfo.get(shuffleIndexes.get(shufflePosition).Index);
				LogManager.writeDebug("After Music  m_MusicShuffleOnOrOff ");
				cursorDirection.currentMovieIndex = shuffleIndexes.get(shufflePosition).Index;
			}
		}
		// Reset here so needToSkip can try every item once for this change.
		skipTries = 0;
		if (!needToSkip())
			appClose();
		else {
			// The old tag cover belongs to the previous item, so it is released and
			// DrawIconFunction decodes the new one.
			if (currentBitmap != null && !currentBitmap.isRecycled()) {
				currentBitmap.recycle();

			}
			currentBitmap = null;
			// Back presses set the direction to 0 only for their own switch; later skips go
			// forward again.
			checkPlayMovieNextOrBack = 1;

			try {
				// Focus is abandoned here and requested again by play() below.
				audioRender.destroy();
				getAudioManager().abandonAudioFocus(audioFocusListener);
			} catch (Exception ex) {
				LogManager.writeDebug(ex.toString());
			}
			// Cleared so play() below does not return early as if already playing.
			isPlaying = false;	
			seekBar.setProgress(0);
			changeTime.elapsed = 1000000;			
			int[] value = new int[2];
			LogManager.writeDebug("before WrapperGetCodecTagParams is support seek ???");
			// value[0] of 1 enables the seek bar and anything else disables it, rechecked for each
			// new item.
			pfplayer.getWrapperObj().WrapperGetCodecTagParams(4, value);
			LogManager.writeDebug("after WrapperGetCodecTagParams is support seek ???");
			if (value[0] == 1)
				seekBar.setEnabled(true);
			else
				seekBar.setEnabled(false);
			play();
			UpdateTextFileName();
			LogManager.writeDebug("End VideoPlayCheck");
		}
	}

	/**
	 * Builds the title as name plus a 1-based position on a worker thread, then posts message 10
	 * to show it. For example, index 2 in a 5-item list gives "name   (3/5)". If building fails,
	 * fileTitle stays empty and the message is still posted.
	 */
	public void UpdateTextFileName() {
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					fileTitle = "";
					fileTitle = m_activeItem.displayName + "   (" + (cursorDirection.currentMovieIndex + 1) + "/"
							+ mediaItemsInfo.size() + ")";
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				handler.sendEmptyMessage(10);

			}
		});
		th.start();

	}

	/**
	 * Runs for message 4 after playback stopped. checkState 1 closes the player. Otherwise it
	 * returns to normal state and either finishes a pending switch or picks the next item by the
	 * loop and shuffle modes.
	 */
	void updatePlay() {

		if (controlState.checkState == 1) {
			appClose();
		} else {
			controlState.checkState = -1;
			synchronized (changeTime) {
				isPlaying = false;
			}
			if (isSwitchingItem) {
				if (handler != null)
					videoPlayingChange();
				
				isSwitchingItem = false;
				controlState.checkState = -1;
				synchronized (changeTime) {
					isPlaying = false;
				}
			} else {
				// It advances unless repeat-one is on or a single item has shuffle or loop-all on.
				// Examples: one item with loop 0 reaches index 0 >= 0 and closes. One item with
				// loop-all replays through the else branch. Several items with loop 0 close after
				// the last one. Shuffle or loop-all move on with wraparound.
				if (musicLooping != 2 && (mediaItemsInfo.size() != 1 || (shufflePosition == -1 && musicLooping != 1))) {
					if (shufflePosition != -1) {
						PlayMovieNextOrBack(1);
					} else {
						if (musicLooping == 1) {
							PlayMovieNextOrBack(1);
						} else {
							if (cursorDirection.currentMovieIndex >= mediaItemsInfo.size() - 1)
								appClose();
							else
								PlayMovieNextOrBack(1);
						}
					}
				} else {
					LogManager.writeDebug("Before Music  Looping ");
					videoPlayingChange();
					LogManager.writeDebug("After Music  Looping ");
				}

			}
		}
	}

	/**
	 * Cover order: the item's own bitmap, then for media state 3 the cached or tag-decoded cover,
	 * then the default jacket. It is called from worker threads and draws straight onto the
	 * panel's surface.
	 */
	void DrawIconFunction() {
		try {
			int height = viewForDrawing.getHeight();
			int width = viewForDrawing.getWidth();
			Bitmap cover = m_activeItem.bmp;
			if (cover == null) {
				if (mediaState.getStateMedia() == 3) {
					if (currentBitmap != null) {
						cover = currentBitmap;
					} else {
						// The tag reader fills the shared ProDVD_FileSearch buffers. fields[3] is
						// used as the byte length of the cover data, and 0 means no cover.
						if (pfplayer.getWrapperObj().WrapperGetAudioTagInfo(m_activeItem.fullPath, ProDVD_FileSearch.infos,
								ProDVD_FileSearch.fields, ProDVD_FileSearch.buffer, 1) >= 0) {
							try {
								if (ProDVD_FileSearch.fields[3] > 0) {
									cover = BitmapFactory.decodeByteArray(ProDVD_FileSearch.buffer, 0,
											ProDVD_FileSearch.fields[3], ProDVD_FileSearch.bitmapOptions);
									currentBitmap = cover;
								}
							} catch (OutOfMemoryError ex) {
								System.gc();
								ex.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				if (cover == null) {
					if (logoAudio == null)
						logoAudio = BitmapFactory.decodeResource(getResources(),
								res.GetDrawable(getBaseContext(), "defult_album_jacket"));
					cover = logoAudio;
				}
			}

			Canvas canvas = viewForDrawing.getHolder().lockCanvas();
			if (canvas != null) {
				// scale the cover to the view height, or to the view width if it would be too wide
				int calcWidth = cover.getWidth() * height / cover.getHeight();
				Rect destRect;
				if (width < calcWidth) {
					calcWidth = width;
					int calcHeight = cover.getHeight() * width / cover.getWidth();

					destRect = new Rect(20, (height - calcHeight) / 2, calcWidth - 20, (height - calcHeight) / 2 + calcHeight);
				} else
					destRect = new Rect((width - calcWidth) / 2, 0, (width - calcWidth) / 2 + calcWidth, height);
				Rect srcRect = new Rect(0, 0, cover.getWidth(), cover.getHeight());
				// Clearing first removes the previous cover where the new rectangle is smaller.
				canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
				canvas.drawBitmap(cover, srcRect, destRect, null);

				viewForDrawing.getHolder().unlockCanvasAndPost(canvas);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sizes the surface to the full display and insets the info dialog by 20% horizontally and 10%
	 * vertically. For example, 1280x720 gives margins of 256 and 72. It then sets up the volume
	 * bar and mute button and shows the controls.
	 */
	void SetStyleOfControls() {

		windowWidth = getWindowManager().getDefaultDisplay().getWidth();
		windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		((RelativeLayout.LayoutParams) viewForDrawing.getLayoutParams()).height = windowHeight;
		((RelativeLayout.LayoutParams) viewForDrawing.getLayoutParams()).width = windowWidth;
		((RelativeLayout.LayoutParams) viewForDrawing.getLayoutParams()).setMargins(0, 0, 0, 0);
		((RelativeLayout.LayoutParams) optionDialog.getLayoutParams()).setMargins((int) (windowWidth * 0.2),
				(int) (windowHeight * 0.1), (int) (windowWidth * 0.2), (int) (windowHeight * 0.1));
		// Alpha 150 of 255 leaves the control bars partly transparent over the cover.
		layoutTopControl.getBackground().setAlpha(150);
		changeTime.elapsed = 1000000;
		layoutPanelControls.getBackground().setAlpha(150);
		volumeSeekBar = (VerticalSeekBar) findViewById(res.GetId(getBaseContext(), "ProDVD_AudioSeekBar"));
		RelativeLayout.LayoutParams volumeParams = (RelativeLayout.LayoutParams) volumeSeekBar.getLayoutParams();
		// The volume bar is 47% of the display height, for example 338 px on a 720 px display.
		volumeParams.height = (int) ((0.47f) * windowHeight);
		volumeParams.rightMargin = 20;
		volumeSeekBar.setLayoutParams(volumeParams);
		volumeView = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_iVolumeControl"));
		// The button's tag holds the last nonzero volume. A click at 0 restores it; otherwise the
		// tag saves the current level and the bar drops to 0, muting through the bar's listener.
		volumeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				volumeSeekBar.setVisibility(View.VISIBLE);
				if (controlState != null)
					controlState.secondsLeft = controlState.maxSecond;
				v.startAnimation(AnimationUtils.loadAnimation(v.getContext(),
						res.GetAnimId(getBaseContext(), "clicked_anim")));
				if (volumeSeekBar.getProgress() == 0) {
					volumeSeekBar.setProgress(Integer.parseInt(volumeView.getTag().toString()));
				} else {
					volumeView.setTag(volumeSeekBar.getProgress());
					volumeSeekBar.setProgress(0);
				}
			}
		});
		try {
			int maxVolume = getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int curVolume = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
			LogManager.writeDebug("Audio Max Value is == " + maxVolume);
			volumeSeekBar.setMax(maxVolume);
			// A muted stream at start is raised to half of the maximum, for example 7 when the
			// maximum is 15, so playback is audible.
			if (curVolume == 0) {
				getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0);
				curVolume = maxVolume / 2;
			}
			volumeSeekBar.setProgress(curVolume);
			volumeView.setTag(curVolume);
		} catch (Exception ex) {
			LogManager.writeDebug("can not Give Audio Service. " + ex.toString());
		}

		// isTouch holds the countdown at maxSecond while the bar is dragged. Each progress change
		// sets the music stream volume directly and switches to the mute icon at 0.
		volumeSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(VerticalSeekBar seekBar) {
				synchronized (controlState) {
					controlState.isTouch = false;
				}

			}

			@Override
			public void onStartTrackingTouch(VerticalSeekBar seekBar) {
				synchronized (controlState) {
					LogManager.writeWarning("isTouch true 1");
					controlState.isTouch = true;
				}

			}

			@Override
			public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
				if (controlState != null)
					controlState.secondsLeft = controlState.maxSecond;
				getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				if (progress == 0) {
					volumeView.setImageResource(res.GetDrawable(getBaseContext(), "btn_volume_mute"));
				} else {
					volumeView.setImageResource(res.GetDrawable(getBaseContext(), "btn_volume"));
				}
			}
		});
		setControlsVisibility(View.VISIBLE);
		// Set after showing the controls so that the first tap on the surface hides them.
		controlState.tapHidesControls = true;
		layoutPanelControls.setOnClickListener(this);
		layoutTopControl.setOnClickListener(this);
	}

	/**
	 * Builds state holders and views, resolves the item to play and opens it in the wrapper. Open
	 * errors show a toast for -13 or -14 and close the player. Only on success are the touch
	 * handling, styling and playback started.
	 */
	void initComponents() {
		LogManager.writeDebug("Begin initComponents");
		isPlaying = false;
		isSwitchingItem = false;		
		cursorDirection = new CursorProperty();
		controlState = new syncclass();
		changeTime = new ChangeTime();
		// find all the views here
		imgPlayPause = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_iPlayAndPause"));
		imgBack = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_iBack"));
		imgNext = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_iNext"));
		ImageView m_stop = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_iStop"));
		tvCurrentTime = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_tCurrentTime"));
		ImageView m_MovieInfo = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_iMovieInfo"));
		layoutPanelControls = (LinearLayout) findViewById(res.GetId(getBaseContext(), "ProDVD_panel_control"));
		layoutTopControl = (RelativeLayout) findViewById(res.GetId(getBaseContext(), "ProDVD_topcontrol"));
		imgMusicShuffle = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_musicShuffle"));
		imgMusicLoop = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_music_loop"));
		imgMusicShuffle.setOnClickListener(this);
		imgMusicLoop.setOnClickListener(this);
		m_MovieInfo.setOnClickListener(this);
		isPlaying = false;
		// An index outside the list leaves m_activeItem null, so the item is built from the m_path
		// extra instead.
		cursorDirection.currentMovieIndex = getIntent().getIntExtra("m_ActiveIndex", 0);
		if (mediaItemsInfo != null && mediaItemsInfo.size() > cursorDirection.currentMovieIndex)
			m_activeItem = mediaItemsInfo.get(cursorDirection.currentMovieIndex);
		if (m_activeItem == null) {
			m_activeItem = new ItemMediaInfo();
			m_activeItem.fullPath = getIntent().getStringExtra("m_path");
			// The display name is the text after the last slash, for example "song.mp3" from
			// "/x/y/song.mp3".
			m_activeItem.displayName = m_activeItem.fullPath.substring(m_activeItem.fullPath.lastIndexOf("/") + 1);
			// With no list at all, the item is the list.
			if (mediaItemsInfo == null) {
				mediaItemsInfo = new ArrayList<ItemMediaInfo>(Collections.singletonList(m_activeItem));
			}
		}
		audioRender = new AudioRenderer();

		viewForDrawing = (Panel) findViewById(res.GetId(getBaseContext(), "ProDVD_surfaceVIew"));
		imgPlayPause.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		imgNext.setOnClickListener(this);
		m_stop.setOnClickListener(this);
		optionDialog = (RelativeLayout) findViewById(res.GetId(getBaseContext(), "ProDVD_OptionDialog"));
		controlView = (ListView) findViewById(res.GetId(getBaseContext(), "ProDVD_listitems"));
		optionDialog.setVisibility(View.GONE);
		isMediaInfoShowing = false;
		controlView.setOnItemClickListener(this);
		viewForDrawing.setKeepScreenOn(false);
		seekBar = (MediaSeekBar) findViewById(res.GetId(getBaseContext(), "ProDVD_SeekBar"));
		seekBar.setThumbOffset(1);
		// While dragging, each progress change seeks to that percentage of the duration. For
		// example, duration 200000000 at progress 25 seeks to 50000000 and shows
		// getTimeString(50). Progress set by setCurrentTime finds isClickTouch false and does not
		// seek.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				synchronized (changeTime) {
					changeTime.isClickTouch = false;
				}
				synchronized (controlState) {
					controlState.isTouch = false;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				synchronized (changeTime) {
					changeTime.isClickTouch = true;
				}
				synchronized (controlState) {
					LogManager.writeWarning("isTouch true 2");
					controlState.isTouch = true;
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				try {
					if (changeTime.isClickTouch) {
						double d = changeTime.currentPositionInfo[0];
						d = (d * progress / (100d));
						LogManager.writeDebug("   before WrapperSeekPosition " + d);
						pfplayer.getWrapperObj().WrapperSeekPosition((long) d);
						LogManager.writeDebug("   after WrapperSeekPosition " + d);
						d = d / 1000000L;
						tvCurrentTime.setText(LogManager.getTimeString((int) (d)));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		// A maximum of 100 makes progress a percentage of the duration.
		seekBar.setMax(100);

		// A leading double slash is cut to one before the path reaches the wrapper.
		if (m_activeItem.fullPath.startsWith("//"))
			m_activeItem.fullPath = m_activeItem.fullPath.substring(1);

		LogManager.writeDebug("Call to pfplayer");
		int sourceType = mediaState.getStateForPlayerEngine();
		// With a negative source type, nothing is opened, and neither listeners nor playback are
		// set up.
		if (sourceType >= 0) {
			LogManager.writeDebug("Begin WrapperSetEnvParams");
			String m_packPath = "/data/data/" + getPackageName() + "/lib/";
			final int iMaxClientVersion = 0;
			pfplayer.getWrapperObj().WrapperSetEnvParams(Build.MODEL, iMaxClientVersion, m_packPath);
			LogManager.writeDebug("End WrapperSetEnvParams");

			LogManager.writeDebug("Begin WrapperSetFilePath");

			int error = pfplayer.getWrapperObj().WrapperSetFilePath(m_activeItem.fullPath, sourceType, 0, 0, 0);
			currentBitmap = null;
			LogManager.writeDebug("End WrapperSetFilePath");
			// Only negative results fail here; 0 continues to the playback status check.
			if (error < 0) {
				if (error == -13) {
					Toast.makeText(this, LocalLanguage.getValue("id_12", "Unsupported media type. Cannot play."), Toast.LENGTH_SHORT)
					.show();
				} else if (error == -14) {
					Toast.makeText(this, LocalLanguage.getValue("id_13", "File is not available. Cannot play."),
							Toast.LENGTH_SHORT).show();
				}
				LogManager.writeDebug("before WrapperStop()...");
				pfplayer.getWrapperObj().WrapperStop();
				LogManager.writeDebug("after WrapperStop()");
				appClose();
			} else {
				LogManager.writeDebug("Before GetPlaybackStatus ");
				int playbackStatus = pfplayer.getWrapperObj().WrapperGetPlaybackStatus(Build.MODEL);
				LogManager.writeDebug("After GetPlaybackStatus value is : " + playbackStatus);
				if (playbackStatus == -13) {
					Toast.makeText(this, LocalLanguage.getValue("id_12", "Unsupported media type. Cannot play."),
							Toast.LENGTH_SHORT).show();

				}
				if (playbackStatus < 0) {
					LogManager.writeDebug("before WrapperStop()...");
					pfplayer.getWrapperObj().WrapperStop();
					LogManager.writeDebug("after WrapperStop()");
					appClose();
				} else {
					int[] value = new int[2];
					LogManager.writeDebug("before WrapperGetCodecTagParams support seek?");
					pfplayer.getWrapperObj().WrapperGetCodecTagParams(4, value);
					LogManager.writeDebug("after WrapperGetCodecTagParams.. ");
					if (value[0] == 1)
						seekBar.setEnabled(true);
					else
						seekBar.setEnabled(false);

					// ACTION_DOWN records the start point. Hidden controls are shown with
					// tapHidesControls cleared, so this tap's release arms rather than hides.
					// Visible controls only restart the countdown. isTouch holds the countdown
					// until release.
					View.OnTouchListener touchListener = new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {

							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								if (cursorDirection != null) {
									cursorDirection.lastTouchX = event.getX();
									cursorDirection.lastTouchY = cursorDirection.audioVolumeY = event.getY();
									if (layoutTopControl != null && layoutTopControl.getVisibility() != View.VISIBLE) {
										setControlsVisibility(View.VISIBLE);
										controlState.tapHidesControls = false;
									} else
										controlState.secondsLeft = controlState.maxSecond;
									synchronized (controlState) {
										LogManager.writeWarning("isTouch true 3");
										controlState.isTouch = true;
									}
								}
								break;
							case MotionEvent.ACTION_UP:
								checkTouchEvent(event);
								break;
							case MotionEvent.ACTION_MOVE:
								if (cursorDirection != null) {

									// A vertical drag changes the volume by max*h*2/windowHeight
									// steps. For example, max 15, height 720 and a 48 px move give
									// 2 steps. A move over 80% of the height jumps by the full
									// maximum. Upward raises and downward lowers the volume.
									int h = (int) Math.abs(event.getY() - cursorDirection.audioVolumeY);
									int k = volumeSeekBar.getMax() * h * 2 / windowHeight;
									if (h > (0.8 * windowHeight)) {
										k = volumeSeekBar.getMax();
									}
									if (volumeSeekBar.getVisibility() == View.GONE) {
										volumeSeekBar.setVisibility(View.VISIBLE);
									}
									if (cursorDirection.audioVolumeY > event.getY()) {
										if (volumeSeekBar.getProgress() < volumeSeekBar.getMax()) {
											volumeSeekBar.incrementProgressBy(k);
										}
									} else {

										if (volumeSeekBar.getProgress() > 0) {
											volumeSeekBar.incrementProgressBy(-k);
										}
									}
									// The reference point moves only after a whole step, so small
									// moves add up until they reach one.
									if (k != 0)
										cursorDirection.audioVolumeY = event.getY();
								}

								break;
							case MotionEvent.ACTION_CANCEL:
								checkTouchEvent(event);
								break;
							default:
								break;
							}
							// Returning false lets the panel's click listener also receive the
							// tap.
							return false;
						}
					};
					viewForDrawing.setOnTouchListener(touchListener);
					viewForDrawing.setOnClickListener(this);
					// The "Surface" tag makes onClick skip the click animation and countdown reset
					// for the panel.
					viewForDrawing.setTag("Surface");
					tvSrtSubtitleControl = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_srtSubtitleControl"));
					tvSrtSubtitleControl.setVisibility(View.VISIBLE);
					tvSrtSubtitleControl.setText("");
					viewForDrawing.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
					// An RGB_565 normal surface receives the software-drawn cover from
					// DrawIconFunction.
					viewForDrawing.getHolder().setFormat(PixelFormat.RGB_565);
					viewForDrawing.setZOrderOnTop(false);
					// The activity is registered as the renderer's end-of-playback listener.
					audioRender.setOnPlayingEndDetectListener(this);
					SetStyleOfControls();
					play();
					UpdateTextFileName();
					LogManager.writeDebug("End initComponents\n");
				}
			}
		}
	}

	/**
	 * Finger-up handling. An open info panel is closed instead. A move over 10% of the screen in
	 * its main direction counts as a drag and is ignored. A tap hides the controls if tapHidesControls
	 * is set, otherwise it arms the next tap to hide them.
	 */
	void checkTouchEvent(MotionEvent event) {
		LogManager.writeDebug("Begin checkTouchEvent --");
		if (cursorDirection != null) {
			cursorDirection.currentTouchX = event.getX();
			cursorDirection.currentTouchY = event.getY();
			// Clearing isTouch lets setCurrentTime resume counting down.
			controlState.isTouch = false;
			if (optionDialog != null && optionDialog.getVisibility() == View.VISIBLE) {
				optionDialog.setVisibility(View.GONE);
				isMediaInfoShowing = false;
			} else {
				int w = Math.abs((int) (cursorDirection.currentTouchX - cursorDirection.lastTouchX));
				int h = Math.abs((int) (cursorDirection.currentTouchY - cursorDirection.lastTouchY));
				if (w > h) {
					// Horizontal gestures are ignored during an item switch.
					if (isSwitchingItem)
						return;

					LogManager.writeDebug("start Checking  old Path= " + m_activeItem.fullPath);
					// A move of more than 10% of the screen in its main direction is a drag, for
					// example over 128 px across on a 1280 px width, and does not toggle the
					// controls.
					if (w > (0.1 * windowWidth)) {
						return;
					}
				} else if (h > (0.1 * windowHeight)) {
					return;
				}

				synchronized (controlState) {
					if (controlState.tapHidesControls) {
						controlState.tapHidesControls = false;
						setControlsVisibility(View.GONE);
					} else {
						controlState.tapHidesControls = true;
					}
				}
			}
		}
	}

	/**
	 * Switches to the item CheckMoviePosition already selected. It runs only once at a time,
	 * guarded by isSwitchingItem. checkState is set to 4 before WrapperStop so that setPlayingInfo
	 * treats the resulting stop as a track switch and not as end of playback. The loop then polls
	 * every 100 ms until playback stops or setPlayingInfo changes checkState to -5.
	 */
	void checkingVideoStateAndPlay() {
		LogManager.writeDebug("Start Player\n");
		if (isSwitchingItem == false) {
			isSwitchingItem = true;
			// Locks the wrapper, as setPlayingInfo does, so checkState 4 is set before the stop it
			// describes can be reported.
			synchronized (pfplayer.wrapper) {
				controlState.checkState = 4;
				LogManager.writeDebug("Before Stop 1");
				pfplayer.getWrapperObj().WrapperStop();
				LogManager.writeDebug("After Stop 2");
			}
			// The wait ends when isPlaying is cleared or when checkState leaves 4, for example
			// when setPlayingInfo sets it to -5.
			while (isPlaying == true) {
				try {
					if (controlState.checkState == 4)
						Thread.sleep(100);
					else
						break;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			isPlaying = false;
			controlState.checkState = -1;
			videoPlayingChange();
			isSwitchingItem = false;
		}
	}

	/**
	 * Moves one step and updates m_activeItem and currentMovieIndex. It returns false only with
	 * shuffle off, loop 0 and the cursor at an end. Shuffle wraps both ways: with 4 items,
	 * position 3 forward gives 0 and position 0 back gives 3. Any nonzero loop mode wraps the
	 * plain list.
	 */
	private boolean CheckMoviePosition(int NextOrBack) {
		if (shufflePosition != -1) {

			if (NextOrBack == 1) {
				shufflePosition = (++shufflePosition) % mediaItemsInfo.size();
			} else {
				if (shufflePosition <= 0) {
					shufflePosition = mediaItemsInfo.size();
				}
				shufflePosition--;
			}
			m_activeItem = mediaItemsInfo.get(shuffleIndexes.get(shufflePosition).Index);
			cursorDirection.currentMovieIndex = shuffleIndexes.get(shufflePosition).Index;
		} else {
			if (NextOrBack == 0) {
				// An index that is 0 or out of range wraps to size with looping on, so the
				// decrement lands on the last item.
				if (cursorDirection.currentMovieIndex <= 0 || cursorDirection.currentMovieIndex >= mediaItemsInfo.size()) {
					if (musicLooping == 0)
						return false;
					else
						cursorDirection.currentMovieIndex = mediaItemsInfo.size();
				}
				synchronized (cursorDirection) {
					--cursorDirection.currentMovieIndex;
				}
				m_activeItem = mediaItemsInfo.get(cursorDirection.currentMovieIndex);
			} else {
				// At the last item with looping on, the index becomes -1 so the increment gives 0.
				if (cursorDirection.currentMovieIndex == mediaItemsInfo.size() - 1) {
					if (musicLooping == 0)
						return false;
					else
						cursorDirection.currentMovieIndex = -1;
				}
				LogManager.writeDebug("test 1");
				synchronized (cursorDirection) {
					++cursorDirection.currentMovieIndex;
				}
				m_activeItem = mediaItemsInfo.get(cursorDirection.currentMovieIndex);
			}
		}
		return true;
	}

	/**
	 * Does nothing during a switch or for lists of fewer than two items. Past an end with no loop,
	 * it behaves like StopPlayback; otherwise it switches through checkingVideoStateAndPlay.
	 */
	void PlayMovieNextOrBack(int NextOrBack) {
		if (!isSwitchingItem) {
			LogManager.writeDebug("start Checking  old Path= " + m_activeItem.fullPath);
			if (mediaItemsInfo != null && mediaItemsInfo.size() > 1) {
				// Stored so needToSkip keeps moving the same way if the new item fails to open.
				checkPlayMovieNextOrBack = NextOrBack;
				if (!CheckMoviePosition(NextOrBack)) {
					synchronized (controlState) {
						controlState.checkState = 1;
					}
					LogManager.writeDebug("Before wrapperStop\n");
					pfplayer.getWrapperObj().WrapperStop();
					LogManager.writeDebug("After wrapperStop\n");
					// When not playing, the player closes here; while playing, updatePlay closes
					// it on checkState 1 after message 4.
					if (!isPlaying)
						appClose();
				} else {
					checkingVideoStateAndPlay();
				}
			}
		}
	}

	/**
	 * Starts or resumes playback. A denied focus request is only logged, and playback still
	 * starts. It then starts the wrapper, renderer and time timer, and repaints the cover on a
	 * worker thread once the first focus draw has happened.
	 */
	public void play() {
		if (isPlaying) {
			LogManager.writeWarning("Cancel play() already playing!");
			return;
		}

		LogManager.writeDebug("Begin Play Funtion");
		// request audio focus
		int requestResult = getAudioManager().requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		if (requestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			LogManager.writeDebug("AUDIO FOCUS REQUEST GRANTED");
		} else {
			LogManager.writeDebug("AUDIO FOCUS REQUEST DENIED");
		}

		isPlaying = true;
		imgPlayPause.setImageDrawable(getResources().getDrawable(res.GetDrawable(getBaseContext(), "btn_pause")));
		try {
			LogManager.writeDebug("Before wrapperPlay\n");
			pfplayer.getWrapperObj().WrapperPlay();
			LogManager.writeDebug("After wrapperPlay\n");
		} catch (Exception ex) {
			LogManager.writeDebug(ex.toString());
		}
		// junit Assert throws if the renderer or timer is null, instead of letting playback start
		// half-way.
		Assert.assertNotNull("audioRender NULL", audioRender);
		audioRender.start();
		LogManager.writeDebug("Playing");
		Assert.assertNotNull("timeControl NULL", timeControl);
		timeControl.startTimeTimer();

		if (isFirstDraw) {
			Thread th = new Thread() {
				public void run() {
					DrawIconFunction();
				}
			};
			th.start();
		}
		LogManager.writeDebug("End Play Funtion");
	}

	/**
	 * Pauses wrapper and renderer and shows the play icon. Audio focus and the time timer are
	 * kept.
	 */
	private void pause() {
		if (!isPlaying) {
			LogManager.writeWarning("Cancel pause() already in PAUSE mode!");
			return;
		}
		imgPlayPause.setImageDrawable(getResources().getDrawable(res.GetDrawable(getBaseContext(), "btn_play")));
		isPlaying = false;

		LogManager.writeDebug("Before wrapperPause\n");
		pfplayer.getWrapperObj().WrapperPause();
		LogManager.writeDebug("After wrapperPause\n");
		LogManager.writeDebug("Paused");
		audioRender.pause();
	}

	private void play_pause() {

		LogManager.writeDebug("play_pause started...");
		if (!isPlaying) {
			play();
		} else {
			pause();
		}
	}

	/**
	 * Dispatches by resource entry name. Clicks on the two control bars are ignored. Other views,
	 * except the tagged surface, play the click animation and restart the auto-hide countdown.
	 */
	@Override
	public void onClick(View v) {
		String m_idName = this.getResources().getResourceEntryName(v.getId());
		if (!m_idName.equals("ProDVD_topcontrol") && !m_idName.equals("ProDVD_panel_control")) {
			if (v.getTag() != "Surface") {
				v.startAnimation(AnimationUtils.loadAnimation(v.getContext(),
						res.GetAnimId(getBaseContext(), "clicked_anim")));
				controlState.secondsLeft = controlState.maxSecond;
			}
			if (m_idName.equals("ProDVD_iMovieInfo")) {
				if (optionDialog != null) {
					if (optionDialog.getVisibility() != View.VISIBLE) {

						String[] m_Name = new String[2];
						int[] m_streamCount = new int[4];
						int[] m_ActiveIndex = new int[4];
						long[] m_fileSize = new long[1];
						int[] info = new int[4];
						// Fills format name, per-type stream counts, active indexes and file size.
						// Index 1 of m_streamCount is read as the audio stream count below.
						pfplayer.getWrapperObj().WrapperGetMediaInfo(m_Name, m_streamCount, m_ActiveIndex, m_fileSize);
						ArrayList<String> m_MediaInfo = new ArrayList<String>();
						TextView topComment = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_topComment"));

						topComment.setTextColor(Color.YELLOW);
						topComment.setText(LocalLanguage.getValue("id_34", "Media Info"));
						topComment.setVisibility(View.VISIBLE);
						m_MediaInfo.add(LocalLanguage.getValue("id_35", "File Path") + ":           "
								+ ((mediaState.getStateMedia() == 3) ? m_activeItem.displayName
										: m_activeItem.fullPath));
						m_MediaInfo.add(LocalLanguage.getValue("id_36", "Format") + ":              " + m_Name[0]);
						// Whole megabytes are truncated, for example 5500000 bytes gives 5 MB.
						// Files under 1 MB show an empty size.
						int mb = (int) (m_fileSize[0] / (1024 * 1024L));
						String m_fSize = "";
						if (mb > 0)
							m_fSize = mb + "MB ";
						m_MediaInfo.add(LocalLanguage.getValue("id_37", "File size") + ":            " + m_fSize);
						m_MediaInfo.add(LocalLanguage.getValue("id_38", "File duration")
								+ ":    "
								+ LogManager.getTimeString((int) (changeTime.currentPositionInfo[0] / changeTime.elapsed))
								+ " sec");
						int k = 0, VideoIndex = -1, AudioIndex = -1;

						// An "Audio" header row comes first; with more than one stream, each
						// stream also gets a numbered row such as "Audio[1]". The loop stops at
						// the first stream whose codec query fails.
						if (m_streamCount[1] > 0) {
							AudioIndex = m_MediaInfo.size();
							m_MediaInfo.add(LocalLanguage.getValue("id_44", "Audio"));
						}
						for (k = 0; k < m_streamCount[1]; k++) {
							if (pfplayer.getWrapperObj().WrapperGetCodecInfo(1, k, info, m_Name) < 0) {
								break;
							}
							if (m_streamCount[1] > 1) {
								m_MediaInfo.add(LocalLanguage.getValue("id_44", "Audio") + "[" + (k + 1) + "]");
							}
							m_MediaInfo.add(LocalLanguage.getValue("id_40", "Codec") + ":              " + m_Name[0]);
							m_MediaInfo.add(LocalLanguage.getValue("id_45", "Channel") + ":           " + info[0]);
							m_MediaInfo.add(LocalLanguage.getValue("id_46", "Sample rate") + ":     " + (info[1]));

						}

						String[] items = new String[m_MediaInfo.size()];
						for (k = 0; k < m_MediaInfo.size(); k++)
							items[k] = m_MediaInfo.get(k);
						controlView.setAdapter(new TextAdapter(this, items, null));
						((TextAdapter) controlView.getAdapter()).SetAlpha(50);
						optionDialog.setVisibility(View.VISIBLE);
						LogManager.writeDebug("VideoIndex = " + VideoIndex + "   Audio Index = " + AudioIndex);

						((TextAdapter) controlView.getAdapter()).setUpdateFonts(new int[] { VideoIndex, AudioIndex });
						isMediaInfoShowing = true;
					} else {
						optionDialog.setVisibility(View.GONE);
						isMediaInfoShowing = false;
					}
				}
			} else if (m_idName.equals("ProDVD_iStop")) {
				StopPlayback();
			} else if (m_idName.equals("ProDVD_iPlayAndPause")) {
				play_pause();
			} else if (m_idName.equals("ProDVD_iBack")) {
				PlayMovieNextOrBack(0);
			} else if (m_idName.equals("ProDVD_iNext")) {
				PlayMovieNextOrBack(1);
			} else if (m_idName.equals("ProDVD_musicShuffle")) {
				// Turning shuffle on builds a new random permutation of all list indexes and
				// starts at position 0. The current item keeps playing, and the next advance goes
				// to position 1.
				if (shufflePosition == -1 && mediaItemsInfo != null) {
					imgMusicShuffle.setImageResource(res.GetDrawable(getBaseContext(), "btn_shuffle_enabled"));
					shufflePosition = 0;
					shuffleIndexes.clear();
					for (int k = 0; k < mediaItemsInfo.size(); k++) {
						ShuffleItem item = new ShuffleItem();
						item.Index = k;
						shuffleIndexes.add(item);
					}
					Collections.shuffle(shuffleIndexes);
				} else {
					shuffleIndexes.clear();
					imgMusicShuffle.setImageResource(res.GetDrawable(getBaseContext(), "btn_shuffle_disabled"));
					shufflePosition = -1;
				}
			} else if (m_idName.equals("ProDVD_music_loop")) {
				// Each click cycles the loop mode 0, 1, 2 and back to 0, with a matching icon.
				if (musicLooping == 0) {
					musicLooping = 1;
					imgMusicLoop.setImageResource(res.GetDrawable(getBaseContext(), "btn_loop_all"));
				} else if (musicLooping == 1) {
					imgMusicLoop.setImageResource(res.GetDrawable(getBaseContext(), "btn_loop_one_item"));
					musicLooping = 2;
				} else {
					imgMusicLoop.setImageResource(res.GetDrawable(getBaseContext(), "btn_loop_disabled"));
					musicLooping = 0;
				}
			} else if (m_idName.equals("ProDVD_srtSubtitleControl")) {

			} else if (m_idName.equals("ProDVD_surfaceVIew")) {

			}
		}
	}

	/**
	 * Sets checkState 1 so the stop ends the player rather than advancing. When playback is not
	 * running, it closes at once; otherwise updatePlay closes it when message 4 arrives.
	 */
	private void StopPlayback() {
		synchronized (controlState) {
			controlState.checkState = 1;
		}
		LogManager.writeDebug("Before wrapperStop\n");
		pfplayer.getWrapperObj().WrapperStop();
		LogManager.writeDebug("After wrapperStop\n");
		LogManager.writeDebug("Stoppped");
		LogManager.writeDebug("m_isPlaying = " + isPlaying);
		if (!isPlaying)
			appClose();
	}

}
