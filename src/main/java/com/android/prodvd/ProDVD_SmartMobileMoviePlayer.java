package com.android.prodvd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.prodvd.enums.DVDOptions;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.renders.AudioRenderer;
import com.android.prodvd.renders.ProDVD_VobSubRenderer;
import com.android.prodvd.renders.VideoRenderer;
import com.android.prodvd.subtitles.ProDVD_Subtitle;
import com.android.prodvd.ui.GLPanel;
import com.android.prodvd.ui.MediaSeekBar;
import com.android.prodvd.ui.Panel;
import com.android.prodvd.ui.VerticalSeekBar;
import com.android.prodvd.utils.EqualizerWrapper;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity hosting movie playback. It also receives MediaPlayer callbacks, list clicks and engine
 * messages routed through the handler.
 */
public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener, AdapterView.OnItemClickListener,
        UpdateTimeListener, PlayerController {

    /**
     * Dialog ids passed to showDialog and showDialogBox.
     */
    private static final int AUDIO_VIDEO_SYNC_PROBLEM = 2;
    private static final int DIALOG_BOOKMARK = 0;
    private static final int DTS_AUDIO_NOT_SUPPORT = 1;

    /**
     * Holds the LowRess control state shared between lowResAnimationRun and the UI thread.
     */
    static class LowResOptions {
        boolean isStarted = false;
        boolean NeedExit = false;
    }

    public static List<ItemMediaInfo> mediaItemsOptions;
    public static int vendorKey;
    public static boolean enableSurfaceRGBA8888 = false;
    public static boolean enableMediaOverlay = true;
    public static boolean setWindowTransparent = false;
    /**
     * Static two-element array shared by every instance; 304 passes both entries to the video
     * renderer.
     */
    public static int[] videoInfo = new int[2];
    public static ChangeTime changeTime = null;
    /**
     * Volatile because the handler and other threads read and write it.
     */
    public static volatile boolean isPlaying = false;
    public static boolean isDVD = false;
    public static boolean isPaused = false;
    private int activeServerID;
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
    ImageView iChange;
    ImageView imgAspectRatio;
    ImageView imgBack;
    ImageView imgMediaInfo;
    ImageView imgNext;
    ImageView imgPlayPause;
    ImageView imgStop;
    ImageView imgVolumeView;
    ImageView infoLowRess;
    private boolean isBookmarkDialogShowing;
    private CheckBox isCheckSyncEnabled;
    private volatile boolean isFront;
    private volatile boolean isHardwareLoading;
    LinearLayout lowResLayout;
    ListView lowResSelection;
    LinearLayout m_DVDServerListLayout;
    LinearLayout m_DVD_content;
    int m_aTitleIndex;
    private MediaState mediaState;
    private long microSec;
    String musicFileName;
    private volatile boolean optimizationChanged;
    LinearLayout panelControls;
    String path;
    ProgressDialog progressDialog;
    protected boolean resumeByBookmark;
    private ScreenReceiver screenLockReceiver;
    DVDOptions selectedObject;
    TextView srtSubtitleControl;
    ProDVD_Subtitle subtitle;
    WebView subtitleBrowser;
    ImageView subtitleSelection;
    TextView tCurrentTime;
    TextView textViewServerName;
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
    TextView leftClick = null;
    TextView rightClick = null;
    TextView topResetClick = null;
    int[] pktSize = new int[3];
    AudioRenderer audioRender = null;
    MediaPlayer hardwarePlayer = null;
    VideoRenderer videoRender = null;
    ProDVD_VobSubRenderer vobSubRender = null;
    EqualizerWrapper equalizerWrapper = null;
    syncclass useControl_second = null;
    CursorProperty cursorDirection = null;
    /**
     * Two-element buffer passed to WrapperGetCallbackEvent when checking for a sync problem.
     */
    int[] callbackCMD = new int[2];
    RelativeLayout optionDialog = null;
    String[] items = null;

    LowResOptions lowResOptions = new LowResOptions();                   

    View lastSelectionDVD;

    private int hardwarePlayingTime;

    private static int itemsFontSize = 22;    

    /**
     * Runnable for animation of LowRess control
     */

    Runnable lowResAnimationRun = new Runnable() {

        /**
         * Opens the LowRess control, keeps it for about five seconds unless asked to exit, then closes it
         */
        public void run() {
            // NeedExit is cleared before the control opens, so an exit request left over from an
            // earlier run cannot cut this one short.
            lowResOptions.NeedExit = false;
            handler.sendEmptyMessage(201);
            // Polls 50 times at 100 ms, about five seconds in all, and stops early once NeedExit
            // is set or lowResOptions becomes null.
            for (int i = 0; i < 50 && lowResOptions != null && lowResOptions.NeedExit == false; i++) {
                try {
                    Thread.sleep(100);
                }catch(Exception ex) {
                    ex.printStackTrace();
                    LogManager.writeError("lowResAnimation Ex: "+ex.toString());
                }
            }
            if (handler != null) handler.sendEmptyMessage(202); 
            // isStarted is cleared only after the close message is posted, so it stays true for
            // the whole time the control is open.
            lowResOptions.isStarted = false;            
        }

    };

    /**
     * Handler for messages from the engine callback and other threads
     */
    Handler handler = new Handler(new Handler.Callback() {

        // Always returns false, so the Handler's own handleMessage still runs after each message.
        @SuppressWarnings("deprecation")
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                	stopLoading();
                	// A result of 1 adds the DTS dialog, but the generic failure message is shown
                	// whatever the result.
                	int result = pfplayer.getWrapperObj().WrapperIsMediaCorrupted();
                    LogManager.writeInfo("Media is corrupted: "+result);
                    if (result == 1)
                        showDialogBox(DTS_AUDIO_NOT_SUPPORT);
                    
                    showMessage("initialisation playback failed ");
                    break;
                case 102:
                    changeSurfaceControls();
                    break;
                case 103:
                    // The sync dialog appears only while the loading progress is hidden and the
                    // callback event query returns something other than 1.
                    if (dlnaLoadingProgress.getVisibility() != View.VISIBLE)
                        if (pfplayer.getWrapperObj().WrapperGetCallbackEvent(callbackCMD) != 1) {
                            showDialog(AUDIO_VIDEO_SYNC_PROBLEM);                            
                        }
                    break;
                case 0:                    
                    // isPlaying is cleared before stop() so that other threads reading the
                    // volatile flag see playback as ended at once.
                    isPlaying = false;
                    stop();
                    break;
                case 3:                       	
                        setCurrentTime();
                    break;               
                case 4:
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
					updateBrawser(subtitle.getCurrentSubtitle(), "");                	
					break;
				case 9:
					  videoPlayingChange(false);;
                      break;
				case 10:                
				  // The subtitle text view is looked up once and then reused from the field.
				  if (srtSubtitleControl == null)
	                    srtSubtitleControl = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_srtSubtitleControl"));	                
	                srtSubtitleControl.setText(musicFileName);	                
	                LogManager.writeDebug("Video File Name is " + musicFileName);                	
					break;
				case 11:
					showDialogBox(0);
					break;
				case 25:					
				  srtContolsOpenOrClose(View.GONE);
					break;
				case 35:
					viewForDrawing.setVisibility(View.INVISIBLE);
					break;
				case 50:					
				  startVideoPlay();
					break;
				case 60:
                    stopLoading();

                    // lastSelectionDVD must already be set here. The selection then moves to
                    // titleSelection, which is enabled first.
                    lastSelectionDVD.setSelected(false);
                    titleSelection.setEnabled(true);
                    lastSelectionDVD = titleSelection;                    
                    lastSelectionDVD.setSelected(true);
                    setDefaultValue();
                    break;
				case 61:	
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
				  
                case 100:
                    stopLoading();
                    // A stored bookmark first shows the bookmark dialog; otherwise DVD playback
                    // starts at once.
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
					LogManager.writeDebug("Error text");
					if (viewForDrawing.getVisibility() != View.VISIBLE)
						viewForDrawing.setVisibility(View.VISIBLE);
					stopLoading();
					showPerformenceMessage();
					if (!isPlaying) {
						LogManager.writeDebug("play handler 300");
						play();
					}	
					changeLowResImage();
					LogManager.writeDebug("End Playing");    	
					break;
				case 301:
					// Unlike 302, playback parameters are reset before play().
					resetPlayBackParams();                
                    showPerformenceMessage();
                    LogManager.writeDebug("play handler 301");
                    play();
				    changeLowResImage();
                    // When the media state is 4 after play(), the seek position is checked and the
                    // loading indicators are hidden. isHardwareLoading is cleared in the same
                    // step.
                    if (mediaState.getStateMedia() == 4) {
                        checkSeekPos();
                        dlnaLoadingProgress.setVisibility(View.GONE);
                        bufferingInfo.setVisibility(View.GONE);
                        isHardwareLoading = false;
                    }
					break;
				case 302:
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
					// The renderer is initialised from the two videoInfo values before play(), and
					// the file name is updated afterwards.
					videoRender.initVideoRenderer(videoInfo[0], videoInfo[1]);
					LogManager.writeDebug("play handler 304");
					play();
					updateTextFileName();
					break;	
				case 305:
					// Both views are checked for null because this message can arrive from the
					// orientation timer.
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
					// Playback is paused while "Sync" is shown. Message 305 hides the indicators
					// and resumes.
					pause();
					break;
				case 402:
					startLoading();
					break;
				case 403:	
					stopLoading();
					break;				
                case 500:
                	checkEngineCallback();  
					IfDVDMenuShowing(); 
					break;
            }
            return false;
        }
    });

    /**
     * Field initializers run in textual order, so this must stay below the handler field; placed
     * above it, the callback would receive null.
     */
    EngineCallback callback = new EngineCallback(handler);   

    private int streamCount = 2;
    private int checkPlayMovieNextOrBack = 1;
    private int indexAudio = -1;
    private int indexSubtitle = -1;
    private int indexChapter = -1;
    private int error = -2;
    private boolean isHardwarePlayback = false;
    private int softOptimizationFlag = 0;

    DisplayMetrics outMetrics = new DisplayMetrics();

    private int activityForm = -1;
    private long seekPositionAfterPutHome = -1L;
    private boolean isPutHomeButton = true;
    private boolean isOptionDialogShowing = false;
    private boolean isMediaInfoShowing = false;
    private boolean isMusicPlaying = false;
    private AlertDialog avSyncDialog = null;
    private boolean isSyncProblemDialogEnabled = true;
    protected boolean isUserAgree = true;
    protected boolean isSyncChecked = true;
    protected boolean isEnableSkipFrameMode = false;
    String bookmarkPositionTime = null;
    Bitmap frameBitmap = null;
    protected float delta = outMetrics.xdpi / 2.54F / 3.0F;
    int clickHomeButton = 0;
    int activeIndex = -1;
    int sizeChanged = 0;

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

	/**
	 * Returns one of the Configuration.ORIENTATION_ constants.
	 */
	public int getScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        LogManager.writeInfo("onConfigurationChanged");
        // Only a change to landscape schedules a resume. Portrait and undefined orientations are
        // only logged.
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
                    // isPaused is cleared before 305 is posted, so the resumed play is not treated
                    // as paused.
                    isPaused = false;
                    handler.sendEmptyMessage(305);
                }
            };
            // The task runs on the Timer's own thread, so it only posts 305 rather than touching
            // views. The 1000 ms delay gives the new layout time to settle before playback
            // resumes.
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

    
}
