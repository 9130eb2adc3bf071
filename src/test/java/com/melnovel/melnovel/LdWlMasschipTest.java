/*
 * Tests three BLE platforms, each picked by the advertised device name alone: a JSON reader, a
 * body-fat scale and a white-cell reader. Each test decodes notified frames into deviceData
 * results and checks the command writes that reach the platform's GATT characteristic. setUp
 * resets the SDK through TestKit.start before listening, so got only holds this test's
 * notifications. receive and lastType read the newest entry of got. written connects a device
 * through TestKit.connect and returns, as hex, the bytes its commands write.
 */
package com.melnovel.melnovel;

import static com.melnovel.melnovel.TestKit.*;
import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.melnovel.melnovel.core.configs.User;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.Check;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.core.models.KV;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.core.tools.ByteTool;
import com.melnovel.melnovel.core.tools.Products;
import com.melnovel.melnovel.platforms.ld.InfoLd;
import com.melnovel.melnovel.platforms.ld.PlatformLd;
import com.melnovel.melnovel.platforms.masschip.PlatformMasschip;
import com.melnovel.melnovel.platforms.welland.PlatformWl;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class LdWlMasschipTest {
    /**
     * Filled by the TestKit listener and only ever grows during a test, so the newest publication
     * is always the last element.
     */
    List<NotifyResp<?>> got;

    @Before
    public void setUp() {
        start();
        got = listen(NotifyType.deviceData);
    }

    Map<?, ?> receive(BleDevice device, byte[] bytes) {
        // The size is taken before notifying so that an entry already in got is not mistaken for
        // the reply; if several entries arrive, the last one is returned.
        int before = got.size();
        TestKit.notify(device, bytes);
        waitFor(() -> got.size() > before);
        return result(got.get(got.size() - 1));
    }

    Map<?, ?> receive(BleDevice device, String json) {
        // JSON frames go over the air as their UTF-8 bytes, exactly as the device would notify
        // them.
        return receive(device, json.getBytes(StandardCharsets.UTF_8));
    }

    CmdType lastType() {
        // The cast holds only for deviceData entries, which are the only type this class listens
        // to.
        return ((NotifyResp.BleNotifyData<?, ?>) got.get(got.size() - 1).data).cmdType;
    }

    /**
     * Connects the device to its platform's GATT and gives what the commands write there.
     */
    static List<String> written(BleDevice device, String characteristic, List<Cmd> cmds) {
        // connect settles the link before returning, and the clear drops anything written while
        // connecting, so only the commands' own writes are counted.
        Peer write = connect(device).get(UUID.fromString(characteristic));
        write.written.clear();
        // Each command gets a fresh empty ParmsModel, and the wait expects exactly one write per
        // command in the list.
        for (Cmd cmd : cmds) cmd.customAction.send(device, new ParmsModel());
        waitFor(() -> write.written.size() == cmds.size());
        return hex(write.written);
    }

    @Test
    public void ldJsonFramesAreDecoded() throws Exception {
        BleDevice ld = device("USeed");
        // Type 0 publishes a start whose check name is asserted; Type 3 maps BATT level 1 to "5"
        // and level 4 to "100".
        Map<?, ?> start = receive(ld, "{\"Type\":\"0\"}");
        assertEquals(CmdType.start, lastType());
        assertEquals("荧光", start.get("check"));
        assertEquals("5", receive(ld, "{\"Type\":\"3\",\"BATT\":\"1\"}").get("battery"));
        assertEquals("100", receive(ld, "{\"Type\":\"3\",\"BATT\":\"4\"}").get("battery"));

        // With a Result present, mode 105 gives a result carrying value, unit and strip. Mode 1
        // gives an error and mode 100 gives a message, both taking their desc from
        // InfoLd.errorMap.
        Map<?, ?> result = receive(ld, "{\"Type\":\"4\",\"mode\":\"105\",\"Result\":\"2.5\",\"Item\":\"CRP\"}");
        assertEquals(CmdType.result, lastType());
        assertEquals("2.5", result.get("value"));
        assertEquals("ng/ml", ((KV) result.get("unit")).value);
        assertEquals("CRP", result.get("strip"));
        assertEquals(InfoLd.errorMap.get("1").desc, receive(ld, "{\"Type\":\"4\",\"mode\":\"1\"}").get("desc"));
        assertEquals(CmdType.error, lastType());
        assertEquals(InfoLd.errorMap.get("100").desc, receive(ld, "{\"Type\":\"4\",\"mode\":\"100\"}").get("desc"));
        assertEquals(CmdType.message, lastType());

        Map<?, ?> history = receive(ld, "{\"Type\":\"5\",\"Max\":\"3\",\"Cur\":\"2\",\"Result\":\"1.2\",\"Date\":\"2026/01/02 03:04:05\"}");
        assertEquals(CmdType.history, lastType());
        // Date is read as local time and turned into epoch seconds. Cur becomes the Integer
        // history_index 2, and a Date that cannot be parsed, such as "soon", yields 0L.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse("2026/01/02 03:04:05").getTime() / 1000, history.get("history_timestrmp"));
        assertEquals(2, history.get("history_index"));
        assertEquals("1.2", ((Map<?, ?>) history.get("check_data")).get("value"));
        assertEquals(0L, receive(ld, "{\"Type\":\"5\",\"Date\":\"soon\"}").get("history_timestrmp"));

        // An empty notification must publish nothing; settle runs a fixed 30 steps because there
        // is no event to wait for.
        int before = got.size();
        TestKit.notify(ld, new byte[0]);
        settle();
        assertEquals(before, got.size());
    }

    @Test
    public void ldCommandsWriteTheirJsonRequests() throws Exception {
        List<String> sent = written(device("USeed"), "0000FFE1-0000-1000-8000-00805F9B34FB", PlatformLd.instance.cmds);
        // Each hex write is turned back into bytes, read as UTF-8 and parsed by Gson into a Map,
        // so the key order of the JSON does not matter.
        List<Map> requests = sent.stream().map(h -> new Gson().fromJson(new String(ByteTool.hexStringToByteArray(h), StandardCharsets.UTF_8), Map.class)).toList();
        assertEquals(Map.of("Type", "0"), requests.get(0));
        assertEquals("2", requests.get(1).get("Type"));
        // The second request carries the current local time, so it is only checked to within a
        // minute of now.
        long time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse((String) requests.get(1).get("Date")).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - time) < 60_000);
        assertEquals(Map.of("Type", "3"), requests.get(2));
        assertEquals(Map.of("Type", "5"), requests.get(3));
    }

    @Test
    public void theScaleStartsAndReportsBodyFatForTheCurrentUser() {
        BleDevice scale = device("E263-0001");
        // The first supported check shares the platform's cmds list as the same instance, not a
        // copy.
        Check bodyFat = Products.supportChecks(scale).get(0);
        assertEquals("体脂", bodyFat.name);
        assertSame(PlatformWl.INSTANCE.cmds, bodyFat.getCmds());
        assertEquals(List.of("aa55028120"), written(scale, "0000FFB2-0000-1000-8000-00805F9B34FB", bodyFat.getCmds()));

        // Frame AA 55, length 4, then 0x88, check code 0x20 (32, the checkCode asserted) and
        // weight 0x1F40 = 8000, published as "80.00".
        byte[] weighing = bytes(0xAA, 0x55, 0x04, 0x88, 0x20, 0x1F, 0x40);
        // The current user is read when each frame is decoded, so the same weighing frame gives a
        // different bmi and bodyFat once the user changes.
        Melnovel.getSingle().setCurrentUser(new User(1, 30, 0, 180, 80));
        Map<?, ?> man = receive(scale, weighing);
        assertEquals(CmdType.result, lastType());
        assertEquals(Map.of("check", "体脂", "checkCode", "32", "weight", "80.00", "bmi", "24.7", "bodyFat", "20.3"), man);
        Melnovel.getSingle().setCurrentUser(new User(2, 30, 0, 150, 60));
        Map<?, ?> woman = receive(scale, weighing);
        assertEquals(List.of("35.6", "44.2"), List.of(woman.get("bmi"), woman.get("bodyFat")));
    }

    @Test
    public void theWhiteCellReaderStartsAndReportsItsCountOrError() {
        BleDevice reader = device("masschip");
        Check whiteCell = Products.supportChecks(reader).get(0);
        assertSame(PlatformMasschip.INSTANCE.cmds, whiteCell.getCmds());
        assertEquals(List.of("aa550281f5"), written(reader, "0000FFC2-0000-1000-8000-00805F9B34FB", whiteCell.getCmds()));

        // Result frame 0x88 for check 0xF5 carries 0x012C = 300, published as "3.0"; error frame
        // 0x89 carries code 2.
        assertEquals("3.0", receive(reader, bytes(0xAA, 0x55, 0x04, 0x88, 0xF5, 0x01, 0x2C)).get("value"));
        assertEquals(CmdType.result, lastType());
        assertEquals("2", receive(reader, bytes(0xAA, 0x55, 0x03, 0x89, 0xF5, 2)).get("code"));
        assertEquals(CmdType.error, lastType());
    }
}
