/*
 * Static helpers shared by the test classes. launch sets the device id, then builds GoWebApp.
 * server fills a temp folder that the BackendServer serves. The idle and finish helpers drive the
 * main looper and the AsyncTask executor, so that posted and background work completes inside a
 * test.
 */
package com.dalrevex.aid220581;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.dalrevex.backend.BackendServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

// The host's part in the tests: the phone's device id, the backend stand-in, and running what
// the app hands to Android (delayed tasks, background tasks, started services).
final class AppHost {

	static final String DEVICE_ID = "a1b2c3d4";
	static final String[] CONTENT = {"index2.html", "menu2.html", "Main.jpg", "S2image1.jpg", "Home.jpg"};
	/**
	 * Created once and kept across tests; later calls only rewrite its files.
	 */
	private static BackendServer server;
	private static File folder;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	// The backend stand-in on the port the app's URL strings name, serving `files` at `version`.
	static BackendServer server(int version, String... files) throws Exception {
		if (server == null) {
			folder = Files.createTempDirectory("backend").toFile();
			server = new BackendServer(folder, Uri.parse(app().getString(R.string.get_curr_ver_num)).getPort());
		}
		File sidFolder = new File(folder, app().getString(R.string.sid));
		sidFolder.mkdirs();
		// Old files go first, so a call with fewer names leaves the others missing.
		for (File old : sidFolder.listFiles()) old.delete();
		Files.writeString(new File(sidFolder, "version").toPath(), version + "\n");
		// Each file holds "v" + version + " " + name: server(2, "Main.jpg") writes "v2 Main.jpg",
		// which ContentUpdateTest reads back.
		for (String name : files) Files.writeString(new File(sidFolder, name).toPath(), "v" + version + " " + name);
		return server;
	}

	static ActivityController<GoWebApp> launch(Intent intent) {
		// Set before the activity is built so the device id it reads ends with DEVICE_ID.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		return Robolectric.buildActivity(GoWebApp.class, intent).setup();
	}

	static GoWebApp.NavJavaScriptInterface bridge(GoWebApp activity) {
		return activity.new NavJavaScriptInterface();
	}

	static String lastUrl(GoWebApp activity, int viewId) {
		return shadowOf((WebView) activity.findViewById(viewId)).getLastLoadedUrl();
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	// Waits for the AsyncTasks started so far, then runs what they post back.
	static void finishBackgroundTasks() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one after another, so the latch falls only after every task
		// queued before it; idle(0) then runs what they posted to the main thread.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(30, TimeUnit.SECONDS);
		idle(0);
	}

	// Runs the push service on an intent, as Android would when it is started.
	static void runGcmService(Intent intent) {
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
		// The service handles its intent on its own looper, which this idles until the work is
		// done.
		shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
	}

	// The next service intent the app started for that class.
	static Intent startedService(Class<?> serviceClass) {
		Intent intent;
		do {
			// Skips intents for other services; at least one for serviceClass must have been
			// started, or the loop runs out.
			intent = shadowOf(app()).getNextStartedService();
		} while (!intent.getComponent().getClassName().equals(serviceClass.getName()));
		return intent;
	}

	static void runStartedGcmService() {
		runGcmService(startedService(GCMIntentService.class));
	}
}
