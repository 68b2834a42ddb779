package com.android.prodvd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.prodvd.enums.SrtTools;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.renders.ProDVD_VobSubRenderer;
import com.android.prodvd.renders.VideoRenderer;
import com.android.prodvd.subtitles.ProDVD_Subtitle;
import com.android.prodvd.ui.GLPanel;
import com.android.prodvd.ui.MediaSeekBar;
import com.android.prodvd.ui.VerticalSeekBar;
import com.android.prodvd.utils.EqualizerWrapper;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
		PlaybackFinishedListener, AdapterView.OnItemClickListener, UpdateTimeListener, PlayerController
{

	/**
	 * Read as the two arguments to initVideoRenderer on the hardware path.
	 */
	public static int[] videoInfo = new int[2];
	/**
	 * Must be assigned before SetStyleOfControls runs for non-DVD playback, which writes elapsed.
	 */
	public static ChangeTime changeTime = null;

	MediaSeekBar videoSeekBar;
	GLPanel viewForDrawing;

	ImageView iChange;
	ImageView imgAspectRatio;

	WebView subtitleBrowser;

	LinearLayout panelControls;

	RelativeLayout topControl;

	TextView textViewServerName;

	/**
	 * Static, so the DVD mode is shared by every instance.
	 */
	public static boolean isDVD = false;

	ImageView titleSelection;
	ImageView chapterSelection;
	ImageView audioSelection;
	ImageView subtitleSelection;
	ListView dvdControlListView;

	ImageView btnStart;
	ImageView btnStop;

	TextView leftClick = null;
	TextView rightClick = null;
	TextView topResetClick = null;

	ProgressDialog progressDialog;

	MediaPlayer hardwarePlayer = null;
	UpdateTimeControl timeControl;

	VideoRenderer videoRender = null;
	ProDVD_VobSubRenderer vobSubRender = null;

	ProDVD_Subtitle subtitle;

	LinearLayout lowResLayout;
	LinearLayout m_DVDServerListLayout;
	LinearLayout m_DVD_content;

	View lastSelectionDVD;

	EqualizerWrapper equalizerWrapper = null;

	/* --------------- Volume Fields --------------------- */
	ImageView imgVolumeView;
	VerticalSeekBar volumeSeekBar;

	AudioManager audioManager;
	private AudioManager.OnAudioFocusChangeListener audioFocusListener;

	/**
	 * Volatile because the key handlers read it while loading is in progress.
	 */
	private volatile boolean isHardwareLoading;
	private MediaState mediaState;

	syncclass useControl_second = null;

	RelativeLayout optionDialog = null;

	/**
	 * -1 means no selection; back from the option dialog resets all three.
	 */
	private int indexAudio = -1;
	private int indexSubtitle = -1;
	private int indexChapter = -1;

	private boolean isHardwarePlayback = false;

	/**
	 * The key handlers treat 1 and 2 specially; other values take the general path.
	 */
	private int activityForm = -1;
	private boolean isPutHomeButton = true;
	private boolean isOptionDialogShowing = false;
	private boolean isMediaInfoShowing = false;

	/*----------------------------------Methods-----------------------------------------*/

	private int windowWidth;
	private int windowHeight;


	@SuppressWarnings("deprecation")
	void SetStyleOfControls()
	{

		windowWidth = getWindowManager().getDefaultDisplay().getWidth();
		windowHeight = getWindowManager().getDefaultDisplay().getHeight();

		// The renderer receives the window size first. The option dialog then gets 20% side and
		// 10% top/bottom margins, e.g. 256 and 72 px on a 1280x720 window.
		viewForDrawing.getVideoRender().setWindowSize(windowWidth, windowHeight, !isDVD);

		((RelativeLayout.LayoutParams) optionDialog.getLayoutParams()).setMargins(
				(int)(windowWidth * 0.2), (int)(windowHeight * 0.1), (int)(windowWidth * 0.2), (int)(windowHeight * 0.1));

		// Half the window height, e.g. 360 px on a 720 px tall window.
		volumeSeekBar.getLayoutParams().height = (int) (windowHeight * 0.5f);
		((RelativeLayout.LayoutParams) volumeSeekBar.getLayoutParams()).rightMargin = 20;

		// Volume button toggles mute, restoring the previous level from its tag
		imgVolumeView = (ImageView) findViewById(res.GetId(getBaseContext(), "ProDVD_iVolumeControl"));
		imgVolumeView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				volumeSeekBar.setVisibility(View.VISIBLE);
				// Any volume interaction sets secod back to maxSecond.
				if(useControl_second != null)
					useControl_second.secod = useControl_second.maxSecond;

				v.startAnimation(AnimationUtils.loadAnimation(
						v.getContext(), res.GetAnimId(getBaseContext(), "clicked_anim")));
				// Progress 0 counts as muted; the tag keeps the level to return to.
				if(volumeSeekBar.getProgress() == 0)
					volumeSeekBar.setProgress(Integer.parseInt(imgVolumeView.getTag().toString()));
				else
				{
					imgVolumeView.setTag(volumeSeekBar.getProgress());
					volumeSeekBar.setProgress(0);
				}
			}
		});

		// If the audio service calls throw, the exception is only logged and the seek bar keeps
		// its previous max and progress.
		try
		{
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int maxvalue = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int currValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			LogManager.writeDebug("Audio Max Value is == " + maxvalue);
			volumeSeekBar.setMax(maxvalue);

			// A muted stream at startup is raised to half the maximum, e.g. a max of 15 gives 7 by
			// integer division. Flag 0 shows no system volume UI.
			if(currValue == 0)
			{
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxvalue / 2, 0);
				currValue = maxvalue / 2;
			}
			volumeSeekBar.setProgress(currValue);
			imgVolumeView.setTag(currValue);

			if(isDVD)
			{
				// enable equalizer for DVD playback
				if(equalizerWrapper != null)
					equalizerWrapper.enable();
			}

		} catch(Exception e)
		{
			e.printStackTrace();
			LogManager.writeDebug("can not Give Audio Service. ");
		}

		volumeSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(VerticalSeekBar seekBar)
			{
				// isTouch is shared state and is changed only under the lock on useControl_second.
				synchronized(useControl_second)
				{
					LogManager.writeWarning("isClickTouch  = false");
					useControl_second.isTouch = false;
				}
			}

			@Override
			public void onStartTrackingTouch(VerticalSeekBar seekBar)
			{

				synchronized(useControl_second)
				{
					LogManager.writeWarning("isTouch true 1");
					useControl_second.isTouch = true;
				}
			}

			@Override
			public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser)
			{
				if(useControl_second != null)
					useControl_second.secod = useControl_second.maxSecond;
				// The bar's max equals the stream maximum, so progress is applied as the volume
				// index directly.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				if(progress == 0)
					imgVolumeView.setImageResource(res.GetDrawable(getBaseContext(), "btn_volume_mute"));
				else
					imgVolumeView.setImageResource(res.GetDrawable(getBaseContext(), "btn_volume"));
			}
		});

		try
		{
			// Alpha 170 of 255 leaves the bar about two-thirds opaque; a missing background only
			// logs a stack trace.
			topControl.getBackground().setAlpha(170);

		} catch(Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			panelControls.getBackground().setAlpha(170);
		} catch(Exception e)
		{
			e.printStackTrace();
		}

		leftClick = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_srtLeftClick"));
		rightClick = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_srtRightClick"));
		topResetClick = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_srtTopResetClick"));

		if(!isDVD)
		{

			if(isHardwarePlayback)
			{
				changeTime.elapsed = 1000;

				// A negative result from the renderer closes the activity and skips the rest of
				// the setup.
				if(videoRender.initVideoRenderer(videoInfo[0], videoInfo[1]) < 0)
				{
					appClose();
					return;
				}

			} else
			{
				changeTime.elapsed = 1000000;
			}

			changeControllsVisible(0);

			useControl_second.taochDowdUp = true;

			// Tags identify the subtitle navigation buttons
			leftClick.setTag("Left");
			rightClick.setTag("Right");
			topResetClick.setTag("Reset");
			
			topResetClick.setText(LocalLanguage.getValue("id_60", "Reset"));

			SetSubtitleSettings(false);

			View.OnClickListener m_srtClickLis = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					long time;
					// The tag strings set above select the action.
					String TagInfo = (String) v.getTag();
					v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), res.GetAnimId(getBaseContext(), "clicked_anim")));
					// VobSub navigation takes precedence over srt subtitles when it exists.
					if(vobSubRender.isExists())
					{
						if(TagInfo.equals("Left"))
							vobSubRender.LeftClick();
						else if(TagInfo.equals("Right"))
							vobSubRender.RightClick();
						else if(TagInfo.equals("Reset"))
							vobSubRender.Reset();
					} else
					{
						if(subtitle.srtParams != null)
						{
							// srtParams is shared, so closeTime is written under its lock.
							synchronized(subtitle.srtParams)
							{
								subtitle.srtParams.closeTime = 5;
							}
							if(isHardwarePlayback)
							{
								time = hardwarePlayer.getCurrentPosition();
							} else
							{
								pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(
										changeTime.currentPositionInfo);
								// The wrapper position is divided by 1000 so both branches give
								// subtitle seeking the same unit as getCurrentPosition(),
								// milliseconds; for example 90,000,000 becomes 90,000.
								time = changeTime.currentPositionInfo[1] / 1000L;
							}
							if(TagInfo.equals("Left"))
							{
								LogManager.writeDebug("Back Click");
								subtitle.SeekBack(time);
							}
							else if(TagInfo.equals("Right"))
							{
								LogManager.writeDebug("Next Click");
								subtitle.SeekFast(time);
							}
							else if(TagInfo.equals("Reset"))
								subtitle.Reset(time);
						}
					}

				}
			};
			leftClick.setOnClickListener(m_srtClickLis);
			rightClick.setOnClickListener(m_srtClickLis);
			topResetClick.setOnClickListener(m_srtClickLis);

			iChange.setImageResource(res.GetDrawable(getBaseContext(), "btn_subtitle"));

		} else
		{
			subtitleBrowser.setVisibility(View.GONE);
		}
		iChange.setVisibility(View.VISIBLE);
		imgAspectRatio.setImageResource(res.GetDrawable(getBaseContext(), "btn_aspect_ratio"));
		panelControls.setOnClickListener(this);
		topControl.setOnClickListener(this);

		videoSeekBar.setSecondaryProgress(0);

	}

	/*
	 * Controlling video Controller
	 */

	@Override
	public synchronized void stop()
	{
		LogManager.writeDebug(" Video Stop Function Begin");
		subtitle.stop();
		vobSubRender.stop();
		timeControl.stopTimeTimer();
		if(isHardwarePlayback)
		{
			LogManager.writeDebug("Stop hardware player...");
			if(hardwarePlayer != null)
			{
				videoRender.pause();
				videoRender.destroy();
				LogManager.writeDebug("HW before release 1");
				hardwarePlayer.stop();
				hardwarePlayer.reset();
				hardwarePlayer.release();
				hardwarePlayer = null;
			}
			// Both paths abandon audio focus before appClose().
			audioManager.abandonAudioFocus(audioFocusListener);
			appClose();
		} 
		else
		{

			// checkState is written under the same lock as isTouch, before the wrapper is stopped.
			synchronized(useControl_second)
			{
				useControl_second.checkState = 1;
			}

			LogManager.writeDebug("Before wrapperStop\n");
			pfplayer.getWrapperObj().WrapperStop();
			LogManager.writeDebug("After wrapperStop\n");
			LogManager.writeDebug("Stoppped");
			audioManager.abandonAudioFocus(audioFocusListener);
			appClose();
			LogManager.writeDebug("Video Stop Function End");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		LogManager.writeDebug("------------ONKeyDown----------------" + keyCode);

		boolean isValid = true;
		// Tracking SEARCH and MENU lets onKeyUp consume their release.
		if(keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU)
		{
			event.startTracking();
		}
		else if(mediaState.getStateMedia() == 4 && isHardwareLoading)
		{
			event.startTracking();
		}
		else
		{
			switch(keyCode)
			{
			/*
			 * These keys are consumed without further handling
			 */
			case KeyEvent.KEYCODE_MINUS:
			case KeyEvent.KEYCODE_PLUS:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_STOP:
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			case KeyEvent.KEYCODE_MEDIA_REWIND:
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				break;
			// Returning false leaves volume keys to the default handling on key down.
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_MUTE:
				isValid = false;
				break;
			default: 
				if((activityForm != 2 && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) || keyCode == KeyEvent.KEYCODE_BACK)
					event.startTracking();
				else 
					isValid = super.onKeyDown(keyCode, event);
			}
		}
		return isValid;
	}
	
	private void CloseOptionDialog()
	{
		optionDialog.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{		
		LogManager.writeDebug("onKeyUP " + keyCode);
		if((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) && event.isTracking())
		{
			return true;
		}
		// Back acts only on a tracked release that was not canceled. It closes the innermost open
		// layer first: srt tool, media info, option dialog, and only then stops playback when
		// activityForm is 1.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled())
		{
			if(activityForm == 2)
			{
				appClose();
				return true;
			}
			if(subtitle.srtParams != null && subtitle.srtParams.srtTools != SrtTools.SrtTools_None)
			{
				subtitle.srtParams.srtTools = SrtTools.SrtTools_None;
				CloseOptionDialog();
				return true;
			}
			if(isMediaInfoShowing)
			{
				CloseOptionDialog();
				isMediaInfoShowing = false;
				return true;
			}
			if(isOptionDialogShowing)
			{
				// Leaving the option dialog discards pending selections (-1 means none) and
				// resumes playback.
				indexSubtitle = -1;
				indexChapter = -1;
				indexAudio = -1;

				findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setVisibility(View.GONE);
				LogManager.writeDebug("play onKeyUp");
				play();
				CloseOptionDialog();
				isOptionDialogShowing = false;
				return true;
			}
			if(activityForm == 1)
			{
				stop();
				return true;
			}
		}
		// When activityForm is 2, keys other than a handled back press get the default handling.
		if(activityForm == 2)
		{
			return super.onKeyUp(keyCode, event);
		}

		if(mediaState.getStateMedia() == 4 && isHardwareLoading)
		{
			return true;
		}

		// Each tracked volume key moves the seek bar by one step. The first press only reveals the
		// controls; a press while they show resets secod instead.
		if((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && event.isTracking())
		{
			if(topControl != null && topControl.getVisibility() != View.VISIBLE)
				changeControllsVisible(0);
			else
				useControl_second.secod = useControl_second.maxSecond;

			if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				volumeSeekBar.incrementProgressBy(-1);
			else
				volumeSeekBar.incrementProgressBy(1);
			return true;
		}
		
		return super.onKeyUp(keyCode, event);
	}

	public void startLoading()
	{
		LogManager.writeDebug("MoviePlayer StartLoading() ");

		// The dialog is shown as not indeterminate, and SEARCH is swallowed while it is up.
		progressDialog = ProgressDialog.show(this, "", new StringBuilder(String.valueOf(LocalLanguage.getValue("id_10", "Please wait"))).append("...").toString(), false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				LogManager.writeDebug("Key Code  = " + keyCode);
				if(keyCode == KeyEvent.KEYCODE_SEARCH)
				{
					return true;
				} else
				{
					return false;
				}
			}
		});

		progressDialog.show();
		isPutHomeButton = true;
	}

	// DVD
	private void DVD_UI_Settings(int TopUi)
	{
		windowWidth = getWindowManager().getDefaultDisplay().getWidth();
		windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		dvdControlListView = (ListView) findViewById(res.GetId(getBaseContext(), "dvdCenterContentList"));
		titleSelection = (ImageView) findViewById(res.GetId(getBaseContext(), "dvdTitleContent"));
		chapterSelection = (ImageView) findViewById(res.GetId(getBaseContext(), "dvdChapterContent"));
		audioSelection = (ImageView) findViewById(res.GetId(getBaseContext(), "dvdAudioContent"));
		subtitleSelection = (ImageView) findViewById(res.GetId(getBaseContext(), "dvdSubtitleContent"));
		textViewServerName = (TextView) findViewById(res.GetId(getBaseContext(), "dvdProviderName"));
		textViewServerName.setOnClickListener(this);
		m_DVD_content = (LinearLayout) findViewById(res.GetId(getBaseContext(), "ProDVD_ContentControl"));
		btnStart = (ImageView) findViewById(res.GetId(getBaseContext(), "dvdPlaybackStart"));
		btnStop = (ImageView) findViewById(res.GetId(getBaseContext(), "dvdNeedToBack"));

		titleSelection.setOnClickListener(this);
		chapterSelection.setOnClickListener(this);
		audioSelection.setOnClickListener(this);
		subtitleSelection.setOnClickListener(this);
		dvdControlListView.setOnItemClickListener(this);
		findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setOnClickListener(this);

		// Title selection starts as the selected DVD tab.
		lastSelectionDVD = titleSelection;
		lastSelectionDVD.setSelected(true);

		// The 30 px are taken off before the percentage widths: 1280 gives 1250, so the navigation
		// bar is 337 px wide (27%) and the DVD navigation bar 500 px (40%). Multiplying before
		// dividing keeps the integer result from truncating early.
		int width = windowWidth - 30;

		LinearLayout ll = (LinearLayout) findViewById(res.GetId(getBaseContext(), "NavigationLinear"));

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		// Windows wider than 970 px after the subtraction get 27%, narrower ones 24%, e.g. 770
		// gives 184 px.
		if(width > 970)
			lp.width = width * 27 / 100;
		else
			lp.width = width * 24 / 100;
		ll.setLayoutParams(lp);

		ll = (LinearLayout) findViewById(res.GetId(getBaseContext(), "dvdNavigationLinear"));

		lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lp.width = width * 40 / 100;
		ll.setLayoutParams(lp);
	}

	private void clearDvdImages()
	{
		// Backgrounds are cleared before the DVD views' drawables are unbound.
		findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setBackgroundDrawable(null);
		m_DVD_content.setBackgroundDrawable(null);
		res.unbindDrawables(audioSelection);
		res.unbindDrawables(chapterSelection);
		res.unbindDrawables(titleSelection);
		res.unbindDrawables(subtitleSelection);
		res.unbindDrawables(findViewById(res.GetId(getBaseContext(), "dvdNonMusicImage")));
		res.unbindDrawables(findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")));

	}

	/********************************************************************************
	 * Shows and enables the DVD server list when activityForm is 2, otherwise
	 * the low-resolution control layout.
	 ********************************************************************************/
	private void openLowResControl()
	{
		if(activityForm == 2)
		{
			if(m_DVDServerListLayout != null)
			{
				m_DVDServerListLayout.setVisibility(RelativeLayout.VISIBLE);
				m_DVDServerListLayout.setEnabled(true);
			}

		} else
		{
			if(lowResLayout != null)
			{
				lowResLayout.setVisibility(RelativeLayout.VISIBLE);
				lowResLayout.setEnabled(true);
			}
		}
	}

	/********************************************************************************
	 * Hides and disables the DVD server list when activityForm is 2, otherwise
	 * the low-resolution control layout.
	 ********************************************************************************/
	private void closeLowResControl()
	{
		if(activityForm == 2)
		{
			if(m_DVDServerListLayout != null)
			{
				m_DVDServerListLayout.setVisibility(RelativeLayout.GONE);
				m_DVDServerListLayout.setEnabled(false);
			}
		} else
		{
			if(lowResLayout != null)
			{
				lowResLayout.setVisibility(RelativeLayout.GONE);
				lowResLayout.setEnabled(false);
			}
		}
	}
}
