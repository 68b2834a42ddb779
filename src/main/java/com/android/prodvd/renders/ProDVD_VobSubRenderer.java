/*
 * Draws VobSub bitmap subtitles over a Panel in step with video playback. setVobFilePath opens the
 * .idx/.sub pair in the native wrapper, initVobSub sizes the panel and a shared ARGB bitmap, and
 * start() launches a render thread. That thread repeatedly asks the wrapper for the picture due at
 * the playback time plus syncOffset, waits for its presentation time, draws it, then counts down
 * its display time before clearing it. UI calls such as pause, seekTo, stop and the offset clicks
 * reach the thread through the state in m_subtitleObj, which is also their lock. The thread
 * compares itself with vobSubThread in its loop conditions, so destroy() and a later start() end
 * it by replacing that field.
 */
package com.android.prodvd.renders;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.View;

import com.android.prodvd.ProDVD_SmartMobileMoviePlayer;
import com.android.prodvd.pfplayer;
import com.android.prodvd.subtitles.SubtitleShowTimeControl;
import com.android.prodvd.ui.Panel;
import com.android.prodvd.utils.LogManager;

public class ProDVD_VobSubRenderer implements Runnable {
    /**
     * Shared between UI calls and the render thread: holds the remaining display time, the showing
     * flag and the exit code the thread polls, and is the monitor those reads and writes use.
     */
    public SubtitleShowTimeControl m_subtitleObj = new SubtitleShowTimeControl();
    /**
     * Selects the playback clock: false reads the wrapper's position info, true reads the static
     * MediaPlayer below.
     */
    public static boolean isHardware = false;
    public static MediaPlayer player = null;
    Panel m_PgView = null;
    /**
     * Identity of the render thread that may keep running; volatile so a cleared or replaced value
     * is seen by the old thread.
     */
    volatile Thread vobSubThread;

    private boolean isTopPositionChange;
    /**
     * Volatile because background threads started by CheckTopPosition write it while the UI and
     * render thread read it.
     */
    private volatile float topPosition;
    private float leftPosition;
    private boolean isSelectedForChange;
    int[] subtitleSize;
    /**
     * -1 means no subtitle or stopped, 0 means the file is open, 1 running, 2 paused; 4 is set
     * only briefly inside seekTo before returning to 1.
     */
    private int mState = -1;
    /**
     * Milliseconds added to the playback time when asking for a picture, changed in 500 ms steps
     * by the click handlers.
     */
    private int syncOffset = 0;
    private boolean subtitleDisabled = false;
    /**
     * Static, so every instance shares one bitmap; the wrapper fills it with each picture and the
     * panel draws it.
     */
    static Bitmap pg_bmp = null;

    /**
     * One-element output arrays the wrapper fills with the picture's presentation time and display
     * duration.
     */
    private static long[] pts = new long[1];
    private static int[] displayTime = new int[1];
    /**
     * Filled by the wrapper per picture: index 0 is the horizontal offset, 2 the width and 3 the
     * height, as used by hit testing and placement.
     */
    int[] pictureRect;

    /**
     * True for states 0, 1, 2 and 4, false for -1 and 3.
     */
    public boolean isExists() {
        return mState >= 0 && mState != 3;
    }

    public void LeftClick() {
        LogManager.writeDebug("Begin Left CLick");
        if (mState >= 0) {
            synchronized (m_subtitleObj) {
                // Example: two left clicks give -1000, so a subtitle with PTS 5000 is drawn when
                // the clock reaches 6000, one second later.
                syncOffset -= 500;
            }
            LogManager.writeDebug("End Left CLick");
        }
    }

    public void RightClick() {
        LogManager.writeDebug("Begin Right CLick");
        if (mState >= 0) {
            synchronized (m_subtitleObj) {
                syncOffset += 500;
            }
            LogManager.writeDebug("End Right CLick");
        }
    }

    public void Reset() {
        LogManager.writeDebug("Begin Reset CLick");
        if (mState >= 0) {
            synchronized (m_subtitleObj) {
                syncOffset = 0;
            }
            LogManager.writeDebug("End Reset CLick");
        }
    }

