/*
 * Bundles this platform's command list, BLE service layout and CRC signer behind the Platforms
 * hooks as one shared instance. Each hook returns an object built in the private constructor,
 * except getDecodeCmd, which wraps every incoming payload in a new DecodeCmdXm and ignores the
 * device and characteristic.
 */
package com.melnovel.melnovel.platforms.xm;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.core.abstracts.Platforms;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import java.util.List;

import open.BleInterface;

import melnovel.CheckSign;
import melnovel.DeviceCommand;
import melnovel.ServiceBase;

public class PlatformXm extends Platforms {

    /**
     * The private constructor makes this the only instance, created when the class loads.
     */
    public static final PlatformXm INSTANCE = new PlatformXm();

    public final List<Cmd> cmds;

    public final ServiceXm service;

    public final CheckSignXm checkSign;

    private PlatformXm() {
        cmds = CmdsXm.cmds;
        service = new ServiceXm();
        checkSign = new CheckSignXm();
    }


    @Override
    public final String sortName() {
        return "";
    }

    @Override
    public final ServiceBase getServiceUdid() {
        return service;
    }

    @Override
    public final CheckSign getCheckSign() {
        return checkSign;
    }

    @Override
    public final DeviceCommand getDecodeCmd(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] data) {
        return new DecodeCmdXm(data);
    }

    @Override
    public final BleInterface getBleInterface() {
        return BleInterface.DEFAULT;
    }

}
