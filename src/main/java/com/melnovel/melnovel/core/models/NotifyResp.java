/*
 * Wraps one notification: a success flag, a message, the NotifyType and a typed payload. The
 * nested classes are payload shapes. BleNotifyData carries a device with its raw frame, CmdType
 * and decoded result. BleHistoryData carries a device with a list of records. BleLink carries a
 * BleDevice with the DeviceProcess stage it reached.
 */
package com.melnovel.melnovel.core.models;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.DeviceProcess;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import java.util.List;

/**
 * One message to the listeners of its NotifyType.
 */
public class NotifyResp<T> {
    public final boolean success;
    public final String message;
    public final NotifyType notifyType;
    public final T data;

    public NotifyResp(NotifyType notifyType, T data) {
        // Defaults to success with an empty message, for the ordinary case.
        this(true, "", notifyType, data);
    }

    public NotifyResp(boolean success, String message, NotifyType notifyType, T data) {
        this.success = success;
        this.message = message;
        this.notifyType = notifyType;
        this.data = data;
    }

    /**
     * A device's data: the raw bytes, the command type and the decoded result.
     */
    public static class BleNotifyData<T, R> {
        public final Device device;
        public final R raw;
        public final CmdType cmdType;
        public final T result;

        public BleNotifyData(Device device, R raw, CmdType cmdType, T result) {
            this.device = device;
            this.raw = raw;
            this.cmdType = cmdType;
            this.result = result;
        }
    }

    public static class BleHistoryData<T> {
        public final Device device;
        public final List<?> list;

        public BleHistoryData(Device device, List<?> list) {
            this.device = device;
            this.list = list;
        }
    }

    public static class BleLink {
        public final BleDevice device;
        public final DeviceProcess process;

        public BleLink(BleDevice device, DeviceProcess process) {
            this.device = device;
            this.process = process;
        }
    }
}
