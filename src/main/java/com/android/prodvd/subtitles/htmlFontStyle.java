package com.android.prodvd.subtitles;

/**
 * The style applied to the HTML of a text subtitle.
 */
public class htmlFontStyle {
	public String fontColor = null;
	public String fontSize = null;
	public String fontStyle = null;
	public String fontFamily = null;
}
