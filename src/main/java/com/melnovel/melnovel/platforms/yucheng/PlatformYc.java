/*
 * Connects the Yucheng SDK to the Platforms framework. Incoming bytes go through getDecodeCmd to
 * DecodeYc, whose SDK callbacks publish the results. Frames the SDK wants to send come back
 * through sendData and are written to the device held in the device field.
 */
package com.melnovel.melnovel.platforms.yucheng;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.abstracts.Platforms;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.yucheng.ycbtsdk.YCBTSupport;
import com.yucheng.ycbtsdk.support.core.SupportSender;

import java.util.UUID;

import open.BleInterface;

import melnovel.CheckSign;
import melnovel.DeviceCommand;
import melnovel.ServiceBase;

/**
 * @description 玉成的抽象实现
 **/
public class PlatformYc extends Platforms implements SupportSender {

    /**
     * Eager singleton. Loading this class prepares the SDK with the Melnovel context, so that context
     * must already exist at that point.
     */
    public static final PlatformYc INSTANCE = new PlatformYc();

    /**
     * sendData writes through this field, so it must hold the target device before the SDK sends
     * anything.
     */
    public BleDevice device;

    private PlatformYc() {
        YCBTSupport.prepare(Melnovel.getSingle().getContext());
        // The SDK sends its outgoing frames through this object, and DecodeYc receives its
        // real-time and ECG callbacks.
        YCBTSupport.getInstance().registerSender(this);
        DecodeYc decodeYc = DecodeYc.INSTANCE;
        YCBTSupport.getInstance().appRegisterRealDataListener(decodeYc);
        YCBTSupport.getInstance().registerEcgDataListener(decodeYc);
    }

    @Override
    public String sortName() {
        return "Yc";
    }

    @Override
    public CheckSign getCheckSign() {
        return CheckSign.DEFAULT;
    }

    @Override
    public DeviceCommand getDecodeCmd(BleDevice device, BluetoothGattCharacteristic gattCharacteristic, byte[] bytes) {
        // Returns null because decoding happens inside the SDK, and results reach Notify through
        // DecodeYc's callbacks rather than through a DeviceCommand.
        DecodeYc.INSTANCE.receive(device,gattCharacteristic,bytes);
        return null;
    }

    @Override
    public BleInterface getBleInterface() {
        return new BleInterface() {
            @Override
            public void appSetBleInterface(byte[] message) {
            }
        };
    }

    @Override
    public void sendData(UUID serviceUUID, UUID uuid, byte[] bytes) {
        // The write result goes to an empty callback, so the SDK never learns whether a write
        // succeeded.
        device.send(serviceUUID, uuid, bytes, success -> {});
    }

    @Override
    public ServiceBase getServiceUdid() {
        // Each call builds a new ServiceYc.
        return new ServiceYc();
    }
}
