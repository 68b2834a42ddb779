package com.android.prodvd.utils;

import java.util.Locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Texts of the screens: the app's string resource named by the id, in the chosen language, or the
 * caller's default text when there is no such resource or no language was set up yet.
 */
public class LocalLanguage {
	private static Locale languageName = null;
	private static Resources resources = null;
	private static String packageName = null;

	public static void setLanguageName(Locale locale) {
		languageName = locale;
	}

	/** Loads the app's resources for the chosen language (the context's own when none was chosen). */
	public static boolean ChangeLanguage(Context context) {
		if (context == null) {
			return false;
		}
		Resources base = context.getResources();
		Configuration config = new Configuration(base.getConfiguration());
		if (languageName != null) {
			config.locale = languageName;
		}
		resources = new Resources(base.getAssets(), base.getDisplayMetrics(), config);
		packageName = context.getPackageName();
		return true;
	}

	public static String getValue(String id, String defaultText) {
		Resources r = resources;
		if (r == null) {
			return defaultText;
		}
		int resId = r.getIdentifier(id, "string", packageName);
		if (resId == 0) {
			return defaultText;
		}
		return r.getString(resId);
	}
}
