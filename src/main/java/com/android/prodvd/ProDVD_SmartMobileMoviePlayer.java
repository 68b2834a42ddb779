/*
 * Plays local, DLNA and DVD media in one activity through two back ends: the native engine reached
 * by pfplayer.getWrapperObj() together with the video, audio, subtitle and VobSub renderers, or an
 * android MediaPlayer when the engine's playback status is 2. onCreate reads the media state from
 * the intent and shows either the player layout or the DVD top menu; after that, activityForm
 * records which one is in charge (1 while playing, 2 for the menu or server list). Timers, worker
 * threads and renderer callbacks mostly post integer codes to handler, and its callback carries
 * out each step on the main thread. play, pause and stop are synchronized and share isPlaying,
 * changeTime and controlState with those threads; controlState.checkState passes control between
 * an item switch in checkingVideoStateAndPlay and the renderers' end reports in playingInfo.
 * onDestroy destroys the renderers first, then clearAllVariables nulls the views, handler and
 * shared state, which ends the loops that check handler.
 */
package com.android.prodvd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import com.android.prodvd.adapters.ListItemAdapter;
import com.android.prodvd.adapters.TextAdapter;
import com.android.prodvd.adapters.TextItemsAdapter;
import com.android.prodvd.enums.DVDOptions;
import com.android.prodvd.enums.FilterState;
import com.android.prodvd.enums.SrtFontParams;
import com.android.prodvd.enums.SrtTools;
import com.android.prodvd.interfaces.CompareFormatsListener;
import com.android.prodvd.interfaces.OnMoviePlay;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateDataListener;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.renders.AudioRenderer;
import com.android.prodvd.renders.ProDVD_VobSubRenderer;
import com.android.prodvd.renders.SrtSmiSubtitleRenderer;
import com.android.prodvd.renders.VideoRenderer;
import com.android.prodvd.subtitles.ProDVD_Subtitle;
import com.android.prodvd.subtitles.SubtitleParams;
import com.android.prodvd.subtitles.htmlFontStyle;
import com.android.prodvd.ui.GLPanel;
import com.android.prodvd.ui.MediaSeekBar;
import com.android.prodvd.ui.Panel;
import com.android.prodvd.ui.VerticalSeekBar;
import com.android.prodvd.utils.EqualizerWrapper;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.NativeErrorException;
import com.android.prodvd.utils.SystemInfo;
import com.android.prodvd.utils.res;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import junit.framework.Assert;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener, AdapterView.OnItemClickListener,
        UpdateTimeListener, PlayerController {

    /**
     * Ids of the managed dialogs built in onCreateDialog. showDialog with one of these ids builds
     * the dialog once per activity, and onPrepareDialog runs again before every later showing. The
     * sync dialog refreshes its text in onPrepareDialog.
     */
    private static final int AUDIO_VIDEO_SYNC_PROBLEM = 2;
    private static final int DIALOG_BOOKMARK = 0;
    private static final int DTS_AUDIO_NOT_SUPPORT = 1;

    /**
     * Holds the low-res control state shared between lowResAnimationRun and the UI thread.
     */
    static class LowResOptions {
        /**
         * The click handlers set this just before they start lowResAnimationRun, and the runnable
         * clears it as it ends. A click while the control is open therefore sets NeedExit to close
         * it early instead of starting a second thread.
         */
        boolean isStarted = false;
        /**
         * Ends the runnable's five-second wait early. Touch ends (checkTouchEvent), list picks,
         * taps on the server list layout and a second button click set it. The runnable resets it
         * to false before it opens the control.
         */
        boolean NeedExit = false;
    }

    /**
     * Playlist held at class level. cursorDirection.currentMovieIndex indexes it,
     * checkMoviePosition wraps around its ends, and allItemsFailed uses its size as the number of
     * failures in a row that stop playback. clearAllVariables sets it to null under the
     * cursorDirection lock.
     */
    public static List<ItemMediaInfo> mediaItemsOptions;
    /**
     * Checked at the start of onCreate; a value of 0 makes the activity finish.
     */
    public static int vendorKey;
    /**
     * Read in initComponents. enableSurfaceRGBA8888 picks the subtitle surface pixel format,
     * enableMediaOverlay raises the subtitle surface above the others, and setWindowTransparent
     * picks the window format.
     */
    public static boolean enableSurfaceRGBA8888 = false;
    public static boolean enableMediaOverlay = true;
    public static boolean setWindowTransparent = false;
    /**
     * Video width in [0] and height in [1], as filled by WrapperGetVideoInfo. startVideoPlay,
     * startDVDPlayback, resetPlayBackParams and the hardware panel callback pass these two values
     * to initVideoRenderer.
     */
    public static int[] videoInfo = new int[2];
    /**
     * Created anew in each initComponents call. currentPositionInfo holds the duration in [0] and
     * the position in [1], and elapsed is the divisor that turns those units into seconds.
     * isClickTouch is true while the user drags the seek bar, and the object also serves as the
     * lock around isPlaying and isClickTouch writes.
     */
    public static ChangeTime changeTime = null;
    /**
     * volatile because play, pause, the timer, the engine callback poller and the prepare threads
     * all read or write it.
     */
    public static volatile boolean isPlaying = false;
    public static boolean isDVD = false;
    /**
     * onPause sets this for a DVD unless the activity is closing (clickHomeButton 1). The
     * landscape orientation task clears it just before it posts 305.
     */
    public static boolean isPaused = false;
    /**
     * Index returned by WrapperDLNAGetDVDServerNames. It picks the server name shown, the row
     * highlighted in the server list, and lets onItemClick ignore a pick of the server already
     * active.
     */
    private int activeServerID;
    /**
     * The same listener object goes to requestAudioFocus in play and to abandonAudioFocus in stop,
     * so the release matches the request.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    AudioManager audioManager;
    ImageView audioSelection;
    ImageView btnStart;
    ImageView btnStop;
    TextView bufferingInfo;
    ImageView chapterSelection;
    ListView controlView;
    protected float deltaX;
    protected float deltaY;
    ProgressBar dlnaLoadingProgress;
    ListView dvdControlListView;
    ListView dvdServerListView;
    ThreadCheckDvd dvdThread;
    private SurfaceHolder holder;
    ImageView imgMenu;
    ImageView imgAspectRatio;
    ImageView imgBack;
    ImageView imgMediaInfo;
    ImageView imgNext;
    ImageView imgPlayPause;
    ImageView imgStop;
    ImageView imgVolumeView;
    ImageView infoLowRes;
    /**
     * True from the moment the bookmark dialog is created until its dismiss listener runs. While
     * it is true, play returns early for a DVD and the buffering-complete event does not start
     * playback, so the dismiss listener's startDVDPlayback is what starts the disc.
     */
    private boolean isBookmarkDialogShowing;
    private CheckBox isCheckSyncEnabled;
    /**
     * onResume sets it and onPause clears it; play does nothing while the activity is not in
     * front.
     */
    private volatile boolean isFront;
    /**
     * True while playVideo prepares a MediaPlayer for a DLNA source on its own thread. Until the
     * prepare thread or onPrepared clears it, play, key presses, clicks and seek bar moves are
     * ignored and setCurrentTime shows no time.
     */
    private volatile boolean isHardwareLoading;
    LinearLayout lowResLayout;
    ListView lowResSelection;
    LinearLayout m_DVDServerListLayout;
    LinearLayout m_DVD_content;
    /**
     * DVD title index captured by startPlayWithLowRes before the engine is reopened at a new
     * decode level. videoPlayingChange selects it again so the same title continues.
     */
    int savedTitleIndex;
    private MediaState mediaState;
    /**
     * DVD position in engine units taken before a decode-level change. setFilePath and play pass
     * it to WrapperUpdatePlaybackTime while optimizationChanged is set.
     */
    private long microSec;
    String movieFileName;
    /**
     * Set when the decode level changes (startPlayWithLowRes or the low-res button). setFilePath
     * and play act on it, and the software branch of play clears it after moving the subtitles to
     * the new position.
     */
    private volatile boolean optimizationChanged;
    LinearLayout panelControls;
    String path;
    ProgressDialog progressDialog;
    /**
     * Holds the bookmark dialog's answer; the dismiss listener hands it to
     * WrapperResumeByBookMark.
     */
    protected boolean resumeByBookmark;
    private ScreenReceiver screenLockReceiver;
    DVDOptions selectedObject;
    TextView srtSubtitleControl;
    ProDVD_Subtitle subtitle;
    WebView subtitleBrowser;
    ImageView subtitleSelection;
    TextView tCurrentTime;
    TextView textViewServerName;
    /**
     * Drives updateTime through UpdateTimeListener. play calls startTimeTimer, while stop,
     * updatePlay, item switches and the closing branch of onPause and onStop call stopTimeTimer.
     */
    UpdateTimeControl timeControl;
    ImageView titleSelection;
    RelativeLayout topControl;
    MediaSeekBar videoSeekBar;
    GLPanel viewForDrawing;
    Panel viewForHardware;
    Panel viewForSubtitle;
    VerticalSeekBar volumeSeekBar;
    private int windowHeight;
    private int windowWidth;
    /**
     * The three subtitle seek buttons are looked up in SetStyleOfControls. They stay null until
     * then, and clearAllVariables sets them back to null.
     */
    TextView leftClick = null;
    TextView rightClick = null;
    TextView topResetClick = null;
    /**
     * Two buffer sizes that the engine reports through WrapperAvailablePktSize. setCurrentTime
     * uses them to decide when to pause for buffering, when to resume, and what percentage to
     * show.
     */
    int[] pktSize = new int[3];
    AudioRenderer audioRender = null;
    MediaPlayer hardwarePlayer = null;
    VideoRenderer videoRender = null;
    ProDVD_VobSubRenderer vobSubRender = null;
    EqualizerWrapper equalizerWrapper = null;
    /**
     * Created in initComponents and shared with the renderer callbacks. checkState tracks the stop
     * and item-switch hand-off, and secondsLeft with maxSecond runs the auto-hide countdown.
     * isTouch holds that countdown while a finger is down, and tapHidesControls decides whether
     * the next tap hides the controls. The object is also the lock for isTouch and checkState.
     */
    syncclass controlState = null;
    /**
     * Holds touch positions, the current playlist index, the DVD menu drag flag and the double-tap
     * timing. Each initComponents call replaces it, and clearAllVariables sets it to null.
     */
    CursorProperty cursorDirection = null;
    /**
     * Filled by WrapperGetCallbackEvent. [0] picks the branch in checkEngineCallback, and [1] is
     * shown as a percentage when [0] is 3.
     */
    int[] callbackCMD = new int[2];
    RelativeLayout optionDialog = null;
    String[] items = null;

    LowResOptions lowResOptions = new LowResOptions();                   

    /**
     * The DVD settings icon currently marked selected. Each icon click deselects it and selects
     * the new one.
     */
    View lastSelectionDVD;

    /**
     * Countdown for stalled hardware buffering. The MediaPlayer info listener sets 15 on buffering
     * start and -1 on buffering end. setCurrentTime counts it down and, when it reaches 0, pauses
     * and replays the MediaPlayer.
     */
    private int hardwarePlayingTime;

    /**
     * Font size handed to TextItemsAdapter.setSelectedChanged for the highlighted DVD list row.
     */
    private static int itemsFontSize = 22;    

    /**
     * Runnable for animation of low-res control
     */

    Runnable lowResAnimationRun = new Runnable() {

        /**
         * Opens the low-res control, keeps it for about five seconds unless asked to exit, then closes it
         */
        public void run() {
            // Reset first, so a NeedExit left over from an earlier touch does not close the
            // control at once.
            lowResOptions.NeedExit = false;
            // This runs on its own thread, so opening and closing the views go through handler
            // codes 201 and 202, which run on the main thread.
            handler.sendEmptyMessage(201);
            // 50 waits of 100 ms keep the control open about five seconds. The loop also ends when
            // lowResOptions turns null, which clearAllVariables does on destroy.
            for (int i = 0; i < 50 && lowResOptions != null && lowResOptions.NeedExit == false; i++) {
                try {
                    Thread.sleep(100);
                }catch(Exception ex) {
                    ex.printStackTrace();
                    LogManager.writeError("lowResAnimation Ex: "+ex.toString());
                }
            }
            // handler is null after clearAllVariables, so the close is skipped once the activity
            // is destroyed.
            if (handler != null) handler.sendEmptyMessage(202); 
            lowResOptions.isStarted = false;            
        }

    };

    /**
     * Handler for messages from the engine callback and other threads
     */
    Handler handler = new Handler(new Handler.Callback() {

        @SuppressWarnings("deprecation")
        public boolean handleMessage(Message msg) {
            // Each code is posted from a thread, timer or callback. The matching branch runs here
            // on the main thread, where views may be touched.
            switch (msg.what) {
                case 101:
                	stopLoading();
                	// Runs after the DVD failed to open in initForDVDPlayback. When the engine
                	// reports corrupted media the DTS_AUDIO_NOT_SUPPORT dialog is shown. In every
                	// case the failure text goes only to the log through showMessage.
                	int result = pfplayer.getWrapperObj().WrapperIsMediaCorrupted();
                    LogManager.writeInfo("Media is corrupted: "+result);
                    if (result == 1)
                        showDialogBox(DTS_AUDIO_NOT_SUPPORT);
                    
                    showMessage("initialisation playback failed ");
                    break;
                case 102:
                    // Posted one second, or half a second, after window focus returns, so the
                    // surfaces are shown or hidden again for the current mode.
                    changeSurfaceControls();
                    break;
                case 103:
                    // Checked again here because the state may have changed since updateTime
                    // posted 103. The dialog is not shown while the loading indicator is visible
                    // or an engine event is pending.
                    if (dlnaLoadingProgress.getVisibility() != View.VISIBLE)
                        if (pfplayer.getWrapperObj().WrapperGetCallbackEvent(callbackCMD) != 1) {
                            showDialog(AUDIO_VIDEO_SYNC_PROBLEM);                            
                        }
                    break;
                case 0:                    
                    // Posted when every playlist item failed to open, or when a DVD position query
                    // returns -100.
                    isPlaying = false;
                    stop();
                    break;
                case 3:                       	
                        // Posted on each timer tick by updateTime.
                        setCurrentTime();
                    break;               
                case 4:
                	// Posted by playingInfo once both the audio and the video renderer have
                	// reported the end of their stream.
                	updatePlay();
                    break;
                case 5:
					viewForSubtitle.setVisibility(View.VISIBLE);
					break;
				case 6:
					LogManager.writeDebug("EEERRRRRRRRRRRRRROOOOOOOOOOOOOOORRRR == ");
					viewForSubtitle.setVisibility(View.INVISIBLE);
					break;
				case 7:
					updateBrowser(subtitle.getCurrentSubtitle(), "");                	
					break;
				case 9:
					  // Posted by updatePlay when a renderer end arrives during an item switch.
					  // Passing false makes videoPlayingChange call startVideoPlay directly, which
					  // is allowed here on the main thread.
					  videoPlayingChange(false);
                      break;
				case 10:                
				  // Posted by the updateTextFileName thread once movieFileName is set. The view is
				  // looked up again when the field is still null.
				  if (srtSubtitleControl == null)
	                    srtSubtitleControl = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_srtSubtitleControl"));	                
	                srtSubtitleControl.setText(movieFileName);	                
	                LogManager.writeDebug("Video File Name is " + movieFileName);                	
					break;
				case 11:
					// Posted for engine result -103 in updateTime; showDialogBox(0) asks the user
					// whether to stop.
					showDialogBox(0);
					break;
				case 25:					
				  srtControlsOpenOrClose(View.GONE);
					break;
				case 35:
					viewForDrawing.setVisibility(View.INVISIBLE);
					break;
				case 50:					
				  // Posted by videoPlayingChange when it runs on a worker thread, so
				  // startVideoPlay, which touches views, runs on the main thread.
				  startVideoPlay();
					break;
				case 60:
                    // The region code change succeeded. The title icon is selected again and the
                    // title list is rebuilt through setDefaultValue.
                    stopLoading();

                    lastSelectionDVD.setSelected(false);
                    titleSelection.setEnabled(true);
                    lastSelectionDVD = titleSelection;                    
                    lastSelectionDVD.setSelected(true);
                    setDefaultValue();
                    break;
				case 61:	
				  // Each code picks the dialog type for showDialogBoxForDVDConnection: 61 gives
				  // type 3 (cannot connect), 63 gives type 1 (asks to change the region), 64 gives
				  // type 0 (no changes left), 65 gives type 2 (change failed) and 66 gives type 4
				  // (too many users).
				  showDialogBoxForDVDConnection(3);
					break;
				case 63:	
				  showDialogBoxForDVDConnection(1);
					break;
				case 64:	
				  showDialogBoxForDVDConnection(0);
					break;
				case 65:	
				  showDialogBoxForDVDConnection(2);	
					break;
				case 66:	
				  showDialogBoxForDVDConnection(4);	
					break;
				case 99:
					startDVDPlayback();					
					break;
                case 100:
                    // Posted by initForDVDPlayback after setFilePath succeeded. With a bookmark,
                    // the dialog's dismiss listener starts playback; without one, playback starts
                    // here.
                    stopLoading();
                    if (pfplayer.getWrapperObj().WrapperIsBookMarkAvailable() == 1)
                        showDialog(DIALOG_BOOKMARK);
                    else
                      startDVDPlayback();
                    break;
				case 201:
					openLowResControl();
					break;
				case 202:
					closeLowResControl();
					break;
				case 300:
					// Posted 1.5 s after playVideo failed and playback was reset to software. The
					// software surface is shown, and play starts unless it is already running.
					LogManager.writeDebug("Error text");
					if (viewForDrawing.getVisibility() != View.VISIBLE)
						viewForDrawing.setVisibility(View.VISIBLE);
					stopLoading();
					showPerformanceMessage();
					if (!isPlaying) {
						LogManager.writeDebug("play handler 300");
						play();
					}	
					changeLowResImage();
					LogManager.writeDebug("End Playing");    	
					break;
				case 301:
					// Posted when a DLNA prepare fails or hardware playback ends within its first
					// 5 s. Playback falls back to software; in the DLNA state the seek bar and the
					// loading indicators are restored as well.
					resetPlayBackParams();                
                    showPerformanceMessage();
                    LogManager.writeDebug("play handler 301");
                    play();
				    changeLowResImage();
                    if (mediaState.getStateMedia() == 4) {
                        checkSeekPos();
                        dlnaLoadingProgress.setVisibility(View.GONE);
                        bufferingInfo.setVisibility(View.GONE);
                        isHardwareLoading = false;
                    }
					break;
				case 302:
					// Posted after a successful DLNA prepare, or once the drawing surface is valid
					// again after focus returns.
					LogManager.writeDebug("play handler 302");
					play();
				    changeLowResImage();
                    LogManager.writeDebug("End Playing");
                    if (mediaState.getStateMedia() == 4) {
                        checkSeekPos();
                        dlnaLoadingProgress.setVisibility(View.GONE);
                        bufferingInfo.setVisibility(View.GONE);
                        isHardwareLoading = false;
                    }
					break;
				case 304:
					videoRender.initVideoRenderer(videoInfo[0], videoInfo[1]);
					LogManager.writeDebug("play handler 304");
					play();
					updateTextFileName();
					break;	
				case 305:
					// Posted by the landscape orientation task. The loading indicator is hidden
					// before play is called, so playback resumes.
					if ((dlnaLoadingProgress != null) && (bufferingInfo != null)) {
						dlnaLoadingProgress.setVisibility(View.INVISIBLE);
						bufferingInfo.setVisibility(View.INVISIBLE);
						bufferingInfo.setText("");
					}
					play();
					break;
				case 306:
					if ((dlnaLoadingProgress != null) && (bufferingInfo != null)) {
		                dlnaLoadingProgress.setVisibility(View.VISIBLE);
		                bufferingInfo.setText("Sync");
		                bufferingInfo.setVisibility(View.VISIBLE);
					}
					pause();
					break;
				case 402:
					startLoading();
					break;
				case 403:	
					stopLoading();
					break;				
                case 500:
                	// Posted every 250 ms by the thread that onCreate starts for original-menu
                	// DVDs. Engine events are handled first, then the controls are kept hidden
                	// while the disc menu shows.
                	checkEngineCallback();  
					IfDVDMenuShowing(); 
					break;
            }
            // Returning false passes the message on to the Handler's own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
    });

    /**
     * Receives native engine events and forwards them to handler. onCreate registers it through
     * WrapperSetCallback only for original-menu DVDs.
     */
    EngineCallback callback = new EngineCallback(handler);   

    /**
     * Number of renderer end reports still expected. It is reset to 2 on each start and
     * decremented in playingInfo, and checkingVideoStateAndPlay keeps waiting while it is above 0.
     */
    private int streamCount = 2;
    /**
     * Direction of the last next/back request, 1 forward and 0 back. videoPlayingChange skips
     * items it cannot open in this same direction.
     */
    private int checkPlayMovieNextOrBack = 1;
    /**
     * Number of consecutive items that failed to open; allItemsFailed compares it with the
     * playlist size.
     */
    private int failedItems = 0;
    /**
     * Pending DVD audio, subtitle and chapter choices made in the settings panel during playback;
     * -1 means no choice is pending. The start button applies them, and the start button, the back
     * button and the back key clear them.
     */
    private int indexAudio = -1;
    private int indexSubtitle = -1;
    private int indexChapter = -1;
    private int error = -2;
    /**
     * True when WrapperGetPlaybackStatus returns 2. It selects MediaPlayer over the engine for
     * play, pause, stop and time updates.
     */
    private boolean isHardwarePlayback = false;
    /**
     * Third argument to WrapperSetFilePath. It is 0 by default, 0 or 3 from
     * chooseVideoSoftwareOptimizationFlag for a DVD, and position + 1 (1 to 3) from
     * startPlayWithLowRes.
     */
    private int softOptimizationFlag = 0;

    /**
     * Filled with the display metrics in onCreate. checkTouchEvent uses its dpi values for the
     * one-centimetre swipe threshold.
     */
    DisplayMetrics outMetrics = new DisplayMetrics();

    /**
     * -1 until onCreate. Afterwards it is 1 while a movie or DVD plays in the player layout and 2
     * while the DVD top menu or server list is in charge. The back key, pause, focus and list
     * handlers branch on it.
     */
    private int activityForm = -1;
    /**
     * Position in milliseconds to restore on the next play, or -1 for none. Hardware play seeks to
     * it directly; software play multiplies it by 1000 for WrapperSeekPosition.
     */
    private long seekPositionAfterPutHome = -1L;
    /**
     * Set when the user leaves the activity or loading starts. The next focus change with this set
     * redraws the DVD menu frame or restarts hardware play, and it clears once focus is back.
     */
    private boolean isPutHomeButton = true;
    private boolean isOptionDialogShowing = false;
    private boolean isMediaInfoShowing = false;
    private boolean isSwitchingItem = false;
    private AlertDialog avSyncDialog = null;
    /**
     * Lets updateTime post the sync dialog only once. It goes false when the dialog is posted. It
     * becomes true again after dismissal, unless the user both checked the box and agreed, and
     * also after a manual decode-level pick.
     */
    private boolean isSyncProblemDialogEnabled = true;
    protected boolean isUserAgree = true;
    protected boolean isSyncChecked = true;
    /**
     * Set by the sync dialog's Yes button. setFilePath then enables the engine's skip-frame mode,
     * and changeLowResImage shows the auto icon.
     */
    protected boolean isEnableSkipFrameMode = false;
    /**
     * Bookmark preview time and frame produced by getBookmarkPreview. onCreateDialog asserts that
     * both are set before it builds the bookmark dialog.
     */
    String bookmarkPositionTime = null;
    Bitmap frameBitmap = null;
    /**
     * A third of a centimetre in pixels (xdpi / 2.54 / 3); a DVD menu drag must exceed this before
     * a move is sent. It is computed once when the instance is built, from outMetrics as it stands
     * at that point.
     */
    protected float delta = outMetrics.xdpi / 2.54F / 3.0F;
    /**
     * 1 after appClose, so onPause and onStop take the closing branch. 2 after they paused the
     * movie for the background. 0 once the resume callback fires.
     */
    int clickHomeButton = 0;
    int activeIndex = -1;
    /**
     * 0 is full surface, 1 is aspect ratio and 2 is original size. The aspect button cycles it,
     * and the three size methods set it.
     */
    int sizeMode = 0;

    @SuppressWarnings("deprecation")
	public void onAttachedToWindow() {
        LogManager.writeInfo("onAttachedToWindow");
        super.onAttachedToWindow();
    }   

    public void onDetachedFromWindow() {
        LogManager.writeInfo("onDetachedFromWindow");
        super.onDetachedFromWindow();
    }   

    public void onLowMemory() {
        LogManager.writeWarning("onLowMemory");
        super.onLowMemory();
    }

	public int getScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        LogManager.writeInfo("onConfigurationChanged");
        // Only a switch to landscape acts: it resumes play a second later. Portrait and undefined
        // orientations are only logged.
        switch (newConfig.orientation) {
        case android.content.res.Configuration.ORIENTATION_PORTRAIT:
            LogManager.writeInfo("ORIENTATION_PORTRAIT");
            break;
        case android.content.res.Configuration.ORIENTATION_LANDSCAPE:
            LogManager.writeInfo("ORIENTATION_LANDSCAPE");

            Timer timerOrientation = new Timer();
            TimerTask taskOrientation = new TimerTask() {
                @Override
                public void run() {   
                    LogManager.writeInfo("Play by task after orientation set to LANDSCAPE...");
                    isPaused = false;
                    handler.sendEmptyMessage(305);
                    timerOrientation.cancel();
                }
            };
            // The task runs on the Timer's own thread, so it only posts 305 rather than touching
            // views, then ends that thread. The 1000 ms delay gives the new layout time to settle
            // before playback resumes.
            timerOrientation.schedule(taskOrientation, 1000);

            break;
        case android.content.res.Configuration.ORIENTATION_UNDEFINED:
        default:
            LogManager.writeInfo("ORIENTATION_UNKNOWN");
            break;
        }

        super.onConfigurationChanged(newConfig);
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        LogManager.writeInfo("onPostCreate");
        super.onPostCreate(savedInstanceState);
    }


    protected void onPostResume() {
        LogManager.writeInfo("onPostResume");
        super.onPostResume();
    }

    protected void onRestart() {
        LogManager.writeInfo("MoviePlayer onRestart");
        super.onRestart();
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogManager.writeInfo("onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onUserInteraction() {
        LogManager.writeInfo("onUserInteraction");
        super.onUserInteraction();
    }

    

	@Override
	public void onWindowAttributesChanged(final WindowManager.LayoutParams params) {
		LogManager.writeInfo("onWindowAttributesChanged");
		super.onWindowAttributesChanged(params);
	}

	/**
	 * Dismisses and clears progressDialog only when it is showing. A dialog already hidden
	 * elsewhere keeps its reference until startLoading replaces it; startVideoPlay hides one
	 * without clearing the field.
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
	 * Returns a new array with subStr removed from the start of each entry that begins with it.
	 * Null entries become empty strings, and other entries are copied unchanged. Null or empty
	 * input is returned as is. For the prefix "ab", ["abc", null, "xab"] gives ["c", "", "xab"].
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

	/**
	 * Enables the seek bar only when codec tag query 4 sets value[0] to 1. Any other value,
	 * including the 0 left by a query that filled nothing, disables seeking.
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
	 * Picks which of the three surfaces shows. A DVD draws on the GL panel with the subtitle panel
	 * on top. Hardware playback uses the hardware panel. Software playback uses the GL panel and
	 * marks its renderer as not playing, and the subtitle panel shows when VobSub subtitles exist.
	 */
	private void changeSurfaceControls() {
		LogManager.writeDebug("ChangeSurfaceControls()...");
		// Nothing is done once clearAllVariables has nulled the views.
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
	 * Shows a modal DVD connection dialog chosen by t. Type 1 asks whether to change the drive
	 * region, with Yes and No. Types 0, 2, 4 and any other value show a message with one OK
	 * button. Back and search keys are swallowed and outside touches do not cancel, so one of the
	 * buttons must be pressed.
	 */
	private void showDialogBoxForDVDConnection(final int t) {
		stopLoading();
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					// The region change runs off the main thread while the loading dialog shows.
					// The result comes back as 65 when it is 0 or less (failed) and as 60
					// otherwise (changed).
					Thread th = new Thread(new Runnable() {
						@Override
						public void run() {
							int errorCode = pfplayer.getWrapperObj().WrapperDVDChangeRegionCode(
									dvdThread.getDiscRegionInfo(1));
							if (errorCode <= 0) {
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
					// Both No and the lone OK are negative buttons, so either one closes the
					// activity.
					finish();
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
		if (t == 1) {
			// dvdThread must be set for type 1, since both the text and the allowed count come
			// from it.
			String str = LocalLanguage
					.getValue(
							"id_3",
							"Your drive and DVD region does not match.\nIn order to play the DVD, you need to change the drive's region.\nDo you want to change it? ( maximum "
									+ dvdThread.getRegionChanges(0) + " times allowed)");
			// A localized text may hold %d instead of the count, and it is replaced with the same
			// getRegionChanges(0) value. For example, a count of 3 gives "...(maximum 3 times
			// allowed)".
			if (str.indexOf("%d") >= 0) {
				str = str.replace("%d", String.valueOf(dvdThread.getRegionChanges(0)));
			}
			LogManager.writeDebug("Show Text =" + str + "    ==" + String.valueOf(dvdThread.getRegionChanges(0)));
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
	 * both checks; once every item of the list has failed, playback stops (message 0).
	 */
	private void videoPlayingChange(boolean isThread) {
		LogManager.writeDebug("Begin VideoPlayingChange isThread " + isThread);
		isHardwarePlayback = false;
		// For a DVD played from the title list, the saved title is selected again so the reopened
		// engine continues where startPlayWithLowRes left off.
		if (isDVD && ProDVD_DVDInit.isDVDOriginalMenu != 1) {
			pfplayer.getWrapperObj().WrapperDVDGetTitlesCount();
			pfplayer.getWrapperObj().WrapperDVDSelectTitle(savedTitleIndex);
			LogManager.writeDebug("TITLE CHANGE TO " + savedTitleIndex
					+ "---------------------------------------------------------------------");
		}

		try {
			setFilePath();
		} catch (NativeErrorException e1) {
			e1.printStackTrace();
			checkMoviePosition(checkPlayMovieNextOrBack);
			if (!allItemsFailed())
				videoPlayingChange(isThread);
			return;
		}

		int checkPlayType = pfplayer.getWrapperObj().WrapperGetPlaybackStatus(Build.MODEL);
		if (checkPlayType < 0) {
			LogManager.writeDebug("can not call to  WrapperSetFilePath function");
			LogManager.writeDebug("can't support file");
			checkMoviePosition(checkPlayMovieNextOrBack);
			if (!allItemsFailed())
				videoPlayingChange(isThread);
		} else {
			// Success resets the direction to forward, the failure count, the expected renderer
			// reports and the decode level. It also drops the MediaPlayer reference before the
			// renderers are torn down for startVideoPlay to set up again.
			checkPlayMovieNextOrBack = 1;
			failedItems = 0;
			streamCount = 2;
			hardwarePlayer = null;
			softOptimizationFlag = 0;

			try {
				audioRender.destroy();
				videoRender.destroy();
			} catch (Exception e) {
				LogManager.writeDebug(e.toString());
			}
			// From a worker thread the start goes through code 50 so that it runs on the main
			// thread; otherwise startVideoPlay is called directly.
			if (isThread && handler != null) {
				handler.sendEmptyMessage(50);
			} else {
				startVideoPlay();
			}
			LogManager.writeDebug("End VideoPlayCheck");
		}
	}

	/**
	 * Counts an item that could not be opened. Once as many have failed in a row as the list
	 * holds (one for a DVD or a lone file), the count restarts and playback stops.
	 */
	private boolean allItemsFailed() {
		// With three items, the first two failures in a row return false. The third resets the
		// count, posts 0 (stop) and returns true. A null list counts as size 0, so a single
		// failure stops playback.
		if (++failedItems < (mediaItemsOptions == null ? 0 : mediaItemsOptions.size()))
			return false;
		failedItems = 0;
		if (handler != null)
			handler.sendEmptyMessage(0);
		return true;
	}

	/**
	 * Software playback only. When codec tag query 5 succeeds (result above 0) and reports 0, a
	 * long toast says the device is too slow for smooth play.
	 */
	private void showPerformanceMessage() {

		int[] m_value = new int[1];

		if (isHardwarePlayback == false) {

			int result = pfplayer.getWrapperObj().WrapperGetCodecTagParams(5, m_value);

			if (result > 0) {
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
	 * Must run on the main thread, since it shows and hides views; videoPlayingChange reaches it
	 * directly or through code 50. It resets the loading state and the seek bar and asks the
	 * engine whether to use hardware. It then sizes the renderer and subtitle panel, applies the
	 * current size mode and starts play.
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

		// A status of 2 chooses the hardware path; any other value keeps the engine.
		int deviceType = pfplayer.getWrapperObj().WrapperGetPlaybackStatus(Build.MODEL);
		if (deviceType == 2) {
			isHardwarePlayback = true;
		} else {
			isHardwarePlayback = false;
		}

		changeSurfaceControls();
		showPerformanceMessage();
		LogManager.writeDebug("WrapperGetPlaybackStatus " + isHardwarePlayback);
		changeLowResImage();

		error = pfplayer.getWrapperObj().WrapperGetVideoInfo(videoInfo);

		// A negative result from the renderer ends the activity without playing.
		if (videoRender.initVideoRenderer(videoInfo[0], videoInfo[1]) < 0) {
			LogManager.writeDebug("finish.....");
			finish();
		} else {

			// Local and DLNA media size the subtitle panel to the video; a DVD hands the panel to
			// the renderer instead.
			if (!isDVD) {
				viewForSubtitle.setSize(videoInfo[0], videoInfo[1]);
			} else {
				videoRender.setSubTitlePanel(viewForSubtitle, isDVD);
			}
			SrtSubtitleTools();
			try {
				updateBrowser("", "clear");
			} catch (Exception e) {
				LogManager.writeDebug(e.getMessage());
			}
			// elapsed turns positions into seconds. MediaPlayer reports milliseconds, so 90,000 /
			// 1000 gives 90 s. The engine reports microseconds, so 90,000,000 / 1,000,000 also
			// gives 90 s.
			if (isHardwarePlayback) {
				changeTime.elapsed = 1000;
			} else {
				changeTime.elapsed = 1000000;
			}

			// sizeMode 0 selects full size, 1 keeps the aspect ratio, and any other value uses
			// the original size.
			if (sizeMode == 0)
				getFullVideoSize();
			else if (sizeMode == 1)
				getAspectRatioVideoSize();
			else
				getOriginalVideoSize();
			changeLowResImage();
			LogManager.writeDebug("play" + " startVideoPlay");
			play();
			updateTextFileName();
		}

	}

	@Override
	public void updateTime() {

		// On the engine path the position query is skipped while the user drags the seek bar.
		// timerResults then stays 1 and code 3 is still posted, but setCurrentTime leaves the drag
		// preview alone while isClickTouch is set.
		if (isHardwarePlayback == false) {
			int timerResults = 1;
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
			// A result above 0 refreshes the time display (code 3), and -103 asks whether to stop
			// (code 11). -100 stops a DVD (code 0) and returns with the timer still running. Any
			// other value of 0 or less stops the timer.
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
			// On the hardware path, positions are read only while the MediaPlayer plays: the
			// duration goes into [0] and the position into [1], both in milliseconds.
			if (isHardwarePlayback == true && hardwarePlayer != null
					&& hardwarePlayer.isPlaying()) {
				try {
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
	 * Local and DLNA media only. The name is worked out on a new thread and posted as code 10. In
	 * the DLNA state it is the playlist item's display name; otherwise it is the last path
	 * segment, so "/x/y/film.mp4" gives "film.mp4". Any exception leaves an empty name.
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
								movieFileName = mediaItemsOptions.get(cursorDirection.currentMovieIndex).displayName;
							}
						} else if (path != null) {
							movieFileName = path.substring(path.lastIndexOf("/") + 1);
						}
						LogManager.writeInfo(movieFileName);
					} catch (Exception ex) {
						ex.printStackTrace();
						movieFileName = "";
					}
					handler.sendEmptyMessage(10);
				}
			});
			th.start();
		}
	}

	/**
	 * Shows a modal dialog chosen by i. Type 0 asks whether to stop (Yes/No), type 1 reports a
	 * system error and type 2 a busy server, each with OK. Yes and OK are both positive buttons,
	 * so they close a DVD player through appClose and stop other media; No only dismisses.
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
			// Every period followed by a space becomes a period and a line break, so each sentence
			// starts on a new line.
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
	 * Runs on the main thread through code 4, after both renderers stopped. checkState -1 and a
	 * stopped timer mark that no stop is pending. An item switch then continues with the next item
	 * (code 9), a DVD returns to its top menu, and any other case stops and closes.
	 */
	void updatePlay() {
		controlState.checkState = -1;
		timeControl.stopTimeTimer();
		synchronized (changeTime) {
			isPlaying = false;
		}

		if (!isDVD && isSwitchingItem) {
			if (handler != null) {
				handler.sendEmptyMessage(9);
			}
			isSwitchingItem = false;

			controlState.checkState = -1;
		} else if (isDVD) {
			showDVDTopMenu();
		} else {
			stop();
		}

	}

	/**
	 * Disables the info, aspect and decode-level buttons while an engine event is pending, and
	 * enables them again once no event remains.
	 */
	private void uiLock(final boolean value) {
		setViewEnabled(imgMediaInfo, value);
		setViewEnabled(imgAspectRatio, value);
		setViewEnabled(infoLowRes, value);
	}

	/**
	 * Null views are skipped; the view itself serves as the lock for the change.
	 */
	private void setViewEnabled(final View v, final boolean value) {
		if (v != null) {
			synchronized (v) {
				v.setEnabled(value);
			}
		}
	}

	/**
	 * Polled through code 500 every 250 ms. A result of 1 means an event is pending in
	 * callbackCMD. When [0] is 3, [1] shows as a percentage; 2 shows the spinner without a number;
	 * 4 hides it and restarts a DVD unless a dialog is up; 1 opens the DTS_AUDIO_NOT_SUPPORT
	 * dialog. A playing DVD pauses for 3 and 2. With no event pending, the indicators hide and the
	 * buttons unlock.
	 */
	void checkEngineCallback() {
		int result = pfplayer.getWrapperObj().WrapperGetCallbackEvent(callbackCMD);

		if (result == 1) {
			uiLock(false);
			if (bufferingInfo != null && dlnaLoadingProgress != null) {

				if (callbackCMD[0] == 3) {
					if (isPlaying && isDVD) {
						LogManager.writeDebug("pause 01");
						pause();
					}

					if (progressDialog != null && progressDialog.isShowing()) {
						// With the loading dialog up, {3, 42} is shown in it as "42 %". Otherwise
						// the buffering text shows "42%" and the spinner appears.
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

					// Buffering is done. A DVD starts again only when neither the bookmark dialog
					// nor the loading dialog is open, because each of those leads to its own
					// start.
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

			// Checked outside the null guard, so the DTS dialog is shown even before the views exist.
			if (callbackCMD[0] == 1) {
				LogManager.writeDebug("DTS");
				showDialog(DTS_AUDIO_NOT_SUPPORT);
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
	 * touch, the controls hide on the sixth call, when secondsLeft goes from 0 to -1. A touch refills
	 * secondsLeft to maxSecond.
	 */
	void setCurrentTime() {
		if (tCurrentTime == null) {
			LogManager.writeWarning("tCurrentTime is NULL");
			return;
		}

		// countdown until the controls hide themselves
		if (controlState.secondsLeft >= 0) {
			// The decrement comes before the touch check, so a held touch refills the count on
			// every tick and the controls cannot hide while touched.
			controlState.secondsLeft--;
			if (controlState.isTouch) {
				LogManager.writeDebug("useControl second = maxSecond");
				controlState.secondsLeft = controlState.maxSecond;
			}
			if (controlState.secondsLeft < 0) {
				LogManager.writeDebug("Controls View.GONE");
				changeControlsVisible(View.GONE);
			}
		}

		// countdown until the subtitle controls close
		if (subtitle != null && subtitle.srtParams != null
				&& subtitle.srtParams.closeTime >= 0) {
			// A closeTime of 5 hides the subtitle buttons on the sixth tick. A value of -100 from
			// showManualControls stops this countdown, which only runs at 0 or above.
			subtitle.srtParams.closeTime--;
			if (subtitle.srtParams.closeTime < 0) {
				srtControlsOpenOrClose(View.GONE);
			}
		}

		// While a DLNA MediaPlayer prepares, the time text stays empty and nothing below runs.
		if (mediaState.getStateMedia() == 4 && isHardwareLoading) {
			tCurrentTime.setText("");
			return;
		}

		if (!isDVD && !isHardwarePlayback) {
			// buffered packet sizes reported by the engine decide whether to wait or play
			pfplayer.getWrapperObj().WrapperAvailablePktSize(pktSize);
			// Two fixed substitutions: a reported -124 counts as 195, and a first buffer of 5 or
			// less together with a second above 300 counts the first as 210. Neither value is then
			// read as a nearly empty first buffer.
			if (pktSize[0] == -124) {
				pktSize[0] = 195;
			}
			if (pktSize[0] <= 5 && pktSize[1] > 300) {
				pktSize[0] = 210;
			}

			// Pauses for buffering only when all of these hold: the indicator is hidden, the
			// position is at least 10 s before the end (microseconds / 1,000,000), one buffer is
			// low (first under 40 or second under 32), neither is full (first under 400, second
			// under 300), and the media is not reported corrupted. For example, {30, 100} at 60 s
			// of 600 s pauses, while {30, 300} does not.
			if (dlnaLoadingProgress.getVisibility() != View.VISIBLE
					&& changeTime.currentPositionInfo[1] / 1000000L <= changeTime.currentPositionInfo[0] / 1000000L - 10L
					&& (pktSize[0] < 40 || pktSize[1] < 32)
					&& pktSize[0] < 400 && pktSize[1] < 300) {
				int corrupted = pfplayer.getWrapperObj().WrapperIsMediaCorrupted();
				LogManager.writeInfo("Media is corrupted: " + corrupted);
				if (corrupted != 1) {
					// isPlaying is read under the same lock that pause() writes it under. If
					// playback is already paused, this tick ends here.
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

			// Resumes once both buffers are well filled (first 200 or more and second 160 or
			// more), once either one is full (first 400 or more, or second 300 or more), or once
			// playback is within the last 10 s.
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

			// Media the engine reports as corrupted plays on regardless of buffering.
			int corrupted = pfplayer.getWrapperObj().WrapperIsMediaCorrupted();
			LogManager.writeInfo("Media is corrupted: " + corrupted);
			if (corrupted == 1 && !isPlaying) {
				LogManager.writeDebug("play setCurrent time 2");
				play();
			}

			// While buffering, the shown percentage is the smaller of first / 2 (capped at 100)
			// and second * 10 / 16. For example, {120, 80} gives 60 and 50, so "50%" is shown.
			if (dlnaLoadingProgress.getVisibility() == View.VISIBLE) {
				if (isPlaying) {
					pause();
				}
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
			// Countdown for hardware buffering. From 15 it reaches 0 on the sixteenth tick; pause
			// and play then restart the MediaPlayer and the indicator hides. A value of -1 turns
			// the countdown off. The time text is not updated while the indicator shows.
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
			// When the duration is known and larger than the position, the text reads
			// position/duration and the bar tracks their ratio; 30 s of 120 s on a bar of 1080
			// gives progress 270. Otherwise only the position shows, and the bar resets while the
			// duration is under 5 s in engine units.
			if (changeTime.currentPositionInfo[0] > 0L
					&& changeTime.currentPositionInfo[0] > changeTime.currentPositionInfo[1]) {
				String txt = LogManager.getTimeString((int) (changeTime.currentPositionInfo[1] / changeTime.elapsed));
				txt = txt + "/"
						+ LogManager.getTimeString((int) (changeTime.currentPositionInfo[0] / changeTime.elapsed));
				tCurrentTime.setText(txt);
				videoSeekBar.setProgress((int) (changeTime.currentPositionInfo[1]
						* videoSeekBar.getMax() / changeTime.currentPositionInfo[0]));
			} else {
				String txt = LogManager.getTimeString((int) (changeTime.currentPositionInfo[1] / changeTime.elapsed));
				tCurrentTime.setText(txt);
				if (changeTime.currentPositionInfo[0] < changeTime.elapsed * 5) {
					videoSeekBar.setProgress(0);
				}
			}
		}
	}

	/**
	 * While a DVD menu shows, the controls are always forced hidden. Hiding sets secondsLeft to -1,
	 * which stops the countdown in setCurrentTime. Showing refills it. controlState must
	 * already be set.
	 */
	private void changeControlsVisible(int visibility) {
		LogManager.writeDebug("change controls visability " + visibility);
		if (isDVD
				&& pfplayer.getWrapperObj().WrapperDVDIsMenuShowing() == 1) {
			visibility = View.GONE;
		}

		if (visibility == View.GONE) {
			// tapHidesControls false makes the next tap only arm hiding, so a hide is not followed
			// at once by another.
			controlState.secondsLeft = -1;
			controlState.tapHidesControls = false;
		} else {
			controlState.secondsLeft = controlState.maxSecond;

		}

		if (topControl != null) {
			topControl.setVisibility(visibility);
		}
		if (panelControls != null) {
			panelControls.setVisibility(visibility);
		}
		if (volumeSeekBar != null) {
			volumeSeekBar.setVisibility(visibility);
		}
	}

	/**
	 * Pauses on loss of audio focus, except for a DVD whose disc menu is showing; in that case the
	 * menu keeps running.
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

		// finish() does not return from onCreate, so the setup below still runs and the activity
		// closes after it.
		if (vendorKey == 0) {
			LogManager.writeError("Incorrect vendor key.");
			this.finish();
		}

		LogManager.writeDebug("Is original DVD Menu : "
				+ (ProDVD_DVDInit.isDVDOriginalMenu == 1));

		mediaState = new MediaState();
		timeControl = new UpdateTimeControl();
		timeControl.setUpdateTimeListener(this);
		// The media state comes from the "m_isDVD" extra. States 5 and 2 are treated as DVD, and 4
		// is the DLNA state tested elsewhere.
		this.mediaState.setStateMedia(this.getIntent().getIntExtra("m_isDVD", 0));

		isDVD = (mediaState.getStateMedia() == 5 || mediaState.getStateMedia() == 2);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

			// Records whether playback was running when focus was lost, so a later gain resumes
			// only what the loss paused.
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
		// USER_PRESENT, SCREEN_ON and SCREEN_OFF go to ScreenReceiver; onDestroy unregisters it.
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

		// Froyo and earlier get a fixed landscape orientation.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.FROYO) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		}
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		isOptionDialogShowing = false;
		if (activityForm == 2) {
			setContentView(res.GetLayoutId(getBaseContext(), "prodvd_movie_play"));

			initComponents();

			// The player keeps the screen on at full brightness. The DVD top menu clears the flag
			// so the screen may sleep.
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

		// Only original-menu DVDs register the engine callback and start the polling thread. The
		// thread posts 500 every 250 ms until the activity is finishing or clearAllVariables has
		// nulled the handler.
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
	 * Runs on each 500 tick. While the disc menu shows, the picture is forced to full size and the
	 * controls are hidden, with their countdown stopped.
	 */
	private void IfDVDMenuShowing() {
		if (isDVD) {
			if (pfplayer.getWrapperObj().WrapperDVDIsMenuShowing() == 1) {
				if (sizeMode != 0) {
					getFullVideoSize();
				}

				if (topControl != null && controlState != null
						&& topControl.getVisibility() == View.VISIBLE) {
					changeControlsVisible(View.GONE);
					controlState.secondsLeft = -1;
				}
			}
		}
	}

	/**
	 * Lays out the subtitle buttons and text box from windowWidth and windowHeight, so
	 * SetStyleOfControls must set those first. For a width of 1280, the left and right buttons are
	 * 128 wide at 0 and 1152, and the reset button is 384 wide and 50 high at 448, centered. The
	 * text box gets 80% width at a 10% left margin, placed 100 px plus its own height above the
	 * bottom, and shows only for non-VobSub, non-DVD media.
	 */
	private void SetSubtitleSettings(boolean isVobSub) {
		leftClick.getLayoutParams().width = rightClick.getLayoutParams().width = (int) (windowWidth * 0.1);

		((RelativeLayout.LayoutParams) leftClick.getLayoutParams()).leftMargin = 0;
		((RelativeLayout.LayoutParams) rightClick.getLayoutParams()).leftMargin = (int) (windowWidth * 0.9);
		((RelativeLayout.LayoutParams) topResetClick.getLayoutParams()).width = (int) (windowWidth * 0.3);
		((RelativeLayout.LayoutParams) topResetClick.getLayoutParams()).height = 50;
		((RelativeLayout.LayoutParams) topResetClick.getLayoutParams()).leftMargin = (int) (windowWidth * 0.5)
				- topResetClick.getLayoutParams().width / 2;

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

	/**
	 * Runs at the end of initComponents. It sizes the controls from the display, wires the volume
	 * bar and mute button to the music stream, and, for non-DVD media, sets up the subtitle seek
	 * buttons and the time divisor.
	 */
	@SuppressWarnings("deprecation")
	void SetStyleOfControls()
	{

		windowWidth = getWindowManager().getDefaultDisplay().getWidth();
		windowHeight = getWindowManager().getDefaultDisplay().getHeight();

		viewForDrawing.getVideoRender().setWindowSize(windowWidth, windowHeight, !isDVD);

		((RelativeLayout.LayoutParams) optionDialog.getLayoutParams()).setMargins(
				(int)(windowWidth * 0.2), (int)(windowHeight * 0.1), (int)(windowWidth * 0.2), (int)(windowHeight * 0.1));

		// The option dialog takes 60% of the width and 80% of the height (20% side margins, 10%
		// top and bottom). The volume bar is half the window high.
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
				// Any volume interaction sets secondsLeft back to maxSecond.
				if(controlState != null)
					controlState.secondsLeft = controlState.maxSecond;

				v.startAnimation(AnimationUtils.loadAnimation(
						v.getContext(), res.GetAnimId(getBaseContext(), "clicked_anim")));
				// Mute toggle. At 0, the level saved in the tag is restored; otherwise the current
				// level is saved there and the bar is set to 0. The bar's change listener then
				// applies the value to the stream.
				if(volumeSeekBar.getProgress() == 0)
					volumeSeekBar.setProgress(Integer.parseInt(imgVolumeView.getTag().toString()));
				else
				{
					imgVolumeView.setTag(volumeSeekBar.getProgress());
					volumeSeekBar.setProgress(0);
				}
			}
		});

		try
		{
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int maxvalue = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int currValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			LogManager.writeDebug("Audio Max Value is == " + maxvalue);
			volumeSeekBar.setMax(maxvalue);

			// A stream that starts muted is set to half volume, so a maximum of 15 gives 7. That
			// level is also stored in the tag to restore after a mute.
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
				// isTouch is shared state and is changed only under the lock on controlState.
				synchronized(controlState)
				{
					LogManager.writeWarning("isClickTouch  = false");
					controlState.isTouch = false;
				}
			}

			@Override
			public void onStartTrackingTouch(VerticalSeekBar seekBar)
			{

				synchronized(controlState)
				{
					LogManager.writeWarning("isTouch true 1");
					controlState.isTouch = true;
				}
			}

			// fromUser is not checked, so key presses, touch drags and the mute button all pass
			// through here. Every bar change sets the music stream volume and switches the mute
			// icon.
			@Override
			public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser)
			{
				if(controlState != null)
					controlState.secondsLeft = controlState.maxSecond;
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				if(progress == 0)
					imgVolumeView.setImageResource(res.GetDrawable(getBaseContext(), "btn_volume_mute"));
				else
					imgVolumeView.setImageResource(res.GetDrawable(getBaseContext(), "btn_volume"));
			}
		});

		try
		{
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

			// Hardware playback counts in milliseconds and the engine in microseconds, the same
			// split that startVideoPlay uses. A renderer failure in hardware mode closes the
			// activity.
			if(isHardwarePlayback)
			{
				changeTime.elapsed = 1000;

				if(videoRender.initVideoRenderer(videoInfo[0], videoInfo[1]) < 0)
				{
					appClose();
					return;
				}

			} else
			{
				changeTime.elapsed = 1000000;
			}

			changeControlsVisible(View.VISIBLE);

			// The controls start visible with tapHidesControls true, so the first tap on the
			// picture hides them.
			controlState.tapHidesControls = true;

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
					String TagInfo = (String) v.getTag();
					v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), res.GetAnimId(getBaseContext(), "clicked_anim")));
					// VobSub subtitles move through their renderer. Text subtitles keep their
					// buttons for five more ticks and seek around the current position in
					// milliseconds: the hardware position as is, or the engine position / 1000.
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

			imgMenu.setImageResource(res.GetDrawable(getBaseContext(), "btn_subtitle"));

		} else
		{
			subtitleBrowser.setVisibility(View.GONE);
		}
		imgMenu.setVisibility(View.VISIBLE);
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
		// Both branches end in appClose, so stop also closes the activity. Hardware playback stops
		// and releases the MediaPlayer. The engine path sets checkState 1 under the controlState
		// lock before WrapperStop, so a later playingInfo, which stops the engine only at -1,
		// leaves it alone. Audio focus is given up in both branches.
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
			audioManager.abandonAudioFocus(audioFocusListener);
			appClose();
		} 
		else
		{

			synchronized(controlState)
			{
				controlState.checkState = 1;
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

		// isValid is the return value, and true consumes the key. Search, menu, any key during a
		// DLNA prepare and the media keys listed below are consumed.
		boolean isValid = true;
		// Tracking the key is what lets onKeyUp see isTracking() true for the same press.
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
			// Returning false leaves the mute key to the default handling on key down; volume up
			// and down go on to default, which tracks them for onKeyUp.
			case KeyEvent.KEYCODE_VOLUME_MUTE:
				isValid = false;
				break;
			default: 
				// Volume up and down are tracked except on the DVD top menu (activityForm 2),
				// where super handles them. Back is always tracked so that onKeyUp can act on it.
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
		// Search and menu presses tracked in onKeyDown end here as consumed.
		if((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) && event.isTracking())
		{
			return true;
		}
		// Back is handled in order. The top menu closes the activity. Otherwise an open subtitle
		// tools menu, media info or DVD settings panel closes, and closing the panel resumes play.
		// With none of those open, the player stops.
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
				// Closing the DVD panel with back discards the pending audio, subtitle and chapter
				// choices.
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
		if(activityForm == 2)
		{
			return super.onKeyUp(keyCode, event);
		}

		if(mediaState.getStateMedia() == 4 && isHardwareLoading)
		{
			return true;
		}

		// Each tracked volume key moves the seek bar by one step. The first press only reveals the
		// controls; a press while they show resets secondsLeft instead.
		if((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && event.isTracking())
		{
			if(topControl != null && topControl.getVisibility() != View.VISIBLE)
				changeControlsVisible(View.VISIBLE);
			else
				controlState.secondsLeft = controlState.maxSecond;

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

		// Each call opens a new progress dialog and overwrites progressDialog, so stopLoading
		// dismisses only the latest one. The key listener consumes search and passes other keys
		// on.
		progressDialog = ProgressDialog.show(this, "", LocalLanguage.getValue("id_10", "Please wait") + "...", false);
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
		// Sizes the DVD top menu from the display width less 30. The first navigation column takes
		// 27% above 970 px and 24% otherwise, and the second takes 40%. For 1280, a width of 1250
		// gives 337 and 500 px. The title icon starts as the selected one.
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

		lastSelectionDVD = titleSelection;
		lastSelectionDVD.setSelected(true);

		int width = windowWidth - 30;

		LinearLayout ll = (LinearLayout) findViewById(res.GetId(getBaseContext(), "NavigationLinear"));

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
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
		// Removes the DVD menu backgrounds and unbinds the icon drawables through
		// res.unbindDrawables; clearAllVariables calls this for DVDs.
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

    private void setFilePath() throws NativeErrorException {
        // Opens the current path in the engine. It may run on a worker thread (initForDVDPlayback,
        // videoPlayingChange). It throws NativeErrorException when the engine or the bookmark
        // preview fails.
        LogManager.writeDebug("setFilePath started...");

        int streamType;
        // A DVD rereads its path from the intent and always uses stream type 3; other media take
        // their type from the media state.
        if (isDVD) {
            path = getIntent().getStringExtra("m_path");
            streamType = 3;
        } else {
            streamType = mediaState.getStateForPlayerEngine();
        }

        LogManager.writeDebug("before WrapperSetEnvParams");
        pfplayer.getWrapperObj().WrapperSetEnvParams(Build.MODEL, 0,
                "/data/data/"+getPackageName()+"/lib/");

        LogManager.writeDebug("before WrapperSetManufacterName");
        // After a DVD decode-level change, the saved position goes to the engine before the file
        // is reopened, so playback continues from it.
        if (isDVD && optimizationChanged) {
            pfplayer.getWrapperObj().WrapperSetManufacterName(Build.MANUFACTURER);
            LogManager.writeDebug("before WrapperUpdatePlaybackTime " + microSec);
            pfplayer.getWrapperObj().WrapperUpdatePlaybackTime(microSec);
        }

        if (isEnableSkipFrameMode) {
            LogManager.writeDebug("before WrapperEnableSkipFrameMode");
            pfplayer.getWrapperObj().WrapperEnableSkipFrameMode();
            LogManager.writeDebug("after WrapperEnableSkipFrameMode");
        }

        LogManager.writeDebug("before WrapperSetFilePath");
        error = pfplayer.getWrapperObj().WrapperSetFilePath(path, streamType, softOptimizationFlag, 1, 0);
        LogManager.writeDebug("after WrapperSetFilePath " + error);
        // On a negative result the engine is stopped before the exception is thrown, so callers
        // can move on to another item or report the failure.
        if (error < 0) {
            LogManager.writeDebug("before wrapperStop because SetFilePath err");
            pfplayer.getWrapperObj().WrapperStop();
            LogManager.writeDebug("after wrapperStop because SetFilePath err");
            throw new NativeErrorException("WrapperSetFilePath", error);
        }

        // Check bookmark availability
        LogManager.writeDebug("Before check DVD bookmark isDVD = " + isDVD);
        // A DVD with a bookmark gets its preview now; onCreateDialog requires the preview time and
        // frame when it builds the bookmark dialog.
        if (isDVD && pfplayer.getWrapperObj().WrapperIsBookMarkAvailable() == 1) {
            LogManager.writeDebug("Bookmark is available");
            getBookmarkInfo();
        }
    }

    private void initForDVDPlayback() {
        // One or more existing connections make the server count as busy, and showDialogBox(2)
        // then offers only to close.
        if (!isDVDNotWatchingAnyone()) {
            // Server is busy, see showDialogBox
            showDialogBox(2);
            return;
        }

        // The flag is chosen from screen size and CPU speed before the worker opens the DVD. The
        // worker reports success as 100 and failure as 101.
        softOptimizationFlag = chooseVideoSoftwareOptimizationFlag();
        activityForm = 2;

        changeControlsVisible(View.GONE);
        startLoading();

        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    setFilePath();
                    handler.sendEmptyMessage(100);
                } catch (NativeErrorException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(101);
                }
            }
        });

        thr.start();
    }

    private void initControlsForDVD() {
        DVD_UI_Settings(0);

        View.OnClickListener m_btn_clListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is shared by several buttons and tells them apart by resource entry
                // name.
                String Id = ProDVD_SmartMobileMoviePlayer.this
                        .getResources().getResourceEntryName(v.getId());
                if (Id.equals("dvdPlaybackStart") || Id.equals("dvdNonMusicImage")) {
                    // From the top menu (form 2) the start button opens the DVD. During playback
                    // (form 1) it applies the pending settings and resumes.
                    if (activityForm == 2) {
                        Animation myAnim = AnimationUtils.loadAnimation(v.getContext(),
                                res.GetAnimId(getBaseContext(),"clicked_anim"));
                        v.startAnimation(myAnim);
                        initForDVDPlayback();
                    } else {
                        // Pending choices are sent to the engine only when they differ from its
                        // current ones.
                        if (indexChapter != -1 && indexChapter != pfplayer.getWrapperObj().WrapperDVDGetCurrentChapterIndex()) {
                            pfplayer.getWrapperObj().WrapperDVDSelectChapter(indexChapter);
                        }
                        if (indexAudio != -1 && (indexAudio != pfplayer.getWrapperObj().WrapperDVDGetActiveStreamIndex(1))) {
                            pfplayer.getWrapperObj().WrapperDVDSelectStream(1, indexAudio);
                        }
                        if (indexSubtitle != -1 && (indexSubtitle != pfplayer.getWrapperObj().WrapperDVDGetActiveStreamIndex(3))) {
                            // The extra "Disable" row sits at the index equal to the stream count,
                            // so picking it selects subtitle -1. With two streams, row 2 gives
                            // WrapperDVDSelectStream(3, -1).
                            if (indexSubtitle == pfplayer.getWrapperObj().WrapperDVDGetStreamsCount(3))    {
                                LogManager.writeDebug(" --------------Disable Subtitle ----------");
                                indexSubtitle = -1;
                            }
                            pfplayer.getWrapperObj().WrapperDVDSelectStream(3,
                                    indexSubtitle);
                        }
                        indexSubtitle = -1;
                        indexChapter = -1;
                        indexAudio = -1;
                        isOptionDialogShowing = false;
                        findViewById(res.GetId(getBaseContext(),"DVDSettingsContent"))
                                .setVisibility(View.GONE);
                        play();
                    }
                } else if (Id.equals("dvdNeedToBack")) {
                    if (activityForm == 2) {
                        appClose();
                    }else {
                        indexSubtitle = -1;
                        indexChapter = -1;
                        indexAudio = -1;
                        isOptionDialogShowing = false;
                        findViewById(res.GetId(getBaseContext(),"DVDSettingsContent"))
                                .setVisibility(View.GONE);
                        play();
                    }
                }
            }
        };

        btnStart.setOnClickListener(m_btn_clListener);
        btnStop.setOnClickListener(m_btn_clListener);
        findViewById(res.GetId(getBaseContext(),"dvdNonMusicImage"))
                .setOnClickListener(m_btn_clListener);

        /* Get video path from intent */
        path = getIntent().getStringExtra("m_path");

        LogManager.writeDebug("File Path =" + path);

        LogManager.writeDebug("Before  DVD  init"
                + getIntent().getIntExtra("m_isDVD", 0));

        int m_errorcode;
        // An intent already marked as loaded skips WrapperDVDInit and counts as success. The extra
        // is then overwritten with -100, so a later run with this intent does call WrapperDVDInit.
        if (getIntent().getIntExtra("m_isDVDloaded", -100) == 1) {
            getIntent().putExtra("m_isDVDloaded", -100);
            m_errorcode = 1;
        } else {
            m_errorcode = (pfplayer.getWrapperObj().WrapperDVDInit(
                    path, 1, ProDVD_DVDInit.isDVDOriginalMenu));
        }

        LogManager.writeDebug("After  DVD  init");
        if (m_errorcode < 0) {
            LogManager.writeDebug("can't load DVD " + m_errorcode);
            appClose();
        } else{
            initComponents();
            dvdServerListView = (ListView)findViewById(res.GetId(getBaseContext(),"ProDVD_ServerList"));

            m_DVDServerListLayout = (LinearLayout)findViewById(res.GetId(getBaseContext(),"ProDVD_ServerListLayout"));
            m_DVDServerListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lowResOptions.NeedExit = true;
                }
            });
            dvdServerListView.setOnItemClickListener(this);
            dvdServerListView.bringToFront();
            String[] params = {""};
            int k = pfplayer.getWrapperObj().WrapperDLNAExecuteCommand(
				6, params, DlnaServer.getDlnaConnectionType());
            LogManager.writeDebug("Server Count is " + k);
            // Server names are fetched only when the command reports at least one server.
            // activeServerID must then be a valid index into the returned arrays.
            if (k> 0){
                String[] serverNames = new String[k];
                String[] uuid = new String[k];
                activeServerID = pfplayer.getWrapperObj().WrapperDLNAGetDVDServerNames(serverNames,uuid,k);
                serverNames = deleteStringPrefix("WiFi Streamer", serverNames);
                LogManager.writeDebug("Server Name =====" + serverNames[activeServerID]);
                textViewServerName.setText(serverNames[activeServerID]);
                setDefaultValue();
                // Original-menu DVDs start playing at once instead of waiting on the top menu.
                if (ProDVD_DVDInit.isDVDOriginalMenu==1){
                    initForDVDPlayback();
                }
            }

        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch(id) {
        case DIALOG_BOOKMARK:
            {
                // Set before the dialog exists, so play is blocked from creation onward.
                isBookmarkDialogShowing = true;

                AlertDialog.Builder bookmarksDialogBuilder = new AlertDialog.Builder(this);
                // Yes, No and cancel each set resumeByBookmark. The dismiss listener below runs
                // after any of them and starts playback with that choice.
                bookmarksDialogBuilder.setPositiveButton(LocalLanguage.getValue("id_7", "Yes"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogManager.writeDebug("BOOKMARK DIALOG - click YES");
                                resumeByBookmark = true;
                            }
                        });
                bookmarksDialogBuilder.setNegativeButton(LocalLanguage.getValue("id_8", "No"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogManager.writeDebug("BOOKMARK DIALOG - click NO");
                                resumeByBookmark = false;
                            }
                        });
                bookmarksDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LogManager.writeDebug("BOOKMARK DIALOG - CANCEL");
                        resumeByBookmark = false;
                    }
                });

                LayoutInflater inflater  = LayoutInflater.from(this);
                final View layout = inflater.inflate(res.GetLayoutId(this, "bookmark_dialog"), null);

                final TextView messageTextView = (TextView) layout.findViewById(res.GetId(this, "MessageTextView"));
                messageTextView.setText(LocalLanguage.getValue("id_106",
                        "Do you want to continue to play from last position?"));

                final TextView timeTextView = (TextView) layout.findViewById(res.GetId(this, "PositionTextView"));
                // The assertion fails the dialog build if getBookmarkInfo did not run first;
                // setFilePath calls it whenever a bookmark exists.
                Assert.assertNotNull("bookmark dialog time string is NULL", bookmarkPositionTime);
                timeTextView.setText(bookmarkPositionTime);

                final ImageView frameImageView = (ImageView) layout.findViewById(res.GetId(this, "FrameImageView"));
                Assert.assertNotNull("bookmark dialog frame Bitmap is NULL", frameBitmap);
                frameImageView.setImageBitmap(frameBitmap);
                // The image view takes the exact size of the preview bitmap.
                ViewGroup.LayoutParams params = frameImageView.getLayoutParams();
                params.height = frameBitmap.getHeight();
                params.width = frameBitmap.getWidth();
                frameImageView.setLayoutParams(params);

                bookmarksDialogBuilder.setView(layout);
                dialog = bookmarksDialogBuilder.create();

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isBookmarkDialogShowing = false;

                        LogManager.writeDebug("before WrapperResumeByBookMark(" + resumeByBookmark + ")");
                        pfplayer.getWrapperObj().WrapperResumeByBookMark(resumeByBookmark);
                        LogManager.writeDebug("after WrapperResumeByBookMark(" + resumeByBookmark + ")");
                        LogManager.writeDebug("cal satrtDVDPlayback()");
                        startDVDPlayback();
                    }
                });
                break;
            }
        case DTS_AUDIO_NOT_SUPPORT:
            {
                AlertDialog.Builder dtsDialog = new AlertDialog.Builder(this);
                dtsDialog.setPositiveButton(LocalLanguage.getValue("id_9", "OK"), null);
                dtsDialog.setMessage(LocalLanguage.getValue("id_108",
                        "DTS audio is not supported. Please select Dolby Digital audio in menu screen."));
                dialog = dtsDialog.create();
                break;
            }
        case AUDIO_VIDEO_SYNC_PROBLEM:
            {
                AlertDialog.Builder avSyncDialogBuilder = new AlertDialog.Builder(this);
                avSyncDialogBuilder.setPositiveButton(LocalLanguage.getValue("id_7", "Yes"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isEnableSkipFrameMode = true;
                            }
                        });

                avSyncDialogBuilder.setNegativeButton(LocalLanguage.getValue("id_8", "No"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isEnableSkipFrameMode = false;
                            }
                        });
                avSyncDialog = avSyncDialogBuilder.create();

                final LayoutInflater inflater  = getLayoutInflater();
                final View layout = inflater.inflate(res.GetLayoutId(this, "audio_video_sync_dlg"), null);

                isCheckSyncEnabled = (CheckBox) layout.findViewById(res.GetId(this, "isCheckSyncEnabled"));
                isCheckSyncEnabled.setText(LocalLanguage.getValue("id_115",
                        "Do not show this message again for this DVD."));

                // isSyncChecked follows the box; onPrepareDialog checks the box again before each
                // showing.
                isCheckSyncEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        isSyncChecked = isChecked;
                        LogManager.writeDebug("Sync isChecked " + isSyncChecked);
                    }
                });

                String messageText = LocalLanguage.getValue("id_114",
                        "Audio and Video do not sync while play at %d%c.  Do you want to switch to auto sync mode?");

                // %d%c becomes the current decode percentage followed by a percent sign, so list
                // position 1 gives "50%". When the level cannot be read, -1 is shown.
                messageText = messageText.replace("%d%c",
                        Integer.toString(getDecodeMode()) + '%');
                messageText = messageText.replace(". ", ".\n");
                avSyncDialog.setMessage(messageText);

                avSyncDialog.setCanceledOnTouchOutside(false);

                avSyncDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LogManager.writeDebug("Sync Problem dialog on DISMISS ");
                        // The dialog stays enabled for later sync problems unless the box is
                        // checked and Yes was pressed. Checked with No keeps it enabled, and so
                        // does unchecked with Yes.
                        isSyncProblemDialogEnabled = !isSyncChecked || !isEnableSkipFrameMode;
                        pfplayer.getWrapperObj().WrapperSyncMessageStatus(isEnableSkipFrameMode, isSyncChecked);
                        // Yes restarts at a lower level. A single core under 1,000,000 on ARM6, or
                        // a single core under 700,000, gets position 1 (flag 2); any other device
                        // gets position 0 (flag 1). A speed of 0 or less never picks position 1. A
                        // DVD saves its position first.
                        if (isEnableSkipFrameMode) {
                            long GHz = 1000000;
                            long cpuSpeedInHz = SystemInfo.readCpuSpeed();
                            int coreCount = SystemInfo.getProcessorCoreCount();
                            if (isDVD) {
                                pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(changeTime.currentPositionInfo);
                                microSec = changeTime.currentPositionInfo[1];
                            }
                            if (coreCount == 1 && (cpuSpeedInHz < GHz) && (cpuSpeedInHz > 0)
                                    && (SystemInfo.CPU_TYPE == SystemInfo.CPU.ARM6)) {
                                startPlayWithLowRes(1);
                            } else if (coreCount == 1 && (cpuSpeedInHz < 700000) && (cpuSpeedInHz > 0)) {
                                startPlayWithLowRes(1);
                            } else {
                                startPlayWithLowRes(0);
                            }
                        }                   
                    }
                });
                avSyncDialog.setView(layout);                
                dialog = avSyncDialog;
            }
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

        /**
         * Event for update dialog expression
         * At now used only for sync problem
         */
        @Override
        protected void onPrepareDialog(int id, Dialog dialog) {
        	// Before each showing of the sync dialog, the text gets the current decode percentage
        	// and the box is checked again, so isSyncChecked starts true.
        	LogManager.writeDebug("Prepare dialog...");
        	switch (id) {
        		case AUDIO_VIDEO_SYNC_PROBLEM:
        			LogManager.writeDebug("Prepare dialog: AUDIO_VIDEO_SYNC_PROBLEM");
		        	avSyncDialog = (AlertDialog) dialog;
		        	String messageText = LocalLanguage.getValue(
		        			"id_114", 
		        			"Audio and Video do not sync while play at %d%c.  Do you want to switch to auto sync mode?");
		        	messageText = messageText.replace("%d%c", 
		        			Integer.toString(getDecodeMode()) + "%").replace(". ", ".\n");
		        	
		        	avSyncDialog.setMessage(messageText);
		        	isCheckSyncEnabled.setChecked(true);
		        	isSyncChecked = true;
		        	super.onPrepareDialog(id, avSyncDialog);
		        	break;
        	}
        	super.onPrepareDialog(id, dialog);
        }

        private int getDecodeMode() {
        	// Reads the position selected in the decode-level list: 0, 1 and 2 give 100, 50 and
        	// 25, matching the "SW 100%", "SW 50%" and "SW 25%" rows. Hardware playback, a DLNA
        	// prepare, a missing list or adapter, and any other position give -1.
        	LogManager.writeDebug("getDecodeMode..."); 
        	if (isHardwarePlayback || isHardwareLoading) {
        		LogManager.writeError("Incorrect state for getDecodeMode()");
        		return -1;
        	}
			
        	if (lowResSelection == null) {
        		LogManager.writeError("lowResSelection ListView in NULL");
        		return -1;
        	}

			TextAdapter ad = (TextAdapter) lowResSelection.getAdapter();
        	if (ad == null) {
        		LogManager.writeError("TextAdapter object from lowResSelection ListView in NULL");
        		return -1;
        	}

			int position = ad.getSelectedPosition();
			if (position == 0) return 100; 
        	else if (position == 1) return 50; 
        	else if (position == 2) return 25;

			return -1;
        }

	    /**
		 * check if nobody is connected to the DVD
		 */
		private boolean isDVDNotWatchingAnyone()
		{
			// Asks the engine for its connection count. 0 or less counts as free, 1 or more as
			// busy.
			LogManager.writeDebug("isDVDNotWatchingAnyone() satrted...");
			int res = pfplayer.getWrapperObj().WrapperGetConnectionsCount ();
			LogManager.writeDebug("WrapperGetConnectionsCount() == " + res);
			
			if (res>=1)	return false;
			else 		return true;
		}

		private int chooseVideoSoftwareOptimizationFlag()
		{
			LogManager.writeDebug("chooseVideoSoftwareOptimizationFlag() satrted...");
			
			 // A screen larger than 480x320 in either dimension gets 0 when the CPU speed reads
			 // 100 or less or above 819,200 (800 * 1024). Every other case, including small
			 // screens, gets 3. For example, 800x480 at 600,000 gives 3, and at 1,000,000 gives 0.
			 windowWidth = getWindowManager().getDefaultDisplay().getWidth();
			 windowHeight = getWindowManager().getDefaultDisplay().getHeight();
			 
			 LogManager.writeDebug("WINDOW SIZE: "+windowWidth+"x"+windowHeight);
	            
	            // checking information about CPU on device
	            if((windowWidth > 480) ||(windowHeight >320))
	            {
		            long speed = SystemInfo.readCpuSpeed();
		            if(speed <= 100 || speed > 800*1024)
		            	return 0;
	            }
	            return 3;
} 

