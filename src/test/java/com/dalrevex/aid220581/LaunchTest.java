/*
 * Checks GoWebApp's launch state and how its views and JavaScript bridge react. It covers link
 * routing between the main, browse, nav and location web views, back-key handling, escaping of
 * form values, and the stored secure-login and key-value data.
 */
package com.dalrevex.aid220581;

import static com.dalrevex.aid220581.AppHost.bridge;
import static com.dalrevex.aid220581.AppHost.idle;
import static com.dalrevex.aid220581.AppHost.lastUrl;
import static com.dalrevex.aid220581.AppHost.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * JUnit makes a fresh instance per test, so each test starts from its own launch.
	 */
	private final GoWebApp app = launch(new Intent()).get();
	private final GoWebApp.NavJavaScriptInterface bridge = bridge(app);

	private int visibility(int viewId) {
		return app.findViewById(viewId).getVisibility();
	}

	@Test
	public void launchShowsSplashLoadsBundledPagesAndLogsStart() {
		assertEquals("file:///android_asset/Content/index2.html", lastUrl(app, R.id.webview));
		assertEquals("file:///android_asset/Content/menu2.html", lastUrl(app, R.id.webviewmenu));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("On", Prefs.getKey(app, "beaconsSwitchState"));
		// The launch writes a start entry to the usage log that AsyncWriteToLog later uploads.
		assertTrue(Prefs.getKey(app, "LogData").startsWith("|1;"));
		// showIndex posts its work, so idle(0) runs it before the checks; it shows the menu and
		// closes the splash dialog.
		bridge.showIndex();
		idle(0);
		assertEquals(View.VISIBLE, visibility(R.id.webviewmenu));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void linksOpenInBrowseViewOrGoToTheSystemAndBackReturns() {
		WebView main = app.findViewById(R.id.webview);
		WebView browse = app.findViewById(R.id.webviewbrowse);
		shadowOf(main).getWebViewClient().shouldOverrideUrlLoading(main, "http://localhost/offers.html");
		// Records the loaded page in the shadow's history so the back key has an entry to return
		// to.
		shadowOf(browse).pushEntryToHistory(browse.getUrl());
		assertEquals("http://localhost/offers.html", lastUrl(app, R.id.webviewbrowse));
		assertEquals(View.VISIBLE, visibility(R.id.webviewbrowse));
		assertEquals(View.VISIBLE, visibility(R.id.webviewnav));
		assertEquals(View.GONE, visibility(R.id.webview));
		// An outside page gets no "Android" bridge; showScanHistory adds it for its own page.
		assertNull(shadowOf(browse).getJavascriptInterface("Android"));
		bridge.showScanHistory();
		idle(0);
		shadowOf(browse).pushEntryToHistory(browse.getUrl());
		assertNotNull(shadowOf(browse).getJavascriptInterface("Android"));
		// Back goes back in the browse view and takes the bridge away again.
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("http://localhost/offers.html", browse.getUrl());
		assertNull(shadowOf(browse).getJavascriptInterface("Android"));

		// A tel: link is handed to the system as an ACTION_VIEW intent.
		shadowOf(main).getWebViewClient().shouldOverrideUrlLoading(main, "tel:5551234");
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:5551234", dial.getDataString());

		// With no browse history left, back closes the browse view and shows the main view again.
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, visibility(R.id.webview));
		assertEquals(View.GONE, visibility(R.id.webviewbrowse));
	}

	@Test
	public void locationLinkShowsLocationView() {
		WebView main = app.findViewById(R.id.webview);
		// The maligeo=1 parameter routes the link to the location view, which starts its loader,
		// while the browse view loads the link itself.
		shadowOf(main).getWebViewClient().shouldOverrideUrlLoading(main, "https://maps.google.com/?q=shop&maligeo=1");
		assertEquals(View.VISIBLE, visibility(R.id.webviewlocation));
		assertEquals(View.GONE, visibility(R.id.webviewnav));
		assertEquals("javascript:startLoading();", lastUrl(app, R.id.webviewlocation));
		assertEquals("https://maps.google.com/?q=shop&maligeo=1", lastUrl(app, R.id.webviewbrowse));
	}

	@Test
	public void vinFormFillsMainViewWithEscapedValues() {
		// signIn first switches to the browse view, so the checks show the form fill bringing the
		// main view back.
		bridge.signIn("<form></form>");
		bridge.setVinDetailsForm("Ford", "O'Brien \\ Co", "2001", "1FA");
		idle(0);
		// Each quote gains a backslash and each backslash is doubled: O'Brien \ Co is sent as
		// O\'Brien \\ Co inside the single-quoted call.
		assertEquals("javascript:setVinDetailsForm('Ford', 'O\\'Brien \\\\ Co', '2001', '1FA')", lastUrl(app, R.id.webview));
		assertEquals(View.VISIBLE, visibility(R.id.webview));
		assertEquals(View.GONE, visibility(R.id.webviewbrowse));
	}

	@Test
	public void secureLoginStoresCredentialsAndSignsIn() {
		// "yes" only once both username and password are stored.
		assertEquals("no", bridge.isSetSLoginData());
		bridge.setSLoginUsername("ann");
		assertEquals("no", bridge.isSetSLoginData());
		bridge.setSLoginPassword("secret");
		assertEquals("yes", bridge.isSetSLoginData());
		assertEquals("ann", bridge.getSLoginUsername());
		assertEquals("secret", bridge.getSLoginPassword());

		bridge.signIn("<form action='login'></form>");
		idle(0);
		WebView browse = app.findViewById(R.id.webviewbrowse);
		// signIn loads the given HTML into the browse view as data, not as a URL.
		assertEquals("<form action='login'></form>", shadowOf(browse).getLastLoadData().data);
		assertEquals(View.VISIBLE, visibility(R.id.webviewbrowse));
		assertEquals(View.GONE, visibility(R.id.webview));
		assertEquals("javascript:showSLoginSettings(1)", lastUrl(app, R.id.webviewnav));
	}

	@Test
	public void pageHelpersKeepValuesAndGiveTheDeviceToken() {
		// Unset keys read as null.
		assertNull(bridge.getValByKey("color"));
		bridge.setKeyVal("color", "blue");
		assertEquals("blue", bridge.getValByKey("color"));
		assertEquals(GoWebApp.getDeviceId(app), bridge.getDToken());
		assertTrue(bridge.getDToken().endsWith(AppHost.DEVICE_ID));
	}
}
