/*
 * Static wrappers around android.util.Log that send every message under one tag after
 * String.format, so text is a format pattern and objs holds its arguments.
 */
package net.quaritor.pocketcontroller.utils;

import android.util.Log;

public class AdbLogger {
	private static final String TAG = "pcpro";

	public static String format(String text, Object... objs) {
		return String.format(text, objs);
	}

	public static void debug(String text, Object... objs) {
		Log.d(TAG, format(text, objs));
	}

	public static void info(String text, Object... objs) {
		Log.i(TAG, format(text, objs));
	}

	public static void warning(String text, Object... objs) {
		Log.w(TAG, format(text, objs));
	}

	public static void error(String text, Object... objs) {
		Log.e(TAG, format(text, objs));
	}

	public static void exception(Throwable t, String text, Object... objs) {
		// Only the throwable's toString is logged, not its stack trace.
		Log.e(TAG, format(text, objs) + " .Exception: " + t.toString());
	}

	public static void exception(Throwable t) {
		exception(t, "");
	}
}