private void getBookmarkInfo() throws NativeErrorException
{
    // The video size is needed for the preview. A result under 1 throws, and setFilePath passes
    // the exception on to its caller.
    LogManager.writeDebug("getBookmarkInfo() started...");
    int res = pfplayer.getWrapperObj().WrapperGetVideoInfo(videoInfo);
    LogManager.writeDebug("WrapperGetBookMarkInfo video size:" + videoInfo[0] + "x" + videoInfo[1] );
    if( res < 1 ) 
    {
        throw new NativeErrorException("WrapperGetBookMarkInfo", res);
    }

    getBookmarkPreview(videoInfo[0],videoInfo[1]);
}

private void getBookmarkPreview(int width, int height) throws NativeErrorException
{
    // The preview height is the video height capped at a third of the display height, the width
    // follows the video's ratio, and both are rounded down to a multiple of 4. A 720-pixel display
    // with a 720x480 video gives a cap of 240 and a ratio of 1.5, so 360x240. A 1280x720 video on
    // a 480-pixel display gives 160 and 284.44, so 284x160.
    LogManager.writeDebug("getBookmarkPreview() started..." + width + "x" + height);
    Display display = getWindowManager().getDefaultDisplay();
    double maxBookmarkHeight = display.getHeight()/3.00;
    int previewHeight =  (int) ((maxBookmarkHeight > height) ?  height:  maxBookmarkHeight);
    double screenRatio  = (double) width/(double) height;
    int previewWidth = (int) (previewHeight * screenRatio);
    
    // round the preview size down to a multiple of 4
    previewHeight = previewHeight - (previewHeight%4);
    previewWidth = previewWidth - (previewWidth%4);
    
    LogManager.writeDebug("getBookmarkPreview at size: " + previewWidth + "x" + previewHeight);       
    frameBitmap = Bitmap.createBitmap(previewWidth, 
                        previewHeight,
                        Bitmap.Config.RGB_565);

    int res = -1;
    long timeImageOut []  = new long[1]; 
    
    LogManager.writeDebug("before WrapperGetFirstImage");
    res = pfplayer.getWrapperObj().WrapperGetFirstImage(
    		frameBitmap.getWidth(), frameBitmap.getHeight(), 
            false, frameBitmap, timeImageOut);
    LogManager.writeDebug("after WrapperGetFirstImage");
    LogManager.writeDebug("WrapperBookMarkPreview result: " + Integer.toString(res));
    
    
    if( res < 1 ) 
    {
        throw new NativeErrorException("WrapperGetFirstImage", res);
    }
    
    // The frame time arrives in microseconds and is shown in seconds.
    bookmarkPositionTime = LogManager.getTimeString((int) (timeImageOut[0] / 1E06));
}

    private void setDefaultValue()
    {
        // Shows the provider name, or nothing when it is blank or unreadable. An original-menu DVD
        // then hides the settings panel; otherwise the title list is built. No titles, or a failed
        // select of title 0 on media the engine reports as corrupted, shows the system error
        // dialog. Otherwise title 0 and chapter 0 are selected and each row reads "Title N
        // [duration]".
        String[] ProviderName = new String[2];
        ProviderName[0] = "";
        LogManager.writeDebug("stage 5");
        pfplayer.getWrapperObj().WrapperDVDGetProviderName(ProviderName);
        
        try
        {
            // All three checks come down to a blank name. An exception, such as one from a null
            // entry, is only logged.
            if (ProviderName[0].trim().equals("") || ProviderName[0].equals("") || ProviderName[0].trim().length()==0 )    
                {
                    srtSubtitleControl.setText("");
                }
            else
                {
                    srtSubtitleControl.setText(ProviderName[0]);
                }
        }catch (Exception e)
        {
              LogManager.writeDebug(" DVDGET ProviderName "+ e.getMessage());
        }
        
        if(ProDVD_DVDInit.isDVDOriginalMenu == 1)
        {
        	findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setVisibility(View.GONE);
        }
        else
        {
        	int iTitlesCount = pfplayer.getWrapperObj().WrapperDVDGetTitlesCount();
            LogManager.writeDebug("  ============pfplayer.getWrapperObj().WrapperDVDGetTitlesCount() ==="+iTitlesCount);
            if(iTitlesCount<1)
            {
                    showDialogBox(1);
            }
            else
            {
            	// select title
            	int selectResult = pfplayer.getWrapperObj().WrapperDVDSelectTitle(0);
            	if( selectResult < 0)
            	{
            		LogManager.writeDebug("stage 1");
                    int iMediacurrupted = pfplayer.getWrapperObj().WrapperIsMediaCorrupted();
                    LogManager.writeInfo("Media is corrupted: " + iMediacurrupted);
                    if(iMediacurrupted == 1)
                    {
                            LogManager.writeDebug("stage 2");
                            showDialogBox(1);
                    }
            	}
            	else
            	{
            		pfplayer.getWrapperObj().WrapperDVDSelectChapter(0);
                    LogManager.writeDebug("stage 3");
                    items = new String[iTitlesCount];
                    for (int i = 0; i < iTitlesCount; i++)
                    {
                            items[i] = LocalLanguage.getValue("id_62", "Title") + " " + String.valueOf(i + 1 ) + " [" + LogManager.getTimeString(pfplayer.getWrapperObj().WrapperDVDGetDuration(i)) + "]";     
                    }
                    setTitleInfo (LocalLanguage.getValue("id_62", "Title") + " 1", LogManager.getTimeString(pfplayer.getWrapperObj().WrapperDVDGetDuration(0)));
                    LogManager.writeDebug("stage 4");
                    dvdControlListView.setAdapter(new TextItemsAdapter(this , items ));
                    ((TextItemsAdapter) dvdControlListView.getAdapter()).setSelectedChanged(0, itemsFontSize);
                    selectedObject = DVDOptions.Title;
                    LogManager.writeDebug("stage 6");
            	}
            }
        }
    }

    private void setTitleInfo(String titleName, String duration)
    {
        TextView title = (TextView) findViewById(res.GetId(getBaseContext(), "selectedtitleName"));
        TextView durationView = (TextView) findViewById(res.GetId(getBaseContext(), "selectedtitleDuration"));
        
        title.setText(titleName);
        durationView.setText(duration);
        
    }

    private void SrtSubtitleTools()
    {
        // Finds subtitles for non-DVD media. In the DLNA state the engine picks a server track.
        // Locally, the movie's extension is replaced by .srt, then .smi, then .idx with its
        // matching .sub, and the first file found is loaded; "/m/film.avi" is tried as
        // "/m/film.srt" first. A path without a dot returns after the text subtitle settings are
        // cleared.
        LogManager.writeDebug("bEGIN SrtSubTitle ");
        if(isDVD == false)
        {
                if(subtitleBrowser != null)
                        subtitleBrowser.setVisibility(View.GONE);
                if (mediaState.getStateMedia() ==  4)
                {
                    this.selectSubtitleThrough(-1, "");
                }
                else
                {
                    String m_srtFilePath = path;
                    // The playlist entry's path is used instead of path when the index is in
                    // range; cursorDirection must be set then.
                    if (mediaItemsOptions !=  null && cursorDirection.currentMovieIndex < mediaItemsOptions.size()){
                        m_srtFilePath = mediaItemsOptions.get(cursorDirection.currentMovieIndex).fullPath;
                    }
                    
                    subtitle.srtParams = null;
    
                    if(m_srtFilePath.lastIndexOf(".") < 0) return;
                    m_srtFilePath = m_srtFilePath.substring(0, m_srtFilePath.lastIndexOf("."));
                    if(subtitleBrowser != null)
                                        subtitleBrowser.setVisibility(View.GONE);
        
                     try
                     {
                             File txtSubtitleFile = new File(m_srtFilePath + ".srt");
                             if (txtSubtitleFile.exists())
                             {
                                   subtitle.srtParams = new SubtitleParams();
                                   subtitle.srtParams.disableSubtitle = false;
                                   subtitle.srtParams.subtitleFilePath = (m_srtFilePath + ".srt");
                                   subtitle.srtParams.subtitleType = 1;
                                   subtitle.SetFilePath(m_srtFilePath + ".srt");
                                   if(subtitleBrowser != null)
                                       subtitleBrowser.setVisibility(View.VISIBLE);
                                   return ;
                             }else
                             {
                                     {
                                             LogManager.writeDebug("can't create TextSubtitle ");
                                             if(subtitleBrowser != null)
                                                     subtitleBrowser.setVisibility(View.GONE);
                                    }
                             }
                     } catch (Exception e) 
                     {
                             LogManager.writeDebug("Error text = " + e.getMessage());
                             if(subtitleBrowser != null)
                                     subtitleBrowser.setVisibility(View.GONE);
                     }
                     try
                     {
                         File smiSubtitleFile = new File(m_srtFilePath + ".smi");
                         if (smiSubtitleFile.exists())
                         {
                             subtitle.srtParams = new SubtitleParams();
                             subtitle.srtParams.disableSubtitle = false;
                             subtitle.srtParams.subtitleFilePath = (m_srtFilePath + ".smi");
                             subtitle.srtParams.subtitleType = 2;
                             if(subtitleBrowser != null)
                                     subtitleBrowser.setVisibility(View.VISIBLE);
                             subtitle.SetFilePath(m_srtFilePath + ".smi");
                             return;
                         }
                         else
                         {
                                 LogManager.writeDebug("can't create TextSubtitle ");
                                 if(subtitleBrowser != null)
                                         subtitleBrowser.setVisibility(View.GONE);
                         }
       
                    }catch (Exception e) 
                    {
                            LogManager.writeDebug("Error text = " + e.getMessage());
                            if(subtitleBrowser != null)
                                    subtitleBrowser.setVisibility(View.GONE);
                    }
                     
                     try
                     {
                             
                             File vobSubIdx = new File(m_srtFilePath + ".idx");
                             if(vobSubIdx.exists())
                             {
                                     File vobSubSub = new File(m_srtFilePath + ".sub");
                                     // An .idx file without its .sub is skipped.
                                     if(!vobSubSub.exists()) return; 
                                     vobSubRender.setVobFilePath(m_srtFilePath, 0L, 0);
                                     vobSubRender.initVobSub(viewForSubtitle);
                             }
                             else
                             {
                                     LogManager.writeDebug("has no VubSub subtitle= " );
                             }
                     }
                     catch (Exception e)
                     {
                             LogManager.writeDebug("Error text = " + e.getMessage());
                     }
                     LogManager.writeDebug("End Subtitle Function\n");
                }
        }

    }

	/**
	 * updates the decode mode image and the selected low-res position
	 */
	void changeLowResImage()
	{
		// Hardware playback shows the hardware icon. Software playback reads the decode percentage
		// from codec tag query 1 and marks list position 0, 1 or 2 for 100, 50 or 25. It marks -1
		// in auto skip mode or for any other value.
		if( isHardwarePlayback )
		{
			infoLowRes.setImageResource(res.GetDrawable(getBaseContext(), "btn_hw"));
		}
		else
		{
			int typeDelayDecode[] = new int[2];
			pfplayer.getWrapperObj().WrapperGetCodecTagParams(1, typeDelayDecode);
			int position = -1;
			
			if( isEnableSkipFrameMode )
			{
				infoLowRes.setImageResource(res.GetDrawable(getBaseContext(), "btn_sw_auto"));
				position = -1;
			}
			else if(typeDelayDecode[0] == 100){infoLowRes.setImageResource(res.GetDrawable(getBaseContext(), "btn_sw_three")); position = 0;}
			else if(typeDelayDecode[0] == 50){infoLowRes.setImageResource(res.GetDrawable(getBaseContext(), "btn_sw_two")); position = 1;}
			else if(typeDelayDecode[0] == 25){position = 2;infoLowRes.setImageResource(res.GetDrawable(getBaseContext(), "btn_sw_one"));}
			else{LogManager.writeError("UNDEFINED State in changeLowResImage!!!");}
			
			((TextAdapter) lowResSelection.getAdapter()).setLowResPos(position);
		}
	}

	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim)
	{
		super.overridePendingTransition(enterAnim, exitAnim);
	}

	void initComponents() {

		// Builds the player UI. It replaces the shared state holders, looks up the views,
		// configures the subtitle web view, and wires the seek bar and touch listeners. For
		// non-DVD media it also opens the file in the engine. A negative engine type returns early
		// and an open failure closes the activity, so the later steps run only after a successful
		// open.
		LogManager.writeDebug("Begin initComponents");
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

		isSwitchingItem = false;

		// Each call creates new holders, so earlier state such as the playlist index starts over;
		// the index is set again from the intent further down.
		cursorDirection = new CursorProperty();
		controlState = new syncclass();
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
		imgMenu = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_iChange"));
		tCurrentTime = (TextView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_tCurrentTime"));
		imgMediaInfo = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_iMovieInfo"));
		panelControls = (LinearLayout) findViewById(res.GetId(getBaseContext(),
				"ProDVD_panel_control"));
		topControl = (RelativeLayout) findViewById(res.GetId(getBaseContext(),
				"ProDVD_topcontrol"));
		infoLowRes = (ImageView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_info_LowRess"));
		infoLowRes.setOnClickListener(this);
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
		imgMenu.setOnClickListener(this);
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
		// Rows of the decode-level list. Positions 0 to 2 map to 100%, 50% and 25% in
		// getDecodeMode and changeLowResImage, and to flags 1 to 3 in startPlayWithLowRes.
		lowResSelection.setAdapter(new TextAdapter(this, new String[] {
				"SW 100%", "SW 50%", "SW 25%" }, null));

		if (!isDVD) {
			// The web view only renders subtitle text. Scripts, plugins, multiple windows,
			// automatic image loading and saved passwords are off, scroll bars are hidden, and the
			// background is transparent.
			subtitleBrowser.getSettings().setJavaScriptEnabled(false);
			subtitleBrowser.setScrollContainer(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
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

				// A load error is replaced with an empty page instead of the web view's error
				// page.
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					view.loadData("", "text/html", "UTF-8");
					LogManager.writeDebug("WebView Error Code =" + errorCode);

				}

				// Returning true keeps the web view from following any link.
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
		
		// With media overlay on, or on one particular device model, only the subtitle surface is
		// raised above the other two.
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
						// The end of a drag clears the drag flag and releases the countdown hold.
						synchronized (changeTime) {
							changeTime.isClickTouch = false;
						}
						synchronized (controlState) {

							LogManager.writeWarning("isTouch  = false 2");
							controlState.isTouch = false;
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
						synchronized (controlState) {
							LogManager.writeWarning("isTouch true 2");
							// Only hardware playback holds the controls' countdown during a drag;
							// in software mode isTouch stays false and the countdown keeps
							// running.
							controlState.isTouch = isHardwarePlayback;
						}
						if (mediaState.getStateMedia() == 4) {
							if (isHardwareLoading) {

							}
						}
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Software playback only previews the time while dragging, and the seek
						// itself happens on ACTION_UP below. Hardware playback seeks on every
						// change. Dragging to 540 of 1080 on a 120,000,000 µs file previews 60 s
						// of 120 s.
						if (mediaState.getStateMedia() == 4) {
							if (isHardwareLoading) {
								return;
							}
						}
						if (changeTime.isClickTouch && !isHardwarePlayback) {
							double fraction = (double) progress
									/ (double) seekBar.getMax();

							long[] time = new long[2];
							time[0] = changeTime.currentPositionInfo[0];
							fraction *= time[0];
							time[1] = (long) fraction;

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
								double timeM = (double) hardwarePlayer
										.getDuration();
								// The hardware target is the duration in milliseconds times
								// progress over max. Subtitles seek to the same milliseconds, and
								// the text shows the value in seconds.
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

					// The engine seek is in microseconds. The value is then divided by 1000 for
					// subtitle milliseconds, and by 1000 again for the seconds shown. Dragging a
					// non-DVD bar to its end stops and closes instead of seeking. Returning true
					// consumes the up event.
					if (changeTime.isClickTouch && !isHardwarePlayback) {
						videoRender.seekTo();
						double seekTime =  changeTime.currentPositionInfo[0];
						seekTime *=  videoSeekBar.getProgress();
						seekTime /=  videoSeekBar.getMax();
						long seek = (long) seekTime;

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
						seekTime /= 1000.0;
						vobSubRender.seekTo();
						if (subtitle.srtParams != null) {
							subtitle.seekTo((long) seekTime);
							subtitleBrowser.loadData("", "text/html", "UTF-8");
						}

						seekTime /= 1000.0;

						LogManager.writeDebug("Set time to TextView: " + (int) seekTime);
						tCurrentTime.setText(LogManager.getTimeString((int) seekTime));
						synchronized (changeTime) {
							changeTime.isClickTouch = false;
						}
						return true;
					}
						
				}
				return false;
			}
		});

		// One seek step per screen pixel. The seek math and onBufferingUpdate both scale by this
		// maximum.
		videoSeekBar.setMax(getWindowManager().getDefaultDisplay().getWidth());

		isHardwarePlayback = false;
		if (!isDVD) {

			// The hardware panel calls this through OnMoviePlay. In software mode the panel just
			// hides. In hardware mode, while not yet playing, the renderer is set up from
			// videoInfo when both sides exceed 10 px, else from the size passed in, and play
			// starts. A renderer failure closes the activity.
			viewForHardware.setOnPlay(new OnMoviePlay() {
				@Override
				public void MediaPlay(int width, int height) {
					LogManager.writeDebug("m_ViewForHardware        SetOnPlay");
					if (!isHardwarePlayback) {
						viewForHardware
								.setVisibility(android.view.View.INVISIBLE);
					} else if (!isPlaying) {
						LogManager.writeDebug("Playing Video --------------");

						int ret = -1;
						if (videoInfo[0] > 10 && videoInfo[1] > 10) {
							ret = videoRender.initVideoRenderer(videoInfo[0],
									videoInfo[1]);
						} else {
							ret = videoRender.initVideoRenderer(width, height);
						}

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

			int m_Index = mediaState.getStateForPlayerEngine();
			// A negative engine stream type returns at once and leaves the rest of initComponents
			// undone.
			if (m_Index < 0) {
				return;
			}
			LogManager.writeDebug("Begin WrapperSetFilePath");

			pfplayer.getWrapperObj().WrapperSetEnvParams(Build.MODEL, 0,
					m_packPath);
			LogManager.writeDebug("after SetEnvParams");

			// The DLNA state opens no file here and counts the step as a success.
			if (mediaState.getStateMedia() != 4) {

				LogManager.writeDebug("before SetFilePath " + path);
				error = pfplayer.getWrapperObj().WrapperSetFilePath(path,
						m_Index, softOptimizationFlag, 1, 0);

				LogManager.writeDebug("after SetFilePath " + error);
			} else {
				error = 1;
			}
			LogManager.writeDebug("End WrapperSetFilePath");

			if (error < 0) {
				// Errors -13 and -14 get their own toasts. Any negative result stops the engine
				// and closes the activity.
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

			// A status of 0 or less closes the activity, and 2 selects hardware playback. The
			// playlist index comes from the "m_ActiveIndex" extra.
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
			error = pfplayer.getWrapperObj().WrapperGetVideoInfo(videoInfo);
			videoRender.setSubTitlePanel(viewForSubtitle, isDVD);
			subtitleBrowser.setOnClickListener(this);

			subtitleBrowser.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Dragging the subtitle box. Down records the start point and sets
					// cancelchangeText to 10. Up or cancel may clear the text and toggles the seek
					// buttons. Move repositions the box.
					RelativeLayout.LayoutParams prm = (RelativeLayout.LayoutParams) v
							.getLayoutParams();
					if (subtitle == null || subtitle.srtParams == null) {
						return false;

					}
					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN: {

						cursorDirection.lastTouchX = event.getX();
						cursorDirection.lastTouchY = event.getY();
						if (subtitle != null && subtitle.srtParams != null) {
							subtitle.srtParams.cancelchangeText = 10;
						}

						break;
					}

					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						v.setFocusable(false);

						if (subtitle.srtParams != null
								&& subtitle.srtParams.cancelchangeText < 10) {
							updateBrowser("", "");
						}
						showManualControls(event, prm.topMargin);
						break;

					case MotionEvent.ACTION_MOVE: {
						// Moves of less than 5 px vertically do not reposition the subtitle box.
						if (Math.abs(event.getY() - cursorDirection.lastTouchY) < 5)
							break;

						// The box's bottom follows the finger, with the top margin set to raw Y
						// minus the box height. Moves that would put it less than 40 px from the
						// top, or past the bottom, are dropped. isChange then stops updateBrowser
						// from putting the box back.
						prm.topMargin = (int) event.getRawY() - v.getHeight();

						if (prm.topMargin < 40
								|| prm.topMargin >= windowHeight
										- v.getHeight()) {
							break;
						}						
						v.setLayoutParams(prm);
						
						if (leftClick.getVisibility() == View.VISIBLE) {
							changePositionManualSeek(prm.topMargin);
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

		// Shared by the drawing, subtitle and hardware surfaces and by the root layout. Returning
		// false lets each view's click listener still run.
		OnTouchListener touchListener = new OnTouchListener() {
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
					cursorDirection.currentTouchX = cursorDirection.lastTouchX = event
							.getX();
					cursorDirection.currentTouchY = cursorDirection.audioVolumeY = cursorDirection.lastTouchY = event
							.getY();

					// On a DVD menu the touch point goes straight to the engine, and isMove starts
					// false for this gesture.
					if (isDVD
							&& (pfplayer.getWrapperObj().WrapperDVDIsMenuShowing() == 1)
							&& dlnaLoadingProgress.getVisibility() != View.VISIBLE
							&& isPlaying) {

						LogManager.writeDebug("before WrapperTouchMove()");
						pfplayer.getWrapperObj().WrapperTouchMove(
								(int) event.getX(), (int) event.getY(),
								viewForDrawing.getWidth(),
								viewForDrawing.getHeight());
						LogManager.writeDebug("after WrapperTouchMove()");
						cursorDirection.isMove = false;
					}
					// A touch outside a VobSub subtitle reveals the controls, or refills their
					// countdown if they already show, and holds the countdown until the finger
					// lifts.
					if (!vobSubRender.isExists()
							|| !vobSubRender.checkCoordinates(event.getX(),
									event.getY())) {
						if (topControl == null
								|| topControl.getVisibility() == View.VISIBLE) {
							controlState.secondsLeft = controlState.maxSecond;
						} else {
							changeControlsVisible(View.VISIBLE);
							controlState.tapHidesControls = false;
						}
						synchronized (controlState) {
							LogManager.writeWarning("isTouch true 3");
							controlState.isTouch = true;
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
						deltaX = event.getX()
								- cursorDirection.currentTouchX;
						deltaY = event.getY()
								- cursorDirection.currentTouchY;

						// Menu drags are sent once they pass delta on either axis, and the
						// reference point moves along with them. isMove turns true once the engine
						// accepts one.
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

							if (!cursorDirection.isMove) {
								cursorDirection.isMove = ret == 1;
							}

							cursorDirection.currentTouchX = event
									.getX();
							cursorDirection.currentTouchY = event
									.getY();
							break;
						}
						break;
					} else if (cursorDirection != null) {
						int value = (int) Math.abs(event.getY()
								- cursorDirection.audioVolumeY);
						// A selected VobSub subtitle follows vertical moves of more than 4 px, and
						// the seek buttons move with it.
						if (vobSubRender.isExists()
								&& vobSubRender.isSelectedForChange()) {
							if (value > 4) {
								vobSubRender.changePosition(event.getY()
										- cursorDirection.audioVolumeY);

								cursorDirection.audioVolumeY = event.getY();
								changePositionManualSeek(vobSubRender
										.getTopPosition());
							}
							break;
						} else if (isDVD) {
							LogManager.writeDebug("before WrapperDVDIsMenuShowing check ");
							int result = pfplayer.getWrapperObj()
									.WrapperDVDIsMenuShowing();
							LogManager.writeDebug("after WrapperDVDIsMenuShowing check "
									+ result);
							if (result == 1) {
								break;
							}
						}

						// Vertical drag changes the volume in proportion to the distance
						int volumeStep = (volumeSeekBar.getMax() * value * 2 / windowHeight);

						// A drag over 80% of the window height jumps by the full range. Otherwise
						// the step is max * distance * 2 / window height, so max 15 on a 720-pixel
						// window with a 48-pixel drag gives 2. Moving up raises the volume and
						// moving down lowers it. The reference point moves only when the step is
						// not 0, so small moves add up.
						if (value > 0.8 * windowHeight) {
							volumeStep = volumeSeekBar.getMax();
						}
						if (volumeSeekBar.getVisibility() == View.GONE) {
							volumeSeekBar.setVisibility(View.VISIBLE);
						}

						if (cursorDirection.audioVolumeY > event.getY()) {
							if (volumeSeekBar.getProgress() < volumeSeekBar
									.getMax()) {
								volumeSeekBar.incrementProgressBy(volumeStep);
							}
						} else
							if (volumeSeekBar.getProgress() > 0) {
							volumeSeekBar.incrementProgressBy(-volumeStep);
						}
						if (volumeStep != 0) {
							cursorDirection.audioVolumeY = event.getY();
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

		viewForDrawing.setOnTouchListener(touchListener);
		viewForDrawing.setOnClickListener(this);

		viewForSubtitle.setOnTouchListener(touchListener);
		viewForSubtitle.setOnClickListener(this);

		viewForHardware.setOnTouchListener(touchListener);
		viewForHardware.setOnClickListener(this);

		// The "Surface" tag makes onClick skip the click animation and the countdown refill for
		// these views.
		viewForDrawing.setTag("Surface");
		viewForSubtitle.setTag("Surface");
		viewForHardware.setTag("Surface");

		View rootView = findViewById(res.GetId(getBaseContext(),
				"ProDVD_MoviePlayRootLayout"));
		rootView.setOnTouchListener(touchListener);
		rootView.setOnClickListener(this);
		rootView.setTag("Surface");

		LogManager.writeDebug("Start Srt Subtitle \n");

		srtSubtitleControl = (TextView) findViewById(res.GetId(getBaseContext(),
				"ProDVD_srtSubtitleControl"));

		srtSubtitleControl.setVisibility(android.view.View.VISIBLE);

		viewForDrawing.getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
		viewForDrawing.getHolder().setFormat(PixelFormat.RGB_565);

		if (!isDVD) {
			viewForDrawing.setOnPlay(new OnMoviePlay() {
				@Override
				public void MediaPlay(int width, int height) {
					play();
				}
			});
		}

		// Renderers report the end of their stream through setPlayingInfo, which leads to
		// playingInfo.
		videoRender.setOnPlayingEndDetectListener(this);
		audioRender.setOnPlayingEndDetectListener(this);

		SetStyleOfControls();
		if (!isDVD) {
			changeLowResImage();
			showPerformanceMessage();
			// Subtitle text updates from the text renderer reach updateBrowser through this
			// listener, which is held at class level.
			SrtSmiSubtitleRenderer.listener = new UpdateDataListener() {
				
				@Override
				public void OnUpdateDataListener(String txt, String type) {
					updateBrowser(txt, type);
				}
			};
		}
		LogManager.writeDebug("End initComponents\n");
	}

    private void startDVDPlayback() {
        // Moves from the DVD top menu into playback. The renderer is sized from the video, and the
        // menu panel switches to its translucent backgrounds. The subtitle panel takes its size
        // from codec tag query 2, or from the video size when that fails. The picture starts at
        // full size with the screen kept on.
        LogManager.writeDebug("StartDVDPlayback started");
        titleSelection.setEnabled(false);
        error = pfplayer.getWrapperObj().WrapperGetVideoInfo(videoInfo);
        videoRender.initVideoRenderer(videoInfo[0], videoInfo[1]);
        activityForm = 1;
        videoSeekBar.setProgress(0);
        findViewById(res.GetId(getBaseContext(), "DVDSettingsContent"))
                .setVisibility(LinearLayout.GONE);
        try {
            btnStop.setImageResource(
                    res.GetDrawable(getBaseContext(), "music_return_icon"));
            findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setBackgroundResource(
                    res.GetDrawable(getBaseContext(),
                            "background_sh_alpha"));
            m_DVD_content.setBackgroundResource(
                    res.GetDrawable(getBaseContext(), "background_menu_alpha"));
        } catch (StackOverflowError e) {
            System.gc();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewForHardware.setVisibility(View.GONE);
        videoRender.setSubTitlePanel(viewForSubtitle, isDVD);
        changeLowResImage();
        int[] wh = new int[2];
        if (pfplayer.getWrapperObj()
                .WrapperGetCodecTagParams(2, wh) < 0) {
            LogManager.writeDebug("Errrrrrrrrrrrrrrrror Text --------------");
            wh[0] = videoInfo[0];
            wh[1] = videoInfo[1];
        }
        viewForSubtitle.setSize(wh[0], wh[1]);
        changeTime.elapsed = 1000000;
        controlState.tapHidesControls = true;
        // Playback starts in full-size mode; sizeMode becomes 0.
        getFullVideoSize();
        WindowManager.LayoutParams lp = getWindow()
                .getAttributes();
        if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0) {
            lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            lp.screenBrightness = 255.0F;
        }

        getWindow().setAttributes(lp);
        LogManager.writeDebug("play startDVDPlayback");
        play();
    }

    private void showDVDTopMenu() {
        // Returns from DVD playback. An original-menu DVD closes the activity. Otherwise the top
        // menu comes back with the title icon selected and the screen allowed to sleep, and the
        // title list is rebuilt.
        LogManager.writeDebug("showDVDTopMenu() called...");
        if (ProDVD_DVDInit.isDVDOriginalMenu == 1) {
            activityForm = 2;
            LogManager.writeDebug("Before call appClose()...");
            appClose();
        } else {
            lastSelectionDVD.setSelected(false);
            titleSelection.setEnabled(true);
            lastSelectionDVD = titleSelection;
            lastSelectionDVD.setSelected(true);
            findViewById(res.GetId(getBaseContext(), "DVDSettingsContent"))
                    .setVisibility(LinearLayout.VISIBLE);
            try {
                btnStop.setImageResource(
                        res.GetDrawable(getBaseContext(), "music_home_icon"));
                findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setBackgroundResource(
                        res.GetDrawable(getBaseContext(),
                                "background_sh"));
                m_DVD_content.setBackgroundResource(
                        res.GetDrawable(getBaseContext(), "background_menu"));

            } catch (StackOverflowError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            WindowManager.LayoutParams lp = getWindow()
                    .getAttributes();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
                lp.flags ^= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            }
            getWindow().setAttributes(lp);
            activityForm = 2;
            int result = pfplayer.getWrapperObj().WrapperIsMediaCorrupted();
            LogManager.writeInfo("Media is corrupted: " + result);
            if (result == 1) {
                showDialogBox(1);
            }
            setDefaultValue();
        }
    }

    private void changePositionManualSeek(int topMargin) {
        // The side buttons line up with the subtitle top, and the reset button sits its own height
        // above it, so a top of 500 with a height of 50 puts it at 450.
        RelativeLayout.LayoutParams pr = (RelativeLayout.LayoutParams) leftClick
                .getLayoutParams();
        pr.topMargin = topMargin;
        leftClick.setLayoutParams(pr);

        RelativeLayout.LayoutParams pr1 = (RelativeLayout.LayoutParams) rightClick
                .getLayoutParams();
        pr1.topMargin = topMargin;
        rightClick.setLayoutParams(pr1);

        RelativeLayout.LayoutParams pr2 = (RelativeLayout.LayoutParams) topResetClick
                .getLayoutParams();
        pr2.topMargin = topMargin - ((RelativeLayout.LayoutParams) topResetClick
                .getLayoutParams()).height;
        topResetClick.setLayoutParams(pr2);
    }

    private void showManualControls(MotionEvent event, int topMargin) {
        // cancelchangeText -1 ends the current count. The buttons toggle only for VobSub subtitles
        // or a touch that moved 5 px or less sideways. Shown buttons hide, and closeTime -100
        // stops their countdown; hidden ones show for five ticks.
        if (subtitle.srtParams != null) {
            subtitle.srtParams.cancelchangeText = -1;
            if (vobSubRender.isExists()
                    || !(Math.abs(event.getX() - cursorDirection.lastTouchX) > 5.0F)) {
                changePositionManualSeek(topMargin);
                if (leftClick.getVisibility() == View.VISIBLE
                        && rightClick.getVisibility() == View.VISIBLE) {
                    srtControlsOpenOrClose(View.GONE);
                    synchronized (subtitle.srtParams) {
                        subtitle.srtParams.closeTime = -100;
                    }
                } else {
                    if (subtitle.srtParams != null)
                        subtitle.srtParams.closeTime = 5;
                    srtControlsOpenOrClose(View.VISIBLE);
                }
            }
        }
    }

    private void updateBrowser(String str, String type) {
        // Renders subtitle text in the web view for local and DLNA text subtitles. It returns at
        // once for VobSub, for no text subtitles and for disabled ones. Type "show" loads str,
        // "clear" resets the position and the count, and any other type empties the box only when
        // cancelchangeText is -1.
        if (subtitle == null || subtitleBrowser == null)
            return;
        LogManager.writeDebug("Begin  UpdateBrawser ----");
        if ((vobSubRender != null && vobSubRender.isExists())
                || subtitle.srtParams == null || subtitle.srtParams.disableSubtitle)
            return;
        if (type.equals("show")) {
            try {
                RelativeLayout.LayoutParams prm = (RelativeLayout.LayoutParams) subtitleBrowser.getLayoutParams();
                prm.height = 100;
                prm.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                if (prm.width == 0)
                    prm.width = (int) ((windowWidth) * 0.8);
                subtitleBrowser.setLayoutParams(prm);

                // An empty load, a 150 ms sleep on the calling thread and a width check come
                // before the real load. A width under 10 is set to 50 and the page is reloaded.
                subtitleBrowser.loadData("", "text/html", "UTF-8");
                try {
                    Thread.sleep(150);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (((RelativeLayout.LayoutParams) subtitleBrowser.getLayoutParams()).width < 10) {
                    ((RelativeLayout.LayoutParams) subtitleBrowser
                            .getLayoutParams()).width = 50;
                    subtitleBrowser.reload();
                }

                // As base64, so '%', '#' and non-ASCII letters of the text are not read as URL escapes.
                subtitleBrowser.loadData(android.util.Base64.encodeToString(str.getBytes("UTF-8"),
                        android.util.Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
            } catch (Exception ex) {
                ex.printStackTrace();
                LogManager.writeDebug("Can't show Text");
            }
            // Unless the user dragged the box, it is put back 100 px plus its height above the
            // bottom.
            if (!subtitle.srtParams.isChange)
                ((RelativeLayout.LayoutParams) subtitleBrowser.getLayoutParams()).topMargin = (int) (windowHeight
                        - ((RelativeLayout.LayoutParams) subtitleBrowser
                        .getLayoutParams()).height - 100);
            if (subtitleBrowser.getVisibility() != View.VISIBLE)
                subtitleBrowser.setVisibility(View.VISIBLE);
            // While a count is active (not -1), cancelchangeText goes up with each show and down
            // with each clear.
            if (subtitle.srtParams.cancelchangeText != -1)
                subtitle.srtParams.cancelchangeText++;

            LogManager
                    .writeDebug("End  UpdateBrawser  == "
                            + ((RelativeLayout.LayoutParams) subtitleBrowser
                            .getLayoutParams()).width);
        } else {
            if (type.equals("clear")) {
                if (!subtitle.srtParams.isChange)
                    ((RelativeLayout.LayoutParams) subtitleBrowser.getLayoutParams()).topMargin = (int) (windowHeight
                            - ((RelativeLayout.LayoutParams) subtitleBrowser
                            .getLayoutParams()).height - 100);
                if (subtitle.srtParams.cancelchangeText != -1)
                    subtitle.srtParams.cancelchangeText--;
            }
            try {
                if (subtitle.srtParams.cancelchangeText == -1) {
                    subtitle.SubtitleText = "";
                    subtitleBrowser.loadData("<br/>", "text/html", "UTF-8");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                subtitleBrowser.loadData("<br/>", null, null);
            }
        }
    }

    /**
     * Switches items from a worker or the main thread. It marks the switch, stops subtitles and
     * the timer, sets checkState 4 under the wrapper lock and stops the engine, and releases any
     * MediaPlayer. It then waits for the renderers' end reports before starting the next item.
     */
    void checkingVideoStateAndPlay(final boolean isThread) {
        LogManager.writeDebug("Start Player\n + isThread " + isThread);
        isSwitchingItem = true;
        subtitle.stop();
        vobSubRender.stop();
        timeControl.stopTimeTimer();
        LogManager.writeDebug("Subtitle stoped.");
        synchronized (pfplayer.wrapper) {
            controlState.checkState = 4;
            LogManager.writeDebug("Before Stop 1");
            pfplayer.getWrapperObj()
                    .WrapperStop();
            LogManager.writeDebug("After Stop 1");
        }
        if (isHardwarePlayback) {
            controlState.checkState = -1;
            try {
                videoRender.pause();
                videoRender.destroy();
                LogManager.writeDebug("HW before release 2");
                try {
                    hardwarePlayer.stop();
                } finally {
                    hardwarePlayer.release();
                    hardwarePlayer = null;
                }
            } catch (Exception ex) {
                LogManager.writeDebug(" m_hardPlayer err Code "
                        + ex.toString());
            }
        }
        LogManager.writeDebug("Start After HW stop " + isPlaying);
        // Software playback that was running waits up to 100 × 100 ms for playingInfo. checkState
        // -5 (a renderer ended during the switch) or -1 starts the next item at once. A value of 4
        // keeps waiting while streams remain and more than two rounds are left.
        if (!isHardwarePlayback
                && (isPlaying || (viewForDrawing.getVideoRender().isPlaying()))) {
            LogManager.writeDebug("SW && isPlaying");
            int index = 100;
            while (index-- > 0) {
                LogManager.writeInfo("Index " + index);
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                    LogManager.writeDebug(ex.toString());
                }
                synchronized (controlState) {
                    LogManager.writeDebug("--------WAIT |||||||####"
                            + controlState.checkState);
                    if ((controlState.checkState == 4
                            && streamCount > 0 && index > 2)) {
                        LogManager.writeDebug("CONTINUE");
                        continue;

                    } else if (controlState.checkState == -5
                            || controlState.checkState == -1) {

                        controlState.checkState = -1;
                        LogManager.writeDebug("Start VIDEO PLAY by THREAD ");
                        startVideoPlaybackByThread(isThread);
                        return;
                    }
                }
            }
            // The wait ran out without the renderers' report (and no stop came meanwhile); the
            // engine is stopped all the same, so the next item starts below.
            if (controlState.checkState == 4) {
                controlState.checkState = -1;
                isPlaying = false;
            }
        } else {
            controlState.checkState = -1;
        }
        LogManager.writeDebug("--------WAIT |||||||####"
                + controlState.checkState);

        // The next item starts here when playback is not marked playing or uses hardware. The -5
        // and -1 cases already started it and returned above.
        if (!isPlaying || isHardwarePlayback)
            startVideoPlaybackByThread(isThread);
    }

    private void startVideoPlaybackByThread(final boolean isThread) {
        // isThread true means the caller already runs on a worker, so the switch continues on that
        // thread. Otherwise the spinner shows and a new thread does the work. isSwitchingItem
        // clears once videoPlayingChange returns.
        LogManager.writeDebug("startVideoPlaybackByThread " + isThread);
        if (isThread) {
            videoPlayingChange(true);
            isSwitchingItem = false;
        } else {
            dlnaLoadingProgress.setVisibility(View.VISIBLE);
            bufferingInfo.setText(null);
            bufferingInfo.setVisibility(View.GONE);
            Thread th = new Thread(new Runnable() {
                public void run() {
                    videoPlayingChange(true);
                    isSwitchingItem = false;
                }
            });
            th.start();
        }
    }

    private void checkMoviePosition(int NextOrBack) {
        // Moves the playlist index one step and sets path from it, wrapping at both ends. With
        // three items, back from 0 goes to 2 and forward from 2 goes to 0. The back branch needs
        // mediaItemsOptions and cursorDirection to be set.
        if (NextOrBack == 0) {
            if (cursorDirection.currentMovieIndex <= 0)
                cursorDirection.currentMovieIndex = mediaItemsOptions.size();
            LogManager.writeDebug("Current Position = id "
                    + cursorDirection.currentMovieIndex);
            path = "";
            synchronized (cursorDirection) {
                cursorDirection.currentMovieIndex = cursorDirection.currentMovieIndex - 1;
            }
        } else {
            if (cursorDirection != null) {
                synchronized (cursorDirection) {
                    if (mediaItemsOptions != null && cursorDirection != null
                            && (cursorDirection.currentMovieIndex == mediaItemsOptions
                            .size() - 1))
                        cursorDirection.currentMovieIndex = -1;
                    LogManager.writeDebug("test 1");
                    cursorDirection.currentMovieIndex = cursorDirection.currentMovieIndex + 1;
                }
            }
            path = "";
        }
        LogManager.writeDebug("before path...");
        if (cursorDirection != null && mediaItemsOptions != null)
            path = mediaItemsOptions.get(cursorDirection.currentMovieIndex).fullPath;
        else
            LogManager.writeError("objects is null -------");
    }

    void PlayMovieNextOrBack(int NextOrBack, boolean isThread) {

        // isSwitchingItem is set in checkingVideoStateAndPlay and cleared only after
        // videoPlayingChange returns, so a second next/back is ignored meanwhile. Single-item
        // lists and DVDs never switch.
        if (!isSwitchingItem && !isDVD) {
            LogManager.writeDebug("start Checking  old Path= " + path);
            if (mediaItemsOptions != null && mediaItemsOptions.size() > 1) {

                checkMoviePosition(NextOrBack);
                checkPlayMovieNextOrBack = NextOrBack;
                checkingVideoStateAndPlay(isThread);
            }
        }
    }

    private void checkTouchEvent(MotionEvent event) {
        // Handles the end of a touch on the surfaces. On a DVD menu, a swipe longer than a
        // centimetre (dpi / 2.54) along its dominant axis is sent as a direction: up 2, down 4,
        // left 1, right 3. After that, a selected VobSub subtitle is dropped in place, or an open
        // option dialog closes, or a near-tap toggles the controls.
        LogManager.writeDebug("caLL checkTouchEvent()");
        if (cursorDirection == null)
            return;
        // Any touch end also closes the low-res control early.
        lowResOptions.NeedExit = true;
        cursorDirection.currentTouchX = event.getX();
        cursorDirection.currentTouchY = event.getY();
        LogManager.writeWarning("isTouch  = false 3");
        controlState.isTouch = false;
        int isShowing;
        LogManager.writeDebug("before check DVD Menu is showing...");
        isShowing = pfplayer.getWrapperObj()
                .WrapperDVDIsMenuShowing();
        LogManager.writeDebug("after check DVD Menu is showing...");
        if (isDVD && isShowing == 1 && dlnaLoadingProgress.getVisibility() != View.VISIBLE && isPlaying) {
            // A gesture already sent as drag moves is not sent again as a swipe.
            if (cursorDirection.isMove)
                return;
            float deltaX = event.getX() - cursorDirection.lastTouchX, deltaY = event
                    .getY() - cursorDirection.lastTouchY;
            LogManager.writeDebug("BEFORE SEND TOUCH MOVE AROUND");
            if (Math.abs(deltaX) > (outMetrics.xdpi / 2.54F)
                    || Math.abs(deltaY) > (outMetrics.ydpi / 2.54F)) {
                if (Math.abs(deltaY) > Math.abs(deltaX)) {
                    if (deltaY < 0)
                        isShowing = pfplayer.getWrapperObj()
                                .WrapperTouchMoveAround(2);
                    else
                        isShowing = pfplayer.getWrapperObj()
                                .WrapperTouchMoveAround(4);

                } else {
                    if (deltaX < 0)
                        isShowing = pfplayer.getWrapperObj()
                                .WrapperTouchMoveAround(1);
                    else
                        isShowing = pfplayer.getWrapperObj()
                                .WrapperTouchMoveAround(3);
                }
                if (!cursorDirection.isMove)
                    cursorDirection.isMove = isShowing == 1;

            }
            LogManager.writeDebug("AFTER SEND TOUCH MOVE AROUND");
        }

        if (vobSubRender.isExists() && vobSubRender.isSelectedForChange()) {
            vobSubRender.setSelectedForChange(false);
            if (subtitle.srtParams == null)
                subtitle.srtParams = new SubtitleParams();
            showManualControls(event,
                    vobSubRender.getTopPosition());
            return;
        }

        if (optionDialog != null
                && optionDialog.getVisibility() == View.VISIBLE) {
            CloseOptionDialog();
            isMediaInfoShowing = false;
            if (subtitle != null && subtitle.srtParams != null)
                subtitle.srtParams.srtTools = SrtTools.SrtTools_None;
            isOptionDialogShowing = false;
            return;
        }

        // With a 1280-pixel window, a horizontal movement of up to 128 px still counts as a tap.
        int w = (int) Math.abs(cursorDirection.currentTouchX
                - cursorDirection.lastTouchX);
        int h = (int) Math.abs(cursorDirection.currentTouchY
                - cursorDirection.lastTouchY);

        // Only a near-tap toggles the controls: movement up to 10% of the window on the dominant
        // axis. A horizontal touch is also ignored while a movie switch is running
        // (isSwitchingItem) or while hardware loading is in media state 4.
        if (w > h ? !(isSwitchingItem)
                && !(mediaState.getStateMedia() == 4 && isHardwareLoading)
                && !(w > windowWidth * 0.1)
                : !(h > windowHeight * 0.1))
            synchronized (controlState) {
                // A tap that revealed the controls left this false in ACTION_DOWN, so its own lift
                // only arms it; the next tap then hides them.
                if (controlState.tapHidesControls == true) {
                    controlState.tapHidesControls = false;
                    changeControlsVisible(View.GONE);
                } else {
                    controlState.tapHidesControls = true;
                }

            }

    }

    private void getAspectRatioVideoSize() {
        // sizeMode 1 marks aspect-ratio mode, and the button icon switches to the original-size
        // choice.
        if (sizeMode != 1) {
            sizeMode = 1;
        }
        // Fits the engine's aspect ratio inside the render surface and centers the picture. On
        // 1280x720, a 4:3 ratio gives 960x720 at x 160, and a 2.35 ratio gives 1280x544 at y 88.
        double[] asp = new double[2];
        pfplayer.getWrapperObj()
                .WrapperGetVideoAspectRatio(asp);
        LogManager.writeDebug("--------------aspect Ratio ---- " + asp[0]);
        double ratio = asp[0];
        int sw = viewForDrawing.getVideoRender().getScreenWidth(), sh = viewForDrawing.getVideoRender()
                .getScreenHeight(), w, h, x, y;
        LogManager.writeDebug("VideoRender: " + sw + "x" + sh);

        if (sh * ratio > sw) {
            w = sw;
            h = (int) (w / ratio);
        } else {
            h = sh;
            w = (int) (h * ratio);
        }
        x = (sw - w) / 2;
        y = (sh - h) / 2;
        LogManager.writeInfo("Aspect ratio size: " + w + "x" + h);
        changeSize(w, h, x, y);

        imgAspectRatio.setImageResource(
                res.GetDrawable(getBaseContext(), "btn_orgsize"));
    }

    private void getFullVideoSize() {
        // sizeMode 0 marks full-surface mode, stretched to the render surface at 0,0.
        if (sizeMode != 0) {
            sizeMode = 0;
        }
        changeSize(viewForDrawing.getVideoRender().getScreenWidth(),
                viewForDrawing.getVideoRender().getScreenHeight(), 0, 0);
        imgAspectRatio.setImageResource(
                res.GetDrawable(getBaseContext(), "btn_aspect_ratio"));
    }

    private void changeSize(int w, int h, int left, int top) {
        // setMoviePadding takes left, top, width and height, while layout takes left, top, right
        // and bottom, so the sums are needed here.
        viewForDrawing.setMoviePadding(left, top, w, h);

        if (!isDVD) {
            viewForHardware.layout(left, top, w + left, h + top);
        } else
            // in DVD mode the hardware panel is hidden
            if (viewForHardware.getVisibility() == View.VISIBLE) {
                viewForHardware.setVisibility(View.GONE);
            }
    }

    private void getOriginalVideoSize() {
        // Keeps the video at its own size when it fits, and otherwise scales it down keeping its
        // ratio; the result is centered. On 1280x720, a 640x360 video stays as is, 640x1080
        // becomes 426x720, and 1920x800 becomes 1280x533 at y 93.
        pfplayer.getWrapperObj().WrapperGetVideoInfo(videoInfo);
        LogManager.writeDebug("WrapperGetVideoInfo() return: " + videoInfo[0] + "x" + videoInfo[1]);

        int m_SurfaceW = 0;
        int m_SurfaceH = 0;

        int sw = viewForDrawing.getVideoRender().getScreenWidth();
        int sh = viewForDrawing.getVideoRender().getScreenHeight();

        if (sw >= videoInfo[0]) {
            if (sh >= videoInfo[1]) {
                m_SurfaceW = videoInfo[0];
                m_SurfaceH = videoInfo[1];
            } else {
                m_SurfaceH = sh;
                m_SurfaceW = (videoInfo[0] * sh) / videoInfo[1];
            }
        } else if (sh >= videoInfo[1]) {
            m_SurfaceW = sw;
            m_SurfaceH = (videoInfo[1] * sw) / videoInfo[0];
        } else {
            // larger both ways: the tighter side fills the surface, the other keeps the ratio
            m_SurfaceW = Math.min(sw, (videoInfo[0] * sh) / videoInfo[1]);
            m_SurfaceH = Math.min(sh, (videoInfo[1] * sw) / videoInfo[0]);
        }

        int x = (sw - m_SurfaceW) / 2;
        int y = (sh - m_SurfaceH) / 2;

        changeSize(m_SurfaceW, m_SurfaceH, x, y);
        imgAspectRatio.setImageResource(res.GetDrawable(getBaseContext(), "btn_full_screen"));
        if (sizeMode != 2)
            sizeMode = 2;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void clearAllVariables() {
        // Called from onDestroy after the renderers are destroyed. Nulling handler stops the
        // worker loops that check it, and nulling lowResOptions ends the low-res wait. The lock on
        // this matches the synchronized play, pause and stop, so subtitle is not cleared in the
        // middle of one of them.
        LogManager.writeWarning("CLEAR ALL VARIABLES");
        if (isDVD) {
            clearDvdImages();
            if (equalizerWrapper != null) {
                equalizerWrapper.disable();
            }
            equalizerWrapper = null;
        }
        LogManager.writeDebug("Begin  clearAllVariables");
        synchronized (this) {
            tCurrentTime = null;
            if (subtitle != null)
                subtitle.srtParams = null;
            subtitle = null;
        }
        imgPlayPause = null;
        imgBack = null;
        imgNext = null;
        imgMenu = null;
        imgAspectRatio = null;
        infoLowRes = null;
        imgVolumeView = null;
        viewForDrawing = null;
        viewForSubtitle = null;
        viewForHardware = null;
        topControl = null;
        panelControls = null;
        tCurrentTime = null;
        srtSubtitleControl = null;
        subtitleBrowser = null;
        leftClick = null;
        rightClick = null;
        topResetClick = null;
        videoSeekBar = null;
        lowResLayout = null;
        lowResSelection = null;
        dlnaLoadingProgress = null;
        volumeSeekBar = null;
        audioRender = null;
        hardwarePlayer = null;
        videoRender = null;
        vobSubRender = null;

        synchronized (cursorDirection) {
            cursorDirection = null;
            mediaItemsOptions = null;
        }

        optionDialog = null;

        if (controlView != null) {
            controlView.removeAllViewsInLayout();
            controlView = null;
        }
        audioManager = null;

        if (dvdControlListView != null) {
            dvdControlListView.removeAllViewsInLayout();
            dvdControlListView.setAdapter(null);
            dvdControlListView = null;
        }
        // A thread waiting on dvdThread is woken before the reference is dropped.
        if (dvdThread != null) {
            try {
                synchronized (dvdThread) {
                    dvdThread.notifyAll();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            dvdThread = null;
        }
        items = null;
        titleSelection = null;
        chapterSelection = null;
        audioSelection = null;
        subtitleSelection = null;
        textViewServerName = null;
        path = null;
        selectedObject = null;
        subtitle = null;
        movieFileName = null;
        progressDialog = null;
        m_DVD_content = null;
        btnStart = null;
        btnStop = null;
        lowResOptions = null;
        handler = null;
        mediaState = null;
        LogManager.writeDebug("End  clearAllVariables");
    }

    @Override
    protected void onDestroy() {
        LogManager.writeDebug("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$               onDestroy                  ================BBBBBBBBBEEEEEEEEEEEEEN");
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        if ((lp.flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
            lp.flags = lp.flags ^ android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            LogManager.writeDebug("OKOK");
        }

        if (screenLockReceiver != null) {
            this.unregisterReceiver(screenLockReceiver);
            screenLockReceiver = null;
        }
        // Must come before clearAllVariables(), which sets videoRender and audioRender to null. A
        // paused audio renderer would else report the engine's later stop to this destroyed player.
        if (videoRender != null) {
            videoRender.destroyVideoRenderer();
        }
        if (audioRender != null)
            audioRender.destroy();
        clearAllVariables();
        try {
            if (activityForm == 2) {
                findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setBackgroundDrawable(null);
                res.unbindDrawables(findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")));
            } else {
                res.unbindDrawables(findViewById(res.GetId(getBaseContext(), "ProDVD_MoviePlayRootLayout")));
            }
        } catch (UnsupportedOperationException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.getResources().flushLayoutCache();
        System.gc();
        LogManager.writeDebug("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$               onDestroy                  ================ENNNNNND");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Handles leaving the foreground. A DVD records isPaused unless it is closing, and the top
        // menu does nothing more. When closing (clickHomeButton 1), the timer stops, the engine
        // stops unless a stop or switch already owns it (checkState not -1), and the MediaPlayer
        // is released. Otherwise the movie pauses and a resume callback is placed on the hardware
        // panel.
        LogManager.writeDebug("MoviePlayer onPause()");
        LogManager.writeDebug("isPutHomeButton = " + isPutHomeButton);
        isFront = false;
        if (isDVD) {
            if (clickHomeButton != 1)
                isPaused = true;
        }

        if (activityForm == 2) {
            LogManager.writeDebug("Form 2 onPause MoviePlayer");
            super.onPause();
        } else {
            if (clickHomeButton == 1) {
                LogManager.writeDebug("clickHomeButton == 1 *");
                try {
                    if (activityForm == 1) {
                        LogManager.writeDebug("activityForm == 1 *");
                        timeControl.stopTimeTimer();
                        synchronized (changeTime) {
                            isPlaying = false;
                        }
                        if (pfplayer.wrapper != null) {
                            synchronized (controlState) {
                                if (controlState.checkState == -1) {
                                    LogManager.writeDebug("Begin WrapperStop *");
                                    pfplayer.getWrapperObj().WrapperStop();
                                    LogManager.writeDebug("End WrapperStop *");
                                }
                            }
                        }
                        audioRender = null;
                        if (hardwarePlayer != null) {
                            LogManager.writeDebug("reset and release HW Player  *");
                            LogManager.writeDebug("HW before reset 1  *");
                            hardwarePlayer.reset();
                            hardwarePlayer.release();
                        }
                        hardwarePlayer = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                clickHomeButton = 2;
                LogManager.writeDebug("pause 04 *");
                pause();
                LogManager.writeDebug("playViaHardWare==  *" + isHardwarePlayback);
                // Software playback: the hardware panel is shown with a callback that, when it
                // fires, hides the panel again and resumes play.
                if (isHardwarePlayback == false) {
                    LogManager.writeDebug("playViaHW  *" + isHardwarePlayback);
                    viewForHardware.setVisibility(View.VISIBLE);
                    viewForHardware.setOnPlay(new OnMoviePlay() {
                        public void MediaPlay(int videoWidth, int videoHeight) {
                            clickHomeButton = 0;
                            if (isHardwarePlayback == false)
                                viewForHardware.setVisibility(View.INVISIBLE);
                            LogManager.writeDebug("play MediaPlay 3 *");
                            play();
                        }
                    });

                } else {
                    // Hardware playback: the position is saved and the MediaPlayer released,
                    // unless a DLNA prepare is running. play() then creates a new player and seeks
                    // to the saved position.
                    isPutHomeButton = true;
                    if (hardwarePlayer != null && !isHardwareLoading) {
                        LogManager.writeDebug("reset and release HW Player *");
                        seekPositionAfterPutHome = hardwarePlayer.getCurrentPosition();
                        LogManager.writeDebug("HW before stop *");
                        hardwarePlayer.stop();
                        LogManager.writeDebug("HW before reset 2 *");
                        hardwarePlayer.reset();
                        hardwarePlayer.release();
                        hardwarePlayer = null;
                    }
                    viewForHardware.setOnPlay(new OnMoviePlay() {
                        public void MediaPlay(int videoWidth, int videoHeight) {
                            clickHomeButton = 0;

                            if (vobSubRender != null && vobSubRender.isExists()) {
                                // The subtitle panel is shown only if it was hidden.
                                if (viewForSubtitle.getVisibility() != View.VISIBLE)
                                    viewForSubtitle.setVisibility(View.VISIBLE);
                            }
                            LogManager.writeDebug("play MediaPlay 2 *");
                            play();
                        }
                    });
                }
            }
            super.onPause();
            LogManager.writeDebug("onPause after super");
        }
    }

    @Override
    protected void onStop() {
        // Repeats the onPause logic for the same two cases. Once onPause has run, clickHomeButton
        // is 2, and the pause branch runs here again. Unlike onPause, this hardware branch
        // releases the MediaPlayer even during a DLNA prepare.
        LogManager.writeDebug("MoviePlayer onStop()");
        if (activityForm == 2) {
            super.onStop();
        } else {
            if (clickHomeButton == 1) {
                LogManager.writeDebug("clickHomeButton == 1");
                try {
                    if (activityForm == 1) {
                        LogManager.writeDebug("activityForm == 1");
                        timeControl.stopTimeTimer();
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
                            }
                        }
                        audioRender = null;
                        if (hardwarePlayer != null) {
                            LogManager.writeDebug("reset and release HW Player");
                            LogManager.writeDebug("HW before reset 1");
                            hardwarePlayer.reset();
                            hardwarePlayer.release();
                        }
                        hardwarePlayer = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                clickHomeButton = 2;
                LogManager.writeDebug("pause 04");
                pause();
                LogManager.writeDebug("playViaHardWare==" + isHardwarePlayback);
                if (isHardwarePlayback == false) {
                    LogManager.writeDebug("playViaHW " + isHardwarePlayback);
                    viewForHardware.setVisibility(View.VISIBLE);
                    viewForHardware.setOnPlay(new OnMoviePlay() {
                        public void MediaPlay(int videoWidth, int videoHeight) {
                            clickHomeButton = 0;
                            // Null check, because clearAllVariables() may have cleared the panel
                            // before this callback runs.
                            if (isHardwarePlayback == false && viewForHardware != null)
                                viewForHardware.setVisibility(View.INVISIBLE);
                            LogManager.writeDebug("play MediaPlay 3");
                            play();
                        }
                    });

                } else {
                    isPutHomeButton = true;
                    if (hardwarePlayer != null ) {
                        LogManager.writeDebug("reset and release HW Player");
                        seekPositionAfterPutHome = hardwarePlayer.getCurrentPosition();
                        LogManager.writeDebug("HW before stop");
                        hardwarePlayer.stop();
                        LogManager.writeDebug("HW before reset 2");
                        hardwarePlayer.reset();
                        hardwarePlayer.release();
                    }
                    hardwarePlayer = null;
                    viewForHardware.setOnPlay(new OnMoviePlay() {
                        public void MediaPlay(int videoWidth, int videoHeight) {
                            clickHomeButton = 0;

                            if (vobSubRender != null && vobSubRender.isExists()) {
                                if (viewForSubtitle.getVisibility() != View.VISIBLE)
                                    viewForSubtitle.setVisibility(View.VISIBLE);
                            }
                            LogManager.writeDebug("play MediaPlay 2");
                            play();
                        }
                    });
                }
            }
            super.onStop();
        }
    }

    @Override
    protected void onResume() {

        LogManager.writeDebug("MoviePlayer onResume()");
        super.onResume();
        isFront = true;
        // clearAllVariables() sets audioManager to null, so it is fetched again before the volume
        // bar is synced to the music stream.
        if (audioManager == null)
            audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Override
    protected void onUserLeaveHint() {
        LogManager.writeDebug("MoviePlayer onUserLeaveHint");
        isPutHomeButton = true;
        super.onUserLeaveHint();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // In the top menu (form 2), losing focus hides the surfaces and regaining it restores them
        // through 102 a second later. In the player, the first change after leaving redraws the
        // DVD menu frame or restarts hardware playback. Otherwise, regained focus with the drawing
        // surface hidden starts a thread that restores the surfaces and plays once the surface is
        // valid.
        LogManager.writeDebug("MoviePlayer hasFocus  = " + hasFocus);
        if (activityForm == 2) {
            LogManager.writeDebug("Activity form: " + activityForm);
            if (!hasFocus) {
                LogManager.writeDebug("Has focus: " + hasFocus);
                viewForDrawing.setVisibility(View.INVISIBLE);
                viewForSubtitle.setVisibility(View.INVISIBLE);
                viewForHardware.setVisibility(View.GONE);
            } else {
                // Wait one second after focus returns before sending 102; the handler check is
                // needed because clearAllVariables() sets handler to null.
                viewForHardware.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.sendEmptyMessage(102);
                        }
                    }
                }, 1000);
            }
            isPutHomeButton = true;
            super.onWindowFocusChanged(hasFocus);
            LogManager.writeDebug("onWindowFocusChange finished");
        } else {
            LogManager.writeDebug("onFocusChange... isPutHomeButton: " + isPutHomeButton);
            if (isPutHomeButton) {
                // isPutHomeButton stays set while focus is lost and clears when focus returns.
                isPutHomeButton = !hasFocus;
                LogManager.writeDebug("onFocusChange... isPutHomeButton: " + isPutHomeButton);
                if (isDVD && pfplayer.getWrapperObj().WrapperDVDIsMenuShowing() == 1) {
                    videoRender.drawLast();
                } else {
                    LogManager.writeInfo("Last subtitle not redraw => is not dvd or dvd menu.");
                }
                super.onWindowFocusChanged(hasFocus);
                if (isHardwarePlayback && !isDVD) {
                    LogManager.writeError("Play...");
                    play();
                }
                LogManager.writeDebug("onWindowFocusChange finished");
            } else {
                if (hasFocus == true) {
                    LogManager.writeDebug("hasFocus is TRUE");
                    if (viewForDrawing.getVisibility() != View.VISIBLE) {
                        // Half a second after focus returns, 102 fixes surface visibility. For
                        // software playback the thread then waits for a valid surface before 302
                        // plays.
                        Thread th = new Thread() {
                            public void run() {

                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (handler != null) {
                                    handler.sendEmptyMessage(102);
                                }
                                if (!isHardwarePlayback && viewForDrawing != null) {
                                    // wait until the drawing surface becomes valid
                                    SurfaceHolder holder = viewForDrawing.getHolder();
                                    Surface surface = holder.getSurface();
                                    // Polls every 100 ms and has no timeout; 302 is not sent until
                                    // the surface becomes valid. Polling ends once the activity
                                    // is destroyed (clearAllVariables() sets handler to null).
                                    while (true) {
                                        if (!surface.isValid() && handler != null) {
                                            try {
                                                Thread.sleep(100);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            continue;
                                        }
                                        break;
                                    }
                                }

                                if (handler != null) {
                                    handler.sendEmptyMessage(302);
                                }
                            }
                        };
                        th.start();
                    }

                }
                super.onWindowFocusChanged(hasFocus);
                LogManager.writeDebug("onWindowFocusChange finished");
            }
        }
    }

    @Override
    public synchronized void play() {
        // Starts or resumes playback, synchronized with pause and stop. It returns early during a
        // DLNA prepare, in the background, when already playing, when the hardware player has no
        // video size yet, or while the DVD bookmark dialog is open.
        LogManager.writeDebug("Begin Play Funtion");
        LogManager.writeDebug("is HW: " + isHardwarePlayback);
        if (isHardwareLoading) {
            LogManager.writeWarning("Can't start play HW Loading...");
            return;
        }
        if(!isFront){
            LogManager.writeWarning("Cancel play() function =>  is Foreground: " + isFront);
            return;
        }
        
        if (isHardwarePlayback) {
            if(isPlaying){
                LogManager.writeWarning("HW Already playing!");
                return;
            }
            if(hardwarePlayer != null && (hardwarePlayer.getVideoWidth() == 0 || hardwarePlayer.getVideoHeight() == 0)){
                LogManager.writeWarning("Cancel PLAY => Probably HW PREPARE mode  or no video or no surfase.");
                return;
            }
        }else{
            if(isPlaying && viewForDrawing.getVideoRender().isPlaying()){
                LogManager.writeWarning("SW Already playing!");
                return;
            }
            if(isDVD && isBookmarkDialogShowing){
                LogManager.writeWarning("Cancel play() DVD Bookmark showing");
                return;
            }
        }
        
        updateTextFileName();

        // Audio focus is requested on every play; a refusal is only logged and playback goes on.
        if (audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            LogManager.writeWarning("AUDIOFOCUS_REQUEST_FAILED");
        }else{
            LogManager.writeDebug("AUDIOFOCUS_REQUEST_GRANTED");
        }

        // isPlaying is set before the back end starts, and the surfaces' OnMoviePlay callbacks are
        // removed so they do not call play again.
        isPlaying = true;
        
        if(isHardwarePlayback){
            viewForHardware.setOnPlay(null);
        }else{
            viewForDrawing.setOnPlay(null);
        }
        
        // runOnUiThread runs the update at once on the main thread and posts it from any other,
        // since play is also reached from threads and callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imgPlayPause.setImageDrawable(getResources().getDrawable(res.GetDrawable(getBaseContext(), "btn_pause")));
            }
        });
        
        if(isHardwarePlayback){
            
           // With no MediaPlayer, playVideo creates one. For local files it prepares synchronously
           // and returns true, so playback starts right here. For DLNA it returns false, and the
           // prepare thread's 302 calls play again once the player is ready.
           if(hardwarePlayer != null || playVideo(path)){
              if(hardwarePlayer != null){
                  timeControl.startTimeTimer();
                  SrtSmiSubtitleRenderer.isHardware = true;
                  subtitle.start(); 
                  // The saved position is already in milliseconds, which is what MediaPlayer
                  // expects.
                  if(seekPositionAfterPutHome != -1){
                      hardwarePlayer.seekTo((int)seekPositionAfterPutHome);
                      seekPositionAfterPutHome = -1;
                  }
                  hardwarePlayer.start();
                  vobSubRender.start();
                  LogManager.writeDebug("---End Play Funtion");
              }              
           }          
        }else{
            if(videoSeekBar != null){
                videoSeekBar.setSecondaryProgress(0);
            }
             
            // After a DVD decode-level change, the engine is given the saved position before play.
            if(isDVD && optimizationChanged){
                LogManager.writeDebug("Before WrapperUpdatePlaybackTime --- " + microSec);
                pfplayer.getWrapperObj().WrapperUpdatePlaybackTime(microSec);
                LogManager.writeDebug("after WrapperUpdatePlaybackTime");
            }
            LogManager.writeDebug("Before wrapperPlay\n");
            error = pfplayer.getWrapperObj().WrapperPlay();
            LogManager.writeDebug("After wrapperPlay\n");
            
            if(error < 0)
                LogManager.writeDebug("Error has into WrapperPlay errorCode : " + error);
            
            // Non-DVD media: the saved milliseconds become engine microseconds, so 75,000 ms is
            // sent as 75,000,000.
            if(!isDVD && seekPositionAfterPutHome != -1 ){
                pfplayer.getWrapperObj().WrapperSeekPosition(seekPositionAfterPutHome * 1000);
                seekPositionAfterPutHome = -1;
            }
            videoRender.start();           
            audioRender.start();
                    
            SrtSmiSubtitleRenderer.isHardware = false;
            ProDVD_VobSubRenderer.isHardware = false;
            
            vobSubRender.start();
            subtitle.start();
            
            // After a decode-level change, subtitles jump to the engine's position in
            // milliseconds; 45,000,000 becomes 45,000.
            if(optimizationChanged){   
                LogManager.writeDebug("before WrapperGetCurrentPositionInfo");
                pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(changeTime.currentPositionInfo);  
                LogManager.writeDebug("after WrapperGetCurrentPositionInfo " + changeTime.currentPositionInfo[1]);
                long time = (long)(changeTime.currentPositionInfo[1] / 1000.0);
                if(time >= 0){
                    subtitle.seekTo(time);                
                }   
            }
            optimizationChanged = false;
            LogManager.writeDebug("Playing");
    
            timeControl.startTimeTimer();
 
            LogManager.writeDebug("End Play Funtion");
       }
    }

    public void appClose() {
        // Marks the activity as closing, so onPause and onStop release playback instead of pausing
        // it, then finishes.
        LogManager.writeDebug("Begin  AppClose Functio n");
        clickHomeButton = 1;  
        LogManager.writeDebug("AppClose call finish()");
        finish();
    }

    private void srtControlsOpenOrClose(int VisibleOrGone){
        leftClick.setVisibility(VisibleOrGone);
        rightClick.setVisibility(VisibleOrGone);
        topResetClick.setVisibility(VisibleOrGone);
    }

    private void startPlayWithLowRes(int pos) {
       // Restarts the current item at a decode level: list position 0, 1 or 2 becomes flag 1, 2 or
       // 3. For a DVD played from its title list, the current title is saved. The resume point is
       // the engine position in milliseconds (75,000,000 gives 75,000). The switch runs on a new
       // thread through checkingVideoStateAndPlay.
       LogManager.writeDebug("startPlayWithLowRes begin.... pos = " + pos);
       softOptimizationFlag = pos + 1;
       optimizationChanged = true;
       
       if(isDVD && ProDVD_DVDInit.isDVDOriginalMenu != 1){
           savedTitleIndex = pfplayer.getWrapperObj().WrapperDVDGetCurrentTitleIndex();        
       }
       startLoading();

       // resume from the current position once reloaded
       seekPositionAfterPutHome = changeTime.currentPositionInfo[1]/1000;
       Thread th = new Thread(new Runnable(){
           @Override
           public void run() {
               checkingVideoStateAndPlay(true);
           }  
       });     
       th.start();
    }

	@Override
	public void onClick(View v)
	{
		// Clicks are dispatched by resource entry name. The three containers swallow their clicks,
		// so taps on them do nothing.
		String idName = getResources().getResourceEntryName(v.getId());

		if (idName.equals("ProDVD_topcontrol") || idName.equals("ProDVD_panel_control") || idName.equals("DVDSettingsContent"))
		{
			return;
		}
		// The tag is compared by reference. This works because every "Surface" tag is the same
		// literal, and Java interns equal string literals.
		if (v.getTag() == "Surface")
		{
			LogManager.writeDebug("Surface onClick() ...");
		}

		if (controlState != null && v.getTag() != "Surface")
		{

			// Any non-surface click refills secondsLeft to maxSecond before dispatch, even when a branch
			// below returns early.
			controlState.secondsLeft = controlState.maxSecond;
			v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), res.GetAnimId(getBaseContext(), "clicked_anim")));
		}
		// During a DLNA prepare, only the countdown refill and the animation happen.
		if (mediaState.getStateMedia() == 4 && isHardwareLoading)
		{
			return;
		}
		if (idName.equals("ProDVD_AspectRatio"))
		{
			// Cycles full size (0), aspect ratio (1) and original size (2), then back to full.
			sizeMode++;
			sizeMode %= 3;
			LogManager.writeDebug("Aspect ratio flag: " + sizeMode);

			if (sizeMode == 0)
				getFullVideoSize();
			else if (sizeMode == 1)
				getAspectRatioVideoSize();
			else
				getOriginalVideoSize();

			LogManager.writeDebug("Aspect ratio factor: " + sizeMode);
		}
		if (infoLowRes != null && v.getId() == infoLowRes.getId())
		{
			// Decode levels apply only to software playback, only when codec tag query 3 reports
			// 1, and not when the first video codec name starts with wmv. A DVD also saves its
			// position. The click opens the level list, or closes it if it is already open.
			if (isHardwarePlayback)
			{
				return;
			}
			int[] value = new int[2];
			LogManager.writeDebug("before WrapperGetCodecTagParams()...");
			pfplayer.getWrapperObj().WrapperGetCodecTagParams(3, value);
			LogManager.writeDebug("after WrapperGetCodecTagParams()");
			if (1 == value[0])
			{
				int[] info = new int[4];
				String[] name = new String[2];
				int index = 0;
				int status = pfplayer.getWrapperObj().WrapperGetCodecInfo(0, index, info, name);
				if (status >= 0)
				{
					LogManager.writeError("Codec " + name[0]);
					if (name[0].startsWith("wmv"))
					{
						LogManager.writeWarning("Ignore change SW => Windows Media Video not support");
						return;
					}
				}

				if (isDVD)
				{

					pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(changeTime.currentPositionInfo);

					microSec = changeTime.currentPositionInfo[1];
				}
				optimizationChanged = true;

				if (!lowResOptions.isStarted)
				{
					lowResOptions.isStarted = true;
					new Thread(lowResAnimationRun, "LowResAnimation").start();
				}
				else
				{
					lowResOptions.NeedExit = true;
				}
			}
		}
		else if (idName.equals("dvdProviderName"))
		{
			// Server list: shown only with a nonzero DLNA connection type. The names are fetched
			// again each time, and the active server is highlighted before the list opens.
			if (DlnaServer.getDlnaConnectionType() != 0)
			{
				int k = pfplayer.getWrapperObj().WrapperDLNAExecuteCommand(6, new String[] { "" },
						DlnaServer.getDlnaConnectionType());
				LogManager.writeDebug("Server Count is " + k);
				if (k > 0)
				{
					String[] serverNames = new String[k], uuid = new String[k];

					activeServerID = pfplayer.getWrapperObj().WrapperDLNAGetDVDServerNames(serverNames, uuid, k);
					serverNames = deleteStringPrefix("WiFi Streamer", serverNames);
					dvdServerListView.setAdapter(new TextAdapter(this, serverNames, uuid));

					if (activeServerID >= 0)
					{
						((TextAdapter) dvdServerListView.getAdapter()).setSelectedChanged(activeServerID);
					}

					if (!lowResOptions.isStarted)
					{
						lowResOptions.isStarted = true;
						new Thread(lowResAnimationRun, "LowRes").start();
					}
					else
					{
						lowResOptions.NeedExit = true;
					}

				}
			}
		}

		else if (idName.equals("ProDVD_iMovieInfo"))
		{
			if (optionDialog != null)
			{

				if (optionDialog.getVisibility() == View.GONE)
				{
					// Builds the media info rows: path or DLNA display name, format, size and
					// duration, then a block for each video and audio stream, with a numbered
					// header when there are several. The header row positions go to
					// setUpdateFonts.
					String[] m_Name = new String[2];
					int[] streamCount = new int[4];
					int[] m_ActiveIndex = new int[4];
					long[] m_fileSize = new long[1];
					int[] info = new int[4];
					pfplayer.getWrapperObj().WrapperGetMediaInfo(m_Name, streamCount, m_ActiveIndex, m_fileSize);
					ArrayList<String> m_MediaInfo = new ArrayList<String>();

					TextView topComment = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_topComment"));
					topComment.setTextColor(Color.YELLOW);
					topComment.setText(LocalLanguage.getValue("id_34", "Media Info"));
					topComment.setVisibility(View.VISIBLE);

					m_MediaInfo.add(LocalLanguage.getValue("id_35", "File Path") + ":           "
							+ (mediaState.getStateMedia() == 4 ? mediaItemsOptions.get(cursorDirection.currentMovieIndex).displayName : path));
					m_MediaInfo.add(LocalLanguage.getValue("id_36", "Format") + ":              " + m_Name[0]);

					// The size is shown in whole megabytes and left blank under 1 MB; 734,003,200
					// bytes shows "700MB ".
					int mb = (int) (m_fileSize[0] / (1024 * 1024));
					String m_fSize = "";
					if (mb > 0)
						m_fSize = "" + mb + "MB ";
					m_MediaInfo.add(LocalLanguage.getValue("id_37", "File size") + ":            " + m_fSize);
					m_MediaInfo.add(LocalLanguage.getValue("id_38", "File duration") + ":    " + LogManager.getTimeString((int) (changeTime.currentPositionInfo[0] / changeTime.elapsed)) + " sec");
					int VideoIndex = -1, AudioIndex = -1;
					if (streamCount[0] > 0)
					{
						VideoIndex = m_MediaInfo.size();
						m_MediaInfo.add(LocalLanguage.getValue("id_39", "Video"));
					}
					int k = 0;

					// Each stream loop stops at the first stream whose codec info fails.
					for (k = 0; k < streamCount[0]; k++)
					{

						int ok = pfplayer.getWrapperObj().WrapperGetCodecInfo(0, k, info, m_Name);
						if (ok >= 0)
						{
							if (streamCount[0] > 1)
							{
								m_MediaInfo.add(LocalLanguage.getValue("id_39", "Video") + "[" + (k + 1) + "]");
							}
							m_MediaInfo.add(LocalLanguage.getValue("id_40", "Codec") + ":              " + m_Name[0]);
							m_MediaInfo.add(LocalLanguage.getValue("id_41", "Width") + ":               " + info[0]);
							m_MediaInfo.add(LocalLanguage.getValue("id_42", "Height") + ":              " + info[1]);
							// The frame rate is numerator / denominator. 30000 / 1001 gives
							// 29.97003, which is cut to "29.97", while 25.0 stays "25.0".
							float frameRate = info[2] / (info[3] * 1f);
							String txt = frameRate + "";
							try
							{
								// keep at most two digits after the decimal point
								if (txt.indexOf(".") >= 0)
									txt = txt.substring(0,
											txt.lastIndexOf(".")
													+ (txt.length() - txt.lastIndexOf(".") > 2 ? 3 : txt.length()
															- txt.lastIndexOf(".")));
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							m_MediaInfo.add(LocalLanguage.getValue("id_43", "Frame rate") + ":       " + txt + "fps");
						}
						else
						{
							break;
						}
					}
					if (streamCount[1] > 0)
					{

						AudioIndex = m_MediaInfo.size();
						m_MediaInfo.add(LocalLanguage.getValue("id_44", "Audio"));
					}

					for (k = 0; k < streamCount[1]; k++)
					{

						int ok = pfplayer.getWrapperObj().WrapperGetCodecInfo(1, k, info, m_Name);
						if (ok >= 0)
						{
							if (streamCount[1] > 1)
							{
								m_MediaInfo.add(LocalLanguage.getValue("id_44", "Audio") + "[" + (k + 1) + "]");
							}
							m_MediaInfo.add(LocalLanguage.getValue("id_40", "Codec") + ":              " + m_Name[0]);
							m_MediaInfo.add(LocalLanguage.getValue("id_45", "Channel") + ":           " + info[0]);
							m_MediaInfo.add(LocalLanguage.getValue("id_46", "Sample rate") + ":     " + info[1]);
						}
						else
						{
							break;
						}
					}
					String[] items = new String[m_MediaInfo.size()];
					for (k = 0; k < m_MediaInfo.size(); k++)
					{
						items[k] = m_MediaInfo.get(k);
					}
					setListViewToTextAdapter(items);
					optionDialog.setVisibility(View.VISIBLE);
					optionDialog.setEnabled(true);
					LogManager.writeDebug("VideoIndex = " + VideoIndex + "   Audio Index = " + AudioIndex);
					int[] m_indexs = new int[2];
					m_indexs[0] = VideoIndex;
					m_indexs[1] = AudioIndex;
					((TextAdapter) controlView.getAdapter()).setUpdateFonts(m_indexs);
					isMediaInfoShowing = true;
				}
				else
				{
					CloseOptionDialog();
					isMediaInfoShowing = false;
					if (subtitle.srtParams != null)
					{
						subtitle.srtParams.srtTools = SrtTools.SrtTools_None;
					}
				}

			}

		}
		else if (idName.equals("ProDVD_iStop"))
		{

			stop();
		}
		else if (idName.equals("ProDVD_iPlayAndPause"))
		{
			if (!isPlaying)
			{
				play();
			}
			else
			{
				pause();
			}
		}
		else if (idName.equals("ProDVD_iBack"))
		{
			synchronized (changeTime)
			{
				// Back: other media switch to the previous playlist item. A DVD with its own menu
				// gets the previous program. One played from the title list goes back one chapter
				// unless it is on the first.
				if (!isDVD)
				{
					PlayMovieNextOrBack(0, false);
				}
				else
				{

					if (ProDVD_DVDInit.isDVDOriginalMenu == 1)
					{
						pfplayer.getWrapperObj().WrapperDVDSetProgram(false);
					}
					else
					{
						if (pfplayer.getWrapperObj().WrapperDVDGetCurrentTitleIndex() >= 0)
						{

							int m_ChapterIndex = pfplayer.getWrapperObj().WrapperDVDGetCurrentChapterIndex();

							if (m_ChapterIndex != 0)
							{
								pfplayer.getWrapperObj().WrapperDVDSelectChapter(m_ChapterIndex - 1);
								LogManager.writeDebug("Pressed back Chapter");

							}
						}
					}

				}
			}

		}
		else if (idName.equals("ProDVD_iNext"))
		{
			synchronized (changeTime)
			{
				// Next: other media switch to the next item. A DVD with its own menu gets the next
				// program. One played from the title list moves on one chapter unless it is on the
				// last (chapter count - 1).
				if (!isDVD)
				{
					PlayMovieNextOrBack(1, false);
				}
				else
				{
					if (ProDVD_DVDInit.isDVDOriginalMenu == 1)
					{
						pfplayer.getWrapperObj().WrapperDVDSetProgram(true);
					}
					else
					{
						if (pfplayer.getWrapperObj().WrapperDVDGetCurrentTitleIndex() >= 0)
						{
							int m_ChapterIndex = pfplayer.getWrapperObj().WrapperDVDGetCurrentChapterIndex();

							if (pfplayer.getWrapperObj().WrapperDVDGetChaptersCount(
									pfplayer.getWrapperObj().WrapperDVDGetCurrentTitleIndex())
									- 1 != m_ChapterIndex)
							{
								pfplayer.getWrapperObj().WrapperDVDSelectChapter(m_ChapterIndex + 1);
								LogManager.writeDebug("Pressed Next Chapter");

							}
						}
					}

				}
			}
		}
		else if (idName.equals("ProDVD_iChange"))
		{
			if (isMediaInfoShowing)
			{
				isMediaInfoShowing = false;
				optionDialog.setVisibility(View.GONE);
			}
			// Subtitle button. Non-DVD media toggle the subtitle settings menu when the engine
			// reports subtitles, with the Disable row marked when subtitles are off. A DVD with
			// its own menu calls that menu up at full size and plays. Otherwise the DVD settings
			// panel toggles, pausing playback and opening on the chapter list.
			if (!isDVD)
			{
				if (pfplayer.getWrapperObj().WrapperDLNAGetSubtitlesCount() <= 0)
				{
					Toast.makeText(this, LocalLanguage.getValue("id_100", "Subtitle not available."), Toast.LENGTH_SHORT)
							.show();
				}
				else
				{
					if (subtitle.srtParams == null)
					{
						subtitle.srtParams = new SubtitleParams();
						subtitle.srtParams.srtTools = SrtTools.SrtTools_None;
					}

					if (subtitle.srtParams.srtTools != SrtTools.SrtTools_None)
					{
						subtitle.srtParams.srtTools = SrtTools.SrtTools_None;
						CloseOptionDialog();
					}
					else
					{
						setMainSettings();
						optionDialog.setVisibility(View.VISIBLE);
						optionDialog.setEnabled(true);

						TextView tvTop = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_topComment"));
						tvTop.setText(LocalLanguage.getValue("id_50", "Subtitle Settings"));
						tvTop.setTextColor(Color.YELLOW);
						tvTop.setVisibility(View.VISIBLE);

						if (subtitle.srtParams.disableSubtitle)
						{
							((TextAdapter) controlView.getAdapter()).setSelectedChanged(0);
						}
					}

				}
			}
			else
			{

				if (isOptionDialogShowing)
				{

					findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setVisibility(View.GONE);
					isOptionDialogShowing = false;
				}
				else
				{
					activeIndex = -1;
					v.clearAnimation();

					if (ProDVD_DVDInit.isDVDOriginalMenu == 1)
					{
						getFullVideoSize();
						LogManager.writeDebug("before Wrapper DVD Menu Call");
						pfplayer.getWrapperObj().WrapperDVDMenuCall();
						LogManager.writeDebug("after Wrapper DVD Menu Call");
						changeControlsVisible(View.GONE);
						if (!isPlaying)
							play();
					}
					else
					{
						findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setVisibility(View.VISIBLE);
						LogManager.writeDebug("before call MoviePause");
						pause();
						lastSelectionDVD.setSelected(false);
						lastSelectionDVD = chapterSelection;
						lastSelectionDVD.setSelected(true);
						ChapterSelection();
						isOptionDialogShowing = true;
					}
				}
			}
		}
		else if (idName.equals("dvdAudioContent"))
		{

			int count;
			v.clearAnimation();
			lastSelectionDVD.setSelected(false);
			v.setSelected(true);
			lastSelectionDVD = v;
			// Audio list. A negative count shows "Not found". During playback the current stream
			// becomes the pending choice if none is pending, and the pending or active stream is
			// highlighted.
			count = pfplayer.getWrapperObj().WrapperDVDGetStreamsCount(1);

			if (count < 0)
			{
				clearList(true);
			}
			else
			{
				items = new String[count];

				if (pfplayer.getWrapperObj().WrapperDVDFillStreamNames(1, count, items) > 0)
				{
					selectedObject = DVDOptions.Audio;
					dvdControlListView.setAdapter(new TextItemsAdapter(this, items));
					if (activityForm == 1)
						if (indexAudio == -1)
						{
							indexAudio = pfplayer.getWrapperObj().WrapperDVDGetActiveStreamIndex(1);
						}
					if (indexAudio == -1)
						((TextItemsAdapter) dvdControlListView.getAdapter()).setSelectedChanged(
								pfplayer.getWrapperObj().WrapperDVDGetActiveStreamIndex(1), itemsFontSize);
					else
						((TextItemsAdapter) dvdControlListView.getAdapter()).setSelectedChanged(indexAudio,
								itemsFontSize);
				}
				else
				{
					clearList(true);
					showMessage(" no Found");
				}
			}
		}
		else if (idName.equals("dvdChapterContent"))
		{
			lastSelectionDVD.setSelected(false);
			v.setSelected(true);
			lastSelectionDVD = v;
			v.clearAnimation();
			ChapterSelection();
		}
		else if (idName.equals("dvdTitleContent"))
		{
			int count;

			v.clearAnimation();
			lastSelectionDVD.setSelected(false);
			v.setSelected(true);
			lastSelectionDVD = v;
			count = pfplayer.getWrapperObj().WrapperDVDGetTitlesCount();
			if (count > 0)
			{
				items = new String[count];
				for (int i = 0; i < count; i++)
				{
					items[i] = LocalLanguage.getValue("id_62", "Title") + " " + String.valueOf(i + 1) + " ["
							+ LogManager.getTimeString(pfplayer.getWrapperObj().WrapperDVDGetDuration(i)) + "]";
				}
				dvdControlListView.setAdapter(new TextItemsAdapter(this, items));

				((TextItemsAdapter) dvdControlListView.getAdapter()).setSelectedChanged(
						pfplayer.getWrapperObj().WrapperDVDGetCurrentTitleIndex(), itemsFontSize);
				selectedObject = DVDOptions.Title;
			}
			else
			{
				clearList(true);
			}

		}
		else if (idName.equals("dvdSubtitleContent"))
		{

			int count;

			v.clearAnimation();
			lastSelectionDVD.setSelected(false);
			v.setSelected(true);
			lastSelectionDVD = v;
			// Subtitle list. During playback an extra "Disable" row follows the streams; with no
			// active stream, the pending choice points at it (index = count).
			count = pfplayer.getWrapperObj().WrapperDVDGetStreamsCount(3);
			if (count < 0)
			{
				clearList(true);
			}
			else
			{
				// one extra slot for the "Disable" entry
				int d = (activityForm == 1 ? 1 : 0);
				items = new String[count + d];

				if (pfplayer.getWrapperObj().WrapperDVDFillStreamNames(3, count, items) > 0)
				{
					dvdControlListView.setAdapter(new TextItemsAdapter(this, items));
					if (activityForm == 1)
						if (indexSubtitle == -1)
						{
							indexSubtitle = pfplayer.getWrapperObj().WrapperDVDGetActiveStreamIndex(3);
						}

					if (activityForm == 1)
					{
						items[count] = LocalLanguage.getValue("id_47", "Disable");
						if (indexSubtitle == -1)
						{
							indexSubtitle = count;
						}
					}

					if (indexSubtitle == -1)
						((TextItemsAdapter) dvdControlListView.getAdapter()).setSelectedChanged(
								pfplayer.getWrapperObj().WrapperDVDGetActiveStreamIndex(3), itemsFontSize);
					else
						((TextItemsAdapter) dvdControlListView.getAdapter()).setSelectedChanged(indexSubtitle,
								itemsFontSize);
					selectedObject = DVDOptions.Subtitle;
				}
				else
				{
					clearList(true);
				}
			}
		}
		else if (idName.equals("ProDVD_surfaceVIewForSubTitle"))
		{
			LogManager.writeDebug("Subtitle Surface Click");
			// DVD menu tap. A second tap soon after the first, with no drag, confirms through
			// move-around code 0; otherwise the tap point is sent. After a drag the last click
			// time is reset to 0, so the next tap cannot pair with it.
			if (isDVD && pfplayer.getWrapperObj().WrapperDVDIsMenuShowing() == 1
					&& dlnaLoadingProgress.getVisibility() != View.VISIBLE && isPlaying && null != cursorDirection)
			{
				// DVD menu: a double tap confirms, a single tap moves the selection to the touched point
				if (cursorDirection.isMove || !cursorDirection.isDblClick(System.currentTimeMillis()))
				{

					LogManager.writeDebug("before WrapperTouchScreen " + windowWidth + "x" + windowHeight);
					pfplayer.getWrapperObj().WrapperTouchScreen((int) cursorDirection.currentTouchX,
							(int) cursorDirection.currentTouchY, viewForDrawing.getWidth(), viewForDrawing.getHeight());
					LogManager.writeDebug("after WrapperTouchScreen");
				}
				else
				{
					LogManager.writeDebug("before WrapperTouchMoveAround ENTER");
					pfplayer.getWrapperObj().WrapperTouchMoveAround(0);
					LogManager.writeDebug("after WrapperTouchMoveAround ENTER");
				}

				if (cursorDirection.isMove)
				{
					cursorDirection.setLastClickTime(0);
				}
				else
				{
					cursorDirection.setLastClickTime(System.currentTimeMillis());
				}
			}
		}
	}

    private void ChapterSelection() {
        // Chapter rows read "Chapter N" for the current title. During playback the current chapter
        // becomes the pending choice if none is pending.
        int m_SelectionTitleIndex = pfplayer.getWrapperObj().WrapperDVDGetCurrentTitleIndex();
        int count = pfplayer.getWrapperObj().WrapperDVDGetChaptersCount(m_SelectionTitleIndex);

        LogManager.writeDebug("Current Title Index = " + m_SelectionTitleIndex + "Chapter  Count " + count);
        if (count > 0) {
            items = new String[count];

            for (int k = 0; k < count; k++) {
                items[k] = LocalLanguage.getValue("id_63", "Chapter") + " " + Integer.toString(k + 1);
            }
            dvdControlListView.setAdapter(new TextItemsAdapter(this, items));
            selectedObject = DVDOptions.Chapter;
            if (activityForm == 1 && indexChapter == -1)
                indexChapter = pfplayer.getWrapperObj().WrapperDVDGetCurrentChapterIndex();
            LogManager.writeDebug("$  _________________________((((((((((((((((((((((())=== " + pfplayer.getWrapperObj().WrapperDVDGetCurrentChapterIndex() + "m_aIndexChapter   ==" + indexChapter);
            if (indexChapter == -1)
                ((TextItemsAdapter) dvdControlListView.getAdapter()).setSelectedChanged(pfplayer.getWrapperObj().WrapperDVDGetCurrentChapterIndex(), itemsFontSize);
            else
                ((TextItemsAdapter) dvdControlListView.getAdapter()).setSelectedChanged(indexChapter, itemsFontSize);


        } else
            clearList(true);
    }

    private void resetPlayBackParams() {
        // Falls back to software. It releases any MediaPlayer, switches the surfaces and the time
        // divisor to engine units, and reinitializes the renderer. Only a result below -1 closes
        // the activity; otherwise the subtitle renderers stop reading the MediaPlayer.
        LogManager.writeDebug("ResetPlaybackParams");

        if (hardwarePlayer != null) {
            LogManager.writeDebug("HW before reset 3");
            hardwarePlayer.reset();
            hardwarePlayer.release();
        }
        hardwarePlayer = null;

        isHardwarePlayback = false;
        isPlaying = false;

        viewForHardware.setVisibility(View.INVISIBLE);
        changeTime.elapsed = 1000000;

        viewForDrawing.setVisibility(View.VISIBLE);
        if (videoRender.initVideoRenderer(ProDVD_SmartMobileMoviePlayer.videoInfo[0], ProDVD_SmartMobileMoviePlayer.videoInfo[1]) < -1)
            appClose();
        else {
            SrtSmiSubtitleRenderer.player = null;
            ProDVD_VobSubRenderer.player = null;
            ProDVD_VobSubRenderer.isHardware = false;

        }


    }

    private synchronized boolean playVideo(String path) {
        // Creates and prepares a MediaPlayer on the hardware surface, and returns true only after
        // a synchronous prepare. The DLNA state prefers the engine's real path, prepares on a new
        // thread and returns false. Any exception falls back to software and posts 300 after 1.5
        // s.
        boolean result = false;

        LogManager.writeDebug("Begin playVideo ");
        if (path != null) {
            try {
                if (hardwarePlayer != null) {
                    hardwarePlayer.release();
                    hardwarePlayer = null;
                }

                hardwarePlayer = new MediaPlayer();

                LogManager.writeDebug("HW before reset 4");
                hardwarePlayer.reset();

                String[] FileNames = new String[1];
                // media state 4 is DLNA playback
                if (mediaState.getStateMedia() == 4 && pfplayer.getWrapperObj().WrapperDLNAGetRealPath(FileNames) > 0) {
                    LogManager.writeDebug("DLNA PATH=" + FileNames[0]);
                    hardwarePlayer.setDataSource(FileNames[0]);
                } else
                    hardwarePlayer.setDataSource(path);


                holder = viewForHardware.getHolder();
                hardwarePlayer.setDisplay(holder);

                hardwarePlayer.setOnBufferingUpdateListener(this);
                hardwarePlayer.setOnCompletionListener(this);
                hardwarePlayer.setOnPreparedListener(this);
                hardwarePlayer.setOnVideoSizeChangedListener(this);
                hardwarePlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        switch (what) {
                            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                                LogManager.writeError("MEDIA_INFO_UNKNOWN " + " extra: " + extra);
                                LogManager.writeError("Unspecified media player info.");
                                break;
                            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                                LogManager.writeError("MEDIA_INFO_BAD_INTERLEAVING " + " extra: " + extra);
                                LogManager.writeError("Bad interleaving means that a media has been improperly interleaved or not interleaved at all, e.g has all the video samples first then all the audio ones.");
                                break;
                            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                                LogManager.writeInfo("MEDIA_INFO_VIDEO_TRACK_LAGGING " + " extra: " + extra);
                                LogManager.writeInfo("The video is too complex for the decoder: it can't decode frames fast enough.");
                                break;
                            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                                LogManager.writeInfo("MEDIA_INFO_NOT_SEEKABLE " + " extra: " + extra);
                                LogManager.writeInfo("The media cannot be seeked (e.g live stream)");
                                break;
                            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                LogManager.writeInfo("MEDIA_INFO_BUFFERING_START " + " extra: " + extra);
                                LogManager.writeInfo("MediaPlayer is temporarily pausing playback internally in order to buffer more data.");
                                // Buffering start shows the indicator and arms the 15-tick
                                // countdown in setCurrentTime; buffering end hides the indicator
                                // and disarms the countdown with -1.
                                dlnaLoadingProgress.setVisibility(View.VISIBLE);
                                bufferingInfo.setVisibility(View.VISIBLE);
                                bufferingInfo.setText(LocalLanguage.getValue("id_105", "Buffering..."));
                                hardwarePlayingTime = 15;
                                break;
                            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                LogManager.writeInfo("MEDIA_INFO_BUFFERING_END " + " extra: " + extra);
                                LogManager.writeInfo("MediaPlayer is resuming playback after filling buffers.");
                                dlnaLoadingProgress.setVisibility(View.GONE);
                                bufferingInfo.setVisibility(View.GONE);
                                bufferingInfo.setText(null);
                                hardwarePlayingTime = -1;
                                break;
                            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                                LogManager.writeInfo("MEDIA_INFO_METADATA_UPDATE " + " extra: " + extra);
                                LogManager.writeInfo("A new set of metadata is available.");
                                break;
                            default:
                                LogManager.writeError("What:  " + what + "  extra: " + extra);
                        }
                        return false;
                    }
                });
                hardwarePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        switch (what) {
                            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                                LogManager.writeError("MEDIA_ERROR_UNKNOWN " + " extra: " + extra);
                                LogManager.writeError("Unspecified media player error.");
                                break;
                            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                                LogManager.writeError("MEDIA_ERROR_SERVER_DIED " + " extra: " + extra);
                                LogManager.writeError("Media server died.");
                                break;
                            default:
                                LogManager.writeError("MediaPlyer ERROR What:  " + what + "  extra: " + extra);
                        }
                        // Returning false leaves the error unhandled, so the MediaPlayer goes on
                        // to call onCompletion.
                        return false;
                    }
                });
                hardwarePlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        LogManager.writeDebug("HW player Seek Completed ");
                    }
                });
                LogManager.writeDebug("KKKKKKKKKKKLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLL                   __________________Seek Completed ");

                hardwarePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // The subtitle renderers read the hardware position through these class-level
                // references; resetPlayBackParams clears them.
                SrtSmiSubtitleRenderer.player = hardwarePlayer;
                ProDVD_VobSubRenderer.player = hardwarePlayer;
                ProDVD_VobSubRenderer.isHardware = true;
                if (mediaState.getStateMedia() == 4) {
                    Thread prepareThread;
                    isPlaying = false;
                    dlnaLoadingProgress.setVisibility(View.VISIBLE);

                    isHardwareLoading = true;
                    videoSeekBar.setEnabled(false);
                    // DLNA sources are prepared off the calling thread; the result is reported through the handler
                    prepareThread = new Thread(new Runnable() {


                        public void run() {
                            try {
                                LogManager.writeDebug("Begin  -------------\tm_hardPlayer.prepare();");
                                hardwarePlayer.prepare();
                                LogManager.writeDebug("End  -------------\tm_hardPlayer.prepare();");


                            } catch (IllegalStateException e) {
                                LogManager.writeDebug("E  IllegalStateException" + e.toString());
                                isHardwareLoading = false;
                                handler.sendEmptyMessage(301);
                                return;
                            } catch (IOException e) {
                                LogManager.writeDebug("E  IOException" + e.toString());
                                isHardwareLoading = false;
                                handler.sendEmptyMessage(301);
                                return;
                            }
                            isHardwareLoading = false;
                            handler.sendEmptyMessage(302);


                        }
                    });
                    // The pair 1 and 1 marks a position not known yet; onCompletion treats that
                    // pair as an early end and falls back to software.
                    changeTime.currentPositionInfo[0] = 1;
                    changeTime.currentPositionInfo[1] = 1;
                    prepareThread.start();
                    LogManager.writeInfo("before RETURN FALSE");
                    return false;
                } else
                    hardwarePlayer.prepare();


            } catch (Exception e) {
                e.printStackTrace();
                LogManager.writeDebug("##############HARDWARE PROBLEM" + "  ###############" + e.toString());
                resetPlayBackParams();
                Thread changePlayback = new Thread(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (handler != null)
                            handler.sendEmptyMessage(300);
                    }
                });
                changePlayback.start();
                LogManager.writeDebug(e.toString());
                return false;
            }
            LogManager.writeDebug("End playVideo");

            result = true;
        }
        return result;
    }

    @Override
    public synchronized void pause() {
        LogManager.writeDebug("MoviePlayer pause...");
        // Ignored in the top menu and when not playing. isPlaying is cleared under the lock that
        // setCurrentTime reads it under. Hardware playback pauses the MediaPlayer; otherwise the
        // engine and both renderers pause.
        if (activityForm == 2)
            return;
        if (isPlaying) {


            runOnUiThread(new Runnable() {
                public void run() {
                    imgPlayPause.setImageDrawable(getResources().getDrawable(res.GetDrawable(getBaseContext(), "btn_play")));
                }
            });
            synchronized (dlnaLoadingProgress) {
                isPlaying = false;
            }
            subtitle.pause();
            vobSubRender.pause();
            if (isHardwarePlayback && hardwarePlayer != null)
                hardwarePlayer.pause();
            else {
                LogManager.writeDebug("Before wrapperPause\n");
                pfplayer.getWrapperObj().WrapperPause();
                LogManager.writeDebug("After wrapperPause\n");
                videoRender.pause();
                audioRender.pause();
            }
        }


    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        LogManager.writeDebug("buffering percent ==" + percent);
        // The buffered percentage is scaled to the bar, so 40% of 1080 gives 432.
        videoSeekBar.setSecondaryProgress(videoSeekBar.getMax() * percent / 100);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogManager.writeDebug("onCompletion called");
        // Acts only for a playing hardware item that was not sent to the background and is not
        // preparing. An end under 5 s into a file longer than 5 s, or the 1/1 placeholder, retries
        // in software through 301; a real end stops and closes. An end at 1,200 ms of 600,000
        // retries.
        if (isHardwarePlayback && isPlaying) {
            if (clickHomeButton != 2 && !isPutHomeButton) {
                if (mediaState.getStateMedia() != 4 ||
                        !isHardwareLoading) {
                    LogManager.writeDebug("current position =" + changeTime.currentPositionInfo[1] + "================ " +
                            " length" + changeTime.currentPositionInfo[0]);
                    if ((changeTime.currentPositionInfo[1] < 5000 && changeTime.currentPositionInfo[0] > 5000) ||
                            (changeTime.currentPositionInfo[1] == 1 && changeTime.currentPositionInfo[0] == 1))
                        handler.sendEmptyMessage(301);
                    else
                        stop();
                }
            }
        } else
            LogManager.writeDebug("Exit On complete");
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        LogManager.writeInfo("video size changed: " + width + "x" + height);

        if (width == 0 || height == 0)
            LogManager.writeDebug("invalid video width(" + width + ") or height(" + height + ")");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogManager.writeInfo("HW Player PREPARED");
        // Clears the loading flag; the DLNA prepare thread does the same once prepare returns.
        isHardwareLoading = false;
    }

    // streamType: 1 is the audio stream, 0 is the video stream
    private synchronized void playingInfo(FilterState state, int streamType) {
        // Called by each renderer when its stream ends. The first report only marks its own
        // renderer STOP. The second finds the other one already STOP and then stops the engine if
        // no stop or switch owns it (checkState -1), hands off to a waiting switch by setting -5,
        // or posts 4 for updatePlay. If video ends first, its report marks video STOP, and audio's
        // later report takes the second branch.
        LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo");

        streamCount--;
        LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ----" + " 0");
        if (streamType == 1 && videoRender.getState() == FilterState.STOP) {
            LogManager.writeDebug(" Begin Audio  SetPlayINfo" + controlState.checkState);
            if (controlState.checkState == -1) {
                LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ----" + " 000");
                synchronized (pfplayer.wrapper) {
                    LogManager.writeDebug("Before Stop 2");
                    pfplayer.getWrapperObj().WrapperStop();
                    LogManager.writeDebug("After Stop");
                }
            }
            LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ----" + " 001");
            synchronized (this.controlState) {
                LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ----" + " 002");
                if (this.controlState.checkState == 4) {
                    LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ----" + " 003");
                    controlState.checkState = -5;
                    LogManager.writeDebug(" Audio change   SetPlayINfo");
                    return;
                }
            }
            if (handler != null)
                handler.sendEmptyMessage(4);
        } else if (streamType == 0 &&
                audioRender != null && audioRender.getState() == FilterState.STOP) {

            if (controlState.checkState == -1) {
                LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 001");
                synchronized (pfplayer.wrapper) {
                    LogManager.writeDebug("Before Stop 3");
                    pfplayer.getWrapperObj().WrapperStop();
                    LogManager.writeDebug("After Stop");
                }
            }
            LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 002");

            synchronized (this.controlState) {
                LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 003");
                if (this.controlState.checkState == 4) {
                    LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 004");
                    LogManager.writeDebug(" Video change   SetPlayINfo");
                    controlState.checkState = -5;
                    return;
                }
            }
            LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 005");
            if (handler != null)
                handler.sendEmptyMessage(4);
        }
        LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 00");
        if (streamType == 0 && videoRender != null) {
            LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ----" + " 0001");

            videoRender.setState(FilterState.STOP);
        }
        LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 01");
        if (streamType == 1 && audioRender != null) {
            LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ----" + " 0002");
            audioRender.setState(FilterState.STOP);
        }
        LogManager.writeDebug(" End PlayingInfo  SetPlayINfo");


    }

    @Override
    public void setPlayingInfo(FilterState state, int streamType) {
        playingInfo(state, streamType);
    }

    public String[] getSortString(String[] sBox) {
        // Sorts in place, ignoring case, and returns the same array. ".." sorts ahead of names
        // that start with a letter or digit, since '.' comes before them. A comparison that throws
        // counts as equal.
        Arrays.sort(sBox, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {

                try {
                    int r;
                    String s1;
                    String s2;
                    s1 = o1.toLowerCase();
                    s2 = o2.toLowerCase();
                    if (null != s1)
                        r = s1.compareToIgnoreCase(s2);
                    else
                        r = 0;
                    return r;
                } catch (Exception ex) {

                    return 0;
                }
            }
        });

        return sBox;
    }

    void setPath() {
        File pFile;

        pFile = new File(subtitle.srtParams.subtitleFilePath);
        if (pFile.isDirectory() == false) return;

        List<String> ucList = new ArrayList<String>();
        File[] subFiles = pFile.listFiles();
        if (subFiles != null) {
            String[] curFiles = pFile.list();

            for (int i = 0; i < subFiles.length; i++) {
                if (!subFiles[i].isHidden()) {
                    if (subFiles[i].isDirectory()) ucList.add(curFiles[i]);
                    else if (ListItemAdapter.m_srt != null && ListItemAdapter.m_srt.getCompareFormats(curFiles[i]))
                        ucList.add(curFiles[i]);
                }
            }
            String[] sBox = new String[ucList.size() + 1];
            if (sBox == null || sBox.length == 0) return;
            sBox[0] = "..";
            for (int i = 0; i < ucList.size(); i++) sBox[i + 1] = ucList.get(i);

            sBox = getSortString(sBox);

            controlView.setAdapter(new ListItemAdapter(this, sBox, true));
        }

    }

	void setFonts() {
		// Font menu. For .smi subtitles (type 2), the adapter gets the disable positions {1, -1}.
		// The menu state moves to the font level with no item chosen yet.
		String[] items = new String[] {
				LocalLanguage.getValue("id_51", "Font family"),
				LocalLanguage.getValue("id_52", "Size"),
				LocalLanguage.getValue("id_53", "Style"),
				LocalLanguage.getValue("id_54", "Color") };
		setListViewToTextAdapter(items);

		if (subtitle.srtParams.subtitleType == 2) {
			int[] dis = new int[] { 1, -1 };
			((TextAdapter) controlView.getAdapter()).setDisablePosition(dis);
		}
		subtitle.srtParams.srtTools = SrtTools.SrtTools_SrtFont;
		subtitle.srtParams.fontParams = SrtFontParams.SrtFontParams_None;

	}

	void setListViewToTextAdapter(String[] Items) {
		// A null array leaves the current adapter in place.
		if (Items != null) {
			controlView.setAdapter(new TextAdapter(this, Items, null));
			((TextAdapter) controlView.getAdapter()).SetAlpha(50);
		}

	}

	public void selectSubtitleThrough(final int Index, final String m_Name) {
		
		LogManager.writeDebug("Begin SelectSubtitleThrough Index "+Index+"Name "+m_Name);
		// 4 is the DLNA media state
		if (mediaState.getStateMedia() != 4)
			return;
		boolean m_is_seek = true;
		int m_Index = Index;
		String m_name = m_Name;
		if (m_Index < 0) {
			m_is_seek = false;
		}
		if (m_Index < 0) {
			int _Count = pfplayer.getWrapperObj().WrapperDLNAGetSubtitlesCount();
			if (_Count <= 0) {
				LogManager.writeDebug("  WrapperDLNAGetSubtitlesCount is    "
						+ _Count);
				return;
			}

			m_Index = 0;
			String[] m_StringNames = new String[_Count];
			pfplayer.getWrapperObj().WrapperDLNAFillSubtitlesNames(m_StringNames,
					_Count);
			m_name = m_StringNames[0];
			for (int k = 0; k < _Count; k++) {
				if (m_StringNames[k].trim().toLowerCase()
						.equalsIgnoreCase("srt")) {
					m_Index = k;
					m_name = m_StringNames[k];
					break;
				}
			}
		}
		int SubType = -1;

		if (m_name.equalsIgnoreCase("srt"))
			SubType = 1;
		if (m_name.equalsIgnoreCase("smi"))
			SubType = 2;
		long seekposition = 0;
		if (m_is_seek) {
			if (isHardwarePlayback && hardwarePlayer != null) {
				seekposition = hardwarePlayer.getCurrentPosition();
			} else {
				seekposition = changeTime.currentPositionInfo[1] / 1000;
			}

		}
		subtitle.stop();

		
		vobSubRender.stop();
		if (rightClick != null) {
			rightClick.setVisibility(View.GONE);
			leftClick.setVisibility(View.GONE);
			topResetClick.setVisibility(View.GONE);
		}
		if (subtitleBrowser != null)
			subtitleBrowser.setVisibility(View.GONE);

		
		String[] subtitleUrl = new String[2];

		if (m_name.equalsIgnoreCase("idx") || m_name.equalsIgnoreCase("sub")) {
			
			pfplayer.getWrapperObj().WrapperDLNASelectSubtitle(m_Index, m_name,
					subtitleUrl);

			
			vobSubRender.setVobFilePath("", seekposition, 1);
			vobSubRender.initVobSub(viewForSubtitle);
			subtitleBrowser.loadData("", "text/html", "UTF-8");
			if (m_is_seek)
				vobSubRender.start();

		} else if (SubType < 0) {
			LogManager.writeDebug("Not  yet support this subtitle :" + m_name
					+ " Index =" + m_Index);
			return;
		} else {

			LogManager.writeDebug("Index "+m_Index+"Name "+m_name);
			subtitle.srtParams = new SubtitleParams();
			subtitle.srtParams.disableSubtitle = false;

			subtitle.srtParams.subtitleFilePath = null;

			pfplayer.getWrapperObj().WrapperDLNASelectSubtitle(m_Index, m_name,
					subtitleUrl);

			subtitle.srtParams.subtitleType = SubType;
			if (subtitleBrowser != null)
				subtitleBrowser.setVisibility(View.VISIBLE);

			subtitle.SetUrl(subtitleUrl[0]);

			if (m_is_seek) {
				subtitle.seekTo(seekposition);				

				subtitle.start();
			}
			LogManager.writeDebug("-----------_URL----------------" + subtitleUrl[0]);
			
			LogManager.writeDebug("End  SelectSubtitleThrough");
		}
	}

	public boolean compareIsFolder(int index, String Name) {
		
		// The server's tracks (no browse path) hold no folder. Otherwise the name is resolved
		// against the current browse path.
		return subtitle.srtParams.subtitleFilePath == null ? false
				: new File(subtitle.srtParams.subtitleFilePath + "/" + Name)
						.isDirectory();

		
	}

	private void setMainSettings() {

		
		String[] m = new String[] { LocalLanguage.getValue("id_47", "Disable"),
				LocalLanguage.getValue("id_48", "Select File"),
				LocalLanguage.getValue("id_49", "Font") };

		subtitle.srtParams.srtTools = SrtTools.SrtTools_Main;

		setListViewToTextAdapter(m);
		if (subtitle.srtParams.subtitleType == -1) {
			int[] dis = new int[2];
			if (mediaState.getStateMedia() == 4) {
				int _Count = pfplayer.getWrapperObj()
						.WrapperDLNAGetSubtitlesCount();
				if (_Count <= 0) {
					dis[0] = -1;
				} else {
					dis[0] = 1;
				}
			} else
				dis[0] = 1;				

			dis[1] = vobSubRender.isExists() ? 0 : -1;
			((TextAdapter) controlView.getAdapter()).setDisablePosition(dis);
		}

	}

	void SrtManualOptions(final View arg, final int pos) {

		if (subtitle.srtParams.srtTools == SrtTools.SrtTools_Main) {
			if (pos == 0) {
				// Disable toggles both subtitle kinds together. The check mark appears when
				// subtitles become disabled and clears when they come back, and then the menu
				// closes.
				if (subtitle.exists() || vobSubRender.isExists()) {
					ImageView img = (ImageView) arg
							.findViewById(res.GetId(
									this.getBaseContext(),
									"ProDVD_selectedImage"));
					if (img != null) {
						if (subtitle.srtParams.disableSubtitle)
							img.setImageBitmap(null);
						else
							img.setImageResource(res.GetDrawable(
									this.getBaseContext(),
									"prodvd_selected_png"));
						this.updateBrowser("", "");
						vobSubRender.setDisableSubtitle(!subtitle.srtParams.disableSubtitle);
						subtitle.srtParams.disableSubtitle = !subtitle.srtParams.disableSubtitle;
						this.CloseOptionDialog();
						subtitle.srtParams.srtTools = SrtTools.SrtTools_None;

					} else {
						LogManager.writeDebug("not fount img");
					}
				}

			} else if (pos == 1) {
				subtitle.srtParams.srtTools = SrtTools.SrtTools_SrtFileSelection;

				// Filter for the file browser: a subtitle extension and an existing file in the
				// current folder.
				ListItemAdapter.m_srt = new CompareFormatsListener() {

					@Override
					public boolean getCompareFormats(final String name) {
						boolean f = false;
						try {
							LogManager
									.writeDebug("CompareFormatsListener " + name);
							if (name.toLowerCase().endsWith(".srt")
									|| name.toLowerCase().endsWith(".smi")
									|| name.toLowerCase().endsWith(".sub")
									|| name.toLowerCase().endsWith(".idx"))
								f = new File(subtitle.srtParams.subtitleFilePath
										+ "/" + name).isFile();
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						return f;
					}

					@Override
					public boolean getCompareIsFolder(int Index, String Name) {
						return compareIsFolder(Index, Name);
					}

				};
				if (mediaState.getStateMedia() == 4) {

					int _Count = pfplayer.getWrapperObj()
							.WrapperDLNAGetSubtitlesCount();
					if (_Count <= 0)
						return;
					String[] m_StringNames = new String[_Count];

					if (pfplayer.getWrapperObj().WrapperDLNAFillSubtitlesNames(
							m_StringNames, _Count) >= 0) {

						// No browse path marks the listing as the server's tracks.
						subtitle.srtParams.subtitleFilePath = null;
						controlView.setAdapter(new ListItemAdapter(this, m_StringNames,true));
						return;

					}

				}
				// Browsing starts in the movie's folder, or at the external storage root when the
				// path has no folder part.
				String Path = mediaItemsOptions
						.get(cursorDirection.currentMovieIndex).fullPath;
				if (Path.lastIndexOf("/") > 0)
					subtitle.srtParams.subtitleFilePath = Path.substring(0, Path.lastIndexOf("/"));
				else
					subtitle.srtParams.subtitleFilePath = Environment
							.getExternalStorageDirectory().getPath();

				setPath();

			} else if (pos == 2) {
				if (subtitle.srtParams.subtitleType != -1)
					setFonts();
			}
		} else if (subtitle.srtParams.srtTools == SrtTools.SrtTools_SrtFileSelection) {
			// In the DLNA state, while the server's tracks are listed, a row selects a track by its
			// position and name, and then the main menu is shown again.
			if (mediaState.getStateMedia() == 4 && subtitle.srtParams.subtitleFilePath == null) {						

				subtitle.stop();
				TextView txt = (TextView) arg.findViewById(res.GetId(
						this.getBaseContext(), "ProDVD_treeitem_text"));
				selectSubtitleThrough(pos, txt.getText().toString());
				setMainSettings();
			} else if (pos == 0) {
				// Row 0 ("..") goes up one level, stopping at "/", "/system" or any path of two
				// characters or fewer. "/a/b" gives "/a", and "/a" gives "/".
				if (subtitle.srtParams.subtitleFilePath.equals("/")
						|| subtitle.srtParams.subtitleFilePath
								.equals("/system")
						|| subtitle.srtParams.subtitleFilePath.length() <= 2)
					return;
				if (subtitle.srtParams.subtitleFilePath.lastIndexOf("/") == 0)
					subtitle.srtParams.subtitleFilePath = subtitle.srtParams.subtitleFilePath
							.substring(0, subtitle.srtParams.subtitleFilePath
									.lastIndexOf("/") + 1);
				else
					subtitle.srtParams.subtitleFilePath = subtitle.srtParams.subtitleFilePath
							.substring(0, subtitle.srtParams.subtitleFilePath
									.lastIndexOf("/"));
				setPath();
			} else {

				TextView txt = (TextView) arg.findViewById(res.GetId(
						this.getBaseContext(), "ProDVD_treeitem_text"));
				// Any other row appends its name to the path; a folder is listed, and a subtitle
				// file is loaded.
				subtitle.srtParams.subtitleFilePath += "/"
						+ txt.getText().toString();
				if (new File(subtitle.srtParams.subtitleFilePath).isDirectory())
					setPath();
				else
					try {
						String m_pathTemp = subtitle.srtParams.subtitleFilePath.toLowerCase();

						if ((m_pathTemp.endsWith(".srt")
								|| m_pathTemp.endsWith(".smi")
								|| m_pathTemp.endsWith(".idx") || m_pathTemp
								.endsWith(".sub"))
								&& new File(subtitle.srtParams.subtitleFilePath)
										.isFile()) {

							LogManager.writeDebug("set Srt Path="
									+ subtitle.srtParams.subtitleFilePath);
							subtitle.stop();
					
							vobSubRender.stop();

							if (subtitleBrowser != null)
								subtitleBrowser.setVisibility(View.GONE);
							// An .smi becomes type 2 and an .srt type 1. An .idx or .sub goes to
							// the VobSub renderer with the path minus its extension and the
							// current time in milliseconds, and the main menu returns.
							if (m_pathTemp.endsWith(".smi")) {
								if (subtitle.srtParams != null)
									subtitle.srtParams.subtitleType = 2;
							} else if (!m_pathTemp.endsWith(".srt")) {

								long time = 0;
								if (isHardwarePlayback)
									time = hardwarePlayer.getCurrentPosition();
								else
									time = changeTime.currentPositionInfo[1] / 1000;

								vobSubRender
										.setVobFilePath(subtitle.srtParams.subtitleFilePath
												.substring(
														0,
														subtitle.srtParams.subtitleFilePath
																.lastIndexOf(".")),time,0);
								vobSubRender.initVobSub(viewForSubtitle);
								vobSubRender.start();
								subtitleBrowser.loadData("", "text/html","UTF-8");
								setMainSettings();
								return;

							} else {
								if (subtitle.srtParams != null)
									subtitle.srtParams.subtitleType = 1;
							}
							updateBrowser("", "");
							setMainSettings();

							subtitle.SetFilePath(subtitle.srtParams.subtitleFilePath);

							if (subtitleBrowser != null) {

								subtitleBrowser.clearFormData();
								subtitleBrowser.cancelLongPress();
								subtitleBrowser.clearFocus();
								if (isHardwarePlayback)
									subtitle.seekTo(hardwarePlayer
											.getCurrentPosition());
								else {
									pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(changeTime.currentPositionInfo);
									subtitle.seekTo(changeTime.currentPositionInfo[1] / 1000);
								}

								subtitleBrowser.setVisibility(View.VISIBLE);
								subtitle.start();
							}

						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
			}

		} else if (subtitle.srtParams.srtTools == SrtTools.SrtTools_SrtFont) {

			String text = ((TextView) arg.findViewById(res.GetId(
					this.getBaseContext(), "ProDVD_view_item"))).getText()
					.toString();

			if (subtitle.srtParams.fontParams == SrtFontParams.SrtFontParams_None) {
				if (text.equals(LocalLanguage.getValue("id_52", "Size"))) {


					String[] item = new String[] {
							"10",
							"12",
							"14",
							"16",
							"18",
							"20",
							"22",
							"24",
							"26",
							"28",
							"30",
							"32",
							"36",
							"40"
					};
					this.setListViewToTextAdapter(item);
					if(this.subtitle.srtParams.fontsActiveIndexs[1]!=-1)
						((TextAdapter) controlView.getAdapter())
						.setSelectedChanged(this.subtitle.srtParams.fontsActiveIndexs[1]);
					else
					{
						// All entries have two digits, so the list is also in string order and
						// binarySearch can find the default size in it.
						int index=Arrays.binarySearch(item, ProDVD_Subtitle.defaultFontSize+"");
						((TextAdapter) controlView.getAdapter()).setSelectedChanged(index);
					}
					subtitle.srtParams.fontParams = SrtFontParams.SrtFontParams_Size;

				} else if (subtitle.exists()&& (subtitle.srtParams.subtitleType!=2)) {
					if (text.equals(LocalLanguage.getValue("id_51",
							"Font family"))) {
						subtitle.srtParams.fontParams = SrtFontParams.SrtFontParams_FontFamily;
						String[] items = ProDVD_Subtitle.readAllFonts();
						this.setListViewToTextAdapter(items);
						if (this.subtitle.srtParams.fontsActiveIndexs[0] != -1)
							((TextAdapter) controlView.getAdapter())
									.setSelectedChanged(subtitle.srtParams.fontsActiveIndexs[0]);

					} else if (text.equals(LocalLanguage.getValue("id_53",
							"Style"))) {
						String[] item = new String[] {
								LocalLanguage.getValue("id_55", "Normal"),
								LocalLanguage.getValue("id_56", "Bold"),
								LocalLanguage.getValue("id_57", "Italic"),
								LocalLanguage.getValue("id_58", "Underline") };

						this.setListViewToTextAdapter(item);
						if (this.subtitle.srtParams.fontsActiveIndexs[2] != -1)
							((TextAdapter) controlView.getAdapter())
									.setSelectedChanged(this.subtitle.srtParams.fontsActiveIndexs[2]);
						subtitle.srtParams.fontParams = SrtFontParams.SrtFontParams_Style;
					} else {
						this.setListViewToTextAdapter(ProDVD_Subtitle.ColorNames);
						if (this.subtitle.srtParams.fontsActiveIndexs[3] != -1)
							((TextAdapter) controlView.getAdapter())
									.setSelectedChanged(this.subtitle.srtParams.fontsActiveIndexs[3]);
						subtitle.srtParams.fontParams = SrtFontParams.SrtFontParams_Color;
					}
				}
			} else if (subtitle.srtParams.fontParams == SrtFontParams.SrtFontParams_Color) {

				// Each font pick stores its row, re-renders the current subtitle with the new
				// style and returns to the font menu.
				subtitle.srtParams.fontsActiveIndexs[3] = pos;
				if (subtitle.srtParams.htmlStyle == null)
					subtitle.srtParams.htmlStyle = new htmlFontStyle();

				subtitle.srtParams.htmlStyle.fontColor = text;
				this.updateBrowser(subtitle.getCurrentSubtitle(), "");
				
				setFonts();

			} else if (subtitle.srtParams.fontParams == SrtFontParams.SrtFontParams_Size) {
				
				if (subtitle.srtParams.htmlStyle == null)
					subtitle.srtParams.htmlStyle = new htmlFontStyle();

				subtitle.srtParams.htmlStyle.fontSize = text;
				subtitle.srtParams.fontsActiveIndexs[1] = pos;
				this.updateBrowser(subtitle.getCurrentSubtitle(), "");
				setFonts();

			} else if (subtitle.srtParams.fontParams == SrtFontParams.SrtFontParams_Style) {

				
				String txt = ((TextView) arg.findViewById(res.GetId(this.getBaseContext(), "ProDVD_view_item"))).getText().toString();
			
				// The localized label is mapped back to the fixed style name stored in htmlStyle.
				if (txt.equals(LocalLanguage.getValue("id_55", "Normal")))
					txt = "Normal";
				else if (txt.equals(LocalLanguage.getValue("id_56", "Bold")))
					txt = "Bold";
				else if (txt.equals(LocalLanguage.getValue("id_57", "Italic")))
					txt = "Italic";
				else
					txt = "Underline";
				subtitle.srtParams.fontsActiveIndexs[2] = pos;

				if (subtitle.srtParams.htmlStyle == null)
					subtitle.srtParams.htmlStyle = new htmlFontStyle();

				subtitle.srtParams.htmlStyle.fontStyle = txt;
				
				this.updateBrowser(subtitle.getCurrentSubtitle(), "");
				
				setFonts();

			} else if (subtitle.srtParams.fontParams == SrtFontParams.SrtFontParams_FontFamily) {
				LogManager.writeDebug("set font family back ");
				String txt = ((TextView) arg.findViewById(res.GetId(
						this.getBaseContext(), "ProDVD_view_item"))).getText()
						.toString();
				LogManager.writeDebug("Set Family name = " + txt);
				if (subtitle.srtParams.htmlStyle == null)
					subtitle.srtParams.htmlStyle = new htmlFontStyle();

				subtitle.srtParams.htmlStyle.fontFamily = txt;
				subtitle.srtParams.fontsActiveIndexs[0] = pos;
				this.updateBrowser(subtitle.getCurrentSubtitle(), "");
				setFonts();

			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		//for low Res Menu
		if (adapter.getId() ==  res.GetId(getBaseContext(), "ProDVD_LowResList") || adapter.getId() ==  res.GetId(getBaseContext(), "ProDVD_ServerList")) {
			
			if (activityForm  == 2) {
				lowResOptions.NeedExit = true;
				if (position != activeServerID) {
					startLoading();
					if (dvdThread != null)
						dvdThread = null;
					dvdThread = new ThreadCheckDvd(handler, true);
					textViewServerName.setText(adapter.getAdapter().getItem(position).toString());
					activeServerID = position;
					
					TextAdapter txAd = (TextAdapter) adapter.getAdapter();
					if (txAd != null) {
						dvdThread.setSelectedServer(txAd.items[position], txAd.uuid[position]);
						dvdThread.start();
					}
					else {
						LogManager.writeError("MoviePlayer onItemClick => TextAdapter object is NULL!");
					}
				}
			}
			else {
				//playing media files => loRes List  
				TextAdapter adp = (TextAdapter)adapter.getAdapter(); 
				if (adp != null && adp.getSelectedPosition() == position ) {
					closeLowResControl();
				}
				else {                    
                                    isEnableSkipFrameMode = false;
                                    startPlayWithLowRes(position);
                                    isSyncProblemDialogEnabled = true;
				}

				lowResOptions.NeedExit = true;
			}
		}
		else {
			// Other lists: a tap first closes media info, then subtitle menus handle it, and only
			// after that do DVD lists apply.
			if (isMediaInfoShowing) {
				CloseOptionDialog();
				isMediaInfoShowing=false;
				return;
			}

                        if (!isDVD && subtitle.srtParams != null && subtitle.srtParams.srtTools  != SrtTools.SrtTools_None) {
                            SrtManualOptions(view, position);
                            return;
                        }

			if (selectedObject == null)
				return;
			

			// During DVD playback (form 1) a pick only records a pending choice for the start
			// button; from the top menu (form 2) it is applied at once.
			isOptionDialogShowing = activityForm == 1;
			

			if (isOptionDialogShowing) {
				switch (selectedObject) {
				case Audio:
					indexAudio=position;
					((TextItemsAdapter)dvdControlListView.getAdapter()).setSelectedChanged(position, itemsFontSize);
					break;
				case Chapter:
					indexChapter=position;
					((TextItemsAdapter)dvdControlListView.getAdapter()).setSelectedChanged(position, itemsFontSize);
					break;
				case Subtitle:
					indexSubtitle=position;
					((TextItemsAdapter)dvdControlListView.getAdapter()).setSelectedChanged(position, itemsFontSize);
					break;
				default:
					break;
				}
				
			} else {
				LogManager.writeDebug("-------------------------ISO -----------");
				switch (selectedObject) {
				case Audio:
					
					if (pfplayer.getWrapperObj().WrapperDVDSelectStream(1, position) > 0) {
						showMessage("selected audio " + (position + 1));
					} else {
						showMessage("can't selected audio");
					}
					((TextItemsAdapter)dvdControlListView.getAdapter()).setSelectedChanged(position, itemsFontSize);
					break;

				case Background:
					((TextItemsAdapter)dvdControlListView.getAdapter()).setSelectedChanged(position, itemsFontSize);
					break;
				case Chapter:

					if (pfplayer.getWrapperObj().WrapperDVDSelectChapter( position) > 0) {
						showMessage("selected chapter " + (position + 1));
					} else {
						showMessage("can't selected chapter");
					}
					((TextItemsAdapter)dvdControlListView.getAdapter()).setSelectedChanged(position, itemsFontSize);	

                                        break;

				case Subtitle:
					if (pfplayer.getWrapperObj().WrapperDVDSelectStream(3, position) > 0) {
						showMessage("selected subtitle " + (position + 1));
					} else {
						showMessage("can't selected subtitle");
					}
					((TextItemsAdapter)dvdControlListView.getAdapter()).setSelectedChanged(position, itemsFontSize);
					break;

				case Title:
					
                                        if (pfplayer.getWrapperObj().WrapperDVDSelectTitle( position)  >0) {
						showMessage("Title selected " + (position+1));
					}
					else {
						showMessage("Can't select title");
					}
                                        setTitleInfo(LocalLanguage.getValue("id_62", "Title") + " " + (position+1), LogManager.getTimeString(pfplayer.getWrapperObj().WrapperDVDGetDuration(position)));
					((TextItemsAdapter)dvdControlListView.getAdapter()).setSelectedChanged(position, itemsFontSize);
					break;
				default:
					break;
				}

			}

		}

	}

	private void showMessage(String txt) {
		// Messages go only to the log, not to the screen.
		LogManager.writeDebug(txt);
	}

	/**
	 * The isDVD parameter shadows the field and picks the DVD list or the option list.
	 */
	private void clearList(boolean isDVD) {
		LogManager.writeDebug("Clear List");
		if (isDVD) {
			String[] list = { "Not found" };
                        list[0] = LocalLanguage.getValue("id_59", "Not found");
			dvdControlListView.setAdapter(new TextItemsAdapter(this, list));
		}
		else {
			String[] list = {"Not found"};
                        list[0] = LocalLanguage.getValue("id_59", "Not found");
			controlView.setAdapter(new TextAdapter(this, list, null));
		}
	}
}
