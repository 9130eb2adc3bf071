/*
 * Reacts to Bluetooth adapter state broadcasts. When the adapter reports on, it calls
 * Devices.getSingle().allAction(true), and when it starts turning off it calls allAction(false).
 * For any state it then publishes a bleState NotifyResp through Notify.getSingle().
 */
package com.melnovel.melnovel.core.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnovel.melnovel.Devices;
import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.enums.BleState;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;

public class BleStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            return;
        }

        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        switch (state) {
            case BluetoothAdapter.STATE_ON:
                Devices.getSingle().allAction(true);
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                Devices.getSingle().allAction(false);
                break;
        }

        // Only STATE_ON maps to BleState.on; STATE_TURNING_ON, STATE_OFF and the ERROR default all
        // publish off.
        NotifyResp resp = new NotifyResp(NotifyType.bleState, state == BluetoothAdapter.STATE_ON ? BleState.on : BleState.off);
        Notify.getSingle().onNext(resp);
    }
}
