/*
 * Default Platforms implementation for subclasses to extend. It supplies an EmptyServiceUdid, so
 * there are no service UDIDs, and it returns no decoded command unless a subclass overrides
 * getDecodeCmd. Its final getters fix the check signature and the BLE interface to their DEFAULT
 * values.
 */
package com.melnovel.melnovel.core.tools;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.core.abstracts.Platforms;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import open.BleInterface;
import melnovel.CheckSign;
import melnovel.DeviceCommand;
import melnovel.ServiceBase;

public abstract class BasePlatform extends Platforms {
    @Override
    public ServiceBase getServiceUdid() {
        return new EmptyServiceUdid();
    }

    @Override
    public final CheckSign getCheckSign() {
        return CheckSign.DEFAULT;
    }

    @Override
    public DeviceCommand getDecodeCmd(BleDevice bleDevice, BluetoothGattCharacteristic characteristic, byte[] data) {
        return null;
    }

    @Override
    public final BleInterface getBleInterface() {
        return BleInterface.DEFAULT;
    }
}
