/*
 * Stand-in for the 16-button BLE board, played through Robolectric's Bluetooth shadows. It answers
 * each frame the app writes (0A with 0D and the presence map, 3A/4A/1A echoed as xD), keeps the
 * lights and sends 2D key reports. Its answers come when the main looper runs.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.dalrito.im.IM_Bluetooth;

import java.util.Arrays;

public class Board {
    public static final String NAME = "SODA-Board", MAC = "00:11:22:33:44:55";
    /** Buttons 1..16 at index 0..15. */
    public static final boolean[] present = new boolean[16];
    /** Colour digit of each lit button: 0 off, 1 red, 2 blue, 3 green, F steady. */
    public static final char[] lights = new char[16];
    private static BluetoothGatt gatt;
    private static BluetoothGattCharacteristic notifier;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** Bluetooth on and the board in range. */
    public static void install() {
        Arrays.fill(present, true);
        Arrays.fill(lights, '0');
        gatt = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(Board::connect);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
    }

    private static void connect(BluetoothGatt g) {
        gatt = g;
        BluetoothGattService s = new BluetoothGattService(IM_Bluetooth.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        s.addCharacteristic(new BluetoothGattCharacteristic(IM_Bluetooth.WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] frame) {
                byte[] f = frame.clone();
                handler.post(() -> answer(f));
                return super.setValue(frame);
            }
        });
        notifier = new BluetoothGattCharacteristic(IM_Bluetooth.NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notifier.addDescriptor(new BluetoothGattDescriptor(IM_Bluetooth.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(notifier);
        shadowOf(g).addDiscoverableService(s);
        shadowOf(g).allowCharacteristicNotification(notifier);
        handler.post(() -> shadowOf(g).notifyConnection(MAC));
    }

    private static void answer(byte[] f) {
        int cmd = f[1] >> 4;
        f[1] = (byte) (cmd << 4 | 0x0D);
        for (int k = 0; k < 8; k++) {
            if (cmd == 0) f[2 + k] = (byte) ((present[2 * k] ? 0x02 : 0) | (present[2 * k + 1] ? 0x20 : 0));
            if (cmd == 3) {
                lights[2 * k] = Character.toUpperCase(Character.forDigit(f[2 + k] & 0xF, 16));
                lights[2 * k + 1] = Character.toUpperCase(Character.forDigit(f[2 + k] >> 4 & 0xF, 16));
            }
        }
        send(f);
    }

    /** A key report listing every button held (1..16). */
    public static void press(int... buttons) {
        byte[] f = new byte[11];
        f[0] = (byte) 0xB3;
        f[1] = 0x2D;
        for (int n : buttons) f[2 + (n - 1) / 2] |= n % 2 == 1 ? 0x01 : 0x10;
        send(f);
    }

    private static void send(byte[] f) {
        if (gatt == null || !shadowOf(gatt).isConnected()) return;
        int sum = 0;
        for (int i = 0; i < 10; i++) sum += f[i];
        f[10] = (byte) sum;
        notifier.setValue(f);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifier, f);
    }

    /** The link drops as if the board were switched off. */
    public static void drop() {
        shadowOf(gatt).notifyDisconnection(MAC);
    }
}
