/*
 * Drives BeaconMonitorService through GoWebApp's JavaScript bridge and activity lifecycle on a
 * shadowed Bluetooth adapter. It feeds the service made-up advertisements and counts notifications
 * and registered scan callbacks.
 */
package com.dalrevex.aid220581;

import static com.dalrevex.aid220581.AppHost.bridge;
import static com.dalrevex.aid220581.AppHost.idle;
import static com.dalrevex.aid220581.AppHost.launch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BeaconsTest {

	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private ActivityController<GoWebApp> controller;

	// On a phone with Bluetooth LE on, launches the app with the beacon limit set, and lets
	// showIndex start and bind the service.
	@Before
	public void launchAndShowIndex() {
		shadowOf(adapter).setEnabled(true);
		shadowOf(AppHost.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// Set before launch so the service reads a limit of 2 when results arrive.
		Prefs.addKey(AppHost.app(), "MaxBeaconsAllowedKey", "2");
		controller = launch(new Intent());
		// The test builds the service itself and registers its binder, so the app's bindService
		// gets this instance.
		BeaconMonitorService service = Robolectric.buildService(BeaconMonitorService.class).create().get();
		shadowOf(AppHost.app()).setComponentNameAndServiceForBindService(
				new ComponentName(AppHost.app(), BeaconMonitorService.class), service.onBind(null));
		bridge(controller.get()).showIndex();
		idle(0);
		// Delivering the app's start intent runs setResume, which starts the scan because launch
		// leaves the switch "On".
		service.onStartCommand(AppHost.startedService(BeaconMonitorService.class), 0, 1);
	}

	private Set<ScanCallback> scans() {
		// One registered callback means one scan running.
		return shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks();
	}

	// An advertisement in the beacon layout: 0x02 0x15, proximity UUID, major 1, this minor, TX power.
	private void advertise(int minor) {
		// parseFromBytes hands the service ad[4] onward as d, 23 bytes. So d[0..1] are ad[4..5],
		// the UUID spans ad[6..21], major is ad[22..23] = 1, and minor is ad[24..25], with its low
		// byte set from the argument.
		byte[] ad = new byte[27];
		ad[0] = 26;
		ad[1] = (byte) 0xff;
		ad[2] = 0x4c;
		ad[4] = 0x02;
		ad[5] = 0x15;
		ad[6] = 0x11;
		ad[23] = 1;
		ad[25] = (byte) minor;
		ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(ad), -60, 0);
		for (ScanCallback callback : scans()) callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
	}

	private int notices() {
		return shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE)).size();
	}

	@Test
	public void serviceScansNotifiesEachNewBeaconAndFollowsSwitchAndLifecycle() {
		assertEquals(1, scans().size());
		assertEquals("Yes", bridge(controller.get()).isLEAvailable());
		advertise(7);
		assertEquals(1, notices());
		// The same beacon again is already in seenBeacons, so no second notice.
		advertise(7);
		assertEquals(1, notices());

		bridge(controller.get()).stoptMonitoringBeacons();
		assertEquals(0, scans().size());
		assertEquals("Off", Prefs.getKey(AppHost.app(), "beaconsSwitchState"));

		bridge(controller.get()).startMonitoringBeacons();
		assertEquals(1, scans().size());
		// Pausing stops the scan because background mode is not "On".
		controller.pause();
		assertEquals(0, scans().size());
		controller.resume();
		assertEquals(1, scans().size());
	}

	@Test
	public void noticesStopAtMaxBeaconsAllowed() {
		advertise(1);
		advertise(2);
		// Three distinct minors make three keys; the limit of 2 stops the third notice.
		advertise(3);
		assertEquals(2, notices());
	}
}
