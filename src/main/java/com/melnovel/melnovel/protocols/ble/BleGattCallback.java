/*
 * Turns Android GATT callbacks for one BleDevice into connection-state changes, a queued setup
 * sequence and decoded data for the device's platform. On a successful connect it queues service
 * discovery; once services arrive it asks for a 512-byte MTU. It then either hands the raw UUID
 * list to a custom-protocol handler or walks the platform's ServiceBase, queuing enable-notify,
 * write-setup and read tasks on the device's TaskQueue. Incoming reads and notifications either go
 * straight to the handler or are decoded into a DeviceCommand and dispatched. A drop triggers
 * reset and reconnect unless the device was disconnected on purpose or is no longer bound.
 */
package com.melnovel.melnovel.protocols.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import com.melnovel.melnovel.Devices;
import com.melnovel.melnovel.core.models.BleService;
import com.melnovel.melnovel.core.tools.TaskQueue;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import melnovel.DeviceCommand;
import melnovel.ServiceBase;

/**
 * One instance serves one device; every callback reports through
 * device.getPlatform().getBleInterface().
 */
public final class BleGattCallback extends BluetoothGattCallback {

    public final BleDevice device;

    public BleGattCallback(BleDevice device) {
        this.device = device;
    }


    /**
     * Only turns on local delivery of changes to onCharacteristicChanged; the peer still needs the
     * descriptor write that enableNotify queues right after it.
     */
    @SuppressLint("MissingPermission")
    public final void setNotification(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
        bluetoothGatt.setCharacteristicNotification(characteristic, true);
    }

    /**
     * Starts an asynchronous read whose value arrives in one of the onCharacteristicRead
     * overloads.
     */
    @SuppressLint("MissingPermission")
    public static void requestRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
        bluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Looks up the descriptor by base.descriptorUuid, so every characteristic shares the one
     * descriptor UUID held by ServiceBase.
     */
    @SuppressLint("MissingPermission")
    public static void enableNotify(BluetoothGattCharacteristic characteristic, ServiceBase base, boolean indicate, BluetoothGatt bluetoothGatt) {
        //设置接收通知
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(base.descriptorUuid);
        // indicate picks the indication value over the notification value; onServicesDiscovered
        // passes true whenever the characteristic has PROPERTY_INDICATE, even if it can also
        // notify.
        byte[] notify = indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        descriptor.setValue(notify);
        // Blocks the calling thread for 100 ms before the write; an interrupt surfaces as a
        // RuntimeException and the descriptor is not written.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        bluetoothGatt.writeDescriptor(descriptor);
    }


    @SuppressLint("MissingPermission")
    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // Only a connect reported with GATT_SUCCESS starts setup; a connect with any other status
        // falls through to the drop branch below.
        if (newState == BluetoothGatt.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            //调用连接回调
            device.setState((short) 1);
            // The interface can veto setup: returning false leaves the link up but skips service
            // discovery.
            if (!device.getPlatform().getBleInterface().onConnectionState(device, newState == BluetoothGatt.STATE_CONNECTED))
                return;
            //开始扫描服务
            TaskQueue taskQueue = device.taskQueue;
            Runnable discover = gatt::discoverServices;
            // The task is added to the list and drained while holding the queue's monitor, so
            // other threads cannot change it in between.
            synchronized (taskQueue) {
                taskQueue.tasks.add(discover);
                taskQueue.drain();
            }
        } else if (newState == BluetoothGatt.STATE_DISCONNECTED || status == 133 || status == 8 || status == 62 || status == BluetoothGatt.GATT_FAILURE) {
            device.setState((short) 0);
            device.getPlatform().getBleInterface().onConnectionState(device, newState == BluetoothGatt.STATE_CONNECTED);
            // After disConnect, no reconnect is attempted.
            if (device.disconnected.get()) return;
            //是否重连，如果删除设备，不重连
            if (Devices.getSingle().bindDevices().stream().filter(item -> item.getMac().equals(device.getMac())).count() == 0)
                return;
            // Reconnects only when disconnected is false and the MAC is still among the bound
            // devices; reset runs before connect.
            device.reset();
            device.connect();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // On a failed discovery nothing else happens: no MTU request and no setup tasks.
        if (status != BluetoothGatt.GATT_SUCCESS) return;
        // The negotiated size is reported later through onMtuChanged, which stores mtu minus 3 as
        // packetSize.
        gatt.requestMtu(512);
        List<BluetoothGattService> services = gatt.getServices();
        //获取服务数据
        if (device.getPlatform().getBleInterface().isCustomProtocol()) {
            List<UUID> uuidList = services.stream().map(BluetoothGattService::getUuid).collect(Collectors.toList());
            device.getPlatform().getBleInterface().onServices(device, uuidList);
            return;
        }
        ServiceBase serviceBase = device.getPlatform().getServiceUdid();
        // index is a cursor kept on the shared ServiceBase; it restarts at 0 and advances by one
        // each pass, so each configured service is visited once in list order.
        serviceBase.index = 0;
        while (serviceBase.index < serviceBase.getServices().size()) {
            BleService serviceItem = null;
            //下一个服务
            if (serviceBase.index < serviceBase.getServices().size())
                serviceItem = serviceBase.getServices().get(serviceBase.index++);
            //查询对应的服务
            BluetoothGattService service = gatt.getService(serviceItem.getUuid());
            // Configured services that the peripheral lacks are skipped without error.
            if (service == null) continue;
            //遍历服务
            for (BleService.BleCharacteristic ch : serviceItem.getCharacteristics()) {
                //查询特征
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(ch.getUuid());
                //是否为空
                if (characteristic == null) continue;
                //是否支持特征
                boolean indication = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0;
                // Example: properties 0x30 set both bits, so notification and indication are both
                // true and enableNotify writes the indication value.
                boolean notification = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0;
                //开启监听服务
                if (notification || indication) {
                    ch.linkChar = characteristic;
                    TaskQueue taskQueue = device.taskQueue;
                    // The local enable joins the queue directly, while the descriptor write goes
                    // through enqueue, so it follows the enable for this characteristic.
                    Runnable notify = () -> setNotification(gatt, characteristic);
                    synchronized (taskQueue) {
                        taskQueue.tasks.add(notify);
                        taskQueue.drain();
                    }
                    device.taskQueue.enqueue(() -> enableNotify(characteristic, serviceBase, indication, gatt));
                }
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0 || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                    //保存队列
                    device.taskQueue.enqueue(() -> {
                        // Only a characteristic flagged isCmd becomes the device's command
                        // channel; for others the write type is still applied to whatever
                        // writeCharacteristic already holds.
                        if (ch.isCmd) {
                            device.writeCharacteristic = characteristic;
                            ch.linkChar = characteristic;
                        }
                        //设置写入方式
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // From Android 13 on, a pts list that contains write selects
                            // WRITE_TYPE_DEFAULT (with response); otherwise WRITE_TYPE_NO_RESPONSE
                            // is used.
                            List<BleService.BleCharacteristicPt> collect = ch.getPts().stream().filter(pt -> pt == BleService.BleCharacteristicPt.write).collect(Collectors.toList());
                            boolean withResponse = collect != null && collect.size() > 0;
                            if (device.writeCharacteristic != null)
                                device.writeCharacteristic.setWriteType(withResponse ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        }
                        // State 2 is set from inside a queued task, once for every writable
                        // characteristic, so it follows the tasks queued before it.
                        device.setState((short) 2);
                    });
                }
                int property = characteristic.getProperties();
                if ((property & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
                    // linkChar is assigned again here, so for a readable characteristic it ends as
                    // this same object regardless of the earlier branches.
                    ch.linkChar = characteristic;
                    device.taskQueue.enqueue(() -> requestRead(gatt, characteristic));
                }
            }
        }
    }

