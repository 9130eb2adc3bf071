/*
 * Eager singleton describing the Ld BLE platform: short name "Ld", a new LdServiceUdid on each
 * call, the default BLE interface and no check sign. The bytes of each notification get their own
 * DecodeLd, and decoding depends only on those bytes.
 */
package com.melnovel.melnovel.platforms.ld;

import android.bluetooth.BluetoothGattCharacteristic;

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

public class PlatformLd extends Platforms {
    public static final PlatformLd instance = new PlatformLd();
    /**
     * Four commands, each with its own UUID, a label and a command object, all typed
     * CmdType.start; Arrays.asList makes the list fixed-size.
     */
    public final List cmds;

    private PlatformLd() {
        cmds = Arrays.asList(
                new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), CmdType.start, "开始(握手)", new LdStartCmd()),
                new Cmd(UUID.fromString("550e8401-e29b-41d4-a716-446655440000"), CmdType.start, "设置时间", new LdTimeCmd()),
                new Cmd(UUID.fromString("550e8402-e29b-41d4-a716-446655440000"), CmdType.start, "查询设备信息", new LdInfoCmd()),
                new Cmd(UUID.fromString("550e8403-e29b-41d4-a716-446655440000"), CmdType.start, "读取历史数据", new LdHistoryCmd())
        );
    }

    @Override
    public final String sortName() {
        return "Ld";
    }

    @Override
    public final ServiceBase getServiceUdid() {
        return new LdServiceUdid();
    }

    @Override
    public final CheckSign getCheckSign() {
        // The Ld platform supplies no check sign.
        return null;
    }

    @Override
    public final BleInterface getBleInterface() {
        return BleInterface.DEFAULT;
    }

    @Override
    public final DeviceCommand getDecodeCmd(BleDevice device, BluetoothGattCharacteristic characteristics, byte[] bytes) {
        return new DecodeLd(bytes);
    }
}
