/*
 * Drives GCMIntentService by hand with GCM intents. Registration at launch reaches BackendServer
 * and is stored. A message becomes a notification whose intent reopens GoWebApp on a tab chosen by
 * nType. Unregistering drops the server's entry. A registration error resets notifocationInit and
 * tells the user.
 */
package com.dalrevex.aid220581;

import static com.dalrevex.aid220581.AppHost.DEVICE_ID;
import static com.dalrevex.aid220581.AppHost.bridge;
import static com.dalrevex.aid220581.AppHost.idle;
import static com.dalrevex.aid220581.AppHost.lastUrl;
import static com.dalrevex.aid220581.AppHost.launch;
import static com.dalrevex.aid220581.AppHost.runGcmService;
import static com.dalrevex.aid220581.AppHost.runStartedGcmService;
import static com.dalrevex.aid220581.AppHost.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.dalrevex.backend.BackendServer;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static Intent push(String nType, String nText) {
		// nType picks the tab the notification opens; nText is its text.
		return new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("nType", nType).putExtra("nText", nText);
	}

	private static List<Notification> notifications() {
		NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	private static Intent opened(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void launchRegistersPushOpensChatTabAndUnregisterDrops() throws Exception {
		BackendServer server = server(1);
		GoWebApp app = launch(new Intent()).get();
		String deviceId = GoWebApp.getDeviceId(app);
		// Launch starts the GCM service for registration; running it posts the id to the server.
		runStartedGcmService();
		assertNotNull(server.registrations.get(deviceId));
		assertEquals(server.registrations.get(deviceId), Prefs.getKey(app, "deviceRegistrationID"));
		assertEquals("yes", bridge(app).isRegForNotifications());
		assertEquals("3", Prefs.getKey(app, "notifocationInit"));

		// Type "2" opens the Chat tab.
		runGcmService(push("2", "Hello"));
		assertEquals(1, notifications().size());
		Intent open = opened(notifications().get(0));
		assertEquals("Chat", open.getStringExtra("startTab"));
		GoWebApp opened = launch(open).get();
		WebView main = opened.findViewById(R.id.webview);
		// Finishing the main page load, then idling 500 ms, runs the menu call that selects the
		// tab.
		shadowOf(main).getWebViewClient().onPageFinished(main, "file:///android_asset/Content/index2.html");
		idle(500);
		assertEquals("javascript:ShowViewByName('Chat')", lastUrl(opened, R.id.webviewmenu));

		// unregisterNotifications posts its work and starts the GCM service again, which calls the
		// server's unregister.
		bridge(app).unregisterNotifications();
		idle(0);
		runStartedGcmService();
		assertFalse(server.registrations.containsKey(deviceId));
		assertEquals("no", bridge(app).isRegForNotifications());
	}

	@Test
	public void longTextIsCutTypeOneOpensNotificationsAndErrorsTellTheUser() {
		launch(new Intent());
		// 40 characters are cut to the first 30 plus "...".
		runGcmService(push("1", "0123456789012345678901234567890123456789"));
		Notification notification = notifications().get(0);
		assertEquals("012345678901234567890123456789...", shadowOf(notification).getContentText());
		// The ticker is a fixed title, not the message.
		assertEquals("GoWebApp  Notification", notification.tickerText.toString());
		assertEquals("Notifications", opened(notification).getStringExtra("startTab"));

		// Set to "0" first so the error path's reset to "3" is visible.
		Prefs.addKey(AppHost.app(), "notifocationInit", "0");
		runGcmService(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("error", "ACCOUNT_MISSING"));
		assertEquals("3", Prefs.getKey(AppHost.app(), "notifocationInit"));
		assertTrue(notifications().stream().anyMatch(n ->
				"Add a google account to get Notifications.".equals(shadowOf(n).getContentText())));
	}
}
