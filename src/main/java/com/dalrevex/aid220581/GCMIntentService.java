/*
 * Receives push events from the Google Cloud Messaging client library and turns them into app
 * actions. Registration and unregistration are handed to DeviceRegistrar. Incoming messages become
 * a status-bar notification that opens GoWebApp on a tab chosen from the message type. Errors are
 * stored as a flag in Prefs and, for known error codes, shown to the user.
 */
package com.dalrevex.aid220581;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.d(TAG, "successfully registered with GCM server; registrationId: "+registrationId);
        // Hands the new id to DeviceRegistrar so the app's server can address this device.
        DeviceRegistrar.registerWithServer(context, registrationId);
        }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.d(TAG, "successfully unregistered with GCM server");
        // Unregisters the id stored in Prefs under "deviceRegistrationID", not the one passed to
        // this callback.
        String deviceRegistrationID = Prefs.getKey(context,"deviceRegistrationID");
        DeviceRegistrar.unregisterWithServer(context,deviceRegistrationID);
        }

    @Override
    protected void onMessage(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        String nTypeCode;
        String nText;

        // Any exception while building the notification is logged and the message is dropped.
        try {
            if (bundle != null)
                {
                 nTypeCode = bundle.getString("nType");
                 nText = bundle.getString("nText");

                NotificationManager mNM = (NotificationManager) getApplicationContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);

                CharSequence tickerText = getString(R.string.app_name);
                CharSequence contentText;
                // Long texts are cut to 30 characters plus "...", so a 40-character text becomes
                // 33 characters.
                if (nText.length() < 31) contentText = nText;
                else contentText = nText.substring(0, 30) + "...";

                Intent notificationIntent = new Intent(this, GoWebApp.class);
                String toText=" ";

                // Type "1" opens the Notifications tab and type "2" the Chat tab; any other code
                // adds no extra and leaves the label blank.
                if (nTypeCode.equals("1")) {
                    notificationIntent.putExtra("startTab","Notifications");
                    toText+= " Notification";
                    }

                if (nTypeCode.equals("2")) {
                    notificationIntent.putExtra("startTab","Chat");
                    toText+= " Chat Message";
                    }

                // FLAG_CANCEL_CURRENT replaces an earlier pending intent, so the new startTab
                // extra takes effect.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                toText=getString(R.string.app_name)+toText;
                Notification notif = new Notification(R.drawable.icon,toText, System.currentTimeMillis());


                notif.defaults = Notification.DEFAULT_ALL;
                notif.flags = Notification.FLAG_AUTO_CANCEL;
                notif.setLatestEventInfo(getApplicationContext(), tickerText, contentText, contentIntent);

                // The fixed id 1 makes each new message replace the previous notification.
                mNM.notify(1, notif);
             }
            } catch (Exception e) {
            Log.e(TAG, "Exception: " + e);
            }
        }

    @Override
    public void onError(Context context, String errorId) {

        // Records "3" under this key on every error, including codes not matched below.
        Prefs.addKey(context, "notifocationInit","3");
        Log.e(TAG, "error with GCM receiver: " + errorId);
        if ("ACCOUNT_MISSING".equals(errorId)) DeviceRegistrar.notifyUser(context,"Add a google account to get Notifications.");
        else if ("AUTHENTICATION_FAILED".equals(errorId)) DeviceRegistrar.notifyUser(context,"Registration failed. Bad password.");
        else if ("TOO_MANY_REGISTRATIONS".equals(errorId)) DeviceRegistrar.notifyUser(context,"Too many Apps registered to Notifications.");
        else if ("INVALID_SENDER".equals(errorId)) DeviceRegistrar.notifyUser(context,"INVALID registered. Please inform App owner.");
        else if ("PHONE_REGISTRATION_ERROR".equals(errorId)) DeviceRegistrar.notifyUser(context,"Minimal Android versin 2.2 is required.");


    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        // Leaves the retry decision to the base class.
        return super.onRecoverableError(context, errorId);
    }
}
