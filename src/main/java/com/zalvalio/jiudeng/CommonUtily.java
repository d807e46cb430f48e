/*
 * Holds app-wide static values and helpers: SMS gateway settings, a font asset path, the cart
 * count, a guard that rejects a second tap within 500 ms, and parsing and two-decimal formatting
 * of numbers taken from text.
 */
package com.zalvalio.jiudeng;

import android.os.SystemClock;
import android.widget.TextView;

import java.util.Locale;

public class CommonUtily {

	// 短信网关账号 (SMS gateway account)
	public static String ac = "YOUR_SMS_AC";
	public static String authkey = "YOUR_SMS_AUTHKEY";
	public static String cgid = "YOUR_SMS_CGID";

	// 字体
	public static String zt = "fonts/ltxc.TTF";

	// 购物车商品数 (cart count)
	public static int number;

	private static long lastClickTime = -500; // so the first tap is never a repeat

	/** True for a repeat tap within 500 ms of the previous one. */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		long interval = time - lastClickTime;
		lastClickTime = time;
		// Every call stores its time, even a rejected one, so taps 300 ms apart keep being
		// rejected; an interval of 0 counts as a new tap.
		return 0 < interval && interval < 500;
	}

	/** The quantity a field shows; an emptied field counts as 1. */
	public static int quantity(TextView field) {
		return field.getText().length() > 0 ? Integer.valueOf(field.getText().toString()) : 1;
	}

	/** A price as a plain number with two decimals: "12.5" gives "12.50". */
	public static String format(String price) {
		// Locale.ROOT keeps the dot as the decimal separator whatever the device locale is.
		return String.format(Locale.ROOT, "%.2f", Double.parseDouble(price));
	}
}
