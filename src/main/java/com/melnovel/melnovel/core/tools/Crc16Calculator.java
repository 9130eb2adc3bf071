/*
 * Computes a 16-bit CRC through a 256-entry lookup table, which is built on first need and cached
 * per algorithm in the static tables map. calculate always uses the MODBUS polynomial and starts
 * the register at 0xFFFF. It bit-reverses each input byte before the lookup and bit-reverses the
 * final register as well.
 */
package com.melnovel.melnovel.core.tools;

import java.util.HashMap;
import java.util.function.Function;

/**
 * CRC16 计算（查表法）
 */
public final class Crc16Calculator {
    /**
     * 查找表
     */
    public static final HashMap tables = new HashMap<CrcAlgorithm, int[]>();

    /**
     * 计算Crc16值
     */
    public static int calculate(byte[] input) {
        // Fixed here, so calculate only ever reads the MODBUS table.
        final CrcAlgorithm algorithm = CrcAlgorithm.MODBUS;
        // 获取或生成查表
        int[] table = (int[]) tables.computeIfAbsent(algorithm, (Function<CrcAlgorithm, int[]>) Crc16Calculator::buildTable);
        // 初始值
        int crc = 0xFFFF;
        final boolean reflectIn = true;
        for (byte bt : input) {
            int tmp = bt & 0xFF;
            // 输入反转
            if (reflectIn) {
                // Mirrors the byte's eight bits, so 0x01 becomes 0x80.
                int reversed = 0;
                for (int i = 0; i < 8; i++) {
                    if (((tmp >> i) & 1) != 0) {
                        reversed |= (1 << (7 - i));
                    }
                }
                tmp = reversed;
            }

            // 与crc高字节异或
            int idx = ((crc >> 8) ^ tmp) & 0xFF;
            // 表查找、更新crc
            crc = ((crc << 8) ^ table[idx]) & 0xFFFF;
        }

        boolean reflectOut = true;
        // 使用输出反转
        if (reflectOut) {
            // Mirrors all 16 bits; an empty input returns 0xFFFF, since the initial value is its
            // own mirror.
            int reversed = 0;
            for (int i = 0; i < 16; i++) {
                if (((crc >> i) & 1) != 0) {
                    reversed |= (1 << (15 - i));
                }
            }
            crc = reversed;
        }

        return crc & 0xFFFF;
    }

    /**
     * 初始化查找表
     */
    public static int[] buildTable(CrcAlgorithm algorithm) {
        // Entry i is i << 8 shifted left eight times, XORed with the polynomial whenever bit 15 is
        // set before a shift, and masked to 16 bits; entry 0 is always 0.
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            int crc = i << 8;
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x8000) != 0) {
                    crc = ((crc << 1) ^ algorithm.polynomial) & 0xFFFF;
                } else {
                    crc <<= 1;
                }
            }
            table[i] = crc & 0xFFFF;
        }
        return table;
    }
}
