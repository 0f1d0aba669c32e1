/*
 * Exercises the bridge calls that leave the app for another activity and come back with a result:
 * the barcode and loyalty scanners, the camera for a mail photo, and the mail composer. Each
 * result is fed back through the shadow activity, and the test then checks the views, stored
 * values and broadcasts that follow.
 */
package com.dalrevex.aid220581;

import static com.dalrevex.aid220581.AppHost.bridge;
import static com.dalrevex.aid220581.AppHost.idle;
import static com.dalrevex.aid220581.AppHost.lastUrl;
import static com.dalrevex.aid220581.AppHost.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanPhotoMailTest {

	private final GoWebApp app = launch(new Intent()).get();
	private final GoWebApp.NavJavaScriptInterface bridge = bridge(app);

	private ShadowActivity.IntentForResult nextForResult() {
		// The bridge posts to the main thread, so idle(0) first lets the activity start.
		idle(0);
		return shadowOf(app).getNextStartedActivityForResult();
	}

	private void scanResult(ShadowActivity.IntentForResult scan, int resultCode, String text) {
		// The scanned text travels in the SCAN_RESULT extra.
		shadowOf(app).receiveResult(scan.intent, resultCode, new Intent().putExtra("SCAN_RESULT", text));
	}

	@Test
	public void barcodeScanOpensScannerActionWithTheEncodedValue() {
		bridge.barcodeScanner();
		ShadowActivity.IntentForResult scan = nextForResult();
		assertEquals("com.mali.zxing.client.android.SCAN", scan.intent.getAction());
		assertEquals("com.mali.zxing.client.android.CaptureActivity", scan.intent.getComponent().getClassName());
		// "+" becomes " plus " before URL encoding, so a+b c/d turns into a%20plus%20b%20c%2Fd,
		// with spaces as %20 and the slash as %2F.
		scanResult(scan, Activity.RESULT_OK, "a+b c/d");
		assertEquals("file:///android_asset/Content/ScannerAction.html", lastUrl(app, R.id.webviewbrowse));
		assertEquals(View.VISIBLE, app.findViewById(R.id.webviewbrowse).getVisibility());
		assertEquals("scannval=a%20plus%20b%20c%2Fd", bridge.getScannerActionParams());

		bridge.barcodeScanner();
		// A cancelled scan leaves a retry message instead of a value.
		scanResult(nextForResult(), Activity.RESULT_CANCELED, null);
		assertEquals("scannval=Please try again", bridge.getScannerActionParams());
	}

	@Test
	public void loyaltyScanKeepsCodesOfThisSidOnly() {
		bridge.loyaltyScanner();
		ShadowActivity.IntentForResult scan = nextForResult();
		// Loyalty scans use their own request code, so the result goes to the loyalty branch.
		assertEquals(846, scan.requestCode);
		scanResult(scan, Activity.RESULT_OK, "220581:card7");
		// The kept code gains a further part after "220581:card7:".
		assertTrue(bridge.getLoyalty().startsWith("220581:card7:"));
		assertEquals("javascript:loadLoyaltyData()", lastUrl(app, R.id.webview));

		// Cleared first so the refused scan is not hidden by the earlier value; the same request
		// is answered again.
		bridge.setLoyalty("");
		scanResult(scan, Activity.RESULT_OK, "999:card7");
		assertEquals("", bridge.getLoyalty());
		assertEquals("javascript:notValidLoyaltyQR()", lastUrl(app, R.id.webview));
	}

	// The phone's media store, which Android asks to scan a file:// camera output; it keeps the file's Uri.
	public static class MediaStoreProvider extends ContentProvider {
		@Override public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			// Answers the scan call with a file Uri of the given path in EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void photoForMailIsTakenResavedScannedAndShown() throws Exception {
		bridge.setKeyVal("CurrentPhotoName", "p1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// With storage unmounted the camera intent carries no output file; an OK result with null
		// data must still be handled.
		bridge.addLocationPictureToMail(1);
		ShadowActivity.IntentForResult noFile = nextForResult();
		assertFalse(noFile.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(app).receiveResult(noFile.intent, Activity.RESULT_OK, null);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		bridge.addLocationPictureToMail(1);
		ShadowActivity.IntentForResult camera = nextForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The expected output is Pictures, then the app name as album, then CurrentPhotoName plus
		// .jpg, as BaseAlbumDirFactory places it.
		File photo = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				app.getString(R.string.app_name)), "p1.jpg");
		assertEquals(Uri.fromFile(photo), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		// Writes a 400 by 300 PNG where the camera would put its photo.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		long taken = photo.length();
		shadowOf(app).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// A changed length shows the app rewrote the file after the result.
		assertNotEquals(taken, photo.length());
		// The app then asks the media scanner to index the file by its Uri.
		Intent scanFile = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scanFile.getAction());
		assertEquals(Uri.fromFile(photo), scanFile.getData());
		assertEquals(View.VISIBLE, app.findViewById(R.id.miv).getVisibility());
		assertEquals("javascript:loadCurrImg();", lastUrl(app, R.id.webview));
	}

	@Test
	public void emailCarriesBodyLinesAndThePhoto() {
		bridge.setKeyVal("CurrentPhotoName", "p1");
		bridge.setKeyVal("AppointmentPhotoPath", "file:///sdcard/Pictures/GoWebApp/p1.jpg");
		// The body is split at ';' and rejoined with the platform line separator.
		bridge.sendEmailWithImage("Service", "Car: Ford;Year: 2001", "shop@localhost");
		idle(0);
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"shop@localhost"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Service", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Car: Ford" + System.getProperty("line.separator") + "Year: 2001", mail.getStringExtra(Intent.EXTRA_TEXT));
		// The attachment comes from the stored AppointmentPhotoPath.
		assertEquals(Uri.parse("file:///sdcard/Pictures/GoWebApp/p1.jpg"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
