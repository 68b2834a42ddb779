package com.android.prodvd;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.prodvd.adapters.ListItemAdapter;
import com.android.prodvd.adapters.TextItemsAdapter;
import com.android.prodvd.enums.DVDOptions;
import com.android.prodvd.enums.FilterState;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.renders.AudioRenderer;
import com.android.prodvd.renders.ProDVD_VobSubRenderer;
import com.android.prodvd.renders.SrtSmiSubtitleRenderer;
import com.android.prodvd.renders.VideoRenderer;
import com.android.prodvd.subtitles.ProDVD_Subtitle;
import com.android.prodvd.ui.GLPanel;
import com.android.prodvd.ui.MediaSeekBar;
import com.android.prodvd.ui.Panel;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Movie playback activity. It plays either through an Android MediaPlayer on viewForHardware, or
 * through the wrapper with the audio and video renderers drawing to viewForDrawing.
 * isHardwarePlayback tells which path is active.
 */
public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener, AdapterView.OnItemClickListener, UpdateTimeListener, PlayerController {

    public static ChangeTime changeTime = null;
    public static int[] videoInfo = new int[2];
    /**
     * Static and volatile; it is set in pause, playVideo and resetPlayBackParams, and read from
     * listener callbacks.
     */
    public static volatile  boolean isPlaying = false;

    GLPanel viewForDrawing;
    Panel viewForHardware;
    ProDVD_Subtitle subtitle;

    ListView controlView;
    ListView dvdControlListView;
    ImageView imgPlayPause;
    TextView bufferingInfo;
    MediaSeekBar videoSeekBar;
    ProgressBar dlnaLoadingProgress;

    AudioRenderer audioRender = null;

    private volatile boolean isHardwareLoading;
    MediaPlayer hardwarePlayer = null;
    VideoRenderer videoRender = null;
    ProDVD_VobSubRenderer vobSubRender = null;
    syncclass useControl_second = null;
    private SurfaceHolder holder;
    DVDOptions selectedObject;

    private MediaState mediaState;


    String[] items = null;

    /**
     * One count per stream, audio and video; see playingInfo.
     */
    private int streamCount = 2;

    private int hardwarePlayingTime;

    private static int itemsFontSize = 22;

    private int indexChapter = -1;
    private boolean isHardwarePlayback = false;
    private int activityForm = -1;
    private boolean isPutHomeButton = true;
    int clickHomeButton = 0;

    private void ChapterSelection() {
        int m_SelectionTitleIndex = pfplayer.getWrapperObj().WrapperDVDGetCurrentTitleIndex();
        int count = pfplayer.getWrapperObj().WrapperDVDGetChaptersCount(m_SelectionTitleIndex);

        LogManager.writeDebug("Current Title Index = " + m_SelectionTitleIndex + "Chapter  Count " + count);
        // With no chapters the list is cleared instead.
        if (count > 0) {
            items = new String[count];

            for (int k = 0; k < count; k++) {
                // Labels are 1-based while list positions are 0-based: position 0 shows Chapter 1.
                items[k] = LocalLanguage.getValue("id_63", "Chapter") + " " + Integer.toString(k + 1);
            }
            dvdControlListView.setAdapter(new TextItemsAdapter(this, items));
            selectedObject = DVDOptions.Chapter;
            // In activityForm 1 the current chapter is captured once, on the first call while
            // indexChapter is -1, and kept on later calls.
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

    /**
     * Switches from the hardware player back to the software renderers. It hides the hardware
     * surface, shows the drawing panel and detaches the subtitle renderers from the MediaPlayer.
     */
    private void resetPlayBackParams() {
        LogManager.writeDebug("ResetPlaybackParams");

        if (hardwarePlayer != null) {
            LogManager.writeDebug("HW before reset 3");
            hardwarePlayer.reset();
        }
        hardwarePlayer = null;

        isHardwarePlayback = false;
        isPlaying = false;

        viewForHardware.setVisibility(View.INVISIBLE);
        changeTime.elapsed = 1000000;

        viewForDrawing.setVisibility(View.VISIBLE);
        // Only a result below -1 closes the app; -1 itself continues on the software path.
        if (videoRender.initVideoRenderer(ProDVD_SmartMobileMoviePlayer.videoInfo[0], ProDVD_SmartMobileMoviePlayer.videoInfo[1]) < -1)
            appClose();
        else {
            SrtSmiSubtitleRenderer.player = null;
            ProDVD_VobSubRenderer.player = null;
            ProDVD_VobSubRenderer.isHardware = false;

        }


    }

    /**
     * Builds and prepares a hardware MediaPlayer for path. A null path returns false with nothing
     * changed. Non-DLNA sources are prepared synchronously and return true.
     */
    private synchronized boolean playVideo(String path) {
        boolean result = false;

        LogManager.writeDebug("Begin playVideo ");
        if (path != null) {
            try {
                if (hardwarePlayer != null) {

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
                                dlnaLoadingProgress.setVisibility(View.VISIBLE);
                                bufferingInfo.setVisibility(View.VISIBLE);
                                bufferingInfo.setText(LocalLanguage.getValue("id_105", "Buffering..."));
                                // hardwarePlayingTime is 15 while buffering and -1 once buffering
                                // ends.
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
                            // 802 is matched by value and logged as a metadata update.
                            case 802:
                                LogManager.writeInfo("MEDIA_INFO_METADATA_UPDATE " + " extra: " + extra);
                                LogManager.writeInfo("A new set of metadata is available.");
                                break;
                            default:
                                LogManager.writeError("What:  " + what + "  extra: " + extra);
                        }
                        // Returning false reports the info as not handled.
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
                        // Returning false lets MediaPlayer also call onCompletion after an error,
                        // so errors end up in the completion handling.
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
                // The subtitle renderers get this player through static fields;
                // resetPlayBackParams sets them back to null and isHardware to false.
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
                    // Placeholder length and position of 1, which onCompletion treats as playback
                    // that never started.
                    changeTime.currentPositionInfo[0] = 1;
                    changeTime.currentPositionInfo[1] = 1;
                    prepareThread.start();
                    LogManager.writeInfo("before RETURN FALSE");
                    // For DLNA this returns false although preparation goes on. The outcome
                    // arrives later as handler message 302 on success or 301 on failure.
                    return false;
                } else
                    hardwarePlayer.prepare();


            } catch (Exception e) {
                e.printStackTrace();
                LogManager.writeDebug("##############HARDWARE PROBLEM" + "  ###############" + e.toString());
                // On any failure the software path is restored first. Message 300 is then posted
                // from a separate thread after a 1500 ms pause, and this method returns false.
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
        // In activityForm 2, pause does nothing.
        if (activityForm == 2)
            return;
        if (isPlaying) {


            // The icon change is posted to the UI thread, so pause can be called from any thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    imgPlayPause.setImageDrawable(getResources().getDrawable(res.GetDrawable(getBaseContext(), "btn_play")));
                }
            });
            // isPlaying is cleared while holding the dlnaLoadingProgress monitor.
            synchronized (dlnaLoadingProgress) {
                isPlaying = false;
            }
            subtitle.pause();
            vobSubRender.pause();
            // Hardware playback pauses only the MediaPlayer. Otherwise the wrapper is paused
            // before the video and audio renderers.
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
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
        LogManager.writeDebug("buffering percent ==" + percent);
        // Multiplying before dividing keeps integer precision: a max of 1000 and 40 percent give
        // 400.
        videoSeekBar.setSecondaryProgress(videoSeekBar.getMax() * percent / 100);
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        LogManager.writeDebug("onCompletion called");
        if (isHardwarePlayback && isPlaying) {
            // Completion is ignored when clickHomeButton is 2 or isPutHomeButton is set. For DLNA
            // it is also ignored while preparation is still running.
            if (clickHomeButton != 2 && !isPutHomeButton) {
                if (mediaState.getStateMedia() != 4 ||
                        !isHardwareLoading) {
                    LogManager.writeDebug("current position =" + changeTime.currentPositionInfo[1] + "================ " +
                            " length" + changeTime.currentPositionInfo[0]);
                    // currentPositionInfo[1] is the position and [0] the length, as the log above
                    // shows. Completion is sent as message 301 in two cases: before 5000 into
                    // media longer than 5000 (e.g. position 3000 of 120000), or while both values
                    // still hold the placeholder 1 set before a DLNA prepare. A failed DLNA
                    // prepare sends the same 301. Any other completion stops playback.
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
    public void onPrepared(MediaPlayer arg0) {
        LogManager.writeInfo("HW Player PREPARED");
        isHardwareLoading = false;
    }


    // streamType: 1 is the audio stream, 0 is the video stream
    private synchronized void playingInfo(FilterState state, int filterRootId) {
        LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo");

        // streamCount starts at 2 and drops by one on every report, whichever stream sends it and
        // even when this call returns early.
        streamCount--;
        LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ----" + " 0");
        // The first stream to report finds the other renderer not yet STOP, so it only marks
        // itself STOP below. The second finds the first already STOP and takes this branch. The
        // video branch also needs audioRender to be non-null.
        if (filterRootId == 1 && videoRender.getState() == FilterState.STOP) {
            LogManager.writeDebug(" Begin Audio  SetPlayINfo" + useControl_second.checkState);
            // With checkState -1 the wrapper is stopped while holding the pfplayer.wrapper
            // monitor.
            if (useControl_second.checkState == -1) {
                LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ----" + " 000");
                synchronized (pfplayer.wrapper) {
                    LogManager.writeDebug("Before Stop 2");
                    pfplayer.getWrapperObj().WrapperStop();
                    LogManager.writeDebug("After Stop");
                }
            }
            LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ----" + " 001");
            synchronized (this.useControl_second) {
                LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ----" + " 002");
                // checkState 4 is consumed here and set to -5. The early return skips message 4
                // and leaves this renderer's state unchanged.
                if (this.useControl_second.checkState == 4) {
                    LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ----" + " 003");
                    useControl_second.checkState = -5;
                    LogManager.writeDebug(" Audio change   SetPlayINfo");
                    return;
                }
            }
            if (handler != null)
                handler.sendEmptyMessage(4);
        } else if (filterRootId == 0 &&
                audioRender != null && audioRender.getState() == FilterState.STOP) {

            if (useControl_second.checkState == -1) {
                LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 001");
                synchronized (pfplayer.wrapper) {
                    LogManager.writeDebug("Before Stop 3");
                    pfplayer.getWrapperObj().WrapperStop();
                    LogManager.writeDebug("After Stop");
                }
            }
            LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 002");

            synchronized (this.useControl_second) {
                LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 003");
                if (this.useControl_second.checkState == 4) {
                    LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 004");
                    LogManager.writeDebug(" Video change   SetPlayINfo");
                    useControl_second.checkState = -5;
                    return;
                }
            }
            LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 005");
            if (handler != null)
                handler.sendEmptyMessage(4);
        }
        LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 00");
        if (filterRootId == 0 && videoRender != null) {
            LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ----" + " 0001");

            videoRender.setState(FilterState.STOP);
        }
        LogManager.writeDebug(" End PlayingInfo  SetPlayINfo 01");
        if (filterRootId == 1 && audioRender != null) {
            LogManager.writeDebug(" Begin PlayingInfo  SetPlayINfo ----" + " 0002");
            audioRender.setState(FilterState.STOP);
        }
        LogManager.writeDebug(" End PlayingInfo  SetPlayINfo");


    }

    @Override
    public void setPlayingInfo(FilterState state, int filterRootId) {
        playingInfo(state, filterRootId);
    }


    /**
     * Sorts the given array in place, ignoring case, and returns the same array. A comparison that
     * throws, such as one with a null element, counts as equal.
     */
    public String[] getSortString(String[] sBox) {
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

    /**
     * Lists the subtitle directory. Visible subdirectories are always listed, and visible files
     * only when ListItemAdapter.m_srt accepts the name. ".." is added before sorting. Nothing
     * changes when the path is not a directory or cannot be listed.
     */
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


}
