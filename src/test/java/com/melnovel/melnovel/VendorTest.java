/*
 * Tests the vendor platforms reached through Products.supportChecks and BleDevice.send. The ECG
 * recorder covers static and dynamic flows, the watch covers settings, readings, history and
 * errors, and a breathalyzer and a camera check follow. setUp resets the SDK and collects
 * deviceData and testHistory. send builds the command id into a UUID and waits until the Peer's
 * cumulative write count reaches the expected total. receive notifies raw bytes and returns the
 * newest publication.
 */
package com.melnovel.melnovel;

import static com.melnovel.melnovel.TestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.kangyun.camera.callback.KangyunCallbackManager;
import com.kangyun.camera.ui.activity.KangYunUI;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.Check;
import com.melnovel.melnovel.core.models.KV;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.core.tools.Products;
import com.melnovel.melnovel.platforms.hlw.PlatformHlw;
import com.melnovel.melnovel.platforms.ky.PlatformKy;
import com.melnovel.melnovel.platforms.yucheng.ErrorYc;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import beta.VirtualDevice;

@RunWith(RobolectricTestRunner.class)
public class VendorTest {
    Application app;
    List<NotifyResp<?>> got;

    @Before
    public void setUp() {
        app = start();
        got = listen(NotifyType.deviceData, NotifyType.testHistory);
    }

    NotifyResp<?> receive(BleDevice device, int... bytes) {
        int before = got.size();
        TestKit.notify(device, bytes(bytes));
        waitFor(() -> got.size() > before);
        return got.get(got.size() - 1);
    }

    static CmdType type(NotifyResp<?> resp) {
        return ((NotifyResp.BleNotifyData<?, ?>) resp.data).cmdType;
    }

    /**
     * Sends the check's command with this id and these parameters, and waits for the writes it makes.
     */
    static void send(BleDevice device, Check check, int id, ParmsModel parms, Peer write, int writes) {
        // The id fills two decimal digits of the UUID, so id 5 gives
        // 550e8405-e29b-41d4-a716-446655440000.
        device.send(check, UUID.fromString(String.format("550e84%02d-e29b-41d4-a716-446655440000", id)), parms);
        // writes is a running total for the Peer, not the number of bytes written by this command.
        waitFor(() -> write.written.size() == writes);
    }

    static ParmsModel time(int seconds) {
        ParmsModel parms = new ParmsModel();
        parms.time = seconds;
        return parms;
    }

