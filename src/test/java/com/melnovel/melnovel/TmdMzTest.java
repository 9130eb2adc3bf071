/*
 * Tests how the TMD platform decodes framed readings into deviceData and testHistory publications,
 * and how a CGM device publishes single-byte states. It also covers an XM ack frame, the error and
 * message lookup tables, and the MZ pulse monitor both raw and inside TMD frames. setUp resets the
 * SDK, makes the YS-M10 device and listens to both notification types. receive adds two zero bytes
 * in the checksum position and waits for a new publication. The pulse monitor tests connect
 * devices, run commands by list index and read the bytes the Peers record.
 */
package com.melnovel.melnovel;

import static com.melnovel.melnovel.TestKit.*;
import static org.junit.Assert.*;

import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.LocalCheckEnum;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.core.models.ErrorObj;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.platforms.mz.DecodeMz;
import com.melnovel.melnovel.platforms.mz.PlatformMz;
import com.melnovel.melnovel.platforms.tmd.CheckSignTMD;
import com.melnovel.melnovel.platforms.tmd.ErrorTmd;
import com.melnovel.melnovel.platforms.tmd.MessageTmd;
import com.melnovel.melnovel.platforms.tmd.PlatformTmd;
import com.melnovel.melnovel.platforms.xm.DecodeCmdXm;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TmdMzTest {
    BleDevice tmd;
    List<NotifyResp<?>> got;

    @Before
    public void setUp() {
        start();
        tmd = device("YS-M10");
        got = listen(NotifyType.deviceData, NotifyType.testHistory);
    }

    /**
     * The device notifies a frame (with two checksum bytes) and the test waits for what it publishes.
     */
    Map<?, ?> receive(BleDevice device, int... frame) {
        int before = got.size();
        // The length byte counts everything after itself, checksum included: 0xAA 0x55 0x05 0x20
        // 0x0F 90 has three bytes after the length, plus two padded bytes, making 5.
        TestKit.notify(device, Arrays.copyOf(bytes(frame), frame.length + 2));
        waitFor(() -> got.size() > before);
        // Returns null when the newest entry is history data rather than BleNotifyData.
        return got.get(got.size() - 1).data instanceof NotifyResp.BleNotifyData ? result(got.get(got.size() - 1)) : null;
    }

    CmdType lastType() {
        return ((NotifyResp.BleNotifyData<?, ?>) got.get(got.size() - 1).data).cmdType;
    }

    @Test
    public void tmdReadingsAreDecodedWithTheirCheck() {
        assertEquals(Map.of("battery", "90"), receive(tmd, 0xAA, 0x55, 0x05, 0x20, 0x0F, 90));
        assertEquals(CmdType.battery, lastType());

        // Blood pressure fields 0xC8 = 200, 0x9C = 156 and 0x64 = 100, with a zero flag published
        // as heartAnomaly "false".
        Map<?, ?> bp = receive(tmd, 0xAA, 0x55, 0x09, 0x88, 0x0F, 0xC8, 0, 0x9C, 0x64, 0);
        assertEquals(CmdType.result, lastType());
        assertEquals(Map.of("check", "血压", "checkCode", "15", "systolic", "200", "diastolic", "156", "pulse", "100",
                "heartAnomaly", "false"), bp);

        // 0x0E42 = 3650, published as "36.5". 0x4561 is published as an error whose desc is
        // ErrorTmd's entry for that code.
        Map<?, ?> tp = receive(tmd, 0xAA, 0x55, 0x07, 0x80, 0x05, 0x0E, 0x42);
        assertEquals("36.5", tp.get("value"));
        assertEquals("体温", tp.get("check"));
        Map<?, ?> reserved = receive(tmd, 0xAA, 0x55, 0x07, 0x80, 0x05, 0x45, 0x61);
        assertEquals(CmdType.error, lastType());
        assertEquals(ErrorTmd.forCode(LocalCheckEnum.Tp, 0x4561).get("desc"), reserved.get("desc"));

        Map<?, ?> sugar = receive(tmd, 0xAA, 0x55, 0x0C, 0x88, 0x01, 0x34, 0x12, 108, 0, 25, 0, 0, 16);
        assertEquals("6.0", sugar.get("value"));
        assertEquals("血糖", sugar.get("stripName"));
        assertEquals("1", sugar.get("checkCode"));

        // Bytes 0,30 give pi "3.0", bytes 0,72 give prBpm "72", and 98 gives spoz.
        Map<?, ?> ox = receive(tmd, 0xAA, 0x55, 0x09, 0x88, 0x06, 0, 30, 0, 72, 98);
        assertEquals(List.of("98", "72", "3.0"), List.of(ox.get("spoz"), ox.get("prBpm"), ox.get("pi")));
        // Here the two bytes are little-endian: 0x2C then 0x01 is 0x012C = 300.
        assertEquals("300", receive(tmd, 0xAA, 0x55, 0x05, 0x8A, 0x09, 0x2C, 0x01).get("temp"));

        // A frame whose length byte is 3 and one with check code 0 are sent without waiting, and
        // neither may publish anything.
        int before = got.size();
        TestKit.notify(tmd, bytes(0xAA, 0x55, 0x03, 0x20, 0x0F));
        TestKit.notify(tmd, bytes(0xAA, 0x55, 0x05, 0x20, 0x00, 90, 0, 0));
        settle();
        assertEquals(before, got.size());
    }

    @Test
    public void aHistoryFramePublishesItsRecordAndACgmStateByteItsMessage() {
        // History frame 0x22 for check 0x0F: user 1, index 5, then time bytes 25, 3, 4, 5, 6, 7
        // and systolic 120.
        receive(tmd, 0xAA, 0x55, 0x12, 0x22, 0x0F, 1, 5, 0, 25, 3, 4, 5, 6, 7, 120, 0, 80, 72, 0);
        NotifyResp<?> history = got.get(got.size() - 1);
        assertEquals(NotifyType.testHistory, history.notifyType);
        Map<?, ?> record = (Map<?, ?>) ((NotifyResp.BleHistoryData<?>) history.data).list.get(0);
        assertEquals("用户 1", record.get("machine_user"));
        assertEquals(5, record.get("history_index"));
        Calendar time = Calendar.getInstance();
        // The two-digit year 25 is placed in the current century. Calendar keeps the current
        // milliseconds, which the division by 1000 drops.
        time.set(time.get(Calendar.YEAR) / 100 * 100 + 25, Calendar.MARCH, 4, 5, 6, 7);
        assertEquals(time.getTimeInMillis() / 1000, record.get("history_timestrmp"));
        assertEquals("120", ((Map<?, ?>) record.get("check_data")).get("systolic"));

        BleDevice cgm = device("Y921-0001");
        TestKit.notify(cgm, bytes(5));
        // got already holds the history entry, so the wait is for a second entry and then a third.
        waitFor(() -> got.size() > 1);
        assertEquals(CmdType.error, lastType());
        assertEquals(ErrorTmd.forCode(LocalCheckEnum.Cgm, 5).get("desc"), result(got.get(got.size() - 1)).get("desc"));
        TestKit.notify(cgm, bytes(1));
        waitFor(() -> got.size() > 2);
        assertEquals(CmdType.message, lastType());
        assertEquals("动态血糖", result(got.get(got.size() - 1)).get("check"));
    }

    @Test
    public void anXmAckFrameStaysAnAckAndCarriesThePressure() {
        // XM frame 0x5A with pressure byte 0x78 = 120 must decode as an ack that still carries
        // "press".
        DecodeCmdXm ack = new DecodeCmdXm(bytes(0x5A, 0x08, 0x2A, 0x00, 0x78, 72));
        AtomicReference<Object> result = new AtomicReference<>();
        ack.decode(result::set);
        assertEquals(CmdType.ack, ack.cmdType);
        assertEquals("120", ((Map<?, ?>) result.get()).get("press"));
    }

    @Test
    public void errorsAndMessagesComeFromTheirTablesAndUnknownCodesAreNotFound() {
        // Codes missing from a table give ErrorObj.noFound's map, while message code 3 for Bf is
        // found.
        assertEquals(ErrorObj.noFound.toMap(), ErrorTmd.forCode(LocalCheckEnum.Tp, 1));
        assertEquals(ErrorObj.noFound.toMap(), MessageTmd.forCode(LocalCheckEnum.Ox, 1));
        assertEquals("3", MessageTmd.forCode(LocalCheckEnum.Bf, 3).get("code"));

        // Error frame 0x89 for check 0x04 with code 4 must resolve to a real desc, not the
        // not-found one.
        Map<?, ?> error = receive(tmd, 0xAA, 0x55, 0x04, 0x89, 0x04, 4);
        assertEquals(CmdType.error, lastType());
        assertEquals("血脂", error.get("check"));
        assertEquals(ErrorTmd.forCode(LocalCheckEnum.Bf, 4).get("desc"), error.get("desc"));
        assertNotEquals(ErrorObj.noFound.desc, error.get("desc"));
    }

    @Test
    public void pulseMonitorCommandsArePlainForMzAndFramedAndSignedForTmd() {
        BleDevice miwd = device("AA:BB:CC:DD:EE:10", "MIWD", null);
        Peer mzWrite = connect(miwd).get(UUID.fromString("0000ffe1-0000-1000-8000-00805F9B34FB"));
        DecodeMz mz = PlatformMz.instance.decoder;
        // With the decoder's device cleared, command 4 sent off writes nothing. The five later
        // writes therefore come only from the batch below.
        mz.device = null;
        run(PlatformMz.instance.cmds, 4, miwd, false);
        settle();
        assertTrue(mzWrite.written.isEmpty());

        // Commands 0 to 4 sent off and command 5 sent on must produce exactly these five one-byte
        // writes to ffe1, and command 5 must turn waveformOn on.
        for (int i = 0; i < 5; i++) run(PlatformMz.instance.cmds, i, miwd, false);
        run(PlatformMz.instance.cmds, 5, miwd, true);
        assertTrue(mz.waveformOn);
        waitFor(() -> mzWrite.written.size() == 5);
        assertEquals(List.of("6c", "72", "73", "67", "6e"), hex(mzWrite.written));

        Peer tmdWrite = connect(tmd).get(UUID.fromString("0000FFF2-0000-1000-8000-00805F9B34FB"));
        tmdWrite.written.clear();
        run(PlatformTmd.instance.cmds, 0, tmd, false);
        waitFor(() -> tmdWrite.written.size() == 1);
        // The TMD command is written to FFF2 already framed and signed, equal to CheckSignTMD.sign
        // applied to the frame with its checksum bytes left at zero.
        assertArrayEquals(new CheckSignTMD().sign(bytes(0xAA, 0x55, 0x06, 0x81, 0x12, 0, 0)), tmdWrite.written.get(0));
    }

    static void run(List<Cmd> cmds, int index, BleDevice device, boolean on) {
        ParmsModel parms = new ParmsModel();
        // on_off is the only parameter that these commands read in these tests.
        parms.on_off = on;
        cmds.get(index).customAction.send(device, parms);
    }

    @Test
    public void pulseMonitorWavesArePublishedWhileMeasuringWithTheWaveformOnAndTheResultOnce() {
        BleDevice miwd = device("AA:BB:CC:DD:EE:11", "MIWD", null);
        connect(miwd);
        // With the waveform off, a type 1 wave frame publishes nothing.
        run(PlatformMz.instance.cmds, 0, miwd, false);
        run(PlatformMz.instance.cmds, 5, miwd, false);
        TestKit.notify(miwd, bytes(1, 7, 8, 9));
        settle();
        assertTrue(got.isEmpty());

        run(PlatformMz.instance.cmds, 5, miwd, true);
        // With it on, type 1 publishes countDown with the samples joined by commas.
        TestKit.notify(miwd, bytes(1, 10, 20, 30));
        waitFor(() -> got.size() == 1);
        assertEquals(CmdType.countDown, lastType());
        assertEquals(Map.of("wave", "10,20,30"), result(got.get(0)));
        // Type 2 is the result: pulse 72 and big-endian 0x012C = 300. After it, resultReady holds
        // and later wave frames are dropped.
        TestKit.notify(miwd, bytes(2, 72, 0x01, 0x2C));
        waitFor(() -> got.size() == 2);
        assertEquals(CmdType.result, lastType());
        assertEquals(Map.of("pulse", "72", "pressure", "300"), result(got.get(1)));
        assertTrue(PlatformMz.instance.decoder.resultReady);
        TestKit.notify(miwd, bytes(1, 7, 8, 9));
        settle();
        assertEquals(2, got.size());

        // The same result inside a TMD frame for check 0x12 (18): pulse 70 and 0x0100 = 256.
        Map<?, ?> framed = receive(tmd, 0xAA, 0x55, 0x08, 0x88, 0x12, 2, 70, 0x01, 0x00);
        assertEquals(CmdType.result, lastType());
        assertEquals(Map.of("check", "脉诊仪", "checkCode", "18", "pulse", "70", "pressure", "256"), framed);
        assertTrue(PlatformTmd.instance.decoder.mzDecoder.resultReady);
    }
}
