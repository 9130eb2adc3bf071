/*
 * Defines the Mz platform as a single shared instance that supplies the BLE service layout from
 * ServiceMz, the default signature check and BLE interface, and a fixed list of user commands. All
 * the commands and the incoming notifications work on the one DecodeMz held in decoder. As a
 * result, the bound device and the measurement flags set by one path are what the others see.
 */
package com.melnovel.melnovel.platforms.mz;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.abstracts.Platforms;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import open.BleInterface;

import melnovel.CheckSign;
import melnovel.DeviceCommand;
import melnovel.ServiceBase;

public class PlatformMz extends Platforms {

    /**
     * The private constructor keeps this the only instance built by this class, so there is one
     * decoder for the app.
     */
    public static final PlatformMz instance = new PlatformMz();

    private PlatformMz() {
    }

    @Override
    public final String sortName() {
        return "Mz";
    }

    /**
     * The lambdas read this.decoder only when a command runs, so it is fine that decoder is
     * declared further down even though fields initialise in textual order.
     */
    public final List<Cmd> cmds = Arrays.asList(
            new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), CmdType.start, "开始测量(左)", (device, model) -> {
                // For the three measurement commands the first boolean switches between start and
                // stop, and the second matches the left and right labels; stop passes true for the
                // second flag.
                this.decoder.measure(device, true, true);
            }),

            new Cmd(UUID.fromString("550e8401-e29b-41d4-a716-446655440000"), CmdType.start, "开始测量(右)", (device, model) -> {
                this.decoder.measure(device, true, false);
            }),

            new Cmd(UUID.fromString("550e8402-e29b-41d4-a716-446655440000"), CmdType.result, "终止测量", (device, model) -> {
                this.decoder.measure(device, false, true);
            }),
            new Cmd(UUID.fromString("550e8403-e29b-41d4-a716-446655440000"), CmdType.result, "获取结果", (device, model) -> {
                this.decoder.fetchResult();
            }),
            new Cmd(UUID.fromString("550e8404-e29b-41d4-a716-446655440000"), CmdType.start, "复位", (device, model) -> {
                // Reset goes to the device the decoder last bound, not the one passed in
                DecodeMz mz = this.decoder;
                Device current = mz.device;
                // With no device bound yet, reset sends nothing and leaves the measuring and
                // result flags as they were.
                if (current != null) {
                    // Both flags are cleared before the send, so they are already false whatever
                    // the device replies.
                    mz.measuring = false;
                    mz.resultReady = false;
                    // The framed variant sends a multi-byte frame with the second argument true;
                    // the other variant sends a single byte with false.
                    if (mz.framedProtocol) {
                        current.send(new byte[]{(byte) 0xAA, 0x55, 0x06, (byte) 0x87, 0x12, 0x00}, true);
                    } else {
                        current.send(new byte[]{0x6E}, false);
                    }
                }
            }),
            new Cmd(UUID.fromString("550e8405-e29b-41d4-a716-446655440000"), CmdType.start, "波形开关", (device, model) -> {
                DecodeMz mz = this.decoder;
                boolean on = model.on_off;
                // Unlike reset, the toggle binds the passed device to the decoder, so a later
                // reset targets it; a device that is not a BleDevice makes this cast throw
                // ClassCastException.
                BleDevice bleDevice = (BleDevice) device;
                mz.device = bleDevice;
                mz.waveformOn = on;
                boolean framed = mz.framedProtocol;
                // When the decoder is not on the framed protocol, the toggle only records the
                // device and the flag and sends nothing; switching off hands over to stopWaveform.
                if (framed) {
                    if (on) {
                        if (framed) {
                            bleDevice.send(new byte[]{(byte) 0xAA, 0x55, 0x06, (byte) 0x85, 0x12, 0x00, 0x00}, true);
                        } else {
                            bleDevice.send(new byte[]{0x6B}, false);
                        }
                    } else {
                        mz.stopWaveform();
                    }
                }
            })
    );

    public final ServiceMz service = new ServiceMz();

    @Override
    public final ServiceBase getServiceUdid() {
        return this.service;
    }

    @Override
    public final CheckSign getCheckSign() {
        return CheckSign.DEFAULT;
    }

    public final DecodeMz decoder = new DecodeMz(false);

    @Override
    public final DeviceCommand getDecodeCmd(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
        // Each notification overwrites the decoder's device and bytes through update, and the same
        // object is returned every time, so a returned command reflects only the latest
        // notification.
        this.decoder.update(device, value);
        return this.decoder;
    }

    @Override
    public final BleInterface getBleInterface() {
        return BleInterface.DEFAULT;
    }

}
