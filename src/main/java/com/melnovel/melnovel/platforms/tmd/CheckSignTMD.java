/*
 * Signs Tmd frames by appending a CRC-16 over the whole input; needCheck always reports that
 * signing is required.
 */
package com.melnovel.melnovel.platforms.tmd;

import com.melnovel.melnovel.core.tools.ByteTool;
import com.melnovel.melnovel.core.tools.Crc16Calculator;

import melnovel.CheckSign;

/**
 * Tmd frames end in their CRC-16/MODBUS, low byte first.
 */
public class CheckSignTMD extends CheckSign {

    @Override
    public final boolean needCheck() {
        return true;
    }

    @Override
    public final byte[] sign(byte[] data) {
        // The CRC covers every input byte, header included.
        int crc = Crc16Calculator.calculate(data);
        return ByteTool.zipBytes(data, ByteTool.int2Bytes(crc, false));
    }
}
