/*
 * Runs GoWebApp's content update against BackendServer. A server version newer than the stored
 * curr_ver_num brings the files into the app's files folder and reloads both views. An equal
 * version, or an incomplete file set, leaves the bundled assets shown. Stopping the activity
 * uploads the usage log.
 */
package com.dalrevex.aid220581;

import static com.dalrevex.aid220581.AppHost.CONTENT;
import static com.dalrevex.aid220581.AppHost.finishBackgroundTasks;
import static com.dalrevex.aid220581.AppHost.idle;
import static com.dalrevex.aid220581.AppHost.lastUrl;
import static com.dalrevex.aid220581.AppHost.launch;
import static com.dalrevex.aid220581.AppHost.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dalrevex.backend.BackendServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContentUpdateTest {

	private static final String ASSETS = "file:///android_asset/Content/";

	private int currentVersion() {
		// 0 when no version has been stored yet.
		return PreferenceManager.getDefaultSharedPreferences(AppHost.app()).getInt("curr_ver_num", 0);
	}

	@Test
	public void newerVersionDownloadsContentAndReloadsViews() throws Exception {
		server(2, CONTENT);
		GoWebApp app = launch(new Intent()).get();
		// Lets the delayed update check run before the background download is awaited.
		idle(1000);
		finishBackgroundTasks();
		for (String name : CONTENT) {
			// Each file holds what AppHost.server wrote for version 2.
			assertEquals("v2 " + name, Files.readString(new File(app.getFilesDir(), name).toPath()));
		}
		String files = "file:///data/data/com.dalrevex.aid220581/files/";
		assertEquals(files + "index2.html", lastUrl(app, R.id.webview));
		assertEquals(files + "menu2.html", lastUrl(app, R.id.webviewmenu));
		assertEquals("Loading update.\n Please wait...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertEquals(2, currentVersion());
		assertEquals("Yes", Prefs.getKey(app, "beaconRunAfterUpdate"));
	}

	@Test
	public void sameVersionOrFailedDownloadChangesNothing() throws Exception {
		// The stored version equals the server's, so no download starts.
		PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putInt("curr_ver_num", 2).commit();
		server(2, CONTENT);
		ActivityController<GoWebApp> controller = launch(new Intent());
		idle(1000);
		finishBackgroundTasks();
		assertEquals(ASSETS + "index2.html", lastUrl(controller.get(), R.id.webview));

		// Version 3 is newer but only two of the five files exist, the failed-download case;
		// restart runs the check again.
		server(3, "index2.html", "menu2.html");
		controller.pause().stop().restart();
		idle(1000);
		finishBackgroundTasks();
		assertEquals(ASSETS + "index2.html", lastUrl(controller.get(), R.id.webview));
		assertEquals(ASSETS + "menu2.html", lastUrl(controller.get(), R.id.webviewmenu));
		assertEquals(2, currentVersion());
	}

	@Test
	public void stopSendsUsageLogAndEmptiesIt() throws Exception {
		BackendServer server = server(1);
		ActivityController<GoWebApp> controller = launch(new Intent());
		String deviceId = GoWebApp.getDeviceId(controller.get());
		// Stopping starts AsyncWriteToLog; the server must then hold a line carrying this device
		// id.
		controller.pause().stop();
		finishBackgroundTasks();
		assertTrue(server.logLines.stream().anyMatch(line -> line.startsWith("220581;" + deviceId + ";1;")));
		assertEquals("", Prefs.getKey(controller.get(), "LogData"));
	}
}
