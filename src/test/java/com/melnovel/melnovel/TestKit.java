/*
 * Lets Robolectric tests act as both the app and the device around the SDK singletons. start
 * resets the Devices and Notify state, and listen collects published notifications, so it must run
 * after start. step, waitFor and settle move the paused main looper forward and give background
 * threads real time. device builds a BleDevice from a synthetic advertisement, and connect gives
 * it a shadow GATT built from its platform's declared services, with a recording Peer for each
 * characteristic. notify injects bytes straight into the device's GATT callback.
 */
package com.melnovel.melnovel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.NotifyInterface;
import com.melnovel.melnovel.core.models.AdvertisementData;
import com.melnovel.melnovel.core.models.BleService;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.tools.ByteTool;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Drives the SDK as an app and a device would: start, listen, scan results, a GATT peer.
 */
public final class TestKit {
    /**
     * Starts the SDK with no devices, listeners or messages left from an earlier test, whose end
     * may have dropped a pending drain of the queue.
     */
    public static Application start() {
        // bindDevices gets a new list while searchDevices is emptied in place; afterwards neither
        // holds a device from an earlier test.
        Devices.getSingle().bindDevices = new ArrayList<>();
        Devices.getSingle().searchDevices.clear();
        Notify.getSingle().clear();
        // The flag is reset after clear so the next published message schedules a fresh drain; a
        // true left over from a dropped drain would otherwise keep messages queued.
        Notify.getSingle().scheduled = false;
        Application app = RuntimeEnvironment.getApplication();
        Melnovel.getSingle().setContext(app);
        return app;
    }

    /**
     * Collects what listeners of these types get.
     */
    public static List<NotifyResp<?>> listen(NotifyType... types) {
        // Synchronized because SDK callbacks add to the list while the test thread reads its size
        // and its elements.
        List<NotifyResp<?>> got = Collections.synchronizedList(new ArrayList<>());
        for (NotifyType type : types) {
            // One listener is registered per type, all feeding the same list, so entries keep
            // their arrival order across types.
            Notify.getSingle().listen(new NotifyInterface() {
                public NotifyType getType() {
                    return type;
                }

                public void message(NotifyResp<?> resp) {
                    got.add(resp);
                }
            });
        }
        return got;
    }

    /**
     * Lets 50 ms pass on the clock and a little real time, then runs the main looper.
     */
    public static void step() {
        // idleFor moves the looper clock 50 ms and runs delayed tasks that fall due. The short
        // sleep lets other threads post work, and idle then runs what they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) {
        // At most 400 steps, which is 20 s of looper time and at least 2 s of real sleep. The
        // condition is checked once more after the loop, so a timeout fails with "timed out".
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) step();
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static void settle() {
        // Thirty steps (1.5 s of looper time) with no condition, used where a test must show that
        // nothing was published.
        for (int i = 0; i < 30; i++) step();
    }