    @Test
    public void ecgStartsTheStaticOrDynamicFlowAndPublishesItsCallbacks() {
        // Two bytes followed by the ASCII text RECORDER-000001 as manufacturer data.
        byte[] manufacturer = bytes(0x01, 0x02, 'R', 'E', 'C', 'O', 'R', 'D', 'E', 'R', '-', '0', '0', '0', '0', '0', '1');
        BleDevice ecg = device("AA:BB:CC:DD:EE:20", "E5200YC-0001", manufacturer);
        Peer write = connect(ecg).get(UUID.fromString("0000FFF2-0000-1000-8000-00805F9B34FB"));
        Check check = Products.supportChecks(ecg).get(0);
        assertEquals(PlatformHlw.instance.cmds, check.getCmds());

        // A time of 0 writes nothing, and 60 writes e1 01 00 3c, where 0x3C = 60.
        send(ecg, check, 0, time(0), write, 0);
        send(ecg, check, 0, time(60), write, 1);
        assertEquals("e101003c", hex(write.written).get(0));

        // Two signed 16-bit samples: 0x0064 = 100 gives 0.1, and 0xFF38 = -200 gives -0.2, each
        // printed with six decimals.
        NotifyResp<?> samples = receive(ecg, 0xA2, 2, 0x00, 0x64, 0xFF, 0x38);
        assertEquals(CmdType.countDown, type(samples));
        assertEquals("0.100000,-0.200000", result(samples).get("ecgData"));
        NotifyResp<?> status = receive(ecg, 0xA3, 1, 80, 0, 72, 36);
        assertEquals(CmdType.message, type(status));
        // temperature is published as the Integer 36, while the other fields are Strings.
        assertEquals(List.of("1", "80", "0", "72", 36), List.of(result(status).get("seq"), result(status).get("battery"),
                result(status).get("isLeadOff"), result(status).get("heartRate"), result(status).get("temperature")));
        NotifyResp<?> done = receive(ecg, 0xA4, 72, 0x00, 0x3C);
        assertEquals(CmdType.result, type(done));
        assertEquals(List.of("72", "60"), List.of(result(done).get("heartRate"), result(done).get("length")));

        // Command 1 writes e100, after which sample frames publish nothing.
        send(ecg, check, 1, time(60), write, 2);
        assertEquals("e100", hex(write.written).get(1));
        int before = got.size();
        TestKit.notify(ecg, bytes(0xA2, 1, 0x00, 0x64));
        settle();
        assertEquals(before, got.size());

        // Times 600 and 86400 write e206 and e205.
        send(ecg, check, 0, time(600), write, 3);
        send(ecg, check, 0, time(86400), write, 4);
        assertEquals(List.of("e206", "e205"), hex(write.written).subList(2, 4));
        NotifyResp<?> progress = receive(ecg, 0xB1, 0x00, 0x32, 0x00, 0x64);
        assertEquals(CmdType.callData, type(progress));
        assertEquals(List.of("50", "50"), List.of(result(progress).get("hasTime"), result(progress).get("progress")));
        assertEquals("正在清理缓存", result(receive(ecg, 0xB2, 0)).get("message"));
        // 0x015180 = 86400 is the length, followed by the path "rec.z"; dynamicBiz must be cleared
        // once the record arrives.
        NotifyResp<?> record = receive(ecg, 0xB3, 70, 0x01, 0x51, 0x80, 'r', 'e', 'c', '.', 'z');
        assertEquals(List.of("rec.z", "86400"), List.of(result(record).get("filePath"), result(record).get("length")));
        assertNull(PlatformHlw.instance.decoder.dynamicBiz);
    }

    @Test
    public void watchCommandsGoThroughTheSdkAndItsAnswersArePublished() {
        BleDevice watch = device("AA:BB:CC:DD:EE:21", "M5", null);
        Peer write = connect(watch).get(UUID.fromString("ed6b44b4-3bc9-48a1-81bd-74fab0ae4b30"));
        List<Check> checks = Products.supportChecks(watch);
        ParmsModel parms = new ParmsModel();
        parms.distanceUnit = 1;
        parms.timeFormat = 1;
        parms.dataType = 0;
        // Three checks, with writes counted cumulatively to 1, 2 and 3.
        send(watch, checks.get(0), 0, parms, write, 1);
        send(watch, checks.get(1), 3, parms, write, 2);
        send(watch, checks.get(2), 5, parms, write, 3);
        assertEquals(List.of("010101000001", "030501", "0502"), hex(write.written));

        // Bytes 36 and 5 give "36.5" together with checkCode "241".
        NotifyResp<?> temperature = receive(watch, 0x06, 0x0A, 36, 5);
        assertEquals(Map.of("temp", "36.5", "checkCode", "241", "check", "动态体温"), result(temperature));
        assertEquals(Map.of("systolic", "120", "diastolic", "80", "heartRate", "70"), result(receive(watch, 0x06, 0x03, 120, 80, 70)));
        assertEquals(Map.of("spoz", 98), result(receive(watch, 0x06, 0x02, 98)));
        // 0x04D2 = 1234 gives 12.34, and 0xFF9C = -100 gives -1.00.
        assertEquals(Map.of("ecgData", "12.34,-1.00"), result(receive(watch, 0x06, 0x05, 0x04, 0xD2, 0xFF, 0x9C)));

        // Status 0 followed by 0x0064 and 0x0065 gives two records, 100 and 101; status 2 gives
        // the ErrorYc entry for code 2.
        NotifyResp<?> history = receive(watch, 0x05, 0x02, 0, 0x00, 0x64, 0x00, 0x65);
        assertEquals(NotifyType.testHistory, history.notifyType);
        assertEquals(List.of(Map.of("value", 100), Map.of("value", 101)), ((NotifyResp.BleHistoryData<?>) history.data).list);
        NotifyResp<?> error = receive(watch, 0x05, 0x02, 2);
        assertEquals(CmdType.error, type(error));
        assertEquals(ErrorYc.errors.get(2).toMap(), result(error));
    }

