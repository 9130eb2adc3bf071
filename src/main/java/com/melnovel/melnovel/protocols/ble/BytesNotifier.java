/*
 * Decode callback that publishes each decoded result through Notify as a deviceData message,
 * tagged with the callback's device, the command's cmdType and the byte array given at
 * construction.
 */
package com.melnovel.melnovel.protocols.ble;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;
import com.melnovel.melnovel.core.models.NotifyResp;

import melnovel.DeviceCommand;

public final class BytesNotifier implements DecodeInterface {
    public final byte[] bytes;
    public final DeviceCommand command;
    public final BleGattCallback gattCallback;


    /**
     * Keeps the array reference given here without copying it.
     */
    public BytesNotifier(BleGattCallback gattCallback, byte[] bytes, DeviceCommand command) {
        this.gattCallback = gattCallback;
        this.bytes = bytes;
        this.command = command;
    }

    @Override
    public void onDecoded(Object result) {
        //添加到广播队列
        NotifyResp.BleNotifyData<Object, byte[]> data = new NotifyResp.BleNotifyData<>(gattCallback.device, bytes, command.cmdType, result);
        Notify.getSingle().onNext(new NotifyResp<>(
                NotifyType.deviceData,
                data));
    }
}
