package com.android.prodvd;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.prodvd.adapters.ListItemAdapter;
import com.android.prodvd.adapters.TextAdapter;
import com.android.prodvd.enums.SrtFontParams;
import com.android.prodvd.enums.SrtTools;
import com.android.prodvd.interfaces.CompareFormatsListener;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.interfaces.PlayerController;
import com.android.prodvd.interfaces.UpdateTimeListener;
import com.android.prodvd.renders.ProDVD_VobSubRenderer;
import com.android.prodvd.subtitles.ProDVD_Subtitle;
import com.android.prodvd.subtitles.SubtitleParams;
import com.android.prodvd.subtitles.htmlFontStyle;
import com.android.prodvd.ui.Panel;
import com.android.prodvd.utils.LocalLanguage;
import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.res;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ProDVD_SmartMobileMoviePlayer extends Activity implements
		View.OnClickListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
		PlaybackFinishedListener, AdapterView.OnItemClickListener,
		UpdateTimeListener, PlayerController {

	
	/**
	 * This is shared across instances and must be set before a subtitle is seeked without hardware
	 * playback.
	 */
	public static ChangeTime changeTime = null;
	
	
	ListView controlView;
	Panel viewForSubtitle;
	WebView subtitleBrowser;
	ProDVD_Subtitle subtitle;
	private MediaState mediaState;
	TextView leftClick = null;
	TextView rightClick = null;
	TextView topResetClick = null;
	MediaPlayer hardwarePlayer = null;

	ProDVD_VobSubRenderer vobSubRender = null;

	CursorProperty cursorDirection = null;
	String[] items = null;
	private boolean isHardwarePlayback = false;
	
	
	void setFonts() {
		String[] items = new String[] {
				LocalLanguage.getValue("id_51", "Font family"),
				LocalLanguage.getValue("id_52", "Size"),
				LocalLanguage.getValue("id_53", "Style"),
				LocalLanguage.getValue("id_54", "Color") };
		setListViewToTextAdapter(items);

		// For SMI subtitles (type 2) the font menu is given a different disable-position array
		// than other types.
		if (subtitle.srtParams.subtitleType == 2) {
			int[] dis = new int[] { 1, -1 };
			((TextAdapter) controlView.getAdapter()).setDisablePosition(dis);
		}
		subtitle.srtParams.srtTools = SrtTools.SrtTools_SrtFont;
		subtitle.srtParams.fontParams = SrtFontParams.SrtFontParams_None;

	}

	void setListViewToTextAdapter(String[] Items) {
		// A null item array leaves the current adapter in place.
		if (Items != null) {
			controlView.setAdapter(new TextAdapter(this, Items, null));
			((TextAdapter) controlView.getAdapter()).SetAlpha(50);
		}

	}
	
	
	public void selectSubtitleThrough(final int Index, final String m_Name) {
		
		LogManager.writeDebug("Begin SelectSubtitleThrough Index "+Index+"Name "+m_Name);
		// 4 is the DLNA media state
		if (mediaState.getStateMedia() != 4)
			return;
		boolean m_is_seek = true;
		int m_Index = Index;
		String m_name = m_Name;
		// A negative index means pick a track automatically. The first track named "srt" is
		// preferred, falling back to track 0, and nothing is seeked or started.
		if (m_Index < 0) {
			m_is_seek = false;
		}
		if (m_Index < 0) {
			int _Count = pfplayer.getWrapperObj().WrapperDLNAGetSubtitlesCount();
			if (_Count <= 0) {
				LogManager.writeDebug("  WrapperDLNAGetSubtitlesCount is    "
						+ _Count);
				return;
			}

			m_Index = 0;
			String[] m_StringNames = new String[_Count];
			pfplayer.getWrapperObj().WrapperDLNAFillSubtitlesNames(m_StringNames,
					_Count);
			m_name = m_StringNames[0];
			for (int k = 0; k < _Count; k++) {
				if (m_StringNames[k].trim().toLowerCase()
						.equalsIgnoreCase("srt")) {
					m_Index = k;
					m_name = m_StringNames[k];
					break;
				}
			}
		}
		int SubType = -1;

		if (m_name.equalsIgnoreCase("srt"))
			SubType = 1;
		if (m_name.equalsIgnoreCase("smi"))
			SubType = 2;
		long seekposition = 0;
		if (m_is_seek) {
			if (isHardwarePlayback && hardwarePlayer != null) {
				seekposition = hardwarePlayer.getCurrentPosition();
			} else {
				// The native position slot is scaled down by 1000 before seeking. For example,
				// 5000000 becomes 5000.
				seekposition = changeTime.currentPositionInfo[1] / 1000;
			}

		}
		// Both renderers are stopped and their views hidden before the name is checked. An
		// unsupported track therefore leaves subtitles off rather than showing the previous ones.
		subtitle.stop();

		
		vobSubRender.stop();
		// The three tap views are checked through rightClick alone, so they must be created
		// together.
		if (rightClick != null) {
			rightClick.setVisibility(View.GONE);
			leftClick.setVisibility(View.GONE);
			topResetClick.setVisibility(View.GONE);
		}
		if (subtitleBrowser != null)
			subtitleBrowser.setVisibility(View.GONE);

		
		// The wrapper fills this array, and slot 0 is used as the subtitle URL.
		String[] m_te = new String[2];

		if (m_name.equalsIgnoreCase("idx") || m_name.equalsIgnoreCase("sub")) {
			
			pfplayer.getWrapperObj().WrapperDLNASelectSubtitle(m_Index, m_name,
					m_te);

			
			// DLNA VobSub tracks are opened with an empty path in mode 1. The text view is cleared
			// so old text does not stay on screen.
			vobSubRender.setVobFilePath("", seekposition, 1);
			vobSubRender.initVobSub(viewForSubtitle);
			subtitleBrowser.loadData("", "text/html", "UTF-8");
			if (m_is_seek)
				vobSubRender.start();

		} else if (SubType < 0) {
			LogManager.writeDebug("Not  yet support this subtitle :" + m_name
					+ " Index =" + m_Index);
			return;
		} else {

			LogManager.writeDebug("Index "+m_Index+"Name "+m_name);
			subtitle.srtParams = new SubtitleParams();
			subtitle.srtParams.disableSubtitle = false;

			subtitle.srtParams.subtitleFilePath = null;

			pfplayer.getWrapperObj().WrapperDLNASelectSubtitle(m_Index, m_name,
					m_te);

			subtitle.srtParams.subtitleType = SubType;
			if (subtitleBrowser != null)
				subtitleBrowser.setVisibility(View.VISIBLE);

			subtitle.SetUrl(m_te[0]);

			if (m_is_seek) {
				subtitle.seekTo(seekposition);				

				subtitle.start();
			}
			LogManager.writeDebug("-----------_URL----------------" + m_te[0]);
			
			LogManager.writeDebug("End  SelectSubtitleThrough");
		}
	}


	public boolean compareIsFolder(int index, String Name) {
		
		// In the DLNA state no entry counts as a folder. Otherwise the name is resolved against
		// the current browse path.
		return mediaState.getStateMedia() == 4 ? false
				: new File(subtitle.srtParams.subtitleFilePath + "/" + Name)
						.isDirectory();

		
	}

	
	private void setMainSettings() {

		
		String[] m = new String[] { LocalLanguage.getValue("id_47", "Disable"),
				LocalLanguage.getValue("id_48", "Select File"),
				LocalLanguage.getValue("id_49", "Font") };

		subtitle.srtParams.srtTools = SrtTools.SrtTools_Main;

		setListViewToTextAdapter(m);
		// The disable positions are only recomputed while no subtitle is loaded (type -1). Entry 0
		// depends on whether DLNA reports any tracks, and entry 1 on whether a VobSub is present.
		if (subtitle.srtParams.subtitleType == -1) {
			int[] dis = new int[2];
			if (mediaState.getStateMedia() == 4) {
				int _Count = pfplayer.getWrapperObj()
						.WrapperDLNAGetSubtitlesCount();
				if (_Count <= 0) {
					dis[0] = -1;
				} else {
					dis[0] = 1;
				}
			} else
				dis[0] = 1;				

			dis[1] = vobSubRender.isExists() ? 0 : -1;
			((TextAdapter) controlView.getAdapter()).setDisablePosition(dis);
		}

	}

	/**
	 * The click is handled according to the current menu level, either main, file selection or
	 * font. Each branch sets the level for the next click.
	 */
	void SrtManualOptions(final View arg, final int pos) {

		if (subtitle.srtParams.srtTools == SrtTools.SrtTools_Main) {
			if (pos == 0) {
				// Toggling does nothing when neither a text subtitle nor a VobSub is loaded, or
				// when the row has no image view.
				if (subtitle.exists() || vobSubRender.isExists()) {
					ImageView img = (ImageView) arg
							.findViewById(res.GetId(
									this.getBaseContext(),
									"ProDVD_selectedImage"));
					if (img != null) {
						// The icon is set from the old flag, before it is flipped below. The check
						// mark therefore appears when subtitles are being turned off and is
						// cleared when they are turned back on.
						if (subtitle.srtParams.disableSubtitle)
							img.setImageBitmap(null);
						else
							img.setImageResource(res.GetDrawable(
									this.getBaseContext(),
									"prodvd_selected_png"));
						this.updateBrawser("", "");
						// The renderer gets the negated value first because the flag is flipped
						// only on the next line. Swapping these two lines would hand the renderer
						// the stale state.
						vobSubRender.setDisableSubtitle(!subtitle.srtParams.disableSubtitle);
						subtitle.srtParams.disableSubtitle = !subtitle.srtParams.disableSubtitle;
						this.CloseOptionDialog();
						subtitle.srtParams.srtTools = SrtTools.SrtTools_None;

					} else {
						LogManager.writeDebug("not fount img");
					}
				}

			} else if (pos == 1) {
				subtitle.srtParams.srtTools = SrtTools.SrtTools_SrtFileSelection;

				// This static filter lists only files ending in .srt, .smi, .sub or .idx that
				// exist as regular files in the current browse path. Any exception counts as no
				// match.
				ListItemAdapter.m_srt = new CompareFormatsListener() {

					@Override
					public boolean getCompareFormats(final String name) {
						boolean f = false;
						try {
							LogManager
									.writeDebug("CompareFormatsListener " + name);
							if (name.toLowerCase().endsWith(".srt")
									|| name.toLowerCase().endsWith(".smi")
									|| name.toLowerCase().endsWith(".sub")
									|| name.toLowerCase().endsWith(".idx"))
								f = new File(subtitle.srtParams.subtitleFilePath
										+ "/" + name).isFile();
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						return f;
					}

					@Override
					public boolean getCompareIsFolder(int Index, String Name) {
						return compareIsFolder(Index, Name);
					}

				};
				if (mediaState.getStateMedia() == 4) {

					int _Count = pfplayer.getWrapperObj()
							.WrapperDLNAGetSubtitlesCount();
					if (_Count <= 0)
						return;
					String[] m_StringNames = new String[_Count];

					// If the name list cannot be filled, this falls through to browsing the local
					// folder instead.
					if (pfplayer.getWrapperObj().WrapperDLNAFillSubtitlesNames(
							m_StringNames, _Count) >= 0) {

						controlView.setAdapter(new ListItemAdapter(this, m_StringNames,true));
						return;

					}

				}
				String Path = mediaItemsOptions
						.get(cursorDirection.currentMovieIndex).fullPath;
				// The browser starts in the current movie's folder, so "/sdcard/Movies/a.mp4"
				// gives "/sdcard/Movies". A path whose only slash is at index 0, or that has none,
				// falls back to external storage.
				if (Path.lastIndexOf("/") > 0)
					subtitle.srtParams.subtitleFilePath = Path.substring(0, Path.lastIndexOf("/"));
				else
					subtitle.srtParams.subtitleFilePath = Environment
							.getExternalStorageDirectory().getPath();

				setPath();

			} else if (pos == 2) {
				if (subtitle.srtParams.subtitleType != -1)
					setFonts();
			}
		} else if (subtitle.srtParams.srtTools == SrtTools.SrtTools_SrtFileSelection) {
			// In the DLNA state a row selects a track by its position and name, and then the main
			// menu is shown again.
			if (mediaState.getStateMedia() == 4) {						

				subtitle.stop();
				TextView txt = (TextView) arg.findViewById(res.GetId(
						this.getBaseContext(), "ProDVD_treeitem_text"));
				selectSubtitleThrough(pos, txt.getText().toString());
				setMainSettings();
			} else if (pos == 0) {
				// Navigation upward stops at "/", "/system" or any path of two characters or
				// fewer.
				if (subtitle.srtParams.subtitleFilePath.equals("/")
						|| subtitle.srtParams.subtitleFilePath
								.equals("/system")
						|| subtitle.srtParams.subtitleFilePath.length() <= 2)
					return;
				// Going up from a top-level folder keeps the root slash, so "/sdcard" becomes "/".
				// Deeper paths drop the last segment, so "/sdcard/Movies" becomes "/sdcard".
				if (subtitle.srtParams.subtitleFilePath.lastIndexOf("/") == 0)
					subtitle.srtParams.subtitleFilePath = subtitle.srtParams.subtitleFilePath
							.substring(0, subtitle.srtParams.subtitleFilePath
									.lastIndexOf("/") + 1);
				else
					subtitle.srtParams.subtitleFilePath = subtitle.srtParams.subtitleFilePath
							.substring(0, subtitle.srtParams.subtitleFilePath
									.lastIndexOf("/"));
				setPath();
			} else {

				TextView txt = (TextView) arg.findViewById(res.GetId(
						this.getBaseContext(), "ProDVD_treeitem_text"));
				subtitle.srtParams.subtitleFilePath += "/"
						+ txt.getText().toString();
				if (new File(subtitle.srtParams.subtitleFilePath).isDirectory())
					setPath();
				else
					try {
						String m_pathTemp = subtitle.srtParams.subtitleFilePath.toLowerCase();

						if ((m_pathTemp.endsWith(".srt")
								|| m_pathTemp.endsWith(".smi")
								|| m_pathTemp.endsWith(".idx") || m_pathTemp
								.endsWith(".sub"))
								&& new File(subtitle.srtParams.subtitleFilePath)
										.isFile()) {

							LogManager.writeDebug("set Srt Path="
									+ subtitle.srtParams.subtitleFilePath);
							subtitle.stop();
					
							vobSubRender.stop();

							if (subtitleBrowser != null)
								subtitleBrowser.setVisibility(View.GONE);
							if (m_pathTemp.endsWith(".smi")) {
								if (subtitle.srtParams != null)
									subtitle.srtParams.subtitleType = 2;
							} else if (!m_pathTemp.endsWith(".srt")) {

								long time = 0;
								if (isHardwarePlayback)
									time = hardwarePlayer.getCurrentPosition();
								else
									time = changeTime.currentPositionInfo[1] / 1000;

								// The extension is cut off because the VobSub renderer takes the
								// base name. For example, "/sdcard/a.idx" is passed as
								// "/sdcard/a", in mode 0, at the current time.
								vobSubRender
										.setVobFilePath(subtitle.srtParams.subtitleFilePath
												.substring(
														0,
														subtitle.srtParams.subtitleFilePath
																.lastIndexOf(".")),time,0);
								vobSubRender.initVobSub(viewForSubtitle);
								vobSubRender.start();
								subtitleBrowser.loadData("", "text/html","UTF-8");
								setMainSettings();
								// VobSub files return here, so SetFilePath and the text subtitle
								// start below run only for .srt and .smi.
								return;

							} else {
								if (subtitle.srtParams != null)
									subtitle.srtParams.subtitleType = 1;
							}
							updateBrawser("", "");
							setMainSettings();

							subtitle.SetFilePath(subtitle.srtParams.subtitleFilePath);

							if (subtitleBrowser != null) {

								subtitleBrowser.clearFormData();
								subtitleBrowser.cancelLongPress();
								subtitleBrowser.clearFocus();
								if (isHardwarePlayback)
									subtitle.seekTo(hardwarePlayer
											.getCurrentPosition());
								else {
									// The position array is refreshed from the wrapper before
									// seeking. selectSubtitleThrough reads whatever values are
									// already cached.
									pfplayer.getWrapperObj().WrapperGetCurrentPositionInfo(changeTime.currentPositionInfo);
									subtitle.seekTo(changeTime.currentPositionInfo[1] / 1000);
								}

								subtitleBrowser.setVisibility(View.VISIBLE);
								subtitle.start();
							}

						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
			}

		} else if (subtitle.srtParams.srtTools == SrtTools.SrtTools_SrtFont) {

			String text = ((TextView) arg.findViewById(res.GetId(
					this.getBaseContext(), "ProDVD_view_item"))).getText()
					.toString();

			if (subtitle.srtParams.fontParams == SrtFontParams.SrtFontParams_None) {
				if (text.equals(LocalLanguage.getValue("id_52", "Size"))) {


					String[] item = new String[] {
							"10",
							"12",
							"14",
							"16",
							"18",
							"20",
							"22",
							"24",
							"26",
							"28",
							"30",
							"32",
							"36",
							"40"
					};
					this.setListViewToTextAdapter(item);
					// fontsActiveIndexs holds family, size, style and color at indexes 0 to 3. A
					// value of -1 means nothing has been chosen yet.
					if(this.subtitle.srtParams.fontsActiveIndexs[1]!=-1)
						((TextAdapter) controlView.getAdapter())
						.setSelectedChanged(this.subtitle.srtParams.fontsActiveIndexs[1]);
					else
					{
						// Arrays.binarySearch works only because every size is two digits, so
						// string order matches numeric order. Adding "8" or "100" would break the
						// sort. A default of 16 would give index 3; a default not in the list
						// gives a negative index.
						int index=Arrays.binarySearch(item, ProDVD_Subtitle.defaultFontSize+"");
						((TextAdapter) controlView.getAdapter()).setSelectedChanged(index);
					}
					subtitle.srtParams.fontParams = SrtFontParams.SrtFontParams_Size;

				} else if (subtitle.exists()&& (subtitle.srtParams.subtitleType!=2)) {
					if (text.equals(LocalLanguage.getValue("id_51",
							"Font family"))) {
						subtitle.srtParams.fontParams = SrtFontParams.SrtFontParams_FontFamily;
						String[] items = ProDVD_Subtitle.readAllFonts();
						this.setListViewToTextAdapter(items);
						if (this.subtitle.srtParams.fontsActiveIndexs[0] != -1)
							((TextAdapter) controlView.getAdapter())
									.setSelectedChanged(subtitle.srtParams.fontsActiveIndexs[0]);

					} else if (text.equals(LocalLanguage.getValue("id_53",
							"Style"))) {
						String[] item = new String[] {
								LocalLanguage.getValue("id_55", "Normal"),
								LocalLanguage.getValue("id_56", "Bold"),
								LocalLanguage.getValue("id_57", "Italic"),
								LocalLanguage.getValue("id_58", "Underline") };

						this.setListViewToTextAdapter(item);
						if (this.subtitle.srtParams.fontsActiveIndexs[2] != -1)
							((TextAdapter) controlView.getAdapter())
									.setSelectedChanged(this.subtitle.srtParams.fontsActiveIndexs[2]);
						subtitle.srtParams.fontParams = SrtFontParams.SrtFontParams_Style;
					} else {
						this.setListViewToTextAdapter(ProDVD_Subtitle.ColorNames);
						if (this.subtitle.srtParams.fontsActiveIndexs[3] != -1)
							((TextAdapter) controlView.getAdapter())
									.setSelectedChanged(this.subtitle.srtParams.fontsActiveIndexs[3]);
						subtitle.srtParams.fontParams = SrtFontParams.SrtFontParams_Color;
					}
				}
			} else if (subtitle.srtParams.fontParams == SrtFontParams.SrtFontParams_Color) {

				subtitle.srtParams.fontsActiveIndexs[3] = pos;
				if (subtitle.srtParams.htmlStyle == null)
					subtitle.srtParams.htmlStyle = new htmlFontStyle();

				subtitle.srtParams.htmlStyle.fontColor = text;
				this.updateBrawser(subtitle.getCurrentSubtitle(), "");
				
				// Each font change returns to the font menu, which also resets fontParams to None
				// for the next pick.
				setFonts();

			} else if (subtitle.srtParams.fontParams == SrtFontParams.SrtFontParams_Size) {
				
				if (subtitle.srtParams.htmlStyle == null)
					subtitle.srtParams.htmlStyle = new htmlFontStyle();

				subtitle.srtParams.htmlStyle.fontSize = text;
				subtitle.srtParams.fontsActiveIndexs[1] = pos;
				this.updateBrawser(subtitle.getCurrentSubtitle(), "");
				setFonts();

			} else if (subtitle.srtParams.fontParams == SrtFontParams.SrtFontParams_Style) {

				
				String txt = ((TextView) arg.findViewById(res.GetId(this.getBaseContext(), "ProDVD_view_item"))).getText().toString();
			
				// The localized label is mapped back to a fixed style name. Any label that does
				// not match becomes "Underline".
				if (txt.equals(LocalLanguage.getValue("id_55", "Normal")))
					txt = "Normal";
				else if (txt.equals(LocalLanguage.getValue("id_56", "Bold")))
					txt = "Bold";
				else if (txt.equals(LocalLanguage.getValue("id_57", "Italic")))
					txt = "Italic";
				else
					txt = "Underline";
				subtitle.srtParams.fontsActiveIndexs[2] = pos;

				if (subtitle.srtParams.htmlStyle == null)
					subtitle.srtParams.htmlStyle = new htmlFontStyle();

				subtitle.srtParams.htmlStyle.fontStyle = txt;
				
				this.updateBrawser(subtitle.getCurrentSubtitle(), "");
				
				setFonts();

			} else if (subtitle.srtParams.fontParams == SrtFontParams.SrtFontParams_FontFamily) {
				LogManager.writeDebug("set font family back ");
				String txt = ((TextView) arg.findViewById(res.GetId(
						this.getBaseContext(), "ProDVD_view_item"))).getText()
						.toString();
				LogManager.writeDebug("Set Family name = " + txt);
				if (subtitle.srtParams.htmlStyle == null)
					subtitle.srtParams.htmlStyle = new htmlFontStyle();

				subtitle.srtParams.htmlStyle.fontFamily = txt;
				subtitle.srtParams.fontsActiveIndexs[0] = pos;
				this.updateBrawser(subtitle.getCurrentSubtitle(), "");
				setFonts();

			}
		}

	}

	/**
	 * This is indexed by cursorDirection.currentMovieIndex to find the playing file's path.
	 */
	public static List<ItemMediaInfo> mediaItemsOptions;

}