    @Test
    public void theWatchSportCommandBringsItsReadingsAndHeartHrvAndRrArePublished() {
        BleDevice watch = device("AA:BB:CC:DD:EE:23", "M5", null);
        Peer write = connect(watch).get(UUID.fromString("ed6b44b4-3bc9-48a1-81bd-74fab0ae4b30"));
        ParmsModel parms = new ParmsModel();
        parms.sportType = 2;
        parms.sportSwitch = 1;
        send(watch, Products.supportChecks(watch).get(3), 6, parms, write, 1);
        assertEquals("03200201", hex(write.written).get(0));

        // 0x2710 = 10000 steps, 0x1B58 = 7000 distance and 0x00C8 = 200 calories, published as
        // Integers.
        NotifyResp<?> sport = receive(watch, 0x06, 0x00, 0x27, 0x10, 0x1B, 0x58, 0x00, 0xC8);
        assertEquals(CmdType.countDown, type(sport));
        assertEquals(Map.of("sportStep", 10000, "sportDistance", 7000, "sportCalorie", 200), result(sport));
        assertEquals(Map.of("heartRate", 72), result(receive(watch, 0x06, 0x01, 72)));
        // 0x01AD = 429 must give hrv 42, and 0x0325 = 805 must give rr 80.5f.
        assertEquals(Map.of("hrv", 42), result(receive(watch, 0x06, 0xF0, 0x01, 0xAD)));
        assertEquals(Map.of("rr", 80.5f), result(receive(watch, 0x06, 0xF1, 0x03, 0x25)));
    }

    @Test
    public void theBreathalyzerStartsAndPublishesEachState() {
        BleDevice meter = device("AA:BB:CC:DD:EE:22", "ATSF", null);
        Peer write = connect(meter).get(UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB"));
        write.written.clear();
        send(meter, Products.supportChecks(meter).get(0), 0, new ParmsModel(), write, 1);
        assertEquals("b001", hex(write.written).get(0));

        // B1 states 2 and 4 publish countDown, 5 and 13 publish error, and 7 publishes the result
        // 80 in mg/L.
        assertEquals(CmdType.countDown, type(receive(meter, 0xB1, 2, 0)));
        assertEquals("0", result(got.get(got.size() - 1)).get("codeIndex"));
        assertEquals(CmdType.countDown, type(receive(meter, 0xB1, 4, 0)));
        assertEquals(CmdType.error, type(receive(meter, 0xB1, 5, 0)));
        assertEquals(CmdType.error, type(receive(meter, 0xB1, 13, 0)));
        NotifyResp<?> result = receive(meter, 0xB1, 7, 80, 1);
        assertEquals(CmdType.result, type(result));
        assertEquals("80", result(result).get("value"));
        assertEquals("mg/L", ((KV) result(result).get("unit")).value);
    }

    @Test
    public void aCameraCheckResultIsPublishedOnceThroughTheHandlerOrTheBroadcast() {
        PlatformKy.single().scanTest();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(KangYunUI.class.getName(), started.getComponent().getClassName());
        // The camera activity is started from the application context, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The first result goes out through a registered handler. Once the handlers are cleared,
        // the second goes out through the broadcast, and each path publishes exactly once.
        Robolectric.buildActivity(KangYunUI.class, started).setup().get().onResult("{\"score\":\"90\"}");
        settle();
        assertEquals(1, got.size());
        KangyunCallbackManager.handlers.clear();
        Robolectric.buildActivity(KangYunUI.class, started).setup().get().onResult("{\"score\":\"90\"}");
        settle();
        assertEquals(2, got.size());
        for (NotifyResp<?> resp : got) {
            NotifyResp.BleNotifyData<?, ?> data = (NotifyResp.BleNotifyData<?, ?>) resp.data;
            assertTrue(data.device instanceof VirtualDevice);
            assertEquals(CmdType.result, data.cmdType);
            // The result JSON is nested under "custom", and the device is a VirtualDevice rather
            // than a BLE one.
            assertEquals(Map.of("check", "拍照检测", "checkCode", "247", "custom", Map.of("score", "90")), data.result);
        }
    }
}
