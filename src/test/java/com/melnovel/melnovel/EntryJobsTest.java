/*
 * Robolectric tests of the SDK's entry points: the notify bus, scanning, binding and unbinding,
 * bulk connect and disconnect, adapter on and off, which checks and platform a model gets, the
 * current user and Wi-Fi lookup. Each test starts the SDK through TestKit and drives the Notify,
 * Devices and Melnovel singletons directly. Notices are delivered later on the main looper, so
 * tests call settle before they assert.
 */
package com.melnovel.melnovel;

import static com.melnovel.melnovel.TestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melnovel.melnovel.core.abstracts.Platforms;
import com.melnovel.melnovel.core.configs.User;
import com.melnovel.melnovel.core.enums.BleState;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.NotifyInterface;
import com.melnovel.melnovel.core.models.Check;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.tools.Products;
import com.melnovel.melnovel.platforms.breathalyzer.PlatformBreathalyzer;
import com.melnovel.melnovel.platforms.hlw.PlatformHlw;
import com.melnovel.melnovel.platforms.ld.PlatformLd;
import com.melnovel.melnovel.platforms.masschip.PlatformMasschip;
import com.melnovel.melnovel.platforms.mz.PlatformMz;
import com.melnovel.melnovel.platforms.tmd.PlatformTmd;
import com.melnovel.melnovel.platforms.welland.PlatformWl;
import com.melnovel.melnovel.platforms.yucheng.PlatformYc;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.melnovel.melnovel.protocols.wifi.WifiDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest {
    Application app;
    BluetoothAdapter adapter;

    @Before
    public void setUp() {
        // start comes from TestKit and returns the application. The adapter is Robolectric's own,
        // so its shadow can be driven.
        app = start();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * Checks type filtering, delivery order and delivery on the main looper, and that both remove
     * and clear stop delivery.
     */
    @Test
    public void listenersGetTheirTypeInOrderOnTheMainLooperUntilRemoved() {
        List<Object> got = new ArrayList<>();
        NotifyInterface listener = new NotifyInterface() {
            public NotifyType getType() {
                return NotifyType.bleState;
            }

            public void message(NotifyResp<?> resp) {
                // Records a marker in place of the data when called off the main looper, so a
                // wrong thread fails the equality check.
                got.add(Looper.myLooper() == Looper.getMainLooper() ? resp.data : "off the main looper");
            }
        };
        Notify.getSingle().listen(listener);
        Notify.getSingle().onNext(new NotifyResp<>(NotifyType.bleState, 1));
        // deviceLink does not match the listener's type, so only 1 and 3 arrive, in the order
        // sent.
        Notify.getSingle().onNext(new NotifyResp<>(NotifyType.deviceLink, 2));
        Notify.getSingle().onNext(new NotifyResp<>(NotifyType.bleState, 3));
        settle();
        assertEquals(List.of(1, 3), got);

        // After remove, 4 is not delivered. The listener is then added back and clear drops it
        // again, so 5 is missed too and the list stays 1, 3.
        Notify.getSingle().remove(listener);
        Notify.getSingle().onNext(new NotifyResp<>(NotifyType.bleState, 4));
        Notify.getSingle().listen(listener);
        Notify.getSingle().clear();
        Notify.getSingle().onNext(new NotifyResp<>(NotifyType.bleState, 5));
        settle();
        assertEquals(List.of(1, 3), got);
    }

    @Test
    public void scanAddsEachDeviceOnceAndStops() {
        List<NotifyResp<?>> got = listen(NotifyType.searchDevices);
        Melnovel.getSingle().scan();
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // scan registers exactly one LE scan callback with the shadow scanner.
        assertEquals(1, scanner.getScanCallbacks().size());
        BluetoothDevice found = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:01");
        ScanResult result = scanResult(found, "YS-M10", null);
        // The same result is delivered twice below, yet only one device is added and only one
        // searchDevices notice is published.
        scanner.getScanCallbacks().forEach(callback -> callback.onScanResult(1, result));
        scanner.getScanCallbacks().forEach(callback -> callback.onScanResult(1, result));
        settle();
        assertEquals(1, Devices.getSingle().searchDevices.size());
        assertEquals("YS-M10", Devices.getSingle().searchDevices.get(0).getModel());
        assertEquals("AA:BB:CC:DD:EE:01", Devices.getSingle().searchDevices.get(0).getMac());
        assertEquals(1, got.size());
        // The notice carries the live searchDevices list itself, not a copy.
        assertSame(Devices.getSingle().searchDevices, got.get(0).data);

        Melnovel.getSingle().stop();
        assertTrue(scanner.getScanCallbacks().isEmpty());
        Melnovel.getSingle().scan();
        // Advancing the main looper by the configured scan time ends a scan without stop being
        // called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Melnovel.getSingle().bleConfig.seconds));
        assertTrue(scanner.getScanCallbacks().isEmpty());

        // With the adapter off, enableBle turns it back on.
        shadowOf(adapter).setEnabled(false);
        Melnovel.getSingle().enableBle();
        assertTrue(adapter.isEnabled());
    }

    /**
     * Binding a scanned device removes it from the search list. A second device with the same MAC
     * is not added again, but it still publishes bindDevices.
     */
    @Test
    public void bindingMovesADeviceAndUnbindingDisconnectsIt() {
        List<NotifyResp<?>> got = listen(NotifyType.searchDevices, NotifyType.bindDevices);
        BleDevice scanned = device("AA:BB:CC:DD:EE:02", "YS-M10", null);
        Devices.getSingle().searchDevices.add(scanned);
        Devices.getSingle().addedBindDevice(scanned);
        Devices.getSingle().addedBindDevice(device("AA:BB:CC:DD:EE:02", "YS-M10", null));
        settle();
        assertEquals(List.of(scanned), Devices.getSingle().bindDevices);
        assertTrue(Devices.getSingle().searchDevices.isEmpty());
        assertEquals(List.of(NotifyType.searchDevices, NotifyType.bindDevices, NotifyType.bindDevices),
                got.stream().map(r -> r.notifyType).collect(Collectors.toList()));

        BleDevice seen = device("AA:BB:CC:DD:EE:02", "YS-M10", null);
        Devices.getSingle().searchDevices.add(seen);
        // Lookup by MAC prefers the bound device over an equal one in the search list; an unknown
        // MAC gives null.
        assertSame(scanned, Devices.getSingle().getDeviceWithMac("AA:BB:CC:DD:EE:02"));
        assertNull(Devices.getSingle().getDeviceWithMac("AA:BB:CC:DD:EE:99"));

        // delWithMac matches the MAC regardless of letter case and disconnects the removed device.
        Devices.getSingle().delWithMac("aa:bb:cc:dd:ee:02");
        assertTrue(Devices.getSingle().bindDevices.isEmpty());
        assertTrue(scanned.disconnected.get());
        Devices.getSingle().addedBindDevice(seen);
        Devices.getSingle().delDevice(seen);
        assertTrue(Devices.getSingle().bindDevices.isEmpty());
        assertTrue(seen.disconnected.get());
    }

    /**
     * initDevices keeps the given list object as bindDevices and connects each entry.
     * allAction(false) marks both devices disconnected at once, but their GATTs are released
     * later, so waitFor polls.
     */
    @Test
    public void initDevicesReplacesTheBoundListAndConnectsThemAndAllActionDisconnects() {
        BleDevice a = device("AA:BB:CC:DD:EE:03", "YS-M10", null);
        BleDevice b = device("AA:BB:CC:DD:EE:04", "YS-M10", null);
        List<BleDevice> list = new ArrayList<>(List.of(a, b));
        Devices.getSingle().initDevices(list);
        assertSame(list, Devices.getSingle().bindDevices);
        waitFor(() -> a.bluetoothGatt != null && b.bluetoothGatt != null);

        Devices.getSingle().allAction(false);
        assertTrue(a.disconnected.get() && b.disconnected.get());
        waitFor(() -> a.bluetoothGatt == null && b.bluetoothGatt == null);
    }

    /**
     * Only STATE_TURNING_OFF disconnects bound devices; STATE_OFF alone does not. Both publish
     * BleState.off.
     */
    @Test
    public void adapterStateConnectsOrDisconnectsTheBoundDevices() {
        List<NotifyResp<?>> got = listen(NotifyType.bleState);
        BleDevice bound = device("AA:BB:CC:DD:EE:05", "YS-M10", null);
        Devices.getSingle().addedBindDevice(bound);
        // STATE_ON connects the bound device, which shows up as a GATT being created.
        broadcast(BluetoothAdapter.STATE_ON);
        waitFor(() -> bound.bluetoothGatt != null);
        broadcast(BluetoothAdapter.STATE_OFF);
        assertFalse(bound.disconnected.get());
        broadcast(BluetoothAdapter.STATE_TURNING_OFF);
        assertTrue(bound.disconnected.get());
        settle();
        assertEquals(List.of(BleState.on, BleState.off, BleState.off), got.stream().map(r -> r.data).collect(Collectors.toList()));
    }

    /**
     * Sends the adapter-state broadcast, then runs the main looper so the receiver handles it
     * before the caller asserts.
     */
    void broadcast(int state) {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the check list for each model and which platform a model name selects, with Tmd as
     * the fallback for unknown names.
     */
    @Test
    public void modelsGiveTheirChecksAndPlatforms() {
        assertEquals(List.of("血压", "血糖", "尿酸", "血酮", "血脂", "血氧"),
                Products.supportChecks("YS-M10").stream().map(c -> c.name).collect(Collectors.toList()));
        List<Check> y911 = Products.supportChecks("Y911-0001");
        // Y911 gets every check but two, and none whose name starts with 脉诊仪.
        assertEquals(Products.alls().size() - 2, y911.size());
        assertTrue(y911.stream().noneMatch(c -> c.name.startsWith("脉诊仪")));
        assertTrue(Products.supportChecks("XYZ").isEmpty());

        assertSame(PlatformYc.INSTANCE, platform("M5"));
        // A model with digits in it is followed by a separator and a serial
        assertSame(PlatformHlw.instance, platform("E5200YC-0001"));
        assertSame(PlatformWl.INSTANCE, platform("E263-0001"));
        assertSame(PlatformLd.instance, platform("USeed"));
        assertSame(PlatformBreathalyzer.instance, platform("ATSF"));
        assertSame(PlatformMz.instance, platform("MIWD"));
        assertSame(PlatformMasschip.INSTANCE, platform("masschip"));
        assertSame(PlatformTmd.instance, platform("XYZ"));
    }

    /**
     * Builds a device for the model through TestKit and asks it for its platform.
     */
    Platforms platform(String model) {
        return device(model).getPlatform();
    }

    /**
     * setCurrentUser also hands the user to the scale platform, where DecodeWl reads it.
     */
    @Test
    public void theCurrentUserReachesTheScaleAndWifiDevicesAreFoundBySsid() {
        User user = new User(1, 30, 0, 180, 80);
        Melnovel.getSingle().setCurrentUser(user);
        assertSame(user, Melnovel.getSingle().getCurrentUser());
        assertSame(user, PlatformWl.INSTANCE.user);

        WifiDevice home = new WifiDevice("home");
        Devices.getSingle().initWifiDevices(new ArrayList<>(List.of(home)));
        assertSame(home, Devices.getSingle().getDeviceWithSSID("home"));
        // An unknown SSID still yields a WifiDevice with that SSID, but it is not added, so
        // wifiDevices keeps one entry.
        assertEquals("office", Devices.getSingle().getDeviceWithSSID("office").SSID);
        assertEquals(1, Devices.getSingle().wifiDevices.size());
    }
}
