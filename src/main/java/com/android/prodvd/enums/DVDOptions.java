/*
 * Names the DVD option lists: title, chapter, audio, subtitle, background.
 */
package com.android.prodvd.enums;

public enum DVDOptions {
	Title,
	Chapter,
	Audio,
	Subtitle,
	Background
}
