/*
 * Ties the masschip reader into the platform: a single start command, the GATT layout in
 * ServiceMasschip, and a new DecodeMasschip for each notified frame. A private-constructor
 * singleton reached through INSTANCE.
 */
package com.melnovel.melnovel.platforms.masschip;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.core.tools.BasePlatform;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import melnovel.DeviceCommand;
import melnovel.ServiceBase;

/**
 * White-cell reader (model masschip), check 0xF5. Frames: AA 55 len type F5 payload, len counting
 * the bytes after it, no check bytes.
 */
public class PlatformMasschip extends BasePlatform {
    public static final PlatformMasschip INSTANCE = new PlatformMasschip();

    /**
     * The start command sends its own bytes through a callback, unsigned, since these frames carry
     * no check bytes. Its len of 02 counts the type and check bytes that follow it.
     */
    public final List<Cmd> cmds = Arrays.asList(
            new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), CmdType.start, "开始测量", (device, model) ->
                    device.send(new byte[]{(byte) 0xAA, 0x55, 0x02, (byte) 0x81, (byte) 0xF5}, false)));

    public final ServiceMasschip service = new ServiceMasschip();

    private PlatformMasschip() {
    }

    @Override
    public String sortName() {
        return "Masschip";
    }

    @Override
    public ServiceBase getServiceUdid() {
        return service;
    }

    @Override
    public DeviceCommand getDecodeCmd(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] data) {
        // Device and characteristic are ignored; every frame is decoded the same way.
        return new DecodeMasschip(data);
    }
}
