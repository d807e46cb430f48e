/*
 * Plain stand-in for the SMSSDK verification client (its server can't be reached from here and
 * must not be contacted): it keeps the registered handlers; no event ever comes from outside.
 * (The app sends its codes through an SMS gateway URL instead.)
 */
package cn.smssdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SMSSDK {

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();

	/** Nothing to set up here: no server is contacted. */
	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterAllEventHandler() {
		handlers.clear();
	}
}
