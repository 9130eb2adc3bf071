/*
 * Defines the Tmd platform as a shared instance that reuses the default BLE interface but has its
 * own service layout, its own signature check and a DecodeTmd decoder. Its commands come from
 * CmdsTmd and act on the Mz decoder held inside that DecodeTmd.
 */
package com.melnovel.melnovel.platforms.tmd;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.core.abstracts.Platforms;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import java.util.List;

import open.BleInterface;

import melnovel.CheckSign;
import melnovel.DeviceCommand;
import melnovel.ServiceBase;

public class PlatformTmd extends Platforms {

    public static final PlatformTmd instance = new PlatformTmd();

    private PlatformTmd() {
    }

    @Override
    public final String sortName() {
        return "Tmd";
    }

    public final List<Cmd> cmds = CmdsTmd.cmds;

    public final ServiceTmd service = new ServiceTmd();

    @Override
    public final ServiceBase getServiceUdid() {
        return this.service;
    }

    public final CheckSignTMD checkSign = new CheckSignTMD();

    @Override
    public final CheckSign getCheckSign() {
        return this.checkSign;
    }

    public final DecodeTmd decoder = new DecodeTmd();

    @Override
    public final DeviceCommand getDecodeCmd(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
        // The Mz platform calls update; this one instead writes device and bytes straight onto the
        // one shared decoder and returns it, so each call replaces the previous notification's
        // data.
        DeviceCommand command = this.decoder;
        command.device = device;
        command.bytes = value;
        return command;
    }

    @Override
    public final BleInterface getBleInterface() {
        return BleInterface.DEFAULT;
    }

}
