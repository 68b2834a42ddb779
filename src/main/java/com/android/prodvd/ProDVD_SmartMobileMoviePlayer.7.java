package com.android.prodvd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import com.android.prodvd.adapters.TextAdapter;
import com.android.prodvd.interfaces.OnMuviePlay;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateDataListener;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.renders.AudioRenderer;
import com.android.prodvd.renders.ProDVD_VobSubRenderer;
import com.android.prodvd.renders.SrtSmiSubtitleRenderer;
import com.android.prodvd.renders.VideoRenderer;
import com.android.prodvd.subtitles.ProDVD_Subtitle;
import com.android.prodvd.ui.GLPanel;
import com.android.prodvd.ui.MediaSeekBar;
import com.android.prodvd.ui.Panel;
import com.android.prodvd.ui.VerticalSeekBar;
import com.android.prodvd.utils.EqualizerWrapper;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements
		OnClickListener, OnBufferingUpdateListener, OnCompletionListener,
		OnPreparedListener, OnVideoSizeChangedListener,
		PlaybackFinishedListener, AdapterView.OnItemClickListener,
		UpdateTimeListener, PlayerController {

	public static boolean enableSurfaceRGBA8888 = false;
	public static boolean enableMediaOverlay = true;
	public static boolean setWindowTransparent = false;	

	public static int[] videoInfo = { 0, 0 };

	protected float deltaX;
	protected float deltaY;
	/**
	 * A third of a centimetre in pixels: xdpi is pixels per inch, / 2.54 gives pixels per
	 * centimetre, / 3 gives the drag threshold. At xdpi 320 that is about 126 px/cm, so delta is
	 * about 42 px. This runs at construction, so outMetrics must already be set then.
	 */
	protected float delta = outMetrics.xdpi / 2.54f / 3;

	public static ChangeTime changeTime = null;

	public static volatile boolean isPlaying = false;
	public static boolean isDVD = false;

	ImageView imgPlayPause, imgBack, imgNext, iChange, imgAspectRatio,
			imgStop, imgMediaInfo, infoLowRess;
	MediaSeekBar videoSeekBar;
	VerticalSeekBar volumeSeekBar;
	TextView tCurrentTime, srtSubtitleControl;
	TextView bufferingInfo;
	ProgressBar dlnaLoadingProgress;
	RelativeLayout optionDialog, topControl;
	LinearLayout panelControls, lowResLayout;
	WebView subtitleBrowser;
	ListView controlView, lowResSelection;
	GLPanel viewForDrawing;
	Panel viewForSubtitle;
	Panel viewForHardware;
	TextView leftClick = null;

	AudioRenderer audioRender = null;
	MediaPlayer hardwarePlayer = null;
	VideoRenderer videoRender = null;
	ProDVD_VobSubRenderer vobSubRender = null;
	EqualizerWrapper equalizerWrapper = null;

	syncclass useControl_second = null;
	CursorProperty cursorDirection = null;
	private MediaState mediaState;
	private volatile boolean isHardwareLoading;
	ProDVD_Subtitle subtitle;
	
	private int streamCount = 2;
	private int error = -2;
	private int windowHeight;
	private boolean isHardwarePlayback = false;
	private int softOptimizationFlag = 0;
	private boolean isMediaInfoShowing = false;
	private boolean isMusicPlaying = false;
	String path;


	Bitmap frameBitmap = null;

	/**
	 * Binds views, renderers and listeners for a DVD or a file. It must run after the content view
	 * is set, and for files mediaState must already be set.
	 */
	void initComponents() {

		LogManager.writeDebug("Begin initComponents");
		// For DVDs the equalizer wrapper is created once and reused across calls.
		if (isDVD) {
			if (equalizerWrapper == null) {
				equalizerWrapper = new EqualizerWrapper();
			}		
			frameBitmap = null;
		}

		if (setWindowTransparent) {
			LogManager.writeInfo("Set Window mode TRANSPARENT.");
			getWindow().setFormat(PixelFormat.TRANSPARENT);
		} else {
			LogManager.writeInfo("Set Window mode TRANSLUCENT.");
			getWindow().setFormat(PixelFormat.TRANSLUCENT);
		}

		bufferingInfo = (TextView) findViewById(res.GetId(getBaseContext(),
				"bufferingText"));

		isPlaying = false;

		isMusicPlaying = false;

		cursorDirection = new CursorProperty();
		useControl_second = new syncclass();
		changeTime = new ChangeTime();		
		vobSubRender = new ProDVD_VobSubRenderer();

		imgPlayPause = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_iPlayAndPause"));
		imgBack = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_iBack"));
		imgNext = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_iNext"));
		imgStop = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_iStop"));
		iChange = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_iChange"));
		tCurrentTime = (TextView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_tCurrentTime"));
		imgMediaInfo = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_iMovieInfo"));
		panelControls = (LinearLayout) findViewById(res.GetId(getBaseContext(),
				"ProDVD_panel_control"));
		topControl = (RelativeLayout) findViewById(res.GetId(getBaseContext(),
				"ProDVD_topcontrol"));
		infoLowRess = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_info_LowRess"));
		infoLowRess.setOnClickListener(this);
		volumeSeekBar = (VerticalSeekBar) findViewById(res.GetId(
				getBaseContext(), "ProDVD_AudioSeekBar"));
		imgMediaInfo.setOnClickListener(this);		

		isPlaying = false;
		audioRender = new AudioRenderer();
		subtitle = new ProDVD_Subtitle();
		viewForDrawing = (GLPanel) findViewById(res.GetId(getBaseContext(),
				"ProDVD_surfaceVIew"));
		viewForSubtitle = (Panel) findViewById(res.GetId(getBaseContext(),
				"ProDVD_surfaceVIewForSubTitle"));
		viewForHardware = (Panel) findViewById(res.GetId(getBaseContext(),
				"ProDVD_surfaceForHardware"));

		dlnaLoadingProgress = (ProgressBar) findViewById(res.GetId(
				getBaseContext(), "ProDVD_DLNA_Loading"));

		if (enableSurfaceRGBA8888) {
			LogManager.writeInfo("Set subtitle surface mode: RGBA_8888");
			viewForSubtitle.getHolder().setFormat(PixelFormat.RGBA_8888);
		} else {
			LogManager.writeInfo("Set subtitle surface mode: TRANSPARENT");
			viewForSubtitle.getHolder().setFormat(PixelFormat.TRANSPARENT);
		}

		videoRender = new VideoRenderer(viewForDrawing);
		imgAspectRatio = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_AspectRatio"));
		imgAspectRatio.setOnClickListener(this);

		/* Add event Listner */
		imgPlayPause.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		iChange.setOnClickListener(this);
		imgNext.setOnClickListener(this);
		imgStop.setOnClickListener(this);

		optionDialog = (RelativeLayout) findViewById(res.GetId(getBaseContext(),
				"ProDVD_OptionDialog"));
		optionDialog.setVisibility(android.view.View.GONE);

		isMediaInfoShowing = false;

		controlView = (ListView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_listitems"));
		subtitleBrowser = (WebView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_SubtitleBrauser"));

		lowResSelection = (ListView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_LowResList"));
		lowResLayout = (LinearLayout) findViewById(res.GetId(getBaseContext(),
				"ProDVD_LowResLayout"));
		lowResSelection.setOnItemClickListener(this);
		// The list order gives the item positions the low-res selection handler receives.
		lowResSelection.setAdapter(new TextAdapter(this, new String[] {
				"SW 100%", "SW 50%", "SW 25%" }, null));

		if (!isDVD) {
			subtitleBrowser.getSettings().setJavaScriptEnabled(false);
			subtitleBrowser.setScrollContainer(false);
			// Built-in zoom with CLOSE density is set on API 14 and above only.
			if (Build.VERSION.SDK_INT >= 14) {
				subtitleBrowser.getSettings().setBuiltInZoomControls(true);
				subtitleBrowser.getSettings().setDefaultZoom(
						WebSettings.ZoomDensity.CLOSE);
			} else {
				subtitleBrowser.getSettings().setBuiltInZoomControls(false);
			}
			subtitleBrowser.setVerticalScrollBarEnabled(false);
			subtitleBrowser.setHorizontalScrollBarEnabled(false);
			subtitleBrowser.setScrollbarFadingEnabled(false);
			subtitleBrowser.getSettings().setBlockNetworkLoads(false);
			subtitleBrowser.getSettings().setBlockNetworkImage(false);
			subtitleBrowser.getSettings().setLoadsImagesAutomatically(false);
			subtitleBrowser.getSettings()
					.setJavaScriptCanOpenWindowsAutomatically(false);
			subtitleBrowser.getSettings().setPluginState(PluginState.OFF);
			subtitleBrowser.getSettings().setSupportMultipleWindows(false);
			subtitleBrowser.getSettings().setSupportZoom(false);
			subtitleBrowser.getSettings().setSavePassword(false);

			subtitleBrowser.setWebChromeClient(new WebChromeClient() {
				public void onConsoleMessage(String message, int lineNumber,
						String sourceID) {
					LogManager.writeDebug(message + " -- From line "
							+ lineNumber + " of " + sourceID);
					super.onConsoleMessage(message, lineNumber, sourceID);
				}
			});

			subtitleBrowser.clearCache(true);
			subtitleBrowser.clearHistory();
			subtitleBrowser.setKeepScreenOn(true);

			subtitleBrowser.setWebViewClient(new WebViewClient() {

				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// On a load error the page is replaced with empty content, so no error page
					// shows over the video.
					view.loadData("", "text/html", "UTF-8");
					LogManager.writeDebug("WebView Error Code =" + errorCode);

				}

				// Returning true blocks any navigation inside the subtitle view.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					return true;
				}
			});
			subtitleBrowser.setBackgroundColor(Color.argb(0, 0, 0, 0));
		} else {
			try {
				subtitleBrowser.setBackgroundColor(Color.argb(0, 0, 0, 0));
				subtitleBrowser.setVisibility(android.view.View.GONE);
				subtitleBrowser.setEnabled(false);
				subtitleBrowser.clearFormData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		controlView.setOnItemClickListener(this);

		boolean isN04D = false;
		
		if (Build.MODEL.toUpperCase().indexOf("N-04D") >= 0) {
			isN04D = true;
		}
		
		// On N-04D devices and when overlay is enabled, the subtitle surface is layered above both
		// video surfaces. Z-order changes only take effect if made before the view's window is
		// attached.
		if (enableMediaOverlay || isN04D) {
			LogManager.writeInfo("Disable Z-Order TOP for HW surface...");
			viewForHardware.setZOrderMediaOverlay(false);
			viewForHardware.setZOrderOnTop(false);

			LogManager.writeInfo("Enable Media Overlay for subtitle surface...");
			viewForSubtitle.setZOrderOnTop(true);
			viewForSubtitle.setZOrderMediaOverlay(true);

			LogManager.writeInfo("Disable Z-Order TOP for SW surface...");
			viewForDrawing.setZOrderMediaOverlay(false);
			viewForDrawing.setZOrderOnTop(false);
		}

		videoSeekBar = (MediaSeekBar) findViewById(res.GetId(getBaseContext(),
				"ProDVD_SeekBar"));
		videoSeekBar.setThumbOffset(1);

		videoSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Locks are taken on the objects created in this method, so the listeners
						// lock whatever instance the fields hold when they run.
						synchronized (changeTime) {
							changeTime.isClickTouch = false;
						}
						synchronized (useControl_second) {

							LogManager.writeWarning("isTouch  = false 2");
							useControl_second.isTouch = false;
						}
						if (mediaState.getStateMedia() == 4) {
							if (isHardwareLoading) {

							}
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						synchronized (changeTime) {
							changeTime.isClickTouch = true;
						}
						synchronized (useControl_second) {
							LogManager.writeWarning("isTouch true 2");
							// The drag counts as an active touch only in hardware mode.
							useControl_second.isTouch = (isHardwarePlayback ? true
									: false);
						}
						if (mediaState.getStateMedia() == 4) {
							if (isHardwareLoading) {

							}
						}
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// In media state 4, progress changes are ignored while the hardware player
						// is still loading.
						if (mediaState.getStateMedia() == 4) {
							if (isHardwareLoading) {
								return;
							}
						}
						if (changeTime.isClickTouch && !isHardwarePlayback) {
							// The thumb fraction scaled by the duration. Progress 540 of max 1080
							// on a duration of 7,200,000 gives 3,600,000. While dragging in
							// software mode only the label is updated; the seek itself happens on
							// ACTION_UP.
							double pggg = (double) progress
									/ (double) seekBar.getMax();

							long[] time = new long[2];
							time[0] = changeTime.currentPositionInfo[0];
							pggg *= (double) time[0];
							time[1] = (long) pggg;

							// No time is shown while the duration is still unknown (0).
							if (time[0] > 0) {
								String str = LogManager
										.getTimeString((int) (time[1] / changeTime.elapsed));
								str += "/"
										+ LogManager
												.getTimeString((int) (time[0] / changeTime.elapsed));
								tCurrentTime.setText(str);
							}
						} else if (changeTime.isClickTouch && isHardwarePlayback) {
							if (hardwarePlayer != null) {
								// In hardware mode the player seeks on every progress change
								// during the drag. With getDuration() 600,000 ms and progress 270
								// of 1080, the seek is 150,000 ms and the label shows 150 s.
								double timeM = (double) hardwarePlayer
										.getDuration();
								timeM *= progress;
								timeM /= seekBar.getMax();

								hardwarePlayer.seekTo((int) timeM);
								videoRender.seekTo();
								vobSubRender.seekTo();
								if (subtitle.srtParams != null) {
									subtitle.seekTo((long) timeM);
									subtitleBrowser.loadData("", "text/html",
											"UTF-8");
								}
								timeM /= 1000.0;
								tCurrentTime.setText(LogManager
										.getTimeString((int) timeM));
							}
						}
					}
				});

		videoSeekBar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {

				case MotionEvent.ACTION_CANCEL: {
				
					LogManager.writeDebug("SeekBar ACTION_CANEL");
					synchronized (changeTime) {
						changeTime.isClickTouch = false;
					}
					return true;
				}
				case MotionEvent.ACTION_UP:

					if (changeTime.isClickTouch && !isHardwarePlayback) {
						videoRender.seekTo();
						// The seek target uses the same fraction as the drag label.
						// subtitle.seekTo gets seek / 1000 and the label gets seek / 1,000,000.
						// For seek 90,000,000 that is 90,000 and 90.
						double durr =  changeTime.currentPositionInfo[0];
						durr *=  videoSeekBar.getProgress();
						durr /=  videoSeekBar.getMax();
						long seek = (long) durr;

						// For files, releasing at the very end stops playback instead of seeking.
						// DVDs always seek.
						if (!isDVD
								&& videoSeekBar.getProgress() >= videoSeekBar
										.getMax()) {
							stop();							
							return true;
						}
										
						LogManager.writeDebug("duration: " + changeTime.currentPositionInfo[0] + "   seek:  " + seek);

						LogManager.writeDebug("Before WrapperSeekPosition " + seek);
						pfplayer.getWrapperObj().WrapperSeekPosition(seek);
						LogManager.writeDebug("After WrapperSeekPosition\n");
						durr /= 1000.0;
						vobSubRender.seekTo();
						if (subtitle.srtParams != null) {
							subtitle.seekTo((long) durr);
							subtitleBrowser.loadData("", "text/html", "UTF-8");
						}

						durr /= 1000.0;

						LogManager.writeDebug("Set time to TextView: " + (int) durr);
						tCurrentTime.setText(LogManager.getTimeString((int) durr));
						synchronized (changeTime) {
							changeTime.isClickTouch = false;
						}
						// Consuming the release keeps the SeekBar from handling it. ACTION_CANCEL
						// is consumed too, while other events fall through to the SeekBar.
						return true;
					}
						
				}
				return false;
			}
		});

		// One seek step per horizontal display pixel, so all progress maths above scales by the
		// screen width.
		videoSeekBar.setMax(getWindowManager().getDefaultDisplay().getWidth());

		isHardwarePlayback = false;
		if (!isDVD) {

			viewForHardware.setOnPlay(new OnMuviePlay() {
				@Override
				public void MediaPlay(int width, int height) {
					LogManager.writeDebug("m_ViewForHardware        SetOnPlay");
					if (!isHardwarePlayback) {
						viewForHardware
								.setVisibility(android.view.View.INVISIBLE);
					} else if (!isPlaying) {
						LogManager.writeDebug("Playing Video --------------");

						int ret = -1;
						// The size reported by the engine is used only when both dimensions exceed
						// 10. Otherwise the surface size passed to the callback is used.
						if (videoInfo[0] > 10 && videoInfo[1] > 10) {
							ret = videoRender.initVideoRenderer(videoInfo[0],
									videoInfo[1]);
						} else {
							ret = videoRender.initVideoRenderer(width, height);
						}

						// A failed renderer init closes the player instead of starting playback.
						if (ret < 0) {
							appClose();
						} else {
							LogManager.writeDebug("play MediaPlay 1");
							play();
							updateTextFileName();
						}
					}
				}
			});

			Intent intent = getIntent();
			path = intent.getStringExtra("m_path");

			String m_packPath = "/data/data/" + getPackageName() + "/lib/";

			LogManager.writeDebug("Call to pfplayer");

			// A negative engine index returns early. This skips everything below, including the
			// touch listeners and the subtitle control setup.
			int m_Index = mediaState.getStateForPlayerEngine();
			if (m_Index < 0) {
				return;
			}
			LogManager.writeDebug("Begin WrapperSetFilePath");

			pfplayer.getWrapperObj().WrapperSetEnvParams(Build.MODEL, 0,
					m_packPath);
			LogManager.writeDebug("after SetEnvParams");

			// Media state 4 skips opening the path and is treated as success (error = 1).
			if (mediaState.getStateMedia() != 4) {

				LogManager.writeDebug("before SetFilePath " + path);
				error = pfplayer.getWrapperObj().WrapperSetFilePath(path,
						m_Index, softOptimizationFlag, 1, 0);

				LogManager.writeDebug("after SetFilePath " + error);
			} else {
				error = 1;
			}
			LogManager.writeDebug("End WrapperSetFilePath");

			// Only -13 and -14 show a message. Any other negative code closes without one.
			if (error < 0) {
				if (error == -13) {
					Toast.makeText(
							this,
							LocalLanguage.getValue("id_12",
									"Unsupported media type. Cannot play."),
							Toast.LENGTH_SHORT).show();
				} else if (error == -14) {
					Toast.makeText(
							this,
							LocalLanguage.getValue("id_13",
									"File is not available. Cannot play."),
							Toast.LENGTH_SHORT).show();
				}

				if (!isDVD) {
					LogManager.writeDebug("before WrapperStop set file path error");
					pfplayer.getWrapperObj().WrapperStop();
					LogManager.writeDebug("after  WrapperStop set file path error");

				}
				appClose();
				return;
			}

			int[] isSeekable = new int[2];

			pfplayer.getWrapperObj().WrapperGetCodecTagParams(4, isSeekable);

			// Seeking stays enabled only when the engine reports the stream as seekable (1).
			if (isSeekable[0] == 1) {
				videoSeekBar.setEnabled(true);
			} else {
				videoSeekBar.setEnabled(false);
			}

			int value = 0;

			LogManager.writeDebug("Before GetPlaybackStatus ");

			value = pfplayer.getWrapperObj().WrapperGetPlaybackStatus(
					Build.MODEL);

			LogManager.writeDebug("After GetPlaybackStatus value is : "
					+ String.valueOf(value));

			// Zero or negative status closes the player. Status 2 selects hardware playback, and
			// any other positive value keeps software playback.
			if (value <= 0) {
				if (value == -13) {
					Toast.makeText(
							this,
							LocalLanguage.getValue("id_12",
									"Unsupported media type. Cannot play."),
							Toast.LENGTH_SHORT).show();
				}
				if(!isDVD) {
					LogManager.writeDebug("before WrapperStop set file path error");
					pfplayer.getWrapperObj().WrapperStop();
					LogManager.writeDebug("after  WrapperStop set file path error");
				}
				appClose();
				return;
			} else {
				cursorDirection.currentMovieIndex = intent.getIntExtra(
						"m_ActiveIndex", 0);
				if (value == 2) {
					isHardwarePlayback = true;

				}
			}
			// This overwrites error. videoInfo is later read in the hardware surface's MediaPlay
			// callback.
			error = pfplayer.getWrapperObj().WrapperGetVideoInfo(videoInfo);
			videoRender.setSubTitlePanel(viewForSubtitle, isDVD);
			subtitleBrowser.setOnClickListener(this);

			subtitleBrowser.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					RelativeLayout.LayoutParams prm = (RelativeLayout.LayoutParams) v
							.getLayoutParams();
					// Without SRT parameters this listener does nothing and returns false, so the
					// view still gets the event.
					if (subtitle == null || subtitle.srtParams == null) {
						return false;

					}
					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN: {

						cursorDirection.lastToachX = event.getX();
						cursorDirection.lastToachY = event.getY();
						if (subtitle != null && subtitle.srtParams != null) {
							// A fresh touch sets the counter to 10. On release the subtitle text
							// is cleared only if it has dropped below 10 by then.
							subtitle.srtParams.cancelchangeText = 10;
						}

						break;
					}

					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						v.setFocusable(false);

						if (subtitle.srtParams != null
								&& subtitle.srtParams.cancelchangeText < 10) {
							updateBrawser("", "");
						}
						showManualControls(event, prm.topMargin);
						break;

					case MotionEvent.ACTION_MOVE: {
						// Moves of less than 5 px horizontally do not reposition the subtitle box,
						// even though the position set below is vertical.
						if (Math.abs(event.getX() - cursorDirection.lastToachX) < 5)
							break;

						// Places the box's bottom edge at the finger. Positions with a top margin
						// below 40 or at or past windowHeight minus the box height are ignored.
						prm.topMargin = (int) event.getRawY() - v.getHeight();

						if (prm.topMargin < 40
								|| prm.topMargin >= windowHeight
										- v.getHeight()) {
							break;
						}						
						v.setLayoutParams(prm);
						
						// leftClick starts as null, so it must be assigned before a move event
						// arrives here.
						if (leftClick.getVisibility() == View.VISIBLE) {
							changePositionMonualSeek(prm.topMargin);
						}
												
						if(subtitle.srtParams != null && !subtitle.srtParams.isChange) {
							subtitle.srtParams.isChange = true;
						} 	
						
						break;
					}

					}

					return false;
				}

			});
			SrtSubtitleTools();
		}

		streamCount = 2;

		OnTouchListener toachEvent = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_UP:
					LogManager.writeDebug("ACTION_UP");

					checkTouchEvent(event);

					break;
				case MotionEvent.ACTION_DOWN: {
					if (cursorDirection == null)
						break;
					LogManager.writeDebug("ACTION_DOWN: "
							+ getResources().getResourceEntryName(v.getId()));
					// A new touch resets the drag origin, the last position and the volume anchor
					// to the same point.
					cursorDirection.currentToachX = cursorDirection.lastToachX = event
							.getX();
					cursorDirection.currentToachY = cursorDirection.audioValumeY = cursorDirection.lastToachY = event
							.getY();

					if (isDVD
							&& (pfplayer.getWrapperObj().WrapperDVDIsMenuShowing() == 1)
							&& dlnaLoadingProgress.getVisibility() != View.VISIBLE
							&& isPlaying) {

						LogManager.writeDebug("before WrapperTouchMove()");
						// DVD menu touches are sent with the drawing surface size, so the engine
						// can map view coordinates to the menu.
						pfplayer.getWrapperObj().WrapperTouchMove(
								(int) event.getX(), (int) event.getY(),
								viewForDrawing.getWidth(),
								viewForDrawing.getHeight());
						LogManager.writeDebug("after WrapperTouchMove()");
						cursorDirection.isMove = false;
					}
					// Touches on a visible VobSub subtitle are left to subtitle moving and do not
					// touch the controls.
					if (!vobSubRender.isExists()
							|| !vobSubRender.checkCordinats(event.getX(),
									event.getY())) {
						if (topControl == null
								|| topControl.getVisibility() == View.VISIBLE) {
							// Touching while the controls are visible restarts their hide
							// countdown. Otherwise the touch shows them.
							useControl_second.secod = useControl_second.maxSecond;
						} else {
							changeControllsVisible(View.VISIBLE);
							useControl_second.taochDowdUp = false;
						}
						synchronized (useControl_second) {
							LogManager.writeWarning("isTouch true 3");
							useControl_second.isTouch = true;
						}
					}
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					if (cursorDirection == null) {
						break;

					} else if (isDVD
							&& ((pfplayer.getWrapperObj()
									.WrapperDVDIsMenuShowing() == 1))
							&& dlnaLoadingProgress.getVisibility() != View.VISIBLE
							&& isPlaying) {
						/*
						 * If the touch doesn't move, do not send the event for
						 * dvd.
						 */
						deltaX = (float) event.getX()
								- cursorDirection.currentToachX;
						deltaY = (float) event.getY()
								- cursorDirection.currentToachY;

						// Only moves beyond delta in either axis are forwarded, and the reference
						// point then moves to the new position.
						if (Math.abs(deltaX) > delta
								|| Math.abs(deltaY) > delta) {
							LogManager.writeDebug("before WrapperTouchMove");

							int ret = pfplayer.getWrapperObj()
									.WrapperTouchMove((int) event.getX(),
											(int) event.getY(),
											viewForDrawing.getWidth(),
											viewForDrawing.getHeight());

							LogManager.writeDebug("after WrapperTouchMove "
									+ ret);

							// Once a forwarded move returns 1, isMove stays true until the next
							// ACTION_DOWN clears it.
							if (!cursorDirection.isMove) {
								cursorDirection.isMove = ret == 1;
							}

							cursorDirection.currentToachX = (float) event
									.getX();
							cursorDirection.currentToachY = (float) event
									.getY();
							break;
						}
						break;
					} else if (cursorDirection != null) {
						int value = (int) Math.abs(event.getY()
								- cursorDirection.audioValumeY);
						if (vobSubRender.isExists()
								&& vobSubRender.isSelectedForChange()) {
							// A selected VobSub subtitle moves by the vertical distance once it
							// exceeds 4 px. The manual seek controls follow its new top.
							if (value > 4) {
								vobSubRender.changePosition(event.getY()
										- cursorDirection.audioValumeY);

								cursorDirection.audioValumeY = event.getY();
								changePositionMonualSeek(vobSubRender
										.getTopPosition());
							}
							break;
						} else if (isDVD) {
							LogManager.writeDebug("before WrapperDVDIsMenuShowing check ");
							int result = pfplayer.getWrapperObj()
									.WrapperDVDIsMenuShowing();
							LogManager.writeDebug("after WrapperDVDIsMenuShowing check "
									+ result);
							// While a DVD menu is showing, vertical drags do not change the
							// volume.
							if (result == 1) {
								break;
							}
						}

						// Vertical drag changes the volume in proportion to the distance
						int ccc = (volumeSeekBar.getMax() * value * 2 / windowHeight);

						// A drag longer than 80% of the window height jumps by the full range in
						// one move.
						if (value > 0.8 * windowHeight) {
							ccc = volumeSeekBar.getMax();
						}
						if (volumeSeekBar.getVisibility() == View.GONE) {
							volumeSeekBar.setVisibility(View.VISIBLE);
						}

						// Finger moving up (smaller y) raises the volume and moving down lowers
						// it. No change is made at the matching end of the range.
						if (cursorDirection.audioValumeY > event.getY()) {
							if (volumeSeekBar.getProgress() < volumeSeekBar
									.getMax()) {
								volumeSeekBar.incrementProgressBy(ccc);
							}
						} else
							if (volumeSeekBar.getProgress() > 0) {
							volumeSeekBar.incrementProgressBy(-ccc);
						}
						// The anchor moves only when a step was applied, so small moves that gave
						// 0 keep adding up until they are worth at least one step.
						if (ccc != 0) {
							cursorDirection.audioValumeY = event.getY();
						}
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					LogManager.writeDebug("ACTION_CANEL");
					checkTouchEvent(event);
					break;
				}
				}
				return false;
			}
		};

		// The same touch handler serves all three surfaces and the root layout, each tagged
		// "Surface".
		viewForDrawing.setOnTouchListener(toachEvent);
		viewForDrawing.setOnClickListener(this);

		viewForSubtitle.setOnTouchListener(toachEvent);
		viewForSubtitle.setOnClickListener(this);

		viewForHardware.setOnTouchListener(toachEvent);
		viewForHardware.setOnClickListener(this);

		viewForDrawing.setTag("Surface");
		viewForSubtitle.setTag("Surface");
		viewForHardware.setTag("Surface");

		View rootView = (View) findViewById(res.GetId(getBaseContext(),
				"ProDVD_MoviePlayRootLayout"));
		rootView.setOnTouchListener(toachEvent);
		rootView.setOnClickListener(this);
		rootView.setTag("Surface");

		LogManager.writeDebug("Start Srt Subtitle \n");

		srtSubtitleControl = (TextView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_srtSubtitleControl"));

		srtSubtitleControl.setVisibility(android.view.View.VISIBLE);

		viewForDrawing.getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
		viewForDrawing.getHolder().setFormat(PixelFormat.RGB_565);

		if (!isDVD) {
			viewForDrawing.setOnPlay(new OnMuviePlay() {
				@Override
				public void MediaPlay(int width, int height) {
					play();
				}
			});
		}

		videoRender.setOnPlayingEndDecectListener(this);
		audioRender.setOnPlayingEndDecectListener(this);

		SetStyleOfControls();
		if (!isDVD) {
			changeLowResImage();
			showPerformenceMessage();
			// The static listener is replaced on every init and routes subtitle text into this
			// activity's browser.
			SrtSmiSubtitleRenderer.listener = new UpdateDataListener() {
				
				@Override
				public void OnUpdateDataListener(String txt, String type) {
					updateBrawser(txt, type);
				}
			};
		}
		LogManager.writeDebug("End initComponents\n");
	}

}