    public static ScanResult scanResult(BluetoothDevice device, String name, byte[] manufacturer) {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        // Each advertisement structure is a length byte that counts the type byte plus the data,
        // then the AD type. 0x09 is the complete local name and 0xFF is manufacturer data, so the
        // name "M5" becomes 03 09 4D 35.
        record.write(nameBytes.length + 1);
        record.write(0x09);
        record.writeBytes(nameBytes);
        if (manufacturer != null) {
            record.write(manufacturer.length + 1);
            record.write(0xFF);
            record.writeBytes(manufacturer);
        }
        // Fixed RSSI of -50 and timestamp 0.
        return new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), -50, 0);
    }

    public static BleDevice device(String mac, String name, byte[] manufacturer) {
        BluetoothDevice bluetoothDevice = ShadowBluetoothDevice.newInstance(mac);
        return new BleDevice(bluetoothDevice, new AdvertisementData(scanResult(bluetoothDevice, name, manufacturer)));
    }

    public static BleDevice device(String name) {
        // Every device made by name alone shares this MAC address, so tests that connect several
        // devices at once give them distinct addresses through the three-argument form.
        return device("00:11:22:33:44:55", name, null);
    }

    /**
     * A GATT characteristic that records what is written to it.
     */
    public static final class Peer extends BluetoothGattCharacteristic {
        /**
         * Holds array references, not copies, so a later change to an array shows up in the list.
         */
        public final List<byte[]> written = Collections.synchronizedList(new ArrayList<>());

        Peer(UUID uuid, int properties) {
            super(uuid, properties, PERMISSION_READ | PERMISSION_WRITE);
        }

        @Override
        public boolean setValue(byte[] value) {
            // A chunk set twice (by the SDK, then by the GATT) counts once
            if (written.isEmpty() || written.get(written.size() - 1) != value) written.add(value);
            return super.setValue(value);
        }
    }

    /**
     * The GATT services a device offers: those the platform of its model lists.
     */
    public static List<BluetoothGattService> services(BleDevice device, Map<UUID, Peer> peers) {
        List<BluetoothGattService> services = new ArrayList<>();
        for (BleService item : device.getPlatform().getServiceUdid().getServices()) {
            BluetoothGattService service = new BluetoothGattService(item.getUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (BleService.BleCharacteristic ch : item.getCharacteristics()) {
                int properties = 0;
                for (BleService.BleCharacteristicPt pt : ch.getPts()) {
                    // The switch expression covers all four property kinds and ORs them, so a
                    // read-and-notify characteristic gets PROPERTY_READ | PROPERTY_NOTIFY.
                    properties |= switch (pt) {
                        case read -> BluetoothGattCharacteristic.PROPERTY_READ;
                        case write -> BluetoothGattCharacteristic.PROPERTY_WRITE;
                        case write_nores -> BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
                        case notify -> BluetoothGattCharacteristic.PROPERTY_NOTIFY;
                    };
                }
                Peer peer = new Peer(ch.getUuid(), properties);
                // Every characteristic gets the standard 0x2902 client configuration descriptor so
                // the SDK can turn on notifications for any of them.
                peer.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
                service.addCharacteristic(peer);
                // Peers are keyed by characteristic UUID; the same UUID in two services keeps only
                // the last one.
                peers.put(ch.getUuid(), peer);
            }
            services.add(service);
        }
        return services;
    }

    /**
     * Binds and connects the device to a GATT peer with its platform's services, until state 2.
     */
    public static Map<UUID, Peer> connect(BleDevice device) {
        Map<UUID, Peer> peers = new java.util.HashMap<>();
        List<BluetoothGattService> services = services(device, peers);
        // The interceptor adds the built services to each GATT the device opens, so service
        // discovery finds them.
        shadowOf(device.bluetoothDevice).setGattConnectionInterceptor(gatt -> services.forEach(shadowOf(gatt)::addDiscoverableService));
        Devices.getSingle().addedBindDevice(device);
        device.connect();
        // The wait is for device state 2; the settle afterwards lets the work that follows
        // connection finish before callers clear or count writes.
        waitFor(() -> device.getState() == 2);
        settle();
        return peers;
    }

    /**
     * The device notifies these bytes.
     */
    public static void notify(BleDevice device, byte[] bytes) {
        // A throwaway characteristic with a random UUID carries the bytes into the device's own
        // callback, bypassing the shadow GATT and the Peers.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        characteristic.setValue(bytes);
        device.gattCallback.onCharacteristicChanged(device.bluetoothGatt, characteristic);
    }

    public static Map<?, ?> result(NotifyResp<?> resp) {
        // The cast fails for history notifications, whose data is not BleNotifyData.
        return (Map<?, ?>) ((NotifyResp.BleNotifyData<?, ?>) resp.data).result;
    }

    public static List<String> hex(List<byte[]> chunks) {
        List<String> hex = new ArrayList<>();
        for (byte[] chunk : chunks) hex.add(ByteTool.bytesToHex(chunk));
        return hex;
    }

    public static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        // The cast keeps the low 8 bits, so 0xAA becomes the byte -86 and values above 255 wrap.
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        return bytes;
    }
}
