package com.android.prodvd.subtitles;

import com.android.prodvd.enums.SrtFontParams;
import com.android.prodvd.enums.SrtTools;

/**
 * Text subtitle settings of the movie player; also used as a lock.
 */
public class SubtitleParams {
	public boolean disableSubtitle = false;
	/** The subtitle file, or the folder being browsed for one. */
	public String subtitleFilePath = null;
	/** -1 none, 1 srt, 2 smi. */
	public int subtitleType = -1;
	/** Auto-hide countdown of the sync buttons; negative when stopped. */
	public int closeTime = -1;
	public SrtTools srtTools = SrtTools.SrtTools_None;
	public SrtFontParams fontParams = SrtFontParams.SrtFontParams_None;
	/** Chosen family, size, style and color rows; -1 when none. */
	public int[] fontsActiveIndexs = { -1, -1, -1, -1 };
	public htmlFontStyle htmlStyle = null;
	public int cancelchangeText = -1;
	/** The user moved the subtitle box. */
	public boolean isChange = false;
}
