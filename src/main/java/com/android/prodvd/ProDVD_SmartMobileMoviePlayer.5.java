package com.android.prodvd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.NativeErrorException;
import com.android.prodvd.utils.SystemInfo;
import com.android.prodvd.utils.res;

import junit.framework.Assert;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener, AdapterView.OnItemClickListener,
        UpdateTimeListener, PlayerController {
    public static ChangeTime changeTime = null;
    public static boolean isDVD = false;

    private int activeServerID;
    ListView dvdServerListView;
    LinearLayout m_DVDServerListLayout;
    TextView textViewServerName;
    String path;
    /**
     * -1 means the user made no selection in the DVD settings panel.
     */
    private int indexAudio = -1;
    private int indexSubtitle = -1;
    private int indexChapter = -1;

    private MediaState mediaState;

    /**
     * Holds the last WrapperSetFilePath result. -2 means it has not been called yet.
     */
    private int error = -2;

    /**
     * Written on the UI thread and read by setFilePath on the worker thread, hence volatile.
     */
    private volatile boolean optimizationChanged;

    private int softOptimizationFlag = 0;

    private boolean isBookmarkDialogShowing;
    protected boolean resumeByBookmark;

    ImageView btnStart;
    ImageView btnStop;
    private long microSec;

    private int activityForm = -1;

    private boolean isOptionDialogShowing = false;
    LowResOptions lowResOptions = new LowResOptions();

    private AlertDialog avSyncDialog = null;
    private CheckBox isCheckSyncEnabled;
    private boolean isSyncProblemDialogEnabled = true;
    protected boolean isSyncChecked = true;
    protected boolean isEnableSkipFrameMode = false;

    String bookmarkPositionTime = null;
    Bitmap frameBitmap = null;

    private void setFilePath() throws NativeErrorException {
        LogManager.writeDebug("setFilePath started...");

        int streamType;
        // For DVD the path is re-read from the intent and stream type 3 is used. Other media take
        // the stream type from mediaState.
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
        // Manufacturer and resume time are only sent for a DVD restart after an optimisation
        // change. They must be sent before WrapperSetFilePath so the new stream starts from
        // microSec.
        if (isDVD && optimizationChanged) {
            pfplayer.getWrapperObj().WrapperSetManufacterName(Build.MANUFACTURER);
            LogManager.writeDebug("before WrapperUpdatePlaybackTime " + microSec);
            pfplayer.getWrapperObj().WrapperUpdatePlaybackTime(microSec);
        }

        // Skip-frame mode has to be enabled before the path is set, or it does not apply to this
        // stream.
        if (isEnableSkipFrameMode) {
            LogManager.writeDebug("before WrapperEnableSkipFrameMode");
            pfplayer.getWrapperObj().WrapperEnableSkipFrameMode();
            LogManager.writeDebug("after WrapperEnableSkipFrameMode");
        }

        LogManager.writeDebug("before WrapperSetFilePath");
        error = pfplayer.getWrapperObj().WrapperSetFilePath(path, streamType, softOptimizationFlag, 1, 0);
        LogManager.writeDebug("after WrapperSetFilePath " + error);
        // A negative result stops the wrapper before throwing, so the engine is not left
        // half-opened. The caller on the worker thread turns the exception into handler message
        // 101.
        if (error < 0) {
            LogManager.writeDebug("before wrapperStop because SetFilePath err");
            pfplayer.getWrapperObj().WrapperStop();
            LogManager.writeDebug("after wrapperStop because SetFilePath err");
            throw new NativeErrorException("WrapperSetFilePath", error);
        }

        // Check bookmark availability
        LogManager.writeDebug("Before check DVD bookmark isDVD = " + isDVD);
        // Bookmarks are only checked for DVD, and only after the path was set successfully.
        if (isDVD && pfplayer.getWrapperObj().WrapperIsBookMarkAvailable() == 1) {
            LogManager.writeDebug("Bookmark is available");
            getBookmarkInfo();
        }
    }

    private void initForDVDPlayback() {
        if (!isDVDNotWatchingAnyone()) {
            // Server is busy, see showDialogBox
            showDialogBox(2);
            return;
        }

        softOptimizationFlag = chooseVideoSoftwareOptimizationFlag();
        // activityForm 2 tells the start and back buttons that playback has not started yet. It is
        // set before the worker thread runs, so a click during loading re-enters this method
        // instead of calling play().
        activityForm = 2;

        changeControllsVisible(View.GONE);
        startLoading();

        // setFilePath makes blocking native calls, so it runs off the UI thread. The result comes
        // back through handler messages 100 (success) and 101 (failure).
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
                // Buttons are told apart by resource entry name, so the layout IDs must keep these
                // exact names.
                String Id = ProDVD_SmartMobileMoviePlayer.this
                        .getResources().getResourceEntryName(v.getId());
                if (Id.equals("dvdPlaybackStart") || Id.equals("dvdNonMusicImage")) {
                    if (activityForm == 2) {
                        Animation myAnim = AnimationUtils.loadAnimation(v.getContext(),
                                res.GetAnimId(getBaseContext(),"clicked_anim"));
                        v.startAnimation(myAnim);
                        initForDVDPlayback();
                    } else {
                        // Chapter, audio and subtitle are only switched when a choice was made
                        // (not -1) and it differs from what the engine is currently using.
                        if (indexChapter != -1 && indexChapter != pfplayer.getWrapperObj().WrapperDVDGetCurrentChapterIndex()) {
                            pfplayer.getWrapperObj().WrapperDVDSelectChapter(indexChapter);
                        }
                        if (indexAudio != -1 && (indexAudio != pfplayer.getWrapperObj().WrapperDVDGetActiveStreamIndex(1))) {
                            pfplayer.getWrapperObj().WrapperDVDSelectStream(1, indexAudio);
                        }
                        if (indexSubtitle != -1 && (indexSubtitle != pfplayer.getWrapperObj().WrapperDVDGetActiveStreamIndex(3))) {
                            // A subtitle index equal to the stream count is the extra slot after
                            // the last real stream. It becomes -1, which is sent to the engine to
                            // turn subtitles off.
                            if (indexSubtitle == pfplayer.getWrapperObj().WrapperDVDGetStreamsCount(3))    {
                                LogManager.writeDebug(" --------------Disable Subtitle ----------");
                                indexSubtitle = -1;
                            }
                            pfplayer.getWrapperObj().WrapperDVDSelectStream(3,
                                    indexSubtitle);
                        }
                        // Pending selections are cleared after applying or cancelling, so they
                        // never carry over to the next time the settings panel opens.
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
        // An extra value of 1 means the DVD was already initialised, so init is skipped and
        // treated as success (code 1). The extra is reset to -100 first, so a later call with the
        // same Intent runs WrapperDVDInit again.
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
            // Command 6 returns the server count. The name arrays are sized to it, and the
            // returned activeServerID must fall in 0..k-1 because it indexes serverNames.
            int k = pfplayer.getWrapperObj().WrapperDLNAExecuteCommand(
				6, params, DlnaServer.getDlnaConnectionType());
            LogManager.writeDebug("Server Count is " + k);
            // With no servers, the name label and defaults stay unset and playback is not started
            // automatically.
            if (k> 0){
                String[] serverNames = new String[k];
                String[] uuid = new String[k];
                activeServerID = pfplayer.getWrapperObj().WrapperDLNAGetDVDServerNames(serverNames,uuid,k);
                serverNames = deleteStringPrefix("WiFi Streamer", serverNames);
                LogManager.writeDebug("Server Name =====" + serverNames[activeServerID]);
                textViewServerName.setText(serverNames[activeServerID]);
                setDefaultValue();
                // Playback starts at once only in original-menu mode. Otherwise it waits for the
                // start button.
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
        case 0:
            {
                isBookmarkDialogShowing = true;

                AlertDialog.Builder bookmarksDialogBuilder = new AlertDialog.Builder(this);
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
                // The bookmark time and frame must be set before this dialog is created. A null
                // value makes the assertion throw.
                Assert.assertNotNull("bookmark dialog time string is NULL", bookmarkPositionTime);
                timeTextView.setText(bookmarkPositionTime);

                final ImageView frameImageView = (ImageView) layout.findViewById(res.GetId(this, "FrameImageView"));
                Assert.assertNotNull("bookmark dialog frame Bitmap is NULL", frameBitmap);
                frameImageView.setImageBitmap(frameBitmap);
                // The image view is sized to the frame bitmap's pixel size, for example 320x180
                // gives a 320x180 view.
                ViewGroup.LayoutParams params = frameImageView.getLayoutParams();
                params.height = frameBitmap.getHeight();
                params.width = frameBitmap.getWidth();
                frameImageView.setLayoutParams(params);

                bookmarksDialogBuilder.setView(layout);
                dialog = bookmarksDialogBuilder.create();

                // Yes, No and cancel each set resumeByBookmark before dismissal. Any other
                // dismissal keeps the previous value, and playback starts either way.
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
        case 1:
            {
                AlertDialog.Builder dtsDialog = new AlertDialog.Builder(this);
                dtsDialog.setPositiveButton(LocalLanguage.getValue("id_9", "OK"), null);
                dtsDialog.setMessage(LocalLanguage.getValue("id_108",
                        "DTS audio is not supported. Please select Dolby Digital audio in menu screen."));
                dialog = dtsDialog.create();
                break;
            }
        case 2:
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

                isCheckSyncEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        isSyncChecked = isChecked;
                        LogManager.writeDebug("Sync isChecked " + isSyncChecked);
                    }
                });

                String messageText = LocalLanguage.getValue("id_114",
                        "Audio and Video do not sync while play at %d%c.  Do you want to switch to auto sync mode?");

                // "%d%c" is replaced with the decode mode and a percent sign, for example 80 gives
                // "80%".
                messageText = messageText.replace("%d%c",
                        Integer.toString(getDecodeMode()) + '%');
                // Each ". " becomes a line break, so every sentence of the message sits on its own
                // line.
                messageText = messageText.replace(". ", ".\n");
                avSyncDialog.setMessage(messageText);

                // Back can still dismiss the dialog without either button, which leaves
                // isEnableSkipFrameMode unchanged.
                avSyncDialog.setCanceledOnTouchOutside(false);

                avSyncDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LogManager.writeDebug("Sync Problem dialog on DISMISS ");
                        // The sync dialog stays enabled unless the user both ticked "do not show
                        // again" and answered Yes. Ticking the box and answering No keeps it
                        // enabled.
                        isSyncProblemDialogEnabled = !isSyncChecked || !isEnableSkipFrameMode;
                        pfplayer.getWrapperObj().WrapperSyncMessageStatus(isEnableSkipFrameMode, isSyncChecked);
                        if (isEnableSkipFrameMode) {
                            long GHz = 1000000;
                            long cpuSpeedInHz = SystemInfo.readCpuSpeed();
                            int coreCount = SystemInfo.getProcessorCoreCount();
                            // For DVD the current position is saved before restarting, so
                            // setFilePath can pass it to WrapperUpdatePlaybackTime when
                            // optimizationChanged is set. changeTime must be non-null here.
                            if (isDVD) {
                                pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(changeTime.currentPositionInfo);
                                microSec = changeTime.currentPositionInfo[1];
                            }
                            // CPU speed is compared in the units readCpuSpeed returns. Single core
                            // below 1000000 on ARM6, or single core below 700000 on any CPU, gets
                            // low-res mode 1. A speed of zero or less counts as unknown and falls
                            // through to mode 0.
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
            // Unknown IDs go to the base Activity.
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
}
