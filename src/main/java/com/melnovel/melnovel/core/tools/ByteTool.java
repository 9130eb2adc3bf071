/*
 * Static byte helpers that share no state. They build unsigned 16-bit values and hex or UTF-8
 * text, and they reframe raw bytes by a prefix, by a fixed block size, or by AA 55 headers that
 * carry a length byte. They also encode floats, JSON maps, the current time and 16-bit integers.
 * Most return fresh arrays, but revertBytes changes the array it is given.
 */
package com.melnovel.melnovel.core.tools;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class ByteTool {
    /**
     * Masking each byte with 0xFF stops sign extension, so high 0x12 and low 0xFF give 0x12FF
     * (4863) rather than a negative value.
     */
    public static Integer highLow(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    public static String bytesToUtf8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Each byte becomes two lowercase hex digits with a leading zero when needed, so {0x0A, 0xFF}
     * gives "0aff"; an empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            String hex = Integer.toHexString(aByte & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * 字节级匹配前缀并截取指定长度数据
     *
     * @param originalData 原始字节数组
     * @param prefixBytes  字节前缀（如 {0xA1, 0xB2}）
     * @param dataLength   需要截取的数据长度（字节数）
     * @return 截取的字节数组，未匹配或长度不足返回 null
     */
    public static byte[] extractDataByPrefix(
            byte[] originalData,
            byte[] prefixBytes,
            int dataLength
    ) {
        if (originalData == null || prefixBytes == null || prefixBytes.length == 0 || dataLength <= 0) {
            return null;
        }

        // 逐字节遍历原始数据，查找前缀
        for (int i = 0; i <= originalData.length - prefixBytes.length; i++) {
            boolean match = true;
            // 检查当前位置是否匹配前缀
            for (int j = 0; j < prefixBytes.length; j++) {
                if (originalData[i + j] != prefixBytes[j]) {
                    match = false;
                    break;
                }
            }

            // 找到前缀后截取数据
            if (match) {
                // The slice starts at the prefix, so dataLength counts the prefix bytes: data {01
                // A1 B2 05 06} with prefix {A1 B2} and length 3 yields {A1 B2 05}.
                int startIndex = i; // 截取起始位置为前缀开始索引（提取前缀+后续数据）
                int endIndex = startIndex + dataLength;

                // 检查是否超出原始数据长度
                if (endIndex > originalData.length) {
                    // Returning here means a later, complete match is never tried; only the first
                    // match counts.
                    return null;
                }

                // 截取并返回字节
                return Arrays.copyOfRange(originalData, startIndex, endIndex);
            }
        }

        return null;
    }

    /**
     * 将字节数组按前缀分割为多个子数组（不丢弃无效数据）
     *
     * @param originalData 原始字节数组
     * @param prefixBytes  前缀字节数组（如 {0xA1, 0xB2}）
     * @return 分割后的子数组列表（包含所有前缀匹配的片段+末尾剩余数据）
     */
    public static ArrayList<byte[]> splitWithPrefix(byte[] originalData, byte[] prefixBytes) {
        // The buffer is seeded with the prefix, so every piece starts with it: {A1 B2 01 02 A1 B2
        // 03} split by {A1 B2} gives [{A1 B2}, {A1 B2 01 02}, {A1 B2 03}], and data beginning with
        // the prefix yields a first piece holding only the prefix.
        ArrayList<byte[]> packets = new ArrayList<>();

        if (originalData == null || originalData.length == 0) return packets;

        // 使用字节数组输出流收集当前片段
        ByteArrayOutputStream currentBuffer = new ByteArrayOutputStream();
        currentBuffer.write(prefixBytes, 0, prefixBytes.length);

        for (int i = 0; i < originalData.length; i++) {
            // 逐字节匹配前缀（预验证数据长度避免越界）
            boolean matched = i <= originalData.length - prefixBytes.length;
            for (int j = 0; j < prefixBytes.length && matched; j++) {
                matched = prefixBytes[j] == originalData[i + j];
            }

            // 发现新前缀时保存当前缓冲区
            if (matched) {
                packets.add(currentBuffer.toByteArray());
                currentBuffer.reset();
                // 重新写入新前缀
                currentBuffer.write(prefixBytes, 0, prefixBytes.length);
                // Skips the rest of the matched prefix; the loop's own increment steps past its
                // last byte.
                i += prefixBytes.length - 1;
            } else {
                currentBuffer.write(originalData[i]);
            }

        }
        // 保存最后一个缓冲区（无论是否有效）
        packets.add(currentBuffer.toByteArray());

        return packets;
    }

    /**
     * For example, 10 bytes with blockSize 4 give (10 + 3) / 4 = 3 blocks of 4, 4 and 2 bytes;
     * null or empty data gives an empty list.
     */
    public static List<byte[]> splitWithLength(
            byte[] originalData,
            int blockSize
    ) {
        if (blockSize <= 0) {
            throw new IllegalArgumentException("块大小必须大于0");
        }
        List<byte[]> blocks = new ArrayList<>();
        if (originalData == null || originalData.length == 0) {
            return blocks;
        }

        // 计算总块数（向上取整）
        int totalBlocks = (originalData.length + blockSize - 1) / blockSize;

        // 逐块分割原始数据
        for (int i = 0; i < totalBlocks; i++) {
            int start = i * blockSize;
            // 计算当前块结束位置（处理最后一块可能不足的情况）
            int end = Math.min(originalData.length, start + blockSize);
            int blockLength = end - start;

            byte[] block = new byte[blockLength];
            System.arraycopy(originalData, start, block, 0, blockLength);
            blocks.add(block);
        }

        return blocks;
    }

    /**
     * 定位所有AA55开头的数据段
     *
     * @param data 原始字节数据
     * @return 分割结果
     */
    public static SegmentResult findAA55Segments(byte[] data) {
        // 存储AA55数据段
        List<byte[]> segments = new ArrayList<>();

        // 校验原始数据合法性
        if (data == null || data.length < 2) {
            return new SegmentResult();
        }
        final byte[] HEADER = {(byte) 0xAA, 0x55}; // 起始标识：AA55

        int i = 0;
        // 第一个AA55的位置
        int firstHeader = -1;
        // 遍历原始数据
        while (i < data.length - 2) {
            // 检测到AA55开头，标记起始位置
            if (data[i] == HEADER[0] && data[i + 1] == HEADER[1]) {
                if (firstHeader == -1) {
                    firstHeader = i;
                }

                // 校验数据长度是否足够
                if (i + 2 >= data.length) {
                    break;
                }

                // 计算当前数据段预期总长度
                int lengthField = data[i + 2] & 0xFF;
                // A segment is the two header bytes, the length byte and lengthField more bytes,
                // so AA 55 02 10 20 is 3 + 2 = 5 bytes long.
                int segmentTotalLength = 3 + lengthField;
                int end = i + segmentTotalLength;
                // A truncated segment stops the scan with i still on its header, so that header
                // and everything after it come back in rest.
                if (end > data.length) {
                    break; // 数据不足，丢弃不完整段
                }

                // 提取完整AA55数据段
                byte[] segment = Arrays.copyOfRange(data, i, end);
                segments.add(segment); // 加入有效数据段

                i = end; // 跳过已处理的字节
            } else {
                // Non-header bytes between segments are stepped over and appear in no part of the
                // result.
                i++;
            }
        }

        // 第一个AA55之前的冗余数据
        byte[] head = new byte[0];
        if (firstHeader > 0) {
            head = Arrays.copyOfRange(data, 0, firstHeader);
        }

        // 剩余冗余数据
        byte[] rest = new byte[0];
        // After the loop ends normally, i is at length - 2 or beyond, so rest holds at most the
        // last two bytes, which were never tested as a header.
        if (i < data.length) {
            rest = Arrays.copyOfRange(data, i, data.length);
        }

        return new SegmentResult(segments, head, rest);
    }

    /**
     * Reads the first four bytes as an IEEE 754 float; fewer than four throws
     * BufferUnderflowException.
     */
    public static Float bytes2Float(byte[] bs, boolean bigEndian) {
        ByteBuffer buffer = ByteBuffer.wrap(bs);
        buffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        return buffer.getFloat();
    }

    /**
     * Character.digit accepts either case, so "0aFF" gives {0x0A, (byte) 0xFF}; an odd-length
     * string throws on its last character.
     */
    public static byte[] hexStringToByteArray(String hex) {
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }

    public static byte[] zipBytes(byte[]... data) {
        int totalLength = 0;
        for (byte[] bytes : data) {
            totalLength += bytes.length;
        }
        byte[] result = new byte[totalLength];
        int offset = 0;
        for (byte[] d : data) {
            System.arraycopy(d, 0, result, offset, d.length);
            offset += d.length;
        }
        return result;
    }

    /**
     * Reverses in place, so the caller's array is changed too.
     */
    public static byte[] revertBytes(byte[] bytes) {
        int cursor = 0;
        int right = bytes.length - 1;

        while (cursor < right) {
            byte temp = bytes[cursor];
            bytes[cursor++] = bytes[right];
            bytes[right--] = temp;
        }
        return bytes;
    }

    /**
     * Gson JSON encoded as UTF-8; any exception yields an empty array.
     */
    public static byte[] map2Bytes(Map map) {
        try {
            return new Gson().toJson(map).getBytes(StandardCharsets.UTF_8);
        } catch (Exception ex) {
            return new byte[0];
        }
    }

    /**
     * Calendar counts months from 0, hence the + 1; the year keeps only its last two digits.
     */
    public static byte[] now2Bytes() {
        Calendar calendar = Calendar.getInstance();
        int y = calendar.get(Calendar.YEAR) % 100;
        int M = calendar.get(Calendar.MONTH) + 1;
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        int s = calendar.get(Calendar.SECOND);
        return new byte[]{
                (byte) y, (byte) M, (byte) d, (byte) h, (byte) m, (byte) s
        };
    }

    /**
     * Keeps only the low 16 bits: 0x1234 gives {0x12, 0x34} big-endian and {0x34, 0x12}
     * little-endian.
     */
    public static byte[] int2Bytes(Integer value, boolean bigEndian) {
        byte[] results = new byte[2];
        results[bigEndian ? 0 : 1] = (byte) ((value >> 8) & 0xFF);
        results[bigEndian ? 1 : 0] = (byte) (value & 0xFF);
        return results;
    }
}
