// Stand-in for the Flurry analytics service, which can't be had here: it only logs the calls made.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session started, key " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session ended");
	}

	public static void onEvent(String eventId) {
		Log.i(TAG, "event " + eventId);
	}
}
