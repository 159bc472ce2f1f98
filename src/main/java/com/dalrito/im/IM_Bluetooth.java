/*
 * Scans for BLE devices whose names contain SODA or CITD and lists them in the shared dictionary.
 * A device at the saved address is connected automatically, and the link is marked live once the
 * notification descriptor write completes. Outgoing commands are comma-separated hex strings
 * packed into 11 bytes, and incoming notifications are turned back into comma-joined hex and
 * passed to the protocol on the main thread. GATT callbacks post their follow-up work to the main
 * looper and drop it when their gatt is no longer the current one.
 */
package com.dalrito.im;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dalrito.library.Variable;

import java.util.ArrayList;
import java.util.UUID;

/**
 * BLE link to the board: one service, a characteristic the app writes 11-byte frames to and one
 * that notifies the board's frames. All state is static, so the copy made with new and the one
 * Android starts share the scan and the link.
 */
public class IM_Bluetooth extends IM_Service {

	public static final UUID SERVICE = UUID.fromString("34b81356-872e-43a0-a5b4-b2f61b12e93a");
	public static final UUID WRITE = UUID.fromString("34b81357-872e-43a0-a5b4-b2f61b12e93a");
	public static final UUID NOTIFY = UUID.fromString("34b81358-872e-43a0-a5b4-b2f61b12e93a");
	public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Scan length in milliseconds; scanEnd fires after it.
	 */
	private static final int SCAN_PERIOD = 10000;

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static BluetoothLeScanner scanner;
	private static BluetoothGatt gatt;
	private static BluetoothGattCharacteristic writer;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Already connecting or connected: no new scan.
		if (gatt != null) return;
		// With the adapter off, the user is asked to enable it and no scan starts; scanning begins
		// only when onStart runs again.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (!adapter.isEnabled()) {
			Variable.NowActivity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
			return;
		}
		scanner = adapter.getBluetoothLeScanner();
		DoScan();
	}

	@Override
	public void onDestroy() {
		closeBluetooth();
		super.onDestroy();
	}

	@Override
	public void closeBluetooth() {
		// Stops any scan, then tears down the link, which sets connectStatus to 2.
		stopScan();
		DisConnect();
	}

	@Override
	public void DoScan() {
		// A new scan stops the old one and empties the device list, so deviceNum indexes only this
		// scan's results.
		stopScan();
		dictionary = new ArrayList<Object>();
		// Uses the scanner set in onStart.
		handler.postDelayed(scanEnd, SCAN_PERIOD);
		scanner.startScan(scanCallback);
	}

	@Override
	public void stopScan() {
		// Cancels the pending scanEnd, so a stopped scan does not report Scan-1 later.
		handler.removeCallbacks(scanEnd);
		if (scanner != null) scanner.stopScan(scanCallback);
	}

	private static final Runnable scanEnd = new Runnable() {
		@Override
		public void run() {
			scanner.stopScan(scanCallback);
			// Scan-1 is sent to the UI when the scan times out without a live link (connectStatus
			// not 1).
			if (connectStatus != 1) UI("Scan-1");
		}
	};

	// Only names holding SODA or CITD, as BluetoothActivity.CompareBLE states.
	private static final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BluetoothDevice device = result.getDevice();
			String name = device.getName();
			// Devices are deduplicated by address, since scan results repeat.
			if (name == null || !(name.contains("SODA") || name.contains("CITD"))) return;
			for (Object d : dictionary)
				if (((BluetoothDevice) d).getAddress().equals(device.getAddress())) return;
			dictionary.add(device);
			// Auto-connect happens only for the saved MAC and only when no gatt exists, with
			// deviceNum set to its index. ReSet is sent first, so the list refreshes before
			// AutoConnection.
			boolean last = device.getAddress().equals(Variable.NowSystem.lastMAC) && gatt == null;
			if (last) deviceNum = dictionary.size() - 1;
			UI("ReSet");
			if (last) {
				UI("AutoConnection");
				Variable.im_Service.DoConnection(Variable.NowActivity.getApplicationContext());
			}
		}
	};

	@Override
	public void DoConnection(Context mContext) {
		stopScan();
		// autoConnect false makes one direct attempt, and gattCallback handles the rest.
		gatt = ((BluetoothDevice) dictionary.get(deviceNum)).connectGatt(mContext, false, gattCallback);
	}

	@Override
	public void DisConnect() {
		// gatt and writer are cleared and the status set to 2 even when nothing was connected, so
		// later callbacks from the old gatt are ignored.
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
		gatt = null;
		writer = null;
		connectStatus = 2;
	}

	@Override
	public void SendMessage(String Commend) {
		if (writer == null) return;
		// The frame's 11 hex fields, one byte each.
		String[] field = Commend.split(",");
		byte[] frame = new byte[11];
		// Each field is parsed in base 16 and narrowed to a byte, so "FF" gives -1. Fewer than 11
		// fields throw.
		for (int i = 0; i < 11; i++) frame[i] = (byte) Integer.parseInt(field[i], 16);
		writer.setValue(frame);
		gatt.writeCharacteristic(writer);
	}

	private static void UI(String mode) {
		Variable.NowActivity.UpdatedInterface(mode);
	}

	private static void fail(BluetoothGatt g, final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Stale callbacks from a replaced gatt are dropped. An error is shown only if the
				// link had not been up; a drop after connecting just disconnects.
				if (g != gatt) return;
				boolean connected = connectStatus == 1;
				Variable.im_Service.DisConnect();
				if (!connected) UI("BluetoothError-" + text);
			}
		});
	}

	// GATT calls arrive off the main thread; everything they start is posted to it.
	private static final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			// Any state other than connected, a normal disconnect included, goes through fail.
			if (newState == BluetoothProfile.STATE_CONNECTED) g.discoverServices();
			else fail(g, "GATT " + status);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			BluetoothGattService service = g.getService(SERVICE);
			// Without the expected service, the link is dropped.
			if (service == null) {
				fail(g, "No service");
				return;
			}
			BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY);
			// Notifications need both the local flag and the CCCD write. The link counts as
			// connected only in onDescriptorWrite.
			g.setCharacteristicNotification(notify, true);
			BluetoothGattDescriptor cccd = notify.getDescriptor(CCCD);
			cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			g.writeDescriptor(cccd);
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (g != gatt) return;
					// The write characteristic is looked up once here and kept for SendMessage.
					writer = g.getService(SERVICE).getCharacteristic(WRITE);
					connectStatus = 1;
					RepeatScan = false;
					UI("Connection");
				}
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
			String hex = "";
			// Each byte goes through ByteToHex, and the results are joined with commas.
			for (byte b : c.getValue()) hex += (hex.isEmpty() ? "" : ",") + ByteToHex(b);
			final String reply = hex;
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Posting keeps Receive on the main thread, in arrival order.
					Variable.protocol_App.Receive(reply);
				}
			});
		}
	};
}
