/*
 * Signs outgoing bytes by joining a CRC-16 of them to the data, and always reports that checking
 * is needed.
 */
package com.melnovel.melnovel.platforms.xm;

import com.melnovel.melnovel.core.tools.ByteTool;
import com.melnovel.melnovel.core.tools.Crc16Calculator;

import melnovel.CheckSign;

public class CheckSignXm extends CheckSign {

    @Override
    public final boolean needCheck() {
        return true;
    }

    @Override
    public final byte[] sign(byte[] data) {
        int crc = Crc16Calculator.calculate(data);
        // int2Bytes converts the CRC with its flag set to true before the join.
        byte[] crcBt = ByteTool.int2Bytes(crc, true);
        return ByteTool.zipBytes(data, crcBt);
    }
}
