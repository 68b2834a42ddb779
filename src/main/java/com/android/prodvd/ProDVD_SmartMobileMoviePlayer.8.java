package com.android.prodvd;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.prodvd.enums.SrtTools;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.renders.ProDVD_VobSubRenderer;
import com.android.prodvd.renders.VideoRenderer;
import com.android.prodvd.subtitles.ProDVD_Subtitle;
import com.android.prodvd.subtitles.SubtitleParams;
import com.android.prodvd.ui.GLPanel;
import com.android.prodvd.ui.MediaSeekBar;
import com.android.prodvd.ui.Panel;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;
import java.util.List;

/**
 * Playback activity covering software (GL) rendering, hardware MediaPlayer playback, DVD menus and
 * subtitles. It moves through the playlist in mediaItemsOptions.
 */
public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener,
        AdapterView.OnItemClickListener, UpdateTimeListener, PlayerController {
    /**
     * Filled by WrapperGetVideoInfo and read as width, height.
     */
    public static int[] videoInfo = new int[2];
    // Options setted to Options Panel.
    public static List<ItemMediaInfo> mediaItemsOptions;// Used for options.
    public static ChangeTime changeTime = null;
    /**
     * Volatile because it is read from the playback-start thread and the UI thread.
     */
    public static volatile boolean isPlaying = false;
    public static boolean isDVD = false;
    // GLPanel for OpenGL drawing.
    GLPanel viewForDrawing;
    // Custom panel for subtitle drawing.
    Panel viewForSubtitle;
    // Panel for hardware playback.
    Panel viewForHardware;
    WebView subtitleBrowser;
    TextView leftClick = null, rightClick = null, topResetClick = null;
    MediaPlayer hardwarePlayer = null;
    ProDVD_Subtitle subtitle;
    VideoRenderer videoRender = null;
    ProDVD_VobSubRenderer vobSubRender = null;
    ProgressBar dlnaLoadingProgress;
    UpdateTimeControl timeControl;
    syncclass useControl_second = null;
    MediaSeekBar videoSeekBar;
    String path;
    ImageView btnStop, imgAspectRatio, titleSelection;
    LinearLayout m_DVD_content;
    CursorProperty cursorDirection = null;
    RelativeLayout optionDialog = null;
    TextView bufferingInfo;
    // Object that represents the current state of player.
    private MediaState mediaState;
    View lastSelectionDVD;
    private int streamCount = 2;
    /**
     * Last direction used: 0 back, 1 next.
     */
    private int checkPlayMovieNextOrBack = 1;
    private int windowHeight, windowWidth;
    private int error = -2;
    private volatile boolean isHardwareLoading;
    private boolean isHardwarePlayback = false;
    DisplayMetrics outMetrics = new DisplayMetrics();
    private int activityForm = -1;
    private boolean isOptionDialogShowing = false, isMediaInfoShowing = false;
    private boolean isMusicPlaying = false;
    LowResOptions lowResOptions = new LowResOptions();
    int sizeChanged = 0;

    private void startDVDPlayback() {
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
        // If codec tag params for 2 fail, the subtitle panel falls back to the video size from
        // WrapperGetVideoInfo.
        if (pfplayer.getWrapperObj()
                .WrapperGetCodecTagParams(2, wh) < 0) {
            LogManager.writeDebug("Errrrrrrrrrrrrrrrror Text --------------");
            wh[0] = videoInfo[0];
            wh[1] = videoInfo[1];
        }
        viewForSubtitle.setSize(wh[0], wh[1]);
        changeTime.elapsed = 1000000;
        useControl_second.taochDowdUp = true;
        // Playback starts in full-size mode; sizeChanged becomes 0.
        getFullVideoSize();
        WindowManager.LayoutParams lp = getWindow()
                .getAttributes();
        // Keep-screen-on and brightness are changed only when the flag is not already set.
        if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0) {
            lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            lp.screenBrightness = 255.0F;
        }

        getWindow().setAttributes(lp);
        LogManager.writeDebug("play startDVDPlayback");
        play();
    }

    private void showDVDTopMenu() {
        LogManager.writeDebug("showDVDTopMenu() called...");
        // With the original DVD menu option, the top menu closes the activity instead of showing
        // the built-in one.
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
            // Clears keep-screen-on; the XOR only runs when the bit is set, so it always clears.
            if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
                lp.flags ^= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            }
            getWindow().setAttributes(lp);
            activityForm = 2;
            int result = pfplayer.getWrapperObj().WrapperIsMediaCorrupted();
            LogManager.writeInfo("Media is corrupted: " + result);
            // A wrapper result of 1 means corrupted media, which shows dialog 1 before defaults
            // are reset.
            if (result == 1) {
                showDialogBox(1);
            }
            setDefaultValue();
        }
    }

    private void changePositionMonualSeek(int topMargin) {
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
        // The reset button sits directly above the seek buttons, offset by its own height.
        pr2.topMargin = topMargin - ((RelativeLayout.LayoutParams) topResetClick
                .getLayoutParams()).height;
        topResetClick.setLayoutParams(pr2);
    }

    private void showManualControls(MotionEvent event, int topMargin) {
        if (subtitle.srtParams != null) {
            subtitle.srtParams.cancelchangeText = -1;
            // Toggles only when VobSub is present or the finger moved 5 px or less horizontally,
            // so swipes do not flip the controls.
            if (vobSubRender.isExists()
                    || !(Math.abs(event.getX() - cursorDirection.lastToachX) > 5.0F)) {
                changePositionMonualSeek(topMargin);
                if (leftClick.getVisibility() == View.VISIBLE
                        && rightClick.getVisibility() == View.VISIBLE) {
                    // closeTime -100 when hiding, and 5 when showing. The hide write is done under
                    // the srtParams lock.
                    srtContolsOpenOrClose(View.GONE);
                    synchronized (subtitle.srtParams) {
                        subtitle.srtParams.closeTime = -100;
                    }
                } else {
                    if (subtitle.srtParams != null)
                        subtitle.srtParams.closeTime = 5;
                    srtContolsOpenOrClose(View.VISIBLE);
                }
            }
        }
    }

    private void updateBrawser(String str, String type) {
        if (subtitle == null || subtitleBrowser == null)
            return;
        LogManager.writeDebug("Begin  UpdateBrawser ----");
        // Nothing is drawn in the browser while VobSub subtitles exist or text subtitles are
        // disabled or absent.
        if ((vobSubRender != null && vobSubRender.isExists())
                || subtitle.srtParams == null || subtitle.srtParams.disableSubtitle)
            return;
        // "show" and "clear" move cancelchangeText up and down unless it is -1. Text is blanked
        // only while it is -1, which showManualControls sets.
        if (type.equals("show")) {
            try {
                RelativeLayout.LayoutParams prm = (RelativeLayout.LayoutParams) subtitleBrowser.getLayoutParams();
                prm.height = 100;
                prm.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                // A zero width falls back to 80% of the window; with a 1280 px window that is
                // 1024.
                if (prm.width == 0)
                    prm.width = (int) ((windowWidth) * 0.8);
                subtitleBrowser.setLayoutParams(prm);

                // Loads an empty page and sleeps 150 ms on the calling thread. If the view's width
                // is still under 10 afterwards, it is forced to 50 and reloaded before the real
                // text is loaded.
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

                subtitleBrowser.loadData(str, "text/html", "UTF-8");
            } catch (Exception ex) {
                ex.printStackTrace();
                LogManager.writeDebug("Can't show Text");
            }
            // Unless the user has moved the subtitle (isChange), it is anchored from the bottom.
            // With height WRAP_CONTENT (-2) and windowHeight 720, topMargin becomes 622.
            if (!subtitle.srtParams.isChange)
                ((RelativeLayout.LayoutParams) subtitleBrowser.getLayoutParams()).topMargin = (int) (windowHeight
                        - ((RelativeLayout.LayoutParams) subtitleBrowser
                        .getLayoutParams()).height - 100);
            if (subtitleBrowser.getVisibility() != View.VISIBLE)
                subtitleBrowser.setVisibility(View.VISIBLE);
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
                // Retries the blank line with a null MIME type and encoding when the first load
                // throws.
                subtitleBrowser.loadData("<br/>", null, null);
            }
        }
    }

    void checkingVideoStateAndPlay(final boolean isThread) {
        LogManager.writeDebug("Start Player\n + isThread " + isThread);
        // Subtitles, VobSub and the time timer are stopped before the decoder so none of them
        // keeps reading from it during the stop.
        isMusicPlaying = true;
        subtitle.stop();
        vobSubRender.stop();
        timeControl.stopTimeTimer();
        LogManager.writeDebug("Subtitle stoped.");
        // checkState 4 is written under the wrapper lock together with WrapperStop. The software
        // wait loop below then waits for the state to leave 4.
        synchronized (pfplayer.wrapper) {
            useControl_second.checkState = 4;
            LogManager.writeDebug("Before Stop 1");
            pfplayer.getWrapperObj()
                    .WrapperStop();
            LogManager.writeDebug("After Stop 1");
        }
        // The hardware player is released and nulled, so it cannot be reused after a movie switch.
        if (isHardwarePlayback) {
            useControl_second.checkState = -1;
            try {
                videoRender.pause();
                videoRender.destroy();
                LogManager.writeDebug("HW before release 2");
                hardwarePlayer.stop();
                hardwarePlayer.release();
                hardwarePlayer = null;
            } catch (Exception ex) {
                LogManager.writeDebug(" m_hardPlayer err Code "
                        + ex.toString());
            }
        }
        LogManager.writeDebug("Start After HW stop " + isPlaying);
        if (!isHardwarePlayback
                && (isPlaying || (viewForDrawing.getVideoRender().isPlaying()))) {
            LogManager.writeDebug("SW && isPlaying");
            // Polls up to 100 times at 100 ms, about 10 s, for the decoder to report -5 or -1. It
            // keeps waiting in state 4 while streamCount > 0, and stops waiting during the last
            // two iterations.
            int index = 100;
            while (index-- > 0) {
                LogManager.writeInfo("Index " + index);
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                    LogManager.writeDebug(ex.toString());
                }
                synchronized (useControl_second) {
                    LogManager.writeDebug("--------WAIT |||||||####"
                            + useControl_second.checkState);
                    if ((useControl_second.checkState == 4
                            && streamCount > 0 && index > 2)) {
                        LogManager.writeDebug("CONTINUE");
                        continue;

                    } else if (useControl_second.checkState == -5
                            || useControl_second.checkState == -1) {

                        useControl_second.checkState = -1;
                        LogManager.writeDebug("Start VIDEO PLAY by THREAD ");
                        starVideoPlaybacktByThread(isThread);
                        return;
                    }
                }
            }
        } else {
            useControl_second.checkState = -1;
        }
        LogManager.writeDebug("--------WAIT |||||||####"
                + useControl_second.checkState);

        // If the wait loop ran out while isPlaying was still true, software playback is not
        // started here.
        if (!isPlaying || isHardwarePlayback)
            starVideoPlaybacktByThread(isThread);
    }

    private void starVideoPlaybacktByThread(final boolean isThread) {
        LogManager.writeDebug("startVideoPlaybackByThread " + isThread);
        // isThread true means the caller is already off the UI thread, so playback starts inline.
        // Otherwise the progress bar is shown and a new thread does the blocking start.
        if (isThread) {
            videoPlayingChange(true);
            isMusicPlaying = false;
        } else {
            dlnaLoadingProgress.setVisibility(View.VISIBLE);
            bufferingInfo.setText(null);
            bufferingInfo.setVisibility(View.GONE);
            Thread th = new Thread(new Runnable() {
                public void run() {
                    videoPlayingChange(true);
                    isMusicPlaying = false;
                }
            });
            th.start();
        }
    }

    private void checkMoviePosition(int NextOrBack) {
        // Back wraps around: an index of 0 or less becomes size, then the decrement lands on the
        // last item. With 3 items, 0 goes to 3, then 2. This branch dereferences cursorDirection
        // without a null check.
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
                    // Next wraps around: the last index (size - 1) is set to -1, so the increment
                    // lands on 0.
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
        // The index must be within 0..size-1 here, which the wrap-around above keeps when the list
        // has items.
        if (cursorDirection != null && mediaItemsOptions != null)
            path = mediaItemsOptions.get(cursorDirection.currentMovieIndex).fullPath;
        else
            LogManager.writeError("objects is null -------");
    }

    void PlayMovieNextOrBack(int NextOrBack, boolean isThread) {

        // isMusicPlaying acts as the switch-in-progress flag. It is set in
        // checkingVideoStateAndPlay and cleared only after videoPlayingChange returns, so a second
        // next/back is ignored meanwhile. Single-item lists and DVDs never switch.
        if (!isMusicPlaying && !isDVD) {
            LogManager.writeDebug("start Checking  old Path= " + path);
            if (mediaItemsOptions != null && mediaItemsOptions.size() > 1) {

                checkMoviePosition(NextOrBack);
                checkPlayMovieNextOrBack = NextOrBack;
                checkingVideoStateAndPlay(isThread);
            }
        }
    }

    private void checkTouchEvent(MotionEvent event) {
        LogManager.writeDebug("caLL checkTouchEvent()");
        if (cursorDirection == null)
            return;
        lowResOptions.NeedExit = true;
        cursorDirection.currentToachX = event.getX();
        cursorDirection.currentToachY = event.getY();
        LogManager.writeWarning("isTouch  = false 3");
        useControl_second.isTouch = false;
        int isShowing;
        LogManager.writeDebug("before check DVD Menu is showing...");
        isShowing = pfplayer.getWrapperObj()
                .WrapperDVDIsMenuShowing();
        LogManager.writeDebug("after check DVD Menu is showing...");
        if (isDVD && isShowing == 1 && dlnaLoadingProgress.getVisibility() != View.VISIBLE && isPlaying) {
            if (cursorDirection.isMove)
                return;
            float deltaX = event.getX() - cursorDirection.lastToachX, deltaY = event
                    .getY() - cursorDirection.lastToachY;
            LogManager.writeDebug("BEFORE SEND TOUCH MOVE AROUND");
            // A swipe counts only past one centimetre on either axis, since dpi / 2.54 is pixels
            // per cm. At xdpi 320 that is about 126 px.
            if (Math.abs(deltaX) > (outMetrics.xdpi / 2.54F)
                    || Math.abs(deltaY) > (outMetrics.ydpi / 2.54F)) {
                // The dominant axis picks the direction: 1 left, 2 up, 3 right, 4 down. Screen Y
                // grows downward, so a negative deltaY is an upward swipe.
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
                // Latches once the wrapper answers 1. While isMove stays set, the check above
                // returns before any further menu move is sent.
                if (!cursorDirection.isMove)
                    cursorDirection.isMove = isShowing == 1 ? true : false;

            }
            LogManager.writeDebug("AFTER SEND TOUCH MOVE AROUND");
        }

        // A VobSub selection consumes the touch. It creates srtParams if needed so
        // showManualControls can run.
        if (vobSubRender.isExists() && vobSubRender.isSelectedForChange()) {
            vobSubRender.setSelectedForChange(false);
            if (subtitle.srtParams == null)
                subtitle.srtParams = new SubtitleParams();
            showManualControls(event,
                    vobSubRender.getTopPosition());
            return;
        }

        // A touch while the option dialog is open only closes it.
        if (optionDialog != null
                && optionDialog.getVisibility() == View.VISIBLE) {
            CloseOptionDialog();
            isMediaInfoShowing = false;
            if (subtitle != null && subtitle.srtParams != null)
                subtitle.srtParams.srtTools = SrtTools.SrtTools_None;
            isOptionDialogShowing = false;
            return;
        }

        int w = (int) Math.abs(cursorDirection.currentToachX
                - cursorDirection.lastToachX);
        int h = (int) Math.abs(cursorDirection.currentToachY
                - cursorDirection.lastToachY);

        // Only a near-tap toggles the controls: movement up to 10% of the window on the dominant
        // axis. A horizontal touch is also ignored while a movie switch is running
        // (isMusicPlaying) or while hardware loading is in media state 4.
        if (w > h ? !(isMusicPlaying)
                && !(mediaState.getStateMedia() == 4 && isHardwareLoading)
                && !(w > windowWidth * 0.1)
                : !(h > windowHeight * 0.1))
            synchronized (useControl_second) {
                if (useControl_second.taochDowdUp == true) {
                    useControl_second.taochDowdUp = false;
                    changeControllsVisible(View.GONE);
                } else {
                    useControl_second.taochDowdUp = true;
                }

            }

    }


    private void getAspectRatioVideoSize() {
        // sizeChanged 1 marks aspect-ratio mode, and the button icon switches to the original-size
        // choice.
        if (sizeChanged != 1) {
            sizeChanged = 1;
        }
        double[] asp = new double[2];
        pfplayer.getWrapperObj()
                .WrapperGetVideoAspectRatio(asp);
        LogManager.writeDebug("--------------aspect Ratio ---- " + asp[0]);
        double ratio = asp[0];
        int sw = viewForDrawing.getVideoRender().getScreenWidth(), sh = viewForDrawing.getVideoRender()
                .getScreenHeight(), w, h, x, y;
        LogManager.writeDebug("VideoRender: " + sw + "x" + sh);

        // Fits the video inside the render surface without distortion. If the frame at full height
        // would be wider than the surface, width is pinned and height derived; otherwise height is
        // pinned. For example, a 1280x720 surface with ratio 2.35 gives 1280x544 at x=0, y=88, and
        // ratio 1.5 gives 1080x720 at x=100, y=0.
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
        // sizeChanged 0 marks full-surface mode, stretched to the render surface at 0,0.
        if (sizeChanged != 0) {
            sizeChanged = 0;
        }
        changeSize(viewForDrawing.getVideoRender().getScreenWidth(),
                viewForDrawing.getVideoRender().getScreenHeight(), 0, 0);
        imgAspectRatio.setImageResource(
                res.GetDrawable(getBaseContext(), "btn_aspect_ratio"));
    }
}
