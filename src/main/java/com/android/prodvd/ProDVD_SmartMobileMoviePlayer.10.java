package com.android.prodvd;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements
                        View.OnClickListener,
                        MediaPlayer.OnBufferingUpdateListener,
                        MediaPlayer.OnCompletionListener,
                        MediaPlayer.OnPreparedListener,
                        MediaPlayer.OnVideoSizeChangedListener,
                        PlaybackFinishedListener,
                        AdapterView.OnItemClickListener,
                        UpdateTimeListener,
                        PlayerController
{

    ImageView imgPlayPause;
    public static ChangeTime changeTime = null;
    MediaSeekBar videoSeekBar;
    UpdateTimeControl timeControl;
    
    /*
     *  Subtitle 
     */
    ProDVD_Subtitle subtitle;
    
    TextView leftClick = null;
    TextView rightClick = null;
    TextView topResetClick = null;

    /** 
    *  Video renderer 
    */
    GLPanel viewForDrawing;
    
    /* HW video renderer */
    Panel viewForHardware;

    AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    
    /*
     * Audio Renderer 
     */
    AudioRenderer audioRender = null;
    
    MediaPlayer hardwarePlayer = null;
    
    VideoRenderer videoRender = null;
    ProDVD_VobSubRenderer vobSubRender = null;
    
    public static volatile boolean isPlaying = false;
    private volatile boolean isFront;
    private volatile boolean isHardwareLoading;
    private volatile boolean optimizationChanged;
    private boolean isBookmarkDialogShowing;
    
    public static boolean isDVD = false;
    int m_aTitleIndex;
    private long microSec;
   
    String path; 
    private int error = -2;
    private boolean isHardwarePlayback = false;

    int clickHomeButton = 0;



    @Override
    public synchronized void play() {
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
            // A zero video width or height is taken to mean the player is still preparing or has
            // no surface, so start() is not called yet.
            if(hardwarePlayer != null && (hardwarePlayer.getVideoWidth() == 0 || hardwarePlayer.getVideoHeight() == 0)){
                LogManager.writeWarning("Cancel PLAY => Probably HW PREPARE mode  or no video or no surfase.");
                return;
            }
        }else{
            // Both the static flag and the renderer must report playing. A stale flag alone must
            // not block a restart.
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

        // A refused audio focus request is only logged. Playback still starts.
        if (audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            LogManager.writeWarning("AUDIOFOCUS_REQUEST_FAILED");
        }else{
            LogManager.writeDebug("AUDIOFOCUS_REQUEST_GRANTED");
        }

        // Set before the renderers start, so a second call returns early at the "already playing"
        // checks.
        isPlaying = true;
        
        if(isHardwarePlayback){
            viewForHardware.setOnPlay(null);
        }else{
            viewForDrawing.setOnPlay(null);
        }
        
        // play() may run off the UI thread, for example from the reload thread, so the button
        // change is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imgPlayPause.setImageDrawable(getResources().getDrawable(res.GetDrawable(getBaseContext(), "btn_pause")));
            }
        });
        
        if(isHardwarePlayback){
            
           // Short-circuit: playVideo(path) runs only when no hardware player exists yet. The
           // inner check then starts playback only if a player is actually present.
           if(hardwarePlayer != null || playVideo(path)){
              if(hardwarePlayer != null){
                  timeControl.startTimeTimer();
                  SrtSmiSubtitleRenderer.isHardware = true;
                  subtitle.start(); 
                  // -1 means no pending resume position. It is reset after use so the seek happens
                  // once.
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
             
            // After an optimization change, a DVD is first moved back to the saved time in
            // microSec before WrapperPlay.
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
            
            // Resume seek on the software path applies to files only, not DVDs.
            if(!isDVD && seekPositionAfterPutHome != -1 ){
                pfplayer.getWrapperObj().WrapperSeekPosition((long)seekPositionAfterPutHome * 1000);
                seekPositionAfterPutHome = -1;
            }
            videoRender.start();           
            audioRender.start();
                    
            SrtSmiSubtitleRenderer.isHardware = false;
            ProDVD_VobSubRenderer.isHardware = false;
            
            vobSubRender.start();
            subtitle.start();
            
            // After a reload, subtitles are resynced to the wrapper's current position. A negative
            // time is ignored.
            if(optimizationChanged){   
                LogManager.writeDebug("before WrapperGetCurrentPositionInfo");
                pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(changeTime.currentPositionInfo);  
                LogManager.writeDebug("after WrapperGetCurrentPositionInfo " + changeTime.currentPositionInfo[1]);
                long time = (long)(changeTime.currentPositionInfo[1] / 1000.0);
                if(time >= 0){
                    subtitle.seekTo(time);                
                }   
            }
            // Cleared so the resync and DVD time restore run only on the first play after a
            // change.
            optimizationChanged = false;
            LogManager.writeDebug("Playing");
    
            timeControl.startTimeTimer();
 
            LogManager.writeDebug("End Play Funtion");
       }
    }
    

    public void appClose() {
        LogManager.writeDebug("Begin  AppClose Functio n");
        clickHomeButton = 1;  
        LogManager.writeDebug("AppClose call finish()");
        finish();
    }

    
    /**
     * All three subtitle adjust controls always share one visibility.
     */
    private void srtContolsOpenOrClose(int VisibleOrGone){
        leftClick.setVisibility(VisibleOrGone);
        rightClick.setVisibility(VisibleOrGone);
        topResetClick.setVisibility(VisibleOrGone);
    }
       
    private int softOptimizationFlag = 0;
    private long seekPositionAfterPutHome = -1;
    private void startPlayWithLowRes(int pos) {
       LogManager.writeDebug("startPlayWithLowRes begin.... pos = " + pos);
       // Stored as pos + 1, so pos 0 gives flag 1.
       softOptimizationFlag = pos + 1;
       optimizationChanged = true;
       
       // The current title is recorded before reloading, unless the DVD is in its original menu.
       if(isDVD && ProDVD_DVDInit.isDVDOriginalMenu != 1){
           m_aTitleIndex = pfplayer.getWrapperObj().WrapperDVDGetCurrentTitleIndex();        
       }
       startLoading();

       // resume from the current position once reloaded
       seekPositionAfterPutHome = changeTime.currentPositionInfo[1]/1000;
       // Reloading and restarting run on a separate thread. play() is synchronized against
       // concurrent calls.
       Thread th = new Thread(new Runnable(){
           @Override
           public void run() {
               checkingVideoStateAndPlay(true);
           }  
       });     
       th.start();
    }
}
