/*
 * Represents one BLE peripheral: it resolves the Android BluetoothDevice, opens and closes one
 * GATT client, and writes outgoing bytes. connect and disConnect only change the flag and state,
 * then post doConnect or doDisconnect to the ToolHub handler. Writes are cut into packetSize
 * chunks, and each chunk becomes a task on the shared taskQueue. send(byte[], boolean) writes to
 * writeCharacteristic without waiting, while writeAll waits for every chunk and reports the result
 * to a callback. Write errors are published through Notify as ErrorObj.writeFail.
 */
package com.melnovel.melnovel.protocols.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Build;
import android.os.Handler;

import com.google.gson.annotations.JsonAdapter;
import com.melnovel.melnovel.Devices;
import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.DeviceProcess;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.enums.ProtocolType;
import com.melnovel.melnovel.core.models.AdvertisementData;
import com.melnovel.melnovel.core.models.Check;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.core.models.ErrorObj;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.core.tools.BleDeviceTypeAdapter;
import com.melnovel.melnovel.core.tools.ByteTool;
import com.melnovel.melnovel.core.tools.HandlerHolder;
import com.melnovel.melnovel.core.tools.ToolHub;

import alpha.BluetoothHolder;

import open.WriteCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

@JsonAdapter(BleDeviceTypeAdapter.class)
@SuppressLint("MissingPermission")
public class BleDevice extends Device {
    public ProtocolType protocolType = ProtocolType.ble;
    public final BluetoothDevice bluetoothDevice;
    /**
     * writeBytes writes here, so it must be set before send(byte[], boolean) runs; reset clears
     * it.
     */
    public BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Volatile because doDisconnect, reset and refreshGattCache read and clear it outside the lock
     * that guards its creation in getGatt.
     */
    public volatile BluetoothGatt bluetoothGatt;

    /**
     * Handed to connectGatt in getGatt, which ties GATT events back to this device.
     */
    public final BleGattCallback gattCallback = new BleGattCallback(this);
    public String model;
    public AdvertisementData advertisementData;

    /**
     * Starts true when the reconnect setting is off and false when it is on; connect clears it and
     * disConnect sets it.
     */
    public final AtomicBoolean disconnected = new AtomicBoolean(!Melnovel.getSingle().bleConfig.reconnect);
    /**
     * Chunk length for both write paths, 20 bytes unless changed.
     */
    public int packetSize = 20;

    public BleDevice(BluetoothDevice bluetoothDevice, AdvertisementData advertisementData) {
        this.bluetoothDevice = bluetoothDevice;
        this.advertisementData = advertisementData;
    }

