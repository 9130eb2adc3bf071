/*
 * Holds the Tmd platform's command list, which mirrors the Mz commands with the same UUIDs, types
 * and labels but sends every action to the Mz decoder nested inside PlatformTmd's decoder.
 * Measurement start, stop and result fetch call straight into that decoder. Reset resends to its
 * last bound device, and the waveform toggle binds the passed device and switches the stream.
 * PlatformTmd exposes this list as its cmds field.
 */
package com.melnovel.melnovel.platforms.tmd;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.platforms.mz.DecodeMz;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

class CmdsTmd {

    /**
     * This list is built while PlatformTmd.instance is still being constructed and the field is
     * still null. It works only because each lambda reads PlatformTmd.instance when it runs, not
     * when the list is created.
     */
    public static final List<Cmd> cmds = Arrays.asList(
            new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), CmdType.start, "开始测量(左)", (device, model) -> {
                PlatformTmd.instance.decoder.mzDecoder.measure(device, true, true);
            }),

            new Cmd(UUID.fromString("550e8401-e29b-41d4-a716-446655440000"), CmdType.start, "开始测量(右)", (device, model) -> {
                PlatformTmd.instance.decoder.mzDecoder.measure(device, true, false);
            }),

            new Cmd(UUID.fromString("550e8402-e29b-41d4-a716-446655440000"), CmdType.result, "终止测量", (device, model) -> {
                PlatformTmd.instance.decoder.mzDecoder.measure(device, false, true);
            }),
            new Cmd(UUID.fromString("550e8403-e29b-41d4-a716-446655440000"), CmdType.result, "获取结果", (device, model) -> {
                PlatformTmd.instance.decoder.mzDecoder.fetchResult();
            }),
            new Cmd(UUID.fromString("550e8404-e29b-41d4-a716-446655440000"), CmdType.start, "复位", (device, model) -> {
                // Reset goes to the device the decoder last bound, not the one passed in
                DecodeMz mz = PlatformTmd.instance.decoder.mzDecoder;
                Device current = mz.device;
                // If no device has been bound yet, no reset is sent and the flags stay unchanged.
                if (current != null) {
                    mz.measuring = false;
                    mz.resultReady = false;
                    if (mz.framedProtocol) {
                        current.send(new byte[]{(byte) 0xAA, 0x55, 0x06, (byte) 0x87, 0x12, 0x00}, true);
                    } else {
                        current.send(new byte[]{0x6E}, false);
                    }
                }
            }),
            new Cmd(UUID.fromString("550e8405-e29b-41d4-a716-446655440000"), CmdType.start, "波形开关", (device, model) -> {
                DecodeMz mz = PlatformTmd.instance.decoder.mzDecoder;
                boolean on = model.on_off;
                // Binding the passed device here is what lets a later reset reach it; a device
                // that is not a BleDevice makes the cast throw.
                BleDevice bleDevice = (BleDevice) device;
                mz.device = bleDevice;
                mz.waveformOn = on;
                boolean framed = mz.framedProtocol;
                // Without the framed protocol nothing is sent; only the device and the on or off
                // flag are stored on the decoder.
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

    public CmdsTmd() {
    }
}
