/*
 * Static fields through which the launcher, the export service and the progress screen share state
 * without binding to each other. The launcher sets the flags, the export updates progress and the
 * output path, and ActivityProgressShow polls them. It also holds a network check and a byte-size
 * formatter.
 */
package com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * State shared between the export service and the screens, and small helpers they use.
 */
public class AppFlags {

	public static int vidProcess = 0;
	/** Export progress in percent, written by the service and shown by ActivityProgressShow. */
	public static int progressVal = 0;
	/**
	 * The export tests set this to 0 before a run, then wait for it to return to 24, which they
	 * treat as the end of the export's cleanup.
	 */
	public static int frameValue = 24;
	public static boolean isVideoConversionProgress = false;
	/**
	 * Set by Cancel, or by the service when it can't record; the service then stops and deletes
	 * the partial file.
	 */
	public static boolean isVideoDeleteConversionProgress = false;
	public static String strVidPath;
	/** Path of the file being exported. */
	public static String strname;

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null with no active network, so both checks are needed.
		return info != null && info.isConnected();
	}

	/**
	 * A readable file size: below 1 KB as "N byte", then KB, MB or GB with two decimals; 1536
	 * gives "1.50 KB".
	 */
	public String formatBytes(long bytes) {
		if (bytes < 1024) {
			return bytes + " byte";
		}
		String[] units = { "KB", "MB", "GB" };
		double size = bytes / 1024.0;
		int unit = 0;
		// Divides by 1024 until the size is below 1024 or the units run out: 3145728 bytes gives
		// 3072.0 KB, then 3.00 MB. The largest unit is GB, so 2048 GB prints as "2048.00 GB".
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		// Locale.US keeps a dot as the decimal separator whatever the device locale.
		return String.format(Locale.US, "%.2f %s", size, units[unit]);
	}
}