    public void setVobFilePath(String filePath, long skipCount, int isDLNA) {
        subtitleDisabled = false;
        LogManager.writeDebug("Set path: " + filePath);
        // The wrapper is given the path with ".idx" and ".sub" appended; skipCount and isDLNA pass
        // through unchanged.
        int err = pfplayer.getWrapperObj().WrapperCreateVobSubtitle(
                filePath + ".idx", filePath + ".sub", skipCount, isDLNA);
        // A negative result leaves mState as it was, so later init and start calls stay no-ops if
        // it was -1.
        if (err >= 0) {
            mState = 0;
            LogManager.writeDebug("Set vob subtitle file path state: "
                    + mState);
        } else
            LogManager.writeDebug("Set vob subtitle file path: " + err);
    }

    public void initVobSub(Panel pl) {
        LogManager.writeDebug("begin init VobSub");
        // Runs only after setVobFilePath succeeded; the subtitle's resolution sizes both the panel
        // and the bitmap.
        if (mState >= 0) {
            m_PgView = pl;
            subtitleSize = new int[2];
            LogManager.writeDebug("before WrapperGetVobSubtitleResalution()....");
            int result = pfplayer.getWrapperObj()
                    .WrapperGetVobSubtitleResalution(subtitleSize);
            LogManager.writeDebug("WrapperGetVobSubtitleResalution() return "
                    + result);
            LogManager.writeDebug("Subtitle size: " + subtitleSize[0] + "x" + subtitleSize[1]);
            m_PgView.setSize(subtitleSize[0], subtitleSize[1]);
            if (m_PgView.getVisibility() != View.VISIBLE)
                m_PgView.setVisibility(View.VISIBLE);
            LogManager.writeDebug("Recycle bitmap object...");
            // The static bitmap from an earlier subtitle is recycled before a new one of the
            // current size replaces it.
            if (pg_bmp != null && !pg_bmp.isRecycled()) {
                pg_bmp.recycle();
                pg_bmp = null;
            }
            LogManager.writeDebug("create new Bitmap " + subtitleSize[0] + "x"
                    + subtitleSize[1]);
            pg_bmp = Bitmap.createBitmap(subtitleSize[0], subtitleSize[1],
                    Bitmap.Config.ARGB_8888);
            LogManager.writeDebug("Bitmap created sucsessful.");
            LogManager.writeInfo("Subtitle surf width: "
                    + m_PgView.getWidth() + " subtitle width: " + subtitleSize[0]);
            // Center the subtitle horizontally once the panel has been laid out
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (m_PgView.getWidth() <= 0)
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            LogManager.writeError(e.toString());
                            e.printStackTrace();
                        }
                    // Example: panel width 800 and subtitle width 720 give leftPosition 40. The
                    // log after this thread starts may still show the old value.
                    leftPosition = (m_PgView.getWidth() - subtitleSize[0]) / 2.0F;
                }
            }).start();
            LogManager.writeInfo("VobSub subtitle left: " + leftPosition);
            LogManager.writeDebug("finish init VobSub");
        }
    }

    public ProDVD_VobSubRenderer() {
        mState = -1;
        pictureRect = new int[4];
    }

    /**
     * Hit test for dragging: x must lie within the picture's columns shifted by leftPosition, y
     * within picture height below topPosition. Example: leftPosition 40, offset 10, width 200
     * accept x from 50 to 250.
     */
    public boolean checkCoordinates(float x, float y) {
        boolean ret = false;
        if (!subtitleDisabled) {
            isSelectedForChange = false;
            float k = x - leftPosition - pictureRect[0];
            if ((k < 0) || (k > pictureRect[2]))
                return ret;
            k = y - topPosition;
            if ((k < 0) || (k > pictureRect[3]))
                return ret;

            isSelectedForChange = true;
            ret = true;
        }
        return ret;
    }

    /**
     * Until the user has dragged the subtitle, each call starts a thread that places it 10 pixels
     * above the panel bottom; example: height 480, picture height 60 give top 410.
     */
    private void CheckTopPosition() {
        if (!isTopPositionChange) {
            // Place the subtitle near the bottom once the panel has been laid out
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (m_PgView.getHeight() <= 0)
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            LogManager.writeError(e.toString());
                            e.printStackTrace();
                        }
                    LogManager.writeDebug("INSTALL: Sub panel height: "
                            + m_PgView.getHeight() + " Pict. rect: "
                            + pictureRect[3]);
                    topPosition = m_PgView.getHeight() - pictureRect[3] - 10;
                }
            }).start();
            LogManager.writeInfo("VobSub subtitle top position: "
                    + topPosition);
        }
    }

    /**
     * Drag handler: moves the subtitle by elapsedPosition, snapping to 0 within 5 pixels of the
     * top and undoing the move if the bottom would pass height minus 5. Example: top 410, height
     * 60, panel 480, delta 20 give 430, and 490 > 475, so it returns to 410.
     */
    public void changePosition(float elapsedPosition) {
        topPosition += elapsedPosition;
        if (topPosition <= 5) {
            topPosition = 0;
            LogManager.writeInfo("VobSub subtitle top position: "
                    + topPosition);
        } else if (topPosition + pictureRect[3] > m_PgView.getHeight() - 5) {
            topPosition -= elapsedPosition;
            LogManager.writeInfo("VobSub subtitle top position: "
                    + topPosition);
        } else {
            if (!isTopPositionChange) {
                // Once set, CheckTopPosition no longer overrides the user's placement.
                isTopPositionChange = true;
            }

            if (!subtitleDisabled && mState != 2) {
                try {
                    m_PgView.drawVobSub(pg_bmp, true, topPosition,
                            leftPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int getTopPosition() {
        return (int) topPosition;
    }

    public boolean isSelectedForChange() {
        return isSelectedForChange;
    }

    public void setSelectedForChange(boolean b) {
        isSelectedForChange = b;
    }

    /**
     * Start is refused when no subtitle is open or the thread is already running; from paused it
     * resumes with a new thread that replaces the old one.
     */
    public void start() {
        synchronized (m_subtitleObj) {
            if (mState < 0 || mState == 1)
                return;
            mState = 1;
            m_subtitleObj.setNeedExit(mState);
        }
        LogManager.writeDebug("SubVobTitle Begin Run");
        if (vobSubThread != null) {
            vobSubThread = null;
        }
        vobSubThread = new Thread(this, "VobSub Render");
        vobSubThread.start();
        LogManager.writeDebug("SubVobTitle End Run");

    }

    @Override
    public void run() {

        LogManager.writeDebug("SubVobTitle Thread start");
        // Marks showing before the surface wait, so the clear below only happens if pause() or
        // seekTo() reset it meanwhile.
        m_subtitleObj.setShowing(true);

        Thread currentThread = Thread.currentThread();
        boolean isRenderThread;
        // When run() is called on a thread other than vobSubThread, both loops are skipped.
        if (currentThread == vobSubThread) {
            isRenderThread = true;
        } else {
            isRenderThread = false;

        }
        while (isRenderThread && currentThread == vobSubThread) {

            // Polls every 150 ms until the panel surface can be drawn on, or until destroy() or a
            // later start() replaces this thread.
            if (!m_PgView.getHolder().getSurface().isValid()) {

                LogManager.writeDebug("--------------SubVobTitle---------");
                try {
                    Thread.sleep(150);
                } catch (InterruptedException ex) {
                    LogManager.writeDebug("SubVobTitle Exeption Thread");
                    ex.printStackTrace();
                }
            } else
                break;
        }
        LogManager.writeDebug("SubVobTitle center Thread start");

        if (!m_subtitleObj.isShowing()) {
            try {
                m_PgView.drawVobSub(pg_bmp, false, topPosition, leftPosition);
            } catch (Exception ex) {
                LogManager.writeDebug("SubVobTitle Subtitle thread Exception " + ex.toString());
            }
        }
        int n = 1;
        // The loop runs only while this thread is still the current vobSubThread. destroy() clears
        // it and waits, and a later start() replaces it, so an older thread ends after its current
        // pass.
        while (n > 0 && currentThread == vobSubThread) {
            try {

                // Counts the shown picture's display time down in 100 ms steps. It stops early
                // when showing is cleared or the time is set below 100, which pause() (2) and
                // seekTo() (-1) both do, or when destroy() clears vobSubThread.
                while (isRenderThread && currentThread == vobSubThread) {

                    synchronized (m_subtitleObj) {
                        if (m_subtitleObj.getDisplayTime() - 100 < 0
                                || !m_subtitleObj.isShowing()) {

                            break;
                        }
                    }

                    try {
                        Thread.sleep(100);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    {

                        synchronized (m_subtitleObj) {
                            LogManager.writeDebug("bingo");
                            m_subtitleObj.setDisplayTime(m_subtitleObj
                                    .getDisplayTime() - 100);

                        }

                    }

                }

                // Less than 100 ms left, including the 2, -1, 0 and 20 set by pause, seekTo, the
                // seek pass and the retry path, clears the drawn picture.
                if (m_subtitleObj.getDisplayTime() < 100) {
                    m_PgView.drawVobSub(pg_bmp, false, topPosition, leftPosition);
                }

                long timeInfo;
                // The hardware clock is MediaPlayer milliseconds; the software value is position
                // info element 1 divided by 1000, and both are compared with pts.
                if (!isHardware) {
                    pfplayer.getWrapperObj()
                            .WrapperGetCurrentPositionInfo(
                                    ProDVD_SmartMobileMoviePlayer.changeTime.currentPositionInfo);
                    timeInfo = ProDVD_SmartMobileMoviePlayer.changeTime.currentPositionInfo[1] / 1000;
                } else
                    timeInfo = player.getCurrentPosition();

                LogManager
                        .writeDebug("before WrapperGetVobSubtitlePicture()....");
                // A positive result keeps the loop going, 0 ends it and a negative result is
                // retried below after 300 ms.
                n = pfplayer.getWrapperObj()
                        .WrapperGetVobSubtitlePicture(syncOffset + timeInfo,
                                pg_bmp, pts, displayTime, pictureRect);
                LogManager.writeDebug("WrapperGetVobSubtitlePicture() return "
                        + n);

                LogManager.writeInfo("Display time: " + displayTime[0]);
                CheckTopPosition();
                LogManager.writeDebug("----------_AFTER " + n);
                // Wait until the next subtitle's presentation time, watching for stop or seek
                for (long currentPTSTime = pts[0] - timeInfo - syncOffset;;) {

                    synchronized (m_subtitleObj) {
                        if (m_subtitleObj.getNeedExit() == 2
                                || m_subtitleObj.getNeedExit() == -1) {
                            LogManager.writeDebug(" test 0,1");
                            return;
                        }
                        // Code 4 comes from seekTo; displayTime 0 makes the next pass clear the
                        // picture and fetch one for the new position.
                        if (m_subtitleObj.getNeedExit() == 4) {
                            try {
                                m_subtitleObj.wait(300);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            displayTime[0] = 0;
                            LogManager.writeDebug(" test 0.11");
                            break;

                        }
                    }
                    if (currentPTSTime <= 100)
                        break;

                    try {
                        Thread.sleep(150);
                        currentPTSTime -= 150;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (!isRenderThread)
                        break;
                }
                LogManager.writeDebug(" test 1");
                if (n < 0) {
                    try {
                        Thread.sleep(300);
                        n = 1;
                        // A display time of 20 makes the next pass clear the panel at once before
                        // asking the wrapper again.
                        m_subtitleObj.setDisplayTime(20);
                        m_subtitleObj.setShowing(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    LogManager.writeDebug("subtitle Thread break " + n
                            + "<br/>");
                    continue;
                }
                LogManager.writeDebug(" test 2");
                // After a seek, the picture fetched for the old position is not drawn and the exit
                // code goes back to running.
                if (m_subtitleObj.getNeedExit() == 4) {
                    m_subtitleObj.setNeedExit(1);

                } else {
                    LogManager.writeDebug("Before  Drawing Display Time "
                            + displayTime[0] + " Current Time "
                            + LogManager.getTimeString((int) (timeInfo / 1000))
                            + "PTS TIME "
                            + LogManager.getTimeString((int) (pts[0] / 1000)));

                    // With no shared bitmap (destroy() releases it only after this thread has
                    // ended), the thread ends here.
                    if (pg_bmp == null) {
                        return;
                    }
                    if (!subtitleDisabled
                            && mState != 2) {
                        m_PgView.drawVobSub(pg_bmp, true, topPosition, leftPosition);
                    }

                    LogManager.writeDebug("After  Drawing");
                }
                // Hands the new picture's display time to the countdown loop of the next pass.
                synchronized (m_subtitleObj) {
                    m_subtitleObj.setDisplayTime(displayTime[0]);
                    m_subtitleObj.setShowing(true);
                }
                LogManager.writeDebug(" test 3");
            } catch (Exception ex) {
                LogManager.writeDebug("Exeption Thread");
                ex.printStackTrace();
                break;
            }

        }

        LogManager.writeDebug("subtitle Thread end<br/>");
    }

    /**
     * Display time 2 ends the countdown so the picture is cleared, and mState 2 stops the render
     * thread and changePosition from drawing until start() runs again.
     */
    public void pause() {
        LogManager.writeDebug("Begin Pause");
        synchronized (this) {

            if (mState < 0 || mState == 2)
                return;
            mState = 2;
        }
        synchronized (m_subtitleObj) {
            m_subtitleObj.setShowing(false);
            m_subtitleObj.setDisplayTime(2);
        }
        LogManager.writeDebug("End  Pause");
    }

    /**
     * Always returns 1; does nothing when no subtitle is open, and mState ends at 1 even if it was
     * paused.
     */
    public int seekTo() {
        if (mState >= 0) {
            synchronized (m_subtitleObj) {
                m_subtitleObj.setShowing(false);
                m_subtitleObj.setDisplayTime(-1);
                mState = 4;
                m_subtitleObj.setNeedExit(mState);
                mState = 1;
            }
        }
        return 1;
    }

    /**
     * The argument is stored as the disabled flag and passed unchanged to drawBitmap with the
     * shared bitmap.
     */
    public void setDisableSubtitle(boolean isShowing) {
        if (mState >= 0) {
            synchronized (m_PgView) {
                subtitleDisabled = isShowing;
            }

            try {
                if (isShowing) {
                    LogManager.writeVerbose("sub draw 2");
                    m_PgView.drawBitmap(pg_bmp, true);
                } else {
                    LogManager.writeDebug("clear sub 3");
                    m_PgView.drawBitmap(pg_bmp, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        synchronized (m_subtitleObj) {
            mState = -1;
            // The render loop reads -1 as exit. destroy() then waits for it to end, closes the
            // wrapper's subtitle and recycles the shared bitmap.
            m_subtitleObj.setNeedExit(mState);
        }
        destroy();
    }

    /**
     * Also reached through stop(); it waits for the render thread before closing, so the wrapper
     * and bitmap are released only once no thread is using them.
     */
    public void destroy() {
        LogManager.writeDebug("begin DESTROY VobSubRender");
        try {
            if (vobSubThread != null) {
                // Clearing the thread reference ends the render loop at its next identity check.
                // Its pass is waited for, so it never uses the closed subtitle or the recycled
                // bitmap.
                Thread running = vobSubThread;
                vobSubThread = null;
                running.join();
            }
            LogManager.writeDebug("before WrapperCloseVobSubtitle...");
            pfplayer.getWrapperObj().WrapperCloseVobSubtitle();

            LogManager.writeDebug("after WrapperCloseVobSubtitle");
            LogManager.writeDebug("Recycle bitmap before destroy...");
            if (pg_bmp != null && !pg_bmp.isRecycled()) {
                pg_bmp.recycle();
                pg_bmp = null;
            }
        } catch (Exception ex) {
            LogManager.writeDebug(ex.toString());
        }

        LogManager.writeDebug("finish DESTROY VobSubRender");
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Drops the rectangle array when the renderer is collected; the shared static bitmap is
        // left to destroy().
        pictureRect = null;
    }
}
