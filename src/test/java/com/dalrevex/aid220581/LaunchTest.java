package com.dalrevex.aid220581;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchLoadsBundledPagesAndLogsStart() {
		GoWebApp app = Robolectric.buildActivity(GoWebApp.class).setup().get();
		WebView main = app.findViewById(R.id.webview);
		WebView menu = app.findViewById(R.id.webviewmenu);
		assertEquals("file:///android_asset/Content/index2.html", shadowOf(main).getLastLoadedUrl());
		assertEquals("file:///android_asset/Content/menu2.html", shadowOf(menu).getLastLoadedUrl());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("On", Prefs.getKey(app, "beaconsSwitchState"));
		assertTrue(Prefs.getKey(app, "LogData").startsWith("|1;"));
		app.new NavJavaScriptInterface().showIndex();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, menu.getVisibility());
	}
}
