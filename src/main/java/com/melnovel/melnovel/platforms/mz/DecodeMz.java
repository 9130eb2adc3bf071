package com.melnovel.melnovel.platforms.mz;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;
import com.melnovel.melnovel.core.tools.ByteTool;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import melnovel.DeviceCommand;

/**
 * Pulse monitor. The framed protocol (Tmd's Pd frames) sends AA 55 06 type 12 .. .., signed, and
 * answers with type 88 frames whose payload starts at byte 5; the plain one sends single letters
 * and answers with bare payloads. A payload is 01 then wave samples, or 02 pulse, pressure (2).
 */
public class DecodeMz extends DeviceCommand {
    public final boolean framedProtocol;
    public boolean measuring = false;
    public boolean resultReady = false;
    public boolean waveformOn = false;
    public DecodeInterface callback;

    public DecodeMz(boolean framedProtocol) {
        this.framedProtocol = framedProtocol;
    }

    public void command(int type, int value, int letter) {
        if (device == null) return;
        if (framedProtocol) {
            device.send(new byte[]{(byte) 0xAA, 0x55, 0x06, (byte) type, 0x12, 0x00, (byte) value}, true);
        } else {
            device.send(new byte[]{(byte) letter}, false);
        }
    }

    public void measure(Device device, boolean start, boolean left) {
        this.device = device;
        measuring = start;
        if (start) resultReady = false;
        command(start ? 0x81 : 0x82, left ? 0 : 1, start ? (left ? 'l' : 'r') : 's');
    }

    public void fetchResult() {
        command(0x86, 0, 'g');
    }

    /**
     * Only the framed protocol has a command for this.
     */
    public void stopWaveform() {
        waveformOn = false;
        device.send(new byte[]{(byte) 0xAA, 0x55, 0x06, (byte) 0x85, 0x12, 0x00, 0x01}, true);
    }

    /**
     * Keeps the bytes; decode follows.
     */
    public void update(BleDevice device, byte[] bytes) {
        this.device = device;
        this.bytes = bytes;
    }

    /**
     * Decodes the bytes to the callback decode stored.
     */
    public void append(BleDevice device, byte[] bytes) {
        update(device, bytes);
        parse();
    }

    @Override
    public void decode(DecodeInterface decodeInterface) {
        this.callback = decodeInterface;
        parse();
    }

    public void parse() {
        byte[] frame = bytes;
        bytes = new byte[0];
        int start = framedProtocol ? 5 : 0;
        int end = framedProtocol ? frame.length - 2 : frame.length;
        if (callback == null || end - start < 1) return;
        Map<String, Object> data = new HashMap<>();
        if (frame[start] == 1) {
            // Wave samples count only while measuring with the waveform switched on
            if (!measuring || !waveformOn) return;
            cmdType = CmdType.countDown;
            StringJoiner wave = new StringJoiner(",");
            for (int i = start + 1; i < end; i++) wave.add(String.valueOf(frame[i] & 0xFF));
            data.put("wave", wave.toString());
        } else if (frame[start] == 2 && end - start >= 4) {
            cmdType = CmdType.result;
            measuring = false;
            resultReady = true;
            data.put("pulse", String.valueOf(frame[start + 1] & 0xFF));
            data.put("pressure", String.valueOf(ByteTool.highLow(frame[start + 2], frame[start + 3])));
        } else {
            return;
        }
        callback.onDecoded(data);
    }
}
