/*
 * Decode callback that publishes each decoded result through Notify as a deviceData message for
 * the callback's device, using the command's cmdType. The raw bytes are read from the
 * characteristic only when onDecoded runs, so they show its value at that moment and not its value
 * when the notifier was built.
 */
package com.melnovel.melnovel.protocols.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;
import com.melnovel.melnovel.core.models.NotifyResp;

import melnovel.DeviceCommand;

public final class CharacteristicNotifier implements DecodeInterface {
    public final BluetoothGattCharacteristic characteristic;
    public final DeviceCommand command;
    public final BleGattCallback gattCallback;


    public CharacteristicNotifier(BleGattCallback gattCallback, BluetoothGattCharacteristic characteristic, DeviceCommand command) {
        this.gattCallback = gattCallback;
        this.characteristic = characteristic;
        this.command = command;
    }

    @Override
    public void onDecoded(Object result) {
        //添加到广播队列
        NotifyResp.BleNotifyData<Object, byte[]> data = new NotifyResp.BleNotifyData<>(gattCallback.device, characteristic.getValue(), command.cmdType, result);
        Notify.getSingle().onNext(new NotifyResp<>(
                NotifyType.deviceData,
                data));
    }
}
