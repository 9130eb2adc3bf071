/*
 * Robolectric tests of a BLE device's GATT life: connect, discovery and subscription, state
 * stamps, reconnects, signed and chunked writes, write types, decoding of notifications and reads,
 * and JSON round trips. Most tests use a YS-M10 device on the Tmd service that the UUID constants
 * name. TestKit's connect returns the remote characteristics by UUID as Peer objects, whose
 * written lists record each chunk. Work runs asynchronously, so tests poll with waitFor and drain
 * with settle.
 */
package com.melnovel.melnovel;

import static com.melnovel.melnovel.TestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.google.gson.Gson;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.BleService;
import com.melnovel.melnovel.core.models.Check;
import com.melnovel.melnovel.core.models.ErrorObj;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.core.tools.Products;
import com.melnovel.melnovel.platforms.tmd.PlatformTmd;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GattTest {
    /**
     * The Tmd service and its notify, write and read characteristics, as ServiceTmd lists them.
     */
    static final UUID SERVICE = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
    static final UUID NOTIFY = UUID.fromString("0000FFF1-0000-1000-8000-00805F9B34FB");
    static final UUID WRITE = UUID.fromString("0000FFF2-0000-1000-8000-00805F9B34FB");
    static final UUID READ = UUID.fromString("0000FFF3-0000-1000-8000-00805F9B34FB");

    BleDevice device;

    @Before
    public void setUp() {
        start();
        device = device("YS-M10");
    }

    /**
     * A connect must subscribe FFF1 by writing the enable value to its configuration descriptor,
     * keep FFF2 for writes, and link FFF3 into the service table.
     */
    @Test
    public void connectDiscoversSubscribesAndKeepsTheCommandCharacteristic() {
        List<NotifyResp<?>> got = listen(NotifyType.deviceLink, NotifyType.bindDevices);
        Map<UUID, Peer> peers = connect(device);

        assertSame(peers.get(WRITE), device.writeCharacteristic);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                peers.get(NOTIFY).getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")).getValue());
        BleService.BleCharacteristic read = PlatformTmd.instance.service.services.get(0).characteristics.get(2);
        assertSame(peers.get(READ), read.linkChar);
        assertTrue(got.stream().anyMatch(r -> r.notifyType == NotifyType.deviceLink));
        assertTrue(got.stream().anyMatch(r -> r.notifyType == NotifyType.bindDevices));

        device.gattCallback.onMtuChanged(device.bluetoothGatt, 185, BluetoothGatt.GATT_SUCCESS);
        // An MTU of 185 leaves 182 bytes per write, once the 3-byte ATT header is taken off.
        assertEquals(182, device.packetSize);
    }

    /**
     * The first setState stamps an update time. Repeating the same state leaves the last update
     * time at 0.
     */
    @Test
    public void aStateChangeStampsItsTimeAndTheSameStateAgainDoesNot() {
        device.setState((short) 1);
        assertNotEquals(0, device.getUpdateTime());
        device.setState((short) 1);
        assertEquals(0, device.getLastUpdateTime());
    }

    @Test
    public void aConnectThatThrowsReportsTheLinkDownOnce() {
        List<NotifyResp<?>> got = listen(NotifyType.deviceLink);
        // An invalid MAC makes the connect throw. Exactly one deviceLink notice and state 0 are
        // expected.
        BleDevice unknown = new BleDevice("not a mac", null, device.advertisementData);
        unknown.connect();
        waitFor(() -> got.size() == 1);
        settle();
        assertEquals(1, got.size());
        assertEquals(0, unknown.getState());
    }

    /**
     * A drop while bound closes the old GATT and opens a new one. disConnect releases it with no
     * reconnect, and a drop after unbinding leaves state 0 without a new GATT.
     */
    @Test
    public void aDroppedLinkReconnectsUnlessDisconnectedOrUnbound() {
        connect(device);
        BluetoothGatt first = device.bluetoothGatt;
        device.gattCallback.onConnectionStateChange(first, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        // Waits for a fresh GATT and state 2, which this test treats as connected.
        waitFor(() -> device.bluetoothGatt != null && device.bluetoothGatt != first && device.getState() == 2);
        assertTrue(shadowOf(first).isClosed());

        device.disConnect();
        settle();
        assertNull(device.bluetoothGatt);
        // Two GATTs so far, from the first connect and the reconnect; disConnect opened none.
        assertEquals(2, shadowOf(device.bluetoothDevice).getBluetoothGatts().size());

        device.connect();
        waitFor(() -> device.getState() == 2);
        Devices.getSingle().bindDevices.remove(device);
        device.gattCallback.onConnectionStateChange(device.bluetoothGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        settle();
        // Still three: the connect above made the third, and the drop after unbinding made none.
        assertEquals(3, shadowOf(device.bluetoothDevice).getBluetoothGatts().size());
        assertEquals(0, device.getState());
    }

    /**
     * Signing appends two check bytes to the nine data bytes, 11 in all. A packet size of 4 splits
     * them into chunks of 4, 4 and 3.
     */
    @Test
    public void sendSignsWithTheTmdChecksumAndWritesInPacketSizeChunks() {
        Peer write = connect(device).get(WRITE);
        write.written.clear();
        device.packetSize = 4;
        device.send("123456789".getBytes(StandardCharsets.US_ASCII), true);
        waitFor(() -> write.written.size() == 3);
        assertArrayEquals("1234".getBytes(), write.written.get(0));
        assertArrayEquals("5678".getBytes(), write.written.get(1));
        // CRC-16/MODBUS of "123456789" is 0x4B37, low byte first
        assertArrayEquals(bytes('9', 0x37, 0x4B), write.written.get(2));

        // An unsigned send goes out as given, in one chunk, since three bytes fit.
        device.send(bytes(1, 2, 3), false);
        waitFor(() -> write.written.size() == 4);
        assertArrayEquals(bytes(1, 2, 3), write.written.get(3));
    }

    /**
     * A failure inside send reaches listeners as a deviceData notice with cmdType error and
     * ErrorObj.writeFail, not as an exception.
     */
    @Test
    public void aSendThatThrowsPublishesWriteFail() {
        List<NotifyResp<?>> got = listen(NotifyType.deviceData);
        // Ld has no CheckSign, so a signed send throws
        BleDevice ld = device("USeed");
        ld.send(bytes(1), true);
        waitFor(() -> got.size() == 1);
        NotifyResp.BleNotifyData<?, ?> data = (NotifyResp.BleNotifyData<?, ?>) got.get(0).data;
        assertEquals(CmdType.error, data.cmdType);
        assertSame(ErrorObj.writeFail, data.result);
    }

    @Test
    public void aCheckCommandRunsItsActionAndAnUnknownIdSendsNothing() {
        BleDevice miwd = device("MIWD");
        Peer write = connect(miwd).get(UUID.fromString("0000ffe1-0000-1000-8000-00805F9B34FB"));
        write.written.clear();
        // This is the first check for MIWD. Its command with the fixed id writes the single byte
        // 'l' to FFE1.
        Check check = Products.supportChecks(miwd).get(0);
        assertEquals("脉诊仪", check.name);
        miwd.send(check, UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), new ParmsModel());
        waitFor(() -> write.written.size() == 1);
        assertArrayEquals(bytes('l'), write.written.get(0));

        // A random id matches no command, so nothing more is written.
        miwd.send(check, UUID.randomUUID(), new ParmsModel());
        settle();
        assertEquals(1, write.written.size());
        // Lists with hidden command ids stop
        assertThrows(IllegalArgumentException.class, () -> new Check("血压", 15).getCmds());
    }

    /**
     * With packet size 2, five bytes go out as 01 02, 03 04 and 05. The callback fires with true
     * after the last chunk.
     */
    @Test
    public void writeToAGivenCharacteristicCallsBackOnceAllChunksAreAccepted() {
        Peer write = connect(device).get(WRITE);
        write.written.clear();
        device.packetSize = 2;
        AtomicReference<Boolean> result = new AtomicReference<>();
        device.send(SERVICE, WRITE, bytes(1, 2, 3, 4, 5), result::set);
        waitFor(() -> result.get() != null);
        assertTrue(result.get());
        assertEquals(List.of("0102", "0304", "05"), hex(write.written));
    }

    /**
     * The GATT as the stack has it: it takes a write type and refuses a value longer than an attribute.
     */
    @Implements(BluetoothGatt.class)
    public static class StackGatt extends ShadowBluetoothGatt {
        /**
         * Static so the test can read it; the test clears it before use.
         */
        static final List<Integer> writeTypes = Collections.synchronizedList(new ArrayList<>());

        /**
         * Replaces only the SDK 33 write method, the one that takes a write type.
         */
        @Implementation(minSdk = 33)
        protected int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
            // Rejects values over 512 bytes, the largest attribute value, before they reach the
            // base shadow.
            if (value.length > 512) throw new IllegalArgumentException("longer than an attribute");
            writeTypes.add(writeType);
            return super.writeCharacteristic(characteristic, value, writeType);
        }
    }

    /**
     * MIWD's FFE1 is write-without-response, and the write type follows from that. A 600-byte
     * value sent in one chunk is refused by the stack, and the callback gets false.
     */
    @Test
    @Config(shadows = StackGatt.class)
    public void aWriteTakesItsCharacteristicsWriteTypeAndOneTheStackRefusesCallsBackFalse() {
        BleDevice miwd = device("MIWD");
        connect(miwd);
        UUID service = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
        UUID write = UUID.fromString("0000ffe1-0000-1000-8000-00805F9B34FB");
        AtomicReference<Boolean> result = new AtomicReference<>();
        StackGatt.writeTypes.clear();
        miwd.send(service, write, bytes(1), result::set);
        waitFor(() -> result.get() != null);
        assertTrue(result.get());
        // write without response and notify
        assertEquals(List.of(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE), StackGatt.writeTypes);

        result.set(null);
        // Raising the packet size keeps all 600 bytes in one chunk, so that chunk hits the
        // 512-byte limit.
        miwd.packetSize = 600;
        miwd.send(service, write, new byte[600], result::set);
        waitFor(() -> result.get() != null);
        assertFalse(result.get());
    }

    /**
     * A notification is decoded as battery 80 and published with its device and the same raw
     * array. A read result goes through the same decode.
     */
    @Test
    public void notificationsAndReadsAreDecodedAndPublished() {
        Map<UUID, Peer> peers = connect(device);
        List<NotifyResp<?>> got = listen(NotifyType.deviceData);
        // The sixth byte, 80, comes back as the battery value "80".
        byte[] battery = bytes(0xAA, 0x55, 0x05, 0x20, 0x0F, 80, 0, 0);
        TestKit.notify(device, battery);
        waitFor(() -> got.size() == 1);
        NotifyResp.BleNotifyData<?, ?> data = (NotifyResp.BleNotifyData<?, ?>) got.get(0).data;
        assertSame(device, data.device);
        assertSame(battery, data.raw);
        assertEquals(CmdType.battery, data.cmdType);
        assertEquals(Map.of("battery", "80"), data.result);

        // On SDK 33 and later a read arrives with its value, once
        device.gattCallback.onCharacteristicRead(device.bluetoothGatt, peers.get(READ), bytes(0xAA, 0x55, 0x05, 0x20, 0x0F, 60, 0, 0), BluetoothGatt.GATT_SUCCESS);
        // Settling first would expose a duplicate delivery; exactly two notices means the read was
        // decoded once.
        settle();
        assertEquals(2, got.size());
        assertEquals(Map.of("battery", "60"), result(got.get(1)));
    }

    /**
     * Only mac, model and state are serialized. Parsing the JSON yields the bound device object
     * itself, not a new one.
     */
    @Test
    public void aDeviceTurnsToJsonAndBackToTheKnownDevice() {
        Devices.getSingle().addedBindDevice(device);
        String json = new Gson().toJson(device);
        assertEquals("{\"mac\":\"00:11:22:33:44:55\",\"model\":\"YS-M10\",\"state\":0}", json);
        assertSame(device, new Gson().fromJson(json, BleDevice.class));
    }
}
