/*
 * Drives one run of the app on the JVM under Robolectric, with AppHost supplying the server, the
 * launch and the stepping of background work. Results go only to standard output, and the steps
 * must run in this order because each one prints or reads what the one before produced.
 */
package com.dalrevex.aid220581;

import static com.dalrevex.aid220581.AppHost.lastUrl;

import android.content.Intent;

import com.dalrevex.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// The README's start command (not one of the tests): the host's part only. It starts the backend
// stand-in with content newer than the bundled pages, launches GoWebApp as Android would, answers
// its push registration, lets the content update run, stops the app, and prints the app's log,
// the page each web view loaded and what the server received.
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		// Set before anything starts so that every Log call, including those of the stubs, is
		// printed as it happens.
		ShadowLog.stream = System.out;
		BackendServer server = AppHost.server(1, AppHost.CONTENT);
		ActivityController<GoWebApp> controller = AppHost.launch(new Intent(Intent.ACTION_MAIN));
		AppHost.runStartedGcmService();
		AppHost.idle(1000);
		AppHost.finishBackgroundTasks();
		// Pausing and stopping before the results are read lets work the app starts at stop run.
		// The second finishBackgroundTasks lets that work finish before the server's lists are
		// printed.
		controller.pause().stop();
		AppHost.finishBackgroundTasks();

		GoWebApp app = controller.get();
		System.out.println("\n== Pages loaded");
		System.out.println("main     " + lastUrl(app, R.id.webview));
		System.out.println("menu     " + lastUrl(app, R.id.webviewmenu));
		System.out.println("nav      " + lastUrl(app, R.id.webviewnav));
		System.out.println("location " + lastUrl(app, R.id.webviewlocation));
		System.out.println("browse   " + lastUrl(app, R.id.webviewbrowse));
		System.out.println("== Server received\nregistrations " + server.registrations + "\nlog " + server.logLines);
		// Destroyed only after printing, so the web views are still in place when lastUrl reads
		// them.
		controller.destroy();
	}
}
