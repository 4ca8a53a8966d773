/*
 * Thin wrapper over the default SharedPreferences. Each getSettings call builds a new wrapper, so
 * a value is read at the moment it is asked for. The only setting read is the purchase flag, which
 * decides whether ads are loaded.
 */
package com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in its default SharedPreferences.
 */
public class SharedPrefsClass {

	private final SharedPreferences prefs;

	private SharedPrefsClass(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static SharedPrefsClass getSettings(Context context) {
		return new SharedPrefsClass(context);
	}

	/** True once the ad-free purchase is recorded; nothing in this app records it. */
	public boolean getPurchaseFlag() {
		// Defaults to false, so a fresh install counts as unpaid. The gallery test writes this key
		// directly to switch ads off.
		return prefs.getBoolean("purchaseFlag", false);
	}
}
