/*
 * Named CRC-16 parameter sets; Crc16Calculator.buildTable reads a constant's polynomial field to
 * fill its table.
 */
package com.melnovel.melnovel.core.tools;

public enum CrcAlgorithm {
    /**
     * CRC-16/MODBUS
     */
    MODBUS(0x8005, true, 0xFFFF, true),

    /**
     * CRC-16/XMODEM
     */
    XMODEM(0x1021, false, 0x0000, false),

    /**
     * CRC-16/IBM
     */
    IBM(0x8005, true, 0x0000, true),

    /**
     * CUSTOM
     */
    CUSTOM(0xA001, true, 0xFFFF, true);

    /**
     * Generator polynomial in 16 bits, without the implicit x^16 term.
     */
    public final int polynomial;

    CrcAlgorithm(int polynomial,
                 boolean reflectIn,
                 int initValue,
                 boolean reflectOut) {
        this.polynomial = polynomial;
    }
}
