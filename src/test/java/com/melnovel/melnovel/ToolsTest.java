/*
 * Unit tests for the low-level tools: splitting a byte stream into AA 55 frames by their length
 * byte, opening and closing the serial port through setSerialConfig, and the checksum, split and
 * prefix helpers. A final test checks that TaskQueue runs tasks one at a time in order. Each test
 * stands alone apart from the Robolectric runner and the TestKit helpers.
 */
package com.melnovel.melnovel;

import static com.melnovel.melnovel.TestKit.*;
import static org.junit.Assert.*;

import com.melnovel.melnovel.core.configs.SerialConfig;
import com.melnovel.melnovel.core.tools.ByteTool;
import com.melnovel.melnovel.core.tools.SegmentResult;
import com.melnovel.melnovel.core.tools.TaskQueue;
import com.melnovel.melnovel.platforms.xm.CheckSignXm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import core.SerialManager;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    @Test
    public void nativeDecodeHandsOnEachCompleteFrameInOrder() {
        List<byte[]> frames = new ArrayList<>();
        // Leading 1,2 and the stray 3 are skipped. Length 2 takes 10 11, and length 1 takes 20.
        // The trailing AA 55 05 01 is short of its five bytes and is not handed on.
        Melnovel.getSingle().nativeDecodeData(bytes(1, 2, 0xAA, 0x55, 2, 0x10, 0x11, 3, 0xAA, 0x55, 1, 0x20, 0xAA, 0x55, 5, 1),
                frame -> frames.add((byte[]) frame));
        assertEquals(List.of("aa55021011", "aa550120"), hex(frames));
    }

    @Test
    public void theSerialPortOpensForReadingAndWritingAndCloses() throws Exception {
        File port = File.createTempFile("ttyS", null);
        port.deleteOnExit();
        SerialConfig config = new SerialConfig();
        config.path = port.getPath();
        // The temp file path is opened as the port, so bytes written through SerialManager can be
        // read back from the file.
        Melnovel.getSingle().setSerialConfig(true, config);
        SerialManager.INSTANCE.port.write(bytes(0x41, 0x42));
        assertArrayEquals(bytes(0x41, 0x42), Files.readAllBytes(port.toPath()));

        // Closing sets port to null, and closing again with no open port must not throw.
        Melnovel.getSingle().setSerialConfig(false, config);
        assertNull(SerialManager.INSTANCE.port);
        Melnovel.getSingle().setSerialConfig(false, config);
    }

    @Test
    public void findAA55SegmentsKeepsTheSegmentsTheHeadAndTheRest() {
        // head keeps the byte before the first header, and rest keeps the incomplete trailing
        // frame for the next read.
        SegmentResult result = ByteTool.findAA55Segments(bytes(1, 0xAA, 0x55, 2, 0x10, 0x11, 0xAA, 0x55, 1, 0x20, 0xAA, 0x55, 5));
        assertEquals(List.of("aa55021011", "aa550120"), hex(result.segments));
        assertArrayEquals(bytes(1), result.head);
        assertArrayEquals(bytes(0xAA, 0x55, 5), result.rest);
    }

    @Test
    public void checksumsAndSplitting() {
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        // CheckSignXm returns the nine input bytes followed by two checksum bytes.
        assertEquals("3132333435363738394b37", ByteTool.bytesToHex(new CheckSignXm().sign(check)));

        // Each chunk starts at a prefix and keeps it. A chunk length of 0 throws
        // IllegalArgumentException.
        assertEquals(List.of("aa55", "aa5501", "aa550203"), hex(ByteTool.splitWithPrefix(bytes(0xAA, 0x55, 1, 0xAA, 0x55, 2, 3), bytes(0xAA, 0x55))));
        assertThrows(IllegalArgumentException.class, () -> ByteTool.splitWithLength(bytes(1), 0));
        byte[] data = bytes(0, 0xA1, 0xB2, 1, 2, 3);
        // Returns the given number of bytes counted from the prefix. It returns null when fewer
        // bytes remain or when the prefix is absent.
        assertArrayEquals(bytes(0xA1, 0xB2, 1, 2), ByteTool.extractDataByPrefix(data, bytes(0xA1, 0xB2), 4));
        assertNull(ByteTool.extractDataByPrefix(data, bytes(0xA1, 0xB2), 10));
        assertNull(ByteTool.extractDataByPrefix(data, bytes(0xC3), 1));
    }

    @Test
    public void theTaskQueueRunsOneTaskAtATimeInOrder() {
        TaskQueue queue = new TaskQueue();
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        AtomicInteger running = new AtomicInteger();
        for (int i = 0; i < 3; i++) {
            int task = i;
            queue.enqueue(() -> {
                // If two tasks overlapped, running would exceed 1 and -1 would be recorded instead
                // of the task number.
                order.add(running.incrementAndGet() == 1 ? task : -1);
                running.decrementAndGet();
            });
        }
        waitFor(() -> order.size() == 3);
        assertEquals(List.of(0, 1, 2), order);
    }
}
