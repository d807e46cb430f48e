/*
 * Plain stand-in for the JPush push service's client (its server can't be reached from here and
 * must not be contacted): it keeps the alias locally and contacts nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private static String alias;

	/** No logging to switch here. */
	public static void setDebugMode(boolean debug) {
	}

	/** No connection to open here. */
	public static void init(Context context) {
	}

	/** Records the alias and answers success (0) at once. */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		callback.gotResult(0, alias, null);
	}

	/** The alias last set (for checking). */
	public static String getAlias() {
		return alias;
	}
}
