package com.priveno.topflightmahjong;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class Functions {

	// The device's own language, taken before the first switch changes Locale.getDefault()
	private static Locale DeviceLocale = null;

	// Seconds as "mm:ss", so 65 gives "01:05"
	public static String FormatTime(int Seconds) {
		return String.format(Locale.US, "%02d:%02d", Seconds / 60, Seconds % 60);
	}

	/**
	 * Switches the app to a language code ("en", "fr", "es"); "" goes back to the device's own
	 * language.
	 */
	public static void setLocale(String language, Context context) {
		if (DeviceLocale == null) { DeviceLocale = Locale.getDefault(); }
		Locale locale = language.equals("") ? DeviceLocale : new Locale(language);
		Locale.setDefault(locale);
		Resources res = context.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
