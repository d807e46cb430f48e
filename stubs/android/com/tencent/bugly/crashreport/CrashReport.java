/*
 * Plain stand-in for the Bugly crash-reporting client (its server can't be reached from here and
 * must not be contacted): it reports nothing; crashes stay with the platform's own handling.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	/**
	 * initCrashReport has an empty body here, so nothing is set up or reported, unlike Bugly's
	 * real client, which registers a crash handler and uploads reports.
	 */
	public static void initCrashReport(Context context, String appId, boolean debug) {
	}
}
