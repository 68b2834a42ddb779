package com.android.prodvd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.android.prodvd.adapters.TextAdapter;
import com.android.prodvd.adapters.TextItemsAdapter;
import com.android.prodvd.enums.DVDOptions;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.renders.ProDVD_VobSubRenderer;
import com.android.prodvd.subtitles.ProDVD_Subtitle;
import com.android.prodvd.subtitles.SubtitleParams;
import com.android.prodvd.ui.Panel;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.NativeErrorException;
import com.android.prodvd.utils.SystemInfo;
import com.android.prodvd.utils.res;

import java.io.File;
import java.util.List;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener,
                MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
                MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener, AdapterView.OnItemClickListener,
                UpdateTimeListener, PlayerController
{   
        public static  List<ItemMediaInfo> mediaItemsOptions;
        /**
         * Shared across instances: index 0 is width, index 1 is height, written by
         * getBookmarkInfo.
         */
        public static int[]videoInfo = new int[2];
        public static boolean isDVD=false;
        private static int itemsFontSize = 22;
        ProDVD_VobSubRenderer vobSubRender = null;
        CursorProperty cursorDirection = null;
        ProDVD_Subtitle subtitle;
        String[] items = null;
        private boolean isHardwarePlayback = false;
        private AlertDialog avSyncDialog = null;
        protected boolean isSyncChecked = true;
        protected boolean isEnableSkipFrameMode = false;
        
//      GUI: panels
        Panel viewForSubtitle;
        
        private CheckBox isCheckSyncEnabled;
                   
//        GUI: listviews
        ListView lowResSelection;
        ListView dvdControlListView;
        WebView subtitleBrowser;
        
//      GUI: sizes of the window
        private int windowWidth;
        private int windowHeight;
        
//      GUI: images button
        ImageView infoLowRess;
        
//      GUI: textviews
        TextView srtSubtitleControl;

        String path;
        
//      current options chosen by user
        DVDOptions selectedObject;
        private MediaState mediaState;

        /**
         * Volatile so writes from another thread are seen by getDecodeMode.
         */
        private volatile boolean isHardwareLoading;

        String bookmarkPositionTime = null;
        Bitmap frameBitmap = null;
        
        /**
         * Event for update dialog expression
         * At now used only for sync problem
         */
        @Override
        protected void onPrepareDialog(int id, Dialog dialog) {
        	LogManager.writeDebug("Prepare dialog...");
        	switch (id) {
        		case 2: // audio/video sync problem
        			LogManager.writeDebug("Prepare dialog: AUDIO_VIDEO_SYNC_PROBLEM");
		        	avSyncDialog = (AlertDialog) dialog;
		        	String messageText = LocalLanguage.getValue(
		        			"id_114", 
		        			"Audio and Video do not sync while play at %d%c.  Do you want to switch to auto sync mode?");
		        	// The placeholder becomes the decode percentage plus "%", e.g. "50%". Each ".
		        	// " becomes a line break so every sentence starts on its own line.
		        	messageText = messageText.replace("%d%c", 
		        			Integer.toString(getDecodeMode()) + "%").replace(". ", ".\n");
		        	
		        	avSyncDialog.setMessage(messageText);
		        	// Every time the dialog is shown, the checkbox and isSyncChecked are reset to
		        	// checked, whatever the user chose last time.
		        	isCheckSyncEnabled.setChecked(true);
		        	isSyncChecked = true;
		        	super.onPrepareDialog(id, avSyncDialog);
		        	break;
        	}
        	super.onPrepareDialog(id, dialog);
        }

        
        /**
         * Maps the selected low-res row to a decode percentage: row 0 is 100, row 1 is 50, row 2
         * is 25. Returns -1 during hardware playback or loading, when the list or its adapter is
         * missing, or for any other row.
         */
        private int getDecodeMode() {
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
			LogManager.writeDebug("isDVDNotWatchingAnyone() satrted...");
			int res = pfplayer.getWrapperObj().WrapperGetConnectionsCount ();
			LogManager.writeDebug("WrapperGetConnectionsCount() == " + res);
			
			if (res>=1)	return false;
			else 		return true;
		}
		
		/**
		 * Also stores the window size as a side effect. Returns 0 only when the window exceeds
		 * 480x320 in either dimension and the CPU speed reading is at most 100 or above 819200
		 * (800*1024). Every other case returns 3.
		 */
		private int chooseVideoSoftwareOptimizationFlag()
		{
			LogManager.writeDebug("chooseVideoSoftwareOptimizationFlag() satrted...");
			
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
		
/**
 * Fills the static videoInfo with width then height, throws when the native result is below 1, and
 * only then builds the preview from that size.
 */
private void getBookmarkInfo() throws NativeErrorException
{
    LogManager.writeDebug("getBookmarkInfo() started...");
    int res = 0;
    res = pfplayer.getWrapperObj().WrapperGetVideoInfo(videoInfo);
    LogManager.writeDebug("WrapperGetBookMarkInfo video size:" + videoInfo[0] + "x" + videoInfo[1] );
    if( res < 1 ) 
    {
        throw new NativeErrorException("WrapperGetBookMarkInfo", res);
    }

    getBookmarkPreview(videoInfo[0],videoInfo[1]);
}
    

/**
 * Preview height is capped at a third of the display height, and width follows the video's aspect
 * ratio. Both are then rounded down to a multiple of 4, after the width is computed. Example:
 * display height 800 and video 720x480 give a cap of 266.67 and height 266, width 399, rounded to
 * 396x264.
 */
private void getBookmarkPreview(int width, int height) throws NativeErrorException
{
    LogManager.writeDebug("getBookmarkPreview() started..." + width + "x" + height);
    Display display = getWindowManager().getDefaultDisplay();
    double maxBookmarkHeigt = (double)display.getHeight()/3.00;
    int previewHeigh =  (int) ((maxBookmarkHeigt > height) ?  height:  maxBookmarkHeigt);
    double screenRatio  = (double) width/(double) height;
    int previewWidth = (int) (previewHeigh * screenRatio);
    
    // round the preview size down to a multiple of 4
    previewHeigh = previewHeigh - (previewHeigh%4);
    previewWidth = previewWidth - (previewWidth%4);
    
    LogManager.writeDebug("getBookmarkPreview at size: " + previewWidth + "x" + previewHeigh);       
    frameBitmap = Bitmap.createBitmap(previewWidth, 
                        previewHeigh,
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
    
    // The native time is divided by one million before formatting, e.g. 90000000 becomes 90.
    bookmarkPositionTime = LogManager.getTimeString((int) (timeImageOut[0] / 1E06));
}
    
    private void setDefaultValue()
    {
        // Slot 0 starts as an empty string before the native call writes into the array.
        String[] ProviderName = new String[2];
        ProviderName[0] = "";
        LogManager.writeDebug("stage 5");
        pfplayer.getWrapperObj().WrapperDVDGetProviderName(ProviderName);
        
        try
        {
            // A name that is empty or only whitespace clears the label. Exceptions such as a null
            // slot are only logged.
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
        
        // With the original DVD menu in use, the settings panel is hidden and no title list is
        // built.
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
            	int versionSelectTitle = pfplayer.getWrapperObj().WrapperDVDSelectTitle(0);
            	// A negative select result shows dialog 1 only when the media reports corrupted
            	// (exactly 1). Otherwise nothing is shown and items stays null.
            	if( versionSelectTitle < 0)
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
                    // Native title indices start at 0, but labels count from 1, so index 0 reads
                    // "Title 1 [duration]".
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
    private void setTitleInfo(String titleName, String MediaLeng)
    {
        TextView title = (TextView) findViewById(res.GetId(getBaseContext(), "selectedtitleName"));
        TextView engLang = (TextView) findViewById(res.GetId(getBaseContext(), "selectedtitleDuration"));
        
        title.setText(titleName);
        engLang.setText(MediaLeng);
        
    }

    /**
     * Only runs for non-DVD media. Subtitle sources are tried in order: .srt (type 1), then .smi
     * (type 2), then a VobSub .idx/.sub pair. The first text file found returns at once, so VobSub
     * is set up only when neither text file exists.
     */
    private void SrtSubtitleTools()
    {
        LogManager.writeDebug("bEGIN SrtSubTitle ");
        if(isDVD == false)
        {
                if(subtitleBrowser != null)
                        subtitleBrowser.setVisibility(View.GONE);
                // Media state 4 turns subtitles off through selectSubtitleThrough(-1, "") and
                // skips all file probing.
                if (mediaState.getStateMedia() ==  4)
                {
                    this.selectSubtitleThrough(-1, "");
                }
                else
                {
                    String m_srtFilePath = path;
                    // The list entry for the current movie wins over path, but only when the index
                    // is below the list size.
                    if (mediaItemsOptions !=  null && cursorDirection.currentMovieIndex < mediaItemsOptions.size()){
                        m_srtFilePath = mediaItemsOptions.get(cursorDirection.currentMovieIndex).fullPath;
                    }
                    
                    // Cleared before probing so a previous movie's subtitle params never carry
                    // over when no file is found.
                    subtitle.srtParams = null;
    
                    if(m_srtFilePath.lastIndexOf(".") < 0) return;
                    // Strips the last extension so sibling subtitle files can be probed, e.g.
                    // "/movies/a.avi" becomes "/movies/a" and then "/movies/a.srt". A path with no
                    // dot returns with srtParams left null.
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
                                     // An .idx without its matching .sub leaves VobSub
                                     // uninitialised and ends the probe.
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
		if( isHardwarePlayback )
		{
			infoLowRess.setImageResource(res.GetDrawable(getBaseContext(), "btn_hw"));
		}
		else
		{
			int typeDelayDecode[] = new int[2];
			pfplayer.getWrapperObj().WrapperGetCodecTagParams(1, typeDelayDecode);
			int position = -1;
			
			if( isEnableSkipFrameMode )
			{
				infoLowRess.setImageResource(res.GetDrawable(getBaseContext(), "btn_sw_auto"));
				position = -1;
			}
			else if(typeDelayDecode[0] == 100){infoLowRess.setImageResource(res.GetDrawable(getBaseContext(), "btn_sw_three")); position = 0;}
			else if(typeDelayDecode[0] == 50){infoLowRess.setImageResource(res.GetDrawable(getBaseContext(), "btn_sw_two")); position = 1;}
			else if(typeDelayDecode[0] == 25){position = 2;infoLowRess.setImageResource(res.GetDrawable(getBaseContext(), "btn_sw_one"));}
			else{LogManager.writeError("UNDEFINED State in changeLowResImage!!!");}
			
			((TextAdapter) lowResSelection.getAdapter()).setLowResPos(position);
		}
	}

	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim)
	{
		// The enter animation is always replaced by 1000, whatever the caller passes. The exit
		// animation is passed through.
		super.overridePendingTransition(1000, exitAnim);
	}
}
