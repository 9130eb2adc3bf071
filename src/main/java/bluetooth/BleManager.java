/*
 * Runs a timed Bluetooth LE scan. startScan registers the shared callback, which forwards each
 * result to Devices, and arms stopTask on the main-thread handler so the scan ends after the
 * configured seconds. stopScan cancels that timer and stops the scanner.
 */
package bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.melnovel.melnovel.Devices;
import com.melnovel.melnovel.Melnovel;

import alpha.BluetoothHolder;

/**
 * LE scan: each result goes to Devices, and the scan stops by itself after BleConfig's seconds.
 */
@SuppressLint("MissingPermission")
public final class BleManager {
    public static final BleManager INSTANCE = new BleManager();

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable stopTask = this::stopScan;
    public final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Devices.getSingle().addSearchDevice(result);
        }
    };

    public BluetoothAdapter adapter() {
        return BluetoothHolder.INSTANCE.getManager().getAdapter();
    }

    public void startScan() {
        adapter().getBluetoothLeScanner().startScan(scanCallback);
        // Clearing a pending stop first means a repeated start restarts the countdown instead of
        // ending the new scan early.
        handler.removeCallbacks(stopTask);
        // With seconds = 10 the stop runs 10000 ms later.
        handler.postDelayed(stopTask, Melnovel.getSingle().bleConfig.seconds * 1000L);
    }

    public void stopScan() {
        handler.removeCallbacks(stopTask);
        adapter().getBluetoothLeScanner().stopScan(scanCallback);
    }

    public void enable() {
        adapter().enable();
    }
}
