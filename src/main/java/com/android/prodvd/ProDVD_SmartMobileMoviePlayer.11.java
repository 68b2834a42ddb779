package com.android.prodvd;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.prodvd.adapters.TextAdapter;
import com.android.prodvd.adapters.TextItemsAdapter;
import com.android.prodvd.enums.DVDOptions;
import com.android.prodvd.enums.SrtTools;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.subtitles.ProDVD_Subtitle;
import com.android.prodvd.subtitles.SubtitleParams;
import com.android.prodvd.ui.GLPanel;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that plays one movie or DVD and owns its on-screen controls. onClick dispatches on the
 * view's resource entry name, so renaming a layout id silently turns its button into a no-op.
 */
public class ProDVD_SmartMobileMoviePlayer extends Activity implements View.OnClickListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, PlaybackFinishedListener, AdapterView.OnItemClickListener,
		UpdateTimeListener, PlayerController
{

	public static List<ItemMediaInfo> mediaItemsOptions;

	private volatile boolean optimizationChanged;

	ProgressBar dlnaLoadingProgress;

	ProDVD_Subtitle subtitle;

	GLPanel viewForDrawing;

	View lastSelectionDVD;

	ImageView chapterSelection;

	private int windowWidth, windowHeight;

	ListView controlView, dvdControlListView, dvdServerListView;

	syncclass useControl_second = null;
	CursorProperty cursorDirection = null;

	private MediaState mediaState;

	RelativeLayout optionDialog = null;

	public static ChangeTime changeTime = null;

	String[] items = null;

	String path;

	public static volatile boolean isPlaying = false;

	public static boolean isDVD = false;

	private int streamCount = 2;

	private int indexAudio = -1;
	private int indexSubtitle = -1;

	private boolean isHardwarePlayback = false;

	private int activeServerID;

	private int activityForm = -1;

	ImageView infoLowRess;

	private long microSec;

	private volatile boolean isHardwareLoading;

	private boolean isOptionDialogShowing = false;

	private boolean isMediaInfoShowing = false;

	DVDOptions selectedObject;

	private static int itemsFontSize = 22;

	LowResOptions lowResOptions = new LowResOptions();

	int activeIndex = -1;

	int sizeChanged = 0;

	@Override
	public void onClick(View v)
	{
		// getResourceEntryName throws Resources.NotFoundException for a view without a valid id,
		// so every clickable view routed here needs a resource id.
		String idName = getResources().getResourceEntryName(v.getId());

		// Clicks on these container panels are swallowed so they never reach the handlers below.
		if (idName.equals("ProDVD_topcontrol") || idName.equals("ProDVD_panel_control") || idName.equals("DVDSettingsContent"))
		{
			return;
		}
		if (v.getTag() == "Surface")
		{
			LogManager.writeDebug("Surface onClick() ...");
		}

		if (useControl_second != null && v.getTag() != "Surface")
		{

			// Any non-surface click refills secod to maxSecond before dispatch, even when a branch
			// below returns early.
			useControl_second.secod = useControl_second.maxSecond;
			v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), res.GetAnimId(getBaseContext(), "clicked_anim")));
		}
		// While the media state is 4 and hardware loading is in progress, every action below is
		// ignored. The countdown refill and click animation above still run.
		if (mediaState.getStateMedia() == 4 && isHardwareLoading)
		{
			return;
		}
		if (idName.equals("ProDVD_AspectRatio"))
		{
			// Cycles 0 -> 1 -> 2 -> 0, meaning full, aspect-ratio and original size. From 2, (2 +
			// 1) % 3 = 0 gives full size again.
			sizeChanged++;
			sizeChanged %= 3;
			LogManager.writeDebug("Aspect ratio flag: " + sizeChanged);

			if (sizeChanged == 0)
				getFullVideoSize();
			else if (sizeChanged == 1)
				getAspectRatioVideoSize();
			else
				getOrginalVideoSize();

			LogManager.writeDebug("Aspect ratio factor: " + sizeChanged);
		}
		if (infoLowRess != null && v.getId() == infoLowRess.getId())
		{
			// Switching to low resolution applies only to software playback.
			if (isHardwarePlayback)
			{
				return;
			}
			int[] value = new int[2];
			LogManager.writeDebug("before WrapperGetCodecTagParams()...");
			pfplayer.getWrapperObj().WrapperGetCodecTagParams(3, value);
			LogManager.writeDebug("after WrapperGetCodecTagParams()");
			// value[0] == 1 from codec tag query 3 is the only case where the switch goes ahead.
			if (1 == value[0])
			{
				int[] info = new int[4];
				String[] name = new String[2];
				int index = 0;
				int status = pfplayer.getWrapperObj().WrapperGetCodecInfo(0, index, info, name);
				if (status >= 0)
				{
					LogManager.writeError("Codec " + name[0]);
					// Codec names starting with "wmv" are excluded before any state changes.
					if (name[0].startsWith("wmv"))
					{
						LogManager.writeWarning("Ignore change SW => Windows Media Video not support");
						return;
					}
				}

				if (isDVD)
				{

					// For DVDs the position is saved in microSec before the switch. changeTime
					// must already be set here.
					pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(changeTime.currentPositionInfo);

					microSec = changeTime.currentPositionInfo[1];
				}
				// The flag is raised before the animation thread starts, so the thread sees it on
				// its first pass.
				optimizationChanged = true;

				// At most one animation thread runs. A second click asks the running one to stop
				// through NeedExit instead of starting another.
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
			// Connection type 0 skips the server list. Command 6 returns the server count, and a
			// count of 0 or less leaves the list unchanged.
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

					// A negative active server id leaves no row highlighted.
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

				// Toggles the info panel: GONE builds and shows it, otherwise it is closed and any
				// subtitle tool is reset.
				if (optionDialog.getVisibility() == View.GONE)
				{
					String[] m_Name = new String[2];
					// These locals shadow the fields streamCount and items. Index 0 holds the
					// video stream count and index 1 the audio stream count.
					int[] streamCount = new int[4];
					int[] m_ActiveIndex = new int[4];
					long[] m_fileSize = new long[1];
					int[] info = new int[4];
					pfplayer.getWrapperObj().WrapperGetMediaInfo(m_Name, streamCount, m_ActiveIndex, m_fileSize);
					ArrayList<String> m_MediaInfo = new ArrayList<String>();

					TextView m_commment = (TextView) findViewById(res.GetId(getBaseContext(), "ProDVD_topComment"));
					m_commment.setTextColor(Color.YELLOW);
					m_commment.setText(LocalLanguage.getValue("id_34", "Media Info"));
					m_commment.setVisibility(View.VISIBLE);

					// In state 4 the display name of the current list item is shown instead of
					// path.
					m_MediaInfo.add(LocalLanguage.getValue("id_35", "File Path") + ":           "
							+ (mediaState.getStateMedia() == 4 ? mediaItemsOptions.get(cursorDirection.currentMovieIndex).displayName : path));
					m_MediaInfo.add(LocalLanguage.getValue("id_36", "Format") + ":              " + m_Name[0]);

					// Integer division truncates, so 5,500,000 bytes shows "5MB " and anything
					// under 1 MB shows an empty size.
					int mb = (int) (m_fileSize[0] / (1024 * 1024));
					String m_fSize = "";
					if (mb > 0)
						m_fSize = "" + mb + "MB ";
					m_MediaInfo.add(LocalLanguage.getValue("id_37", "File size") + ":            " + m_fSize);
					m_MediaInfo.add(LocalLanguage.getValue("id_38", "File duration") + ":    " + LogManager.getTimeString((int) (changeTime.currentPositionInfo[0] / changeTime.elapsed)) + " sec");
					// These hold the list positions of the "Video" and "Audio" heading rows for
					// setUpdateFonts. They stay -1 when that stream kind is absent.
					int VideoIndex = -1, AudioIndex = -1;
					if (streamCount[0] > 0)
					{
						VideoIndex = m_MediaInfo.size();
						m_MediaInfo.add(LocalLanguage.getValue("id_39", "Video"));
					}
					int k = 0;

					for (k = 0; k < streamCount[0]; k++)
					{

						// The first failing codec query ends the loop, so later streams are not
						// listed.
						int ok = pfplayer.getWrapperObj().WrapperGetCodecInfo(0, k, info, m_Name);
						if (ok >= 0)
						{
							// Numbered sub-headings appear only when there is more than one stream
							// of that kind.
							if (streamCount[0] > 1)
							{
								m_MediaInfo.add(LocalLanguage.getValue("id_39", "Video") + "[" + (k + 1) + "]");
							}
							m_MediaInfo.add(LocalLanguage.getValue("id_40", "Codec") + ":              " + m_Name[0]);
							m_MediaInfo.add(LocalLanguage.getValue("id_41", "Width") + ":               " + info[0]);
							m_MediaInfo.add(LocalLanguage.getValue("id_42", "Height") + ":              " + info[1]);
							// Frame rate is info[2] / info[3]. For example, 30000 / 1001 prints
							// about "29.97003", which is truncated (not rounded) to "29.97", while
							// "25.0" stays as is.
							float m_par = info[2] / (info[3] * 1f);
							String txt = m_par + "";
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
			// Chapter and program changes run under the changeTime lock, so they cannot interleave
			// with other code that locks it.
			synchronized (changeTime)
			{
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

							// Back never goes below chapter 0.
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

							// Next never goes past the last chapter, which is chapter count - 1.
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
			// Media info is hidden first so it cannot overlap the subtitle settings.
			if (isMediaInfoShowing)
			{
				isMediaInfoShowing = false;
				optionDialog.setVisibility(View.GONE);
			}
			if (!isDVD)
			{
				if (pfplayer.getWrapperObj().WrapperDLNAGetSubtitlesCount() <= 0)
				{
					Toast.makeText(this, LocalLanguage.getValue("id_100", "Subtitle not available."), Toast.LENGTH_SHORT)
							.show();
				}
				else
				{
					// srtParams is created on first use with no tool active.
					if (subtitle.srtParams == null)
					{
						subtitle.srtParams = new SubtitleParams();
						subtitle.srtParams.srtTools = SrtTools.SrtTools_None;
					}

					// A second press while a subtitle tool is active closes the dialog instead of
					// reopening it.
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

						// Row 0 is highlighted when subtitles are disabled.
						if (subtitle.srtParams.disableSubtitle)
						{
							((TextAdapter) controlView.getAdapter()).setSelectedChanged(0);
						}
					}

				}
			}
			else
			{

				// For DVDs the button toggles the settings panel. In original-menu mode it opens
				// the disc menu instead and resumes playback if paused.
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
						changeControllsVisible(View.GONE);
						if (!isPlaying)
							play();
					}
					else
					{
						findViewById(res.GetId(getBaseContext(), "DVDSettingsContent")).setVisibility(View.VISIBLE);
						LogManager.writeDebug("before call MoviePause");
						// Playback pauses while the panel is open, and the chapter list is shown
						// first.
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
			// Stream type 1 is used for the audio list here and type 3 for subtitles below.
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
					// In form 1 the remembered audio index is taken from the active stream only
					// once. Otherwise a -1 index falls back to the active stream for highlighting.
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

					// "Disable" goes into the extra last slot, index count. With no active
					// subtitle, that entry becomes the selected one.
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
			// Touches are forwarded only while a DVD menu is showing, nothing is loading, playback
			// runs and a cursor exists.
			if (isDVD && pfplayer.getWrapperObj().WrapperDVDIsMenuShowing() == 1
					&& dlnaLoadingProgress.getVisibility() != View.VISIBLE && isPlaying && null != cursorDirection)
			{
				// DVD menu: a double tap confirms, a single tap moves the selection to the touched point
				if (cursorDirection.isMove || !cursorDirection.isDblClick(System.currentTimeMillis()))
				{

					LogManager.writeDebug("before WrapperTouchScreen " + windowWidth + "x" + windowHeight);
					// The view size is passed with the touch point so the coordinates can be
					// scaled to the menu.
					pfplayer.getWrapperObj().WrapperTouchScreen((int) cursorDirection.currentToachX,
							(int) cursorDirection.currentToachY, viewForDrawing.getWidth(), viewForDrawing.getHeight());
					LogManager.writeDebug("after WrapperTouchScreen");
				}
				else
				{
					LogManager.writeDebug("before WrapperTouchMoveAround ENTER");
					pfplayer.getWrapperObj().WrapperTouchMoveAround(0);
					LogManager.writeDebug("after WrapperTouchMoveAround ENTER");
				}

				// After a move the last click time is reset to 0, so the next tap cannot count as
				// a double tap.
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
};
