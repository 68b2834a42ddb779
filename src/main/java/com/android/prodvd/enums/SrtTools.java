/*
 * Subtitle tool states: none, main, file selection, font.
 */
package com.android.prodvd.enums;

public enum SrtTools {
	SrtTools_None,
	SrtTools_Main,
	SrtTools_SrtFileSelection,
	SrtTools_SrtFont
}
