/*
 * Subtitle font settings: none, family, size, style or color.
 */
package com.android.prodvd.enums;

public enum SrtFontParams {
	SrtFontParams_None,
	SrtFontParams_FontFamily,
	SrtFontParams_Size,
	SrtFontParams_Style,
	SrtFontParams_Color
}
