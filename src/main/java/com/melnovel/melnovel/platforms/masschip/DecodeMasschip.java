/*
 * Turns one notified frame into a result or error map for the decode callback. Frames shorter than
 * six bytes, and any type other than 0x88 or 0x89, are dropped without a callback. Both kinds
 * carry the same fixed check name and code entries.
 */
package com.melnovel.melnovel.platforms.masschip;

import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;
import com.melnovel.melnovel.core.models.ErrorObj;
import com.melnovel.melnovel.core.tools.ByteTool;

import java.util.HashMap;
import java.util.Map;

import melnovel.DeviceCommand;

/**
 * AA 55 len 88 F5 count (2 bytes, 0.01 × 10^9/L) is a result; AA 55 len 89 F5 code an error.
 */
public class DecodeMasschip extends DeviceCommand {
    public DecodeMasschip(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public void decode(DecodeInterface decodeInterface) {
        // Both branches read byte 5, so six bytes is the floor; the result branch also needs a
        // seventh.
        if (bytes.length < 6) return;
        Map<String, Object> data = new HashMap<>();
        data.put("check", "白细胞");
        data.put("checkCode", "245");
        int type = bytes[3] & 0xFF;
        if (type == 0x88 && bytes.length >= 7) {
            cmdType = CmdType.result;
            // A raw count of 250 gives 250 / 100.0, so value is "2.5".
            data.put("value", String.valueOf(ByteTool.highLow(bytes[5], bytes[6]) / 100.0));
            data.put("unit", "10^9/L");
        } else if (type == 0x89) {
            cmdType = CmdType.error;
            data.putAll(new ErrorObj(bytes[5] & 0xFF, "检测失败", "请重新检测").toMap());
        } else {
            return;
        }
        decodeInterface.onDecoded(data);
    }
}
