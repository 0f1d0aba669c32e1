/*
 * A started and bound service: onStartCommand and the activity's pause and resume calls turn one
 * LE scan on or off according to the stored switch and background-mode preferences. Meanwhile the
 * scan callback parses each advertisement into a beacon key and notifies once per new key until
 * the stored limit of distinct beacons is reached. The scanning flag is the state those calls
 * share.
 */
package com.dalrevex.aid220581;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

// Monitors nearby beacons with a Bluetooth LE scan and tells the user of each new one.
public class BeaconMonitorService extends Service {

	private static final String TAG = "BeaconMonitorService";
	private final IBinder mBinder = new LocalBinder();
	/**
	 * Beacon keys already notified, in the form "UUID major/minor"; nothing ever removes one, so
	 * the limit counts every beacon this service instance has seen.
	 */
	private final Set<String> seenBeacons = new HashSet<String>();
	private boolean scanning = false;

	public class LocalBinder extends Binder {
		BeaconMonitorService getBeaconMonitorServiceInstance() {
			return BeaconMonitorService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		setResume();
		return START_STICKY;
	}

	public void startMonitoringBeacons() {
		BluetoothLeScanner scanner = getScanner();
		// The flag keeps a second start from registering the same callback twice.
		if (scanner != null && !scanning) {
			scanner.startScan(mScanCallback);
			scanning = true;
			Log.i(TAG, "beacon scan started");
		}
	}

	public void stoptMonitoringBeacons() {
		BluetoothLeScanner scanner = getScanner();
		if (scanner != null && scanning) {
			scanner.stopScan(mScanCallback);
			Log.i(TAG, "beacon scan stopped");
		}
		// Cleared even when no scanner is available (Bluetooth off), so a later start is not
		// blocked.
		scanning = false;
	}

	// The activity paused or stopped: the scan goes on only in background mode.
	public void setPause() {
		if (!"On".equals(Prefs.getKey(this, "beaconsBackgroundMode"))) {
			stoptMonitoringBeacons();
		}
	}

	public void setResume() {
		if ("On".equals(Prefs.getKey(this, "beaconsSwitchState"))) {
			startMonitoringBeacons();
		}
	}

	public String verifyBluetooth() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && getScanner() != null ? "Yes" : "No";
	}

	private BluetoothLeScanner getScanner() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
	}

	private final ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			ScanRecord record = result.getScanRecord();
			SparseArray<byte[]> data = record == null ? new SparseArray<byte[]>() : record.getManufacturerSpecificData();
			for (int i = 0; i < data.size(); i++) {
				byte[] d = data.valueAt(i);
				// Beacon layout: 0x02 0x15, a 16-byte proximity UUID, major, minor and the TX power.
				if (d.length >= 22 && d[0] == 0x02 && d[1] == 0x15) {
					// Wraps from d[2] over 20 bytes: two longs make the 16-byte UUID, then two
					// shorts give major and minor. Masking with 0xffff reads them unsigned, so
					// 0xffff gives 65535, not -1; major 1 and minor 7 give a key ending " 1/7".
					ByteBuffer b = ByteBuffer.wrap(d, 2, 20);
					String beacon = new UUID(b.getLong(), b.getLong()) + " " + (b.getShort() & 0xffff) + "/" + (b.getShort() & 0xffff);
					int maxBeacons = Integer.parseInt(Prefs.getKey(BeaconMonitorService.this, "MaxBeaconsAllowedKey"));
					// The size test comes first, so once the limit is reached no key is added; add
					// returning false skips a repeat.
					if (seenBeacons.size() < maxBeacons && seenBeacons.add(beacon)) {
						DeviceRegistrar.notifyUser(BeaconMonitorService.this, "Beacon nearby: " + beacon);
					}
				}
			}
		}
	};
}