    /**
     * Rebuilds a device from a MAC string. A device already registered under that MAC lends its
     * BluetoothDevice; otherwise the adapter is asked, using getRemoteLeDevice with a public
     * address type from API 33 on. Any exception is swallowed and leaves bluetoothDevice null.
     */
    public BleDevice(String mac, String hint, AdvertisementData advertisementData) {
        this.advertisementData = advertisementData;

        
        BleDevice bleDevice = Devices.getSingle().getDeviceWithMac(mac);
        if (bleDevice!=null && bleDevice.bluetoothDevice != null) {
            this.bluetoothDevice = bleDevice.bluetoothDevice;
            return;
        }

        BluetoothDevice remoteDevice = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                remoteDevice = BluetoothHolder.INSTANCE.getManager().getAdapter().getRemoteLeDevice(mac, BluetoothDevice.ADDRESS_TYPE_PUBLIC);
            }else {
                remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            }
        }catch (Exception e){
        }
        this.bluetoothDevice = remoteDevice;
    }

    /**
     * Opens the GATT client lazily, with autoConnect false and LE transport. Later calls share
     * this instance until doDisconnect clears it; synchronized, so two threads open one client.
     */
    public synchronized BluetoothGatt getGatt() {
        if (bluetoothGatt == null) {
            bluetoothGatt = bluetoothDevice.connectGatt(
                    Melnovel.getSingle().getContext(),
                    false,
                    gattCallback,
                    BluetoothDevice.TRANSPORT_LE);
        }
        return bluetoothGatt;
    }

    public void connect() {
        // doConnect runs later on the handler's thread; with a null handler nothing is posted and
        // only the flag changes.
        disconnected.set(false);

        HandlerHolder handlerHolder = ToolHub.holder;
        Handler handler = handlerHolder.handler;
        if (handler != null) {
            handler.post(this::doConnect);
        }

    }

    public void disConnect() {
        // State drops to 0 at once, before the posted doDisconnect closes the GATT client.
        disconnected.set(true);
        setState((short) 0);

        HandlerHolder handlerHolder = ToolHub.holder;
        Handler handler = handlerHolder.handler;
        if (handler != null) {
            handler.post(this::doDisconnect);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void send(byte[] data, boolean sign) {
        try {
            byte[] payload = data;
            // Signing applies only when the caller asks for it and the platform's CheckSign needs
            // it; the error message carries the unsigned data.
            if (sign && getPlatform().getCheckSign().needCheck()) {
                payload = getPlatform().getCheckSign().sign(data);
            }

            // Each chunk becomes its own queued task. The lock keeps add and drain together
            // across concurrent senders, so chunks of one payload stay in order.
            for (byte[] bytes : ByteTool.splitWithLength(payload, packetSize)) {
                Runnable task = () -> {
                    writeBytes(bytes);
                };
                synchronized (taskQueue) {
                    taskQueue.tasks.add(task);
                    taskQueue.drain();
                }
            }
        } catch (Exception e) {
            Notify.getSingle().onNext(new NotifyResp<>(
                    NotifyType.deviceData,
                    new NotifyResp.BleNotifyData<>(this, data, CmdType.error, ErrorObj.writeFail)));
        }

    }

    @Override
    public void send(Check check, UUID cmdId, ParmsModel parms) {
        List<Cmd> allCmds = check.getCmds();

        // Ids are compared by their string form and the first match wins; an unknown id returns
        // without sending or notifying.
        Cmd cmd = allCmds.stream().filter(cmd1 -> cmd1.id.toString().equals(cmdId.toString())).findFirst().orElse(null);

        if (cmd == null) {
            return;
        }
        // A custom action replaces the byte write completely.
        if (cmd.customAction != null) {
            cmd.customAction.send(this, parms);
            return;
        }

        // The stored unsigned bytes are sent with signing requested.
        send(cmd.unsign, true);
    }

    @SuppressLint("MissingPermission")
    public void send(UUID serviceId, UUID cmdId, byte[] data, WriteCallback callback) {
        // The service and characteristic are looked up on the calling thread, so a failed lookup
        // throws to the caller instead of producing writeAll's error message.
        BluetoothGattCharacteristic gattCharacteristic = getGatt().getService(serviceId).getCharacteristic(cmdId);
        // writeAll blocks until every chunk has run, so it gets a fresh single-thread executor;
        // shutdown lets that one task finish and then ends the thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            writeAll(data, gattCharacteristic, callback);
        });
        executorService.shutdown();
    }

    @SuppressLint("MissingPermission")
    @Override
    public String getModel() {
        // Cached once a non-null name is found: the advertised local name comes first, then the
        // system device name, which is also copied into the advertisement data. When both are
        // null, null is returned and the lookup is repeated on the next call.
        if (model == null) {
            if (advertisementData.getkCBAdvDataLocalName() != null) {
                model = advertisementData.getkCBAdvDataLocalName();
            } else if (bluetoothDevice.getName() != null) {
                model = bluetoothDevice.getName();
                advertisementData.setkCBAdvDataLocalName(model);
            }
        }

        return model;
    }

    public String getMac() {
        // Hex letters are returned in upper case, whatever case the system reports.
        return bluetoothDevice.getAddress().toUpperCase();
    }

    @Override
    public void setState(short state) {
        // Every state change, whatever the value, publishes a deviceLink message and then
        // refreshes the bound-device list.
        super.setState(state);
        Notify.getSingle().onNext(new NotifyResp<NotifyResp.BleLink>(NotifyType.deviceLink,
                new NotifyResp.BleLink(this, DeviceProcess.linked)));

        Devices.getSingle().updateBinds();
    }

    // 尝试强制刷新GATT服务表
    public void refreshGattCache() {
        if (bluetoothGatt == null) {
            return;
        }
        try {
            // refresh is a hidden BluetoothGatt method reached by reflection; if it is missing or
            // fails, the exception is swallowed and the cache is left as it is.
            Method refresh = BluetoothGatt.class.getMethod("refresh", (Class<?>[]) null);
            if (refresh == null) {
                return;
            }
            refresh.invoke(bluetoothGatt);
        } catch (Exception e) {
        }
    }

    /**
     * Queues the data in chunks and waits for all of them before calling back. If an exception
     * escapes, for example an interrupted await, the callback is skipped and a writeFail message
     * with the full data is published instead.
     */
    public void writeAll(byte[] data, BluetoothGattCharacteristic gattCharacteristic, WriteCallback callback) {
        List<byte[]> bytes = ByteTool.splitWithLength(data, packetSize);
        // The latch starts at the chunk count and each writeChunk counts it down once, so await
        // returns only after every chunk task has run.
        CountDownLatch countDownLatch = new CountDownLatch(bytes.size());
        List<Boolean> flags = Collections.synchronizedList(new ArrayList<>());
        try {
            for (byte[] block : bytes
            ) {
                Runnable task = () -> writeChunk(gattCharacteristic, block, flags, countDownLatch);
                synchronized (taskQueue) {
                    taskQueue.tasks.add(task);
                    taskQueue.drain();
                }
            }
            countDownLatch.await();
            // The callback gets true only if every chunk reported success; a single refused chunk
            // makes it false.
            boolean allMatch = flags.stream().allMatch(success -> success);
            if (callback != null) {
                callback.onResult(allMatch);
            }
        } catch (Exception e) {
            //回执
            Notify.getSingle().onNext(new NotifyResp<>(
                    NotifyType.deviceData,
                    new NotifyResp.BleNotifyData<>(this, data, CmdType.error, ErrorObj.writeFail)));
        }

    }

    public void writeChunk(BluetoothGattCharacteristic gattCharacteristic, byte[] block, List<Boolean> flags, CountDownLatch countDownLatch) {
        try {
            // setValue runs on both paths; from API 33 on, the block is also passed directly to
            // writeCharacteristic along with the characteristic's own write type.
            gattCharacteristic.setValue(block);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                int status = getGatt().writeCharacteristic(gattCharacteristic, block, gattCharacteristic.getWriteType());
                // SUCCESS means the stack accepted the write for sending, not that the peripheral
                // acknowledged it.
                flags.add(status == BluetoothStatusCodes.SUCCESS);
            } else {
                boolean success = getGatt().writeCharacteristic(gattCharacteristic);
                flags.add(success);
            }
        } catch (Exception e) {
            // A write that throws counts as refused, so writeAll still ends and reports false.
            flags.add(false);
        }
        // Counted down outside the try, so a write that throws still releases writeAll.
        countDownLatch.countDown();
    }

    public void writeBytes(byte[] bytes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The write type follows the characteristic's properties in order of preference:
            // no-response, then default, then signed, otherwise -1. A characteristic that offers
            // both write and write-without-response is written without response. The result of the
            // write is not checked.
            getGatt().writeCharacteristic(
                    writeCharacteristic,
                    bytes,
                    (writeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0 ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                            : (writeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0 ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                            : (writeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE) != 0 ? BluetoothGattCharacteristic.WRITE_TYPE_SIGNED
                            : -1);
        } else {
            writeCharacteristic.setValue(bytes);

            // 设置写入类型
            writeCharacteristic.setWriteType((writeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0 ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                    : (writeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0 ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                    : (writeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE) != 0 ? BluetoothGattCharacteristic.WRITE_TYPE_SIGNED
                    : -1);
            getGatt().writeCharacteristic(writeCharacteristic);
        }
    }

    public void doDisconnect() {
        try {
            // The service cache is refreshed while the client still exists, and the field is
            // cleared afterwards so the next getGatt opens a new client.
            refreshGattCache();
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
                bluetoothGatt = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Drops queued tasks, the old GATT and the write characteristic, so a reconnect starts clean.
     */
    public void reset() {
        synchronized (taskQueue) {
            taskQueue.tasks.clear();
        }
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        writeCharacteristic = null;
    }

    public void doConnect() {
        try {
            // getGatt may create the client here. A false result from connect is ignored.
            getGatt().connect();
        } catch (Exception e) {
            // Trying again would throw again: the link is reported down instead.
            setState((short) 0);
        }
    }
}
