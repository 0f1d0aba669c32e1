// Stand-in for the GCM client library's base service (see GCMRegistrar): it hands registration
// answers and pushed messages to the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";

	protected GCMBaseIntentService(String senderId) {
		super("GCMIntentService-" + senderId);
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (intent.getStringExtra(EXTRA_REGISTRATION_ID) != null) {
			onRegistered(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
		} else if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
			onUnregistered(context, intent.getStringExtra(EXTRA_UNREGISTERED));
		} else if (intent.getStringExtra(EXTRA_ERROR) != null) {
			// Unlike the GCM library, an error goes straight to onError here: onRecoverableError
			// is never asked and no retry is scheduled.
			onError(context, intent.getStringExtra(EXTRA_ERROR));
		}
	}
}
