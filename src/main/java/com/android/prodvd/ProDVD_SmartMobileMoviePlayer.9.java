package com.android.prodvd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.prodvd.enums.DVDOptions;
import com.android.prodvd.interfaces.OnMuviePlay;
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

/**
 * Plays media either through the native wrapper or through a hardware MediaPlayer. clickHomeButton
 * uses 0 for normal, 1 for a full stop and 2 for a pause that will resume.
 */
public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener, AdapterView.OnItemClickListener,
        UpdateTimeListener, PlayerController {

    int sizeChanged = 0;
    int clickHomeButton = 0;
    TextView leftClick = null;
    TextView rightClick = null;
    TextView topResetClick = null;
    /** Panel for player */
    Panel viewForHardware;
    GLPanel viewForDrawing;
    Panel viewForSubtitle;
    String musicFileName;
    WebView subtitleBrowser;
    String path;
    MediaSeekBar videoSeekBar;
    TextView srtSubtitleControl;
    ImageView imgPlayPause;
    ImageView imgBack;
    ImageView imgNext;
    /** Controls onscreen */
    RelativeLayout topControl;
    ThreadCheckDvd dvdThread;
    ImageView subtitleSelection;
    ImageView audioSelection;
    /** DVD: Chapter selection */
    ImageView chapterSelection;
    /** DVD: Title selection */
    ImageView titleSelection;
    /** Low-res: resolution selection */
    ListView lowResSelection;
    LinearLayout lowResLayout;
    ProgressBar dlnaLoadingProgress;
    ListView controlView;
    ListView dvdControlListView;
    /** DVD: container for DVD selection button */
    LinearLayout m_DVD_content;
    LinearLayout panelControls;
    ImageView iChange;
    ImageView imgAspectRatio;
    ImageView infoLowRess;
    ImageView imgVolumeView;
    VerticalSeekBar volumeSeekBar;
    AudioManager audioManager;
    ImageView btnStart;
    ImageView btnStop;
    TextView tCurrentTime;
    TextView textViewServerName;
    private SurfaceHolder holder;
    private ScreenReceiver screenLockReceiver;
    /**
     * Filled in place by WrapperGetVideoInfo(): index 0 is width, index 1 is height.
     */
    public static int[] videoInfo = new int[2];
    /**
     * Also used as a lock around changes to isPlaying.
     */
    public static ChangeTime changeTime = null;
    public static volatile boolean isPlaying = false;
    public static boolean isDVD = false;
    public static boolean isPaused = false;
    private volatile boolean isFront;
    private boolean isHardwarePlayback = false;
    private volatile boolean isHardwareLoading;
    private int activityForm = -1;
    syncclass useControl_second = null;
    AudioRenderer audioRender = null;
    private MediaState mediaState;
    /** Hardware player */
    MediaPlayer hardwarePlayer = null;
    VideoRenderer videoRender = null;
    /** Subtitle renderer */
    ProDVD_VobSubRenderer vobSubRender = null;
    CursorProperty cursorDirection = null;
    RelativeLayout optionDialog = null;
    String[] items = null;
    ProDVD_Subtitle subtitle;
    EqualizerWrapper equalizerWrapper = null;
    public static List<ItemMediaInfo> mediaItemsOptions;
    DVDOptions selectedObject;
    ProgressDialog progressDialog;
    UpdateTimeControl timeControl;
    /**
     * -1 means no position saved; otherwise it holds the hardware player position captured before
     * release.
     */
    private long seekPositionAfterPutHome = -1;
    private boolean isPutHomeButton = true;
    LowResOptions lowResOptions = new LowResOptions();

    /**
     * Gets the size first and the offset second, while layout() needs right and bottom edges,
     * hence w + left and h + top.
     */
    private void changeSize(int w, int h, int left, int top) {
        viewForDrawing.setMoviePadding(left, top, w, h);

        if (!isDVD) {
            viewForHardware.layout(left, top, w + left, h + top);
        } else
            // in DVD mode the hardware panel is hidden
            if (viewForHardware.getVisibility() == View.VISIBLE) {
                viewForHardware.setVisibility(View.GONE);
            }
    }

    private void getOrginalVideoSize() {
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
            m_SurfaceW = sw;
            m_SurfaceH = sh;
        }

        int x = (sw - m_SurfaceW) / 2;
        int y = (sh - m_SurfaceH) / 2;

        // Centring offsets: half of the unused width and height.
        changeSize(m_SurfaceW, m_SurfaceH, x, y);
        imgAspectRatio.setImageResource(res.GetDrawable(getBaseContext(), "btn_full_screen"));
        // A value of 2 marks the fitted size, matching the full-screen button image set just
        // above.
        if (sizeChanged != 2)
            sizeChanged = 2;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Releases view and player references, disabling the equalizer before it is dropped.
     * cursorDirection is used as a lock, so it must be non-null when this is called.
     */
    private void clearAllVariavles() {
        LogManager.writeWarning("CLEAR ALL VARIABLES");
        if (isDVD) {
            clearDvdImages();
            if (equalizerWrapper != null) {
                equalizerWrapper.disable();
            }
            equalizerWrapper = null;
        }
        LogManager.writeDebug("Begin  clearAllVariavles");
        // The subtitle and time view are cleared under the activity lock.
        synchronized (this) {
            tCurrentTime = null;
            if (subtitle != null)
                subtitle.srtParams = null;
            subtitle = null;
        }
        imgPlayPause = null;
        imgBack = null;
        imgNext = null;
        iChange = null;
        imgAspectRatio = null;
        infoLowRess = null;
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

        // Child views are removed before the list references are dropped.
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
        if (dvdThread != null) {
            try {
                dvdThread.notifyAll();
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
        musicFileName = null;
        progressDialog = null;
        m_DVD_content = null;
        btnStart = null;
        btnStop = null;
        lowResOptions = null;
        handler = null;
        mediaState = null;
        LogManager.writeDebug("End  clearAllVariavles");
    }

    @Override
    protected void onDestroy() {
        LogManager.writeDebug("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$               onDestroy                  ================BBBBBBBBBEEEEEEEEEEEEEN");
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // The XOR is done only when the flag is set, so it always clears the flag and never sets
        // it.
        if ((lp.flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
            lp.flags = lp.flags ^ android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            LogManager.writeDebug("OKOK");
        }

        if (screenLockReceiver != null) {
            this.unregisterReceiver(screenLockReceiver);
            screenLockReceiver = null;
        }
        // Must come before clearAllVariavles(), which sets videoRender to null.
        if (videoRender != null) {
            videoRender.destroyVideoRenderer();
        }
        clearAllVariavles();
        // Layout cleanup errors are only logged so that super.onDestroy() always runs; form 2 uses
        // the DVD settings root instead of the player root.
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
        LogManager.writeDebug("MoviePlayer onPause()");
        LogManager.writeDebug("isPutHomeButton = " + isPutHomeButton);
        isFront = false;
        if (isDVD) {
            // A DVD is marked paused unless this is a full stop.
            if (clickHomeButton != 1)
                isPaused = true;
        }

        if (activityForm == 2) {
            LogManager.writeDebug("Form 2 onPause MoviePlayer");
            super.onPause();
        } else {
            // A value of 1 means a full stop: the timer, native wrapper and hardware player are
            // stopped and released, and nothing resumes on return.
            if (clickHomeButton == 1) {
                LogManager.writeDebug("clickHomeButton == 1 *");
                try {
                    if (activityForm == 1) {
                        LogManager.writeDebug("activityForm == 1 *");
                        timeControl.stopTimeTimer();
                        // changeTime is used as a lock, so it must be non-null here; any exception
                        // in this block is only logged so that super.onPause() still runs.
                        synchronized (changeTime) {
                            isPlaying = false;
                        }
                        if (pfplayer.wrapper != null) {
                            synchronized (useControl_second) {
                                // WrapperStop() is called only when checkState is -1, and it is
                                // checked under the same lock that guards it.
                                if (useControl_second.checkState == -1) {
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
                // A value of 2 marks a soft leave: playback is paused, not torn down, and the
                // callback below sets the value back to 0 and resumes when the panel reports play.
                clickHomeButton = 2;
                LogManager.writeDebug("pause 04 *");
                pause();
                LogManager.writeDebug("playViaHardWare==  *" + isHardwarePlayback);
                if (isHardwarePlayback == false) {
                    LogManager.writeDebug("playViaHW  *" + isHardwarePlayback);
                    // The hardware panel is shown so its play callback can fire; for software
                    // playback the callback hides it again.
                    viewForHardware.setVisibility(View.VISIBLE);
                    viewForHardware.setOnPlay(new OnMuviePlay() {
                        public void MediaPlay(int videoWidth, int videoHeight) {
                            clickHomeButton = 0;
                            if (isHardwarePlayback == false)
                                viewForHardware.setVisibility(View.INVISIBLE);
                            LogManager.writeDebug("play MediaPlay 3 *");
                            play();
                        }
                    });

                } else {
                    isPutHomeButton = true;
                    // The position is saved before release so playback can later seek back to it.
                    // A player that is still loading is left alone here, while onStop() releases
                    // it anyway.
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
                    viewForHardware.setOnPlay(new OnMuviePlay() {
                        public void MediaPlay(int videoWidth, int videoHeight) {
                            clickHomeButton = 0;

                            if (vobSubRender != null && vobSubRender.isExists()) {
                                // A visibility of 0 is View.VISIBLE, so the subtitle panel is
                                // shown only if it was hidden.
                                if (viewForSubtitle.getVisibility() != 0)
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
        LogManager.writeDebug("MoviePlayer onStop()");
        if (activityForm == 2) {
            super.onStop();
        } else {
            // Same teardown and resume logic as onPause(), except the hardware player is released
            // even while it is loading.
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
                            synchronized (useControl_second) {
                                if (useControl_second.checkState == -1) {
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
                    viewForHardware.setOnPlay(new OnMuviePlay() {
                        public void MediaPlay(int videoWidth, int videoHeight) {
                            clickHomeButton = 0;
                            // Null check, because clearAllVariavles() may have cleared the panel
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
                    viewForHardware.setOnPlay(new OnMuviePlay() {
                        public void MediaPlay(int videoWidth, int videoHeight) {
                            clickHomeButton = 0;

                            if (vobSubRender != null && vobSubRender.isExists()) {
                                if (viewForSubtitle.getVisibility() != 0)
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
        // clearAllVariavles() sets audioManager to null, so it is fetched again before the volume
        // bar is synced to the music stream.
        if (audioManager == null)
            audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Override
    protected void onUserLeaveHint() {
        LogManager.writeDebug("MoviePlayer onUserLeaveHint");
        // Leaving through Home or a task switch arms the redraw and resume path in
        // onWindowFocusChanged().
        isPutHomeButton = true;
        super.onUserLeaveHint();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogManager.writeDebug("MoviePlayer hasFocus  = " + hasFocus);
        // Form 2: all video surfaces are hidden while focus is away and restored through message
        // 102 once it returns.
        if (activityForm == 2) {
            LogManager.writeDebug("Activity form: " + activityForm);
            if (!hasFocus) {
                LogManager.writeDebug("Has focus: " + hasFocus);
                viewForDrawing.setVisibility(View.INVISIBLE);
                viewForSubtitle.setVisibility(View.INVISIBLE);
                viewForHardware.setVisibility(View.GONE);
            } else {
                // Wait one second after focus returns before sending 102; the handler check is
                // needed because clearAllVariavles() sets handler to null.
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
            // While the flag is set, gaining focus clears it and losing focus keeps it, so the
            // redraw and resume below run once per return.
            if (isPutHomeButton) {
                isPutHomeButton = !hasFocus;
                LogManager.writeDebug("onFocusChange... isPutHomeButton: " + isPutHomeButton);
                // The last frame is redrawn only while a DVD menu is showing.
                if (isDVD && pfplayer.getWrapperObj().WrapperDVDIsMenuShowing() == 1) {
                    videoRender.drawLast();
                } else {
                    LogManager.writeInfo("Last subtitle not redraw => is not dvd or dvd menu.");
                }
                super.onWindowFocusChanged(hasFocus);
                // Only hardware playback of non-DVD sources restarts here; software playback
                // restarts through the surface-wait path below.
                if (isHardwarePlayback && !isDVD) {
                    LogManager.writeError("Play...");
                    play();
                }
                LogManager.writeDebug("onWindowFocusChange finished");
            } else {
                if (hasFocus == true) {
                    LogManager.writeDebug("hasFocus is TRUE");
                    if (viewForDrawing.getVisibility() != View.VISIBLE) {
                        // Runs on a separate thread so the sleeps and polling do not block the UI
                        // thread. It sends 102 after 500 ms and, for software playback, sends 302
                        // only once the drawing surface is valid.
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
                                if (!isHardwarePlayback) {
                                    // wait until the drawing surface becomes valid
                                    SurfaceHolder holder = viewForDrawing.getHolder();
                                    Surface surface = holder.getSurface();
                                    // Polls every 100 ms and has no timeout; 302 is not sent until
                                    // the surface becomes valid.
                                    while (true) {
                                        if (!surface.isValid()) {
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
}
