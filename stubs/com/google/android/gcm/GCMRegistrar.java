// Stand-in for the GCM client library's registrar: no registry serves the library and Google's
// push service can't be had. It answers as the push service would, by starting the app's
// GCMIntentService with a registration answer.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

	// Every device here has the push service.
	public static void checkDevice(Context context) {
	}

	public static void register(Context context, String senderId) {
		// Unlike the library, no request is sent anywhere: each call answers with a new random id.
		context.startService(answer(context).putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString()));
	}

	public static void unregister(Context context) {
		context.startService(answer(context).putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, context.getPackageName()));
	}

	private static Intent answer(Context context) {
		return new Intent(GCMBaseIntentService.ACTION_REGISTRATION).setClassName(context, context.getPackageName() + ".GCMIntentService");
	}
}
