/*
 * Runs off the main thread: reads the stored LogData, posts it as logData, and blanks it only
 * after the server answers OK, so a failed upload keeps the log for the next run.
 */
package com.dalrevex.aid220581;

import android.content.Context;
import android.os.AsyncTask;

// Sends the usage log that Utils.WriteLogData keeps to the app's server, and empties it once taken.
public class AsyncWriteToLog extends AsyncTask<String, Void, Void> {

	private final Context context;

	public AsyncWriteToLog(Context context) {
		// Keeps the application context so a pending task holds no activity.
		this.context = context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(String... params) {
		String logData = Prefs.getKey(context, "LogData");
		if (logData != null && !logData.equals("")
				&& DeviceRegistrar.postToServer(context, R.string.log_URL, "logData", logData)) {
			Prefs.addKey(context, "LogData", "");
		}
		return null;
	}
}