    /**
     * Overload that receives the read value directly. Failed reads are ignored. Its super would
     * pass the read on to the older overload, which would publish it a second time.
     */
    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        // The value comes as a parameter, so decoding never reads the characteristic's cached
        // value.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (device.getPlatform().getBleInterface().isCustomProtocol()) {
                device.getPlatform().getBleInterface().onCharacteristicData(device, characteristic.getService().getUuid(), characteristic.getUuid(), value);
                return;
            }
            DeviceCommand deviceCommand = device.getPlatform().getDecodeCmd(device, characteristic, value);
            if (deviceCommand == null) return;
            // A null from getDecodeCmd means the bytes match no command and are dropped.
            deviceCommand.dispatch(new BytesNotifier(this, value, deviceCommand));
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Takes the value from characteristic.getValue(), unlike the overload above, and wraps the
        // characteristic itself rather than the bytes.
        super.onCharacteristicRead(gatt, characteristic, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (device.getPlatform().getBleInterface().isCustomProtocol()) {
                device.getPlatform().getBleInterface().onCharacteristicData(device, characteristic.getService().getUuid(), characteristic.getUuid(), characteristic.getValue());
                return;
            }
            DeviceCommand deviceCommand = device.getPlatform().getDecodeCmd(device, characteristic, characteristic.getValue());
            if (deviceCommand == null) return;
            deviceCommand.dispatch(new CharacteristicNotifier(this, characteristic, deviceCommand));
        }
    }


    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // Write results reach the interface only in custom-protocol mode; otherwise they are
        // ignored.
        if (device.getPlatform().getBleInterface().isCustomProtocol())
            device.getPlatform().getBleInterface().onCharacteristicWrite(device, characteristic.getService().getUuid(), characteristic.getUuid(), status == BluetoothGatt.GATT_SUCCESS);
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        // Unlike data and writes, descriptor results are reported in both modes, keyed by the
        // owning characteristic's UUID rather than the descriptor's.
        device.getPlatform().getBleInterface().onDescriptorWrite(device, descriptor.getCharacteristic().getUuid(), status == BluetoothGatt.GATT_SUCCESS);
    }


    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // Uses the deprecated overload, so the bytes are read from the characteristic's cached
        // value.
        byte[] value = characteristic.getValue();
        if (device.getPlatform().getBleInterface().isCustomProtocol()) {
            device.getPlatform().getBleInterface().onCharacteristicData(device, characteristic.getService().getUuid(), characteristic.getUuid(), value);
            return;
        }
        DeviceCommand deviceCommand = device.getPlatform().getDecodeCmd(device, characteristic, value);
        if (deviceCommand == null) return;
        deviceCommand.dispatch(new RawBytesNotifier(this, value, deviceCommand));
    }


    @Override
    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
        // A failed RSSI read is still reported, with the value forced to 0.
        if (status != BluetoothGatt.GATT_SUCCESS) rssi = 0;
        device.getPlatform().getBleInterface().onRssi(device, rssi);
    }

    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        // Subtracts the 3-byte ATT header, so an MTU of 512 gives a payload of 509. On failure the
        // previous packetSize is reported, flagged false.
        if (status == BluetoothGatt.GATT_SUCCESS) device.packetSize = mtu - 3;
        device.getPlatform().getBleInterface().onMtu(device, device.packetSize, status == BluetoothGatt.GATT_SUCCESS);
    }
}
