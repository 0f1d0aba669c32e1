/*
 * Three server calls share postToServer: registering a push registration id, unregistering it, and
 * AsyncWriteToLog's log upload. Each caller changes preferences only when the server answered 200.
 * notifyUser posts a status-bar notice that opens GoWebApp, and BeaconMonitorService uses it.
 */
package com.dalrevex.aid220581;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

// Tells the app's server which GCM registration id belongs to this device.
public class DeviceRegistrar {

	private static final String TAG = "DeviceRegistrar";

	public static void registerWithServer(Context context, String registrationId) {
		// On success the id is saved and notifocationInit set to "3"; on failure nothing is
		// stored, so a later call can try again.
		if (postToServer(context, R.string.register_URL, "regId", registrationId)) {
			Prefs.addKey(context, "deviceRegistrationID", registrationId);
			Prefs.addKey(context, "notifocationInit", "3");
		}
	}

	public static void unregisterWithServer(Context context, String registrationId) {
		if (postToServer(context, R.string.unregister_URL, "regId", registrationId)) {
			// The stored id is removed only after the server confirms, so a failed unregister
			// leaves it in place.
			PreferenceManager.getDefaultSharedPreferences(context).edit().remove("deviceRegistrationID").commit();
		}
	}

	// Posts the sid, the device id and one value to the server; true when the server took it.
	static boolean postToServer(Context context, int urlId, String name, String value) {
		// A new client per call; its connection manager is shut down below on every path, after
		// success or exception.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpParams httpParameters = new BasicHttpParams();
		// 10-second limits on connecting and on waiting for data, so an unreachable or silent
		// server ends in an exception rather than a long wait.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10*1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10*1000);
		httpclient.setParams(httpParameters);
		boolean taken = false;
		try {
			HttpPost httppost = new HttpPost(context.getString(urlId));
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sid", context.getString(R.string.sid)));
			params.add(new BasicNameValuePair("deviceId", GoWebApp.getDeviceId(context)));
			params.add(new BasicNameValuePair(name, value));
			// Form-encoded as UTF-8: sid, deviceId, then the one named value.
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			// Reads the body to its end so the connection is released before shutdown.
			EntityUtils.consume(response.getEntity());
			taken = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e);
		}
		httpclient.getConnectionManager().shutdown();
		return taken;
	}

	public static void notifyUser(Context context, String message) {
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Request code 1 and the same intent every time, so every notice opens GoWebApp.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 1, new Intent(context, GoWebApp.class), 0);
		Notification notif = new Notification(R.drawable.icon, message, System.currentTimeMillis());
		// The notice clears itself when tapped.
		notif.flags = Notification.FLAG_AUTO_CANCEL;
		notif.setLatestEventInfo(context, context.getString(R.string.app_name), message, contentIntent);
		// One notice a message: the same message again replaces it.
		mNM.notify(message.hashCode(), notif);
	}
}
