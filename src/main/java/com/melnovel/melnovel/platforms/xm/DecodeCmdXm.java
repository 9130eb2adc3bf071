/*
 * Turns one received payload into a string map for the callback, choosing cmdType from its third
 * byte. Payloads shorter than three bytes, or shorter than what their type reads, return without
 * calling back. Types with no case still call back with only checkCode and check, and cmdType
 * keeps whatever value it had.
 */
package com.melnovel.melnovel.platforms.xm;

import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;
import com.melnovel.melnovel.core.tools.ByteTool;

import java.util.HashMap;

import melnovel.DeviceCommand;

public class DecodeCmdXm extends DeviceCommand {

    public DecodeCmdXm(byte[] data) {
        this.data = data;
    }

    @Override
    public final void decode(DecodeInterface callback) {
        if (data.length < 3) return;

        byte check = data[2];

        HashMap<String, String> result = new HashMap<>();
        result.put("checkCode", "14");
        result.put("check", "");

        switch (check) {
            case 0x30:
                if (data.length < 15) return;
                // A nonzero byte 14 marks a failed reading and merges the InfoXm error fields
                // instead of pressures; zero yields systolic and diastolic.
                byte errorCode = data[14];
                if (errorCode != 0) {
                    cmdType = CmdType.error;
                    result.putAll(InfoXm.toErrorMap(errorCode));
                } else {
                    cmdType = CmdType.result;
                    // Each value spans two bytes joined by ByteTool.highLow, bytes 3 and 4 for
                    // systolic and 5 and 6 for diastolic.
                    result.put("systolic", String.valueOf(ByteTool.highLow(data[3], data[4])));
                    result.put("diastolic", String.valueOf(ByteTool.highLow(data[5], data[6])));
                    result.put("pulse", "0");
                    result.put("heartAnomaly", "0");
                }
                break;
            case 0x31:
                if (data.length < 4) return;
                cmdType = CmdType.battery;
                result.put("battery", String.format("", data[3]));
                break;
            case 0x2A:
                cmdType = CmdType.ack;
                // falls through to the pressure update, staying an ack
            case 0x50: // P
                // Both 0x2A and 0x50 read up to index 5, hence the six-byte minimum.
                if (data.length < 6) return;
                if (check == 0x50) cmdType = CmdType.countDown;
                result.put("press", String.valueOf(ByteTool.highLow(data[3], data[4])));
                result.put("heart", String.valueOf(data[5]));
                break;
            case 0x10:
                cmdType = CmdType.message;
                result.put("desc", "");
                break;
        }
        callback.onDecoded(result);
    }
}
