package com.android.prodvd;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import com.android.prodvd.adapters.TextAdapter;
import com.android.prodvd.adapters.TextItemsAdapter;
import com.android.prodvd.enums.DVDOptions;
import com.android.prodvd.enums.SrtTools;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.subtitles.ProDVD_Subtitle;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener, AdapterView.OnItemClickListener, UpdateTimeListener, PlayerController {

        public static boolean isDVD = false;
        private static int itemsFontSize = 22;
	private int activeServerID;
	ThreadCheckDvd dvdThread;


	/**
	 * A value of -1 means nothing has been chosen yet.
	 */
	private int indexAudio = -1;
	private int indexSubtitle = -1;
	private int indexChapter = -1;
	
	
	private int activityForm = -1;
	ProDVD_Subtitle subtitle;

	private boolean isOptionDialogShowing = false;
	private boolean isMediaInfoShowing=false;
	private boolean isSyncProblemDialogEnabled = true;
	
	TextView textViewServerName;
	ListView controlView;
	ListView dvdControlListView; //ListView for showing Dvd control data =>{"Titles", "chapters", "Audio", "Subtitle"}
	
	
	DVDOptions selectedObject;
	
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long arg3) {
		//for low Res Menu
		if (adapter.getId() ==  res.GetId(getBaseContext(), "ProDVD_LowResList") || adapter.getId() ==  res.GetId(getBaseContext(), "ProDVD_ServerList")) {
			
			// With activityForm 2 the list shows servers. Picking the server already active only
			// flags an exit, and picking another one starts a fresh ThreadCheckDvd for it.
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
						// The items and uuid arrays are read at the same position, so they must
						// stay in step with the list rows.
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
				// Tapping the entry that is already selected closes the low-res control instead of
				// restarting playback of the same item.
				if (adp != null && adp.getSelectedPosition() == position ) {
					closeLowResControl();
				}
				else {                    
                                    // Skip-frame mode is reset before the new stream starts, and
                                    // the sync warning is enabled again for it.
                                    isEnableSkipFrameMode = false;
                                    startPlayWithLowRes(position);
                                    isSyncProblemDialogEnabled = true;
				}

				lowResOptions.NeedExit = true;
			}
		}
		else {
			// While media info is showing, a tap only closes the dialog and selects nothing.
			if (isMediaInfoShowing) {
				CloseOptionDialog();
				isMediaInfoShowing=false;
				return;
			}

                        // For a non-DVD source with SRT tools active, taps go to the manual
                        // subtitle options, checked before selectedObject.
                        if (!isDVD && subtitle.srtParams != null && subtitle.srtParams.srtTools  != SrtTools.SrtTools_None) {
                            SrtManualOptions(view, position);
                            return;
                        }

			if (selectedObject == null)
				return;
			

			// In the option dialog (activityForm 1), choices are only stored in the index fields
			// and not sent to the player.
			isOptionDialogShowing = (activityForm == 1? true: false);
			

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
					
					// The wrapper returns a value above zero on success. Type 1 is passed for
					// audio here and 3 for subtitles.
					if (pfplayer.getWrapperObj().WrapperDVDSelectStream(1, position) > 0) {
						// The position is zero-based, while the message counts from one, so
						// position 0 shows "selected audio 1".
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
                                        // Title info uses the duration of the tapped title even
                                        // when selecting it fails.
                                        setTitleInfo(LocalLanguage.getValue("id_62", "Title") + " " + (position+1), LogManager.getTimeString(pfplayer.getWrapperObj().WrapperDVDGetDuration((int)position)));
					((TextItemsAdapter)dvdControlListView.getAdapter()).setSelectedChanged(position, itemsFontSize);
					break;
				default:
					break;
				}

			}

		}

	}

	private void showMessage(String txt) {
		LogManager.writeDebug(txt);
	}
	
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

        protected boolean isEnableSkipFrameMode = false;

        static class LowResOptions {
            boolean isStarted   = false;
            boolean NeedExit    = false;
        }

        LowResOptions lowResOptions = new LowResOptions();


}
