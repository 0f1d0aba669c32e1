/*
 * Thin string-only wrapper over the default shared preferences.
 */
package com.dalrevex.aid220581;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {

	// The app's one preferences store, the same that GoWebApp reads directly.
	public static String getKey(Context context, String key) {
		// Null when the key was never set; callers that write "On".equals(...) get false then.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}

	public static void addKey(Context context, String key, String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(key, value);
		// commit writes synchronously, so a following getKey sees the value.
		editor.commit();
	}

}
