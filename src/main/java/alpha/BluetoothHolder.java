/*
 * Looks up the system Bluetooth manager on each call, through the app context held by the Melnovel
 * singleton.
 */
package alpha;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.melnovel.melnovel.Melnovel;

public final class BluetoothHolder {
    public static final BluetoothHolder INSTANCE = new BluetoothHolder();

    public BluetoothManager getManager() {
        return (BluetoothManager) Melnovel.getSingle().getContext().getSystemService(Context.BLUETOOTH_SERVICE);
    }
}
