/*
 * Holds the three parts of a ByteTool.findAA55Segments scan: complete segments, bytes before the
 * first header, and the bytes left after the scan.
 */
package com.melnovel.melnovel.core.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 分割结果封装类
 */
public final class SegmentResult {
    // 完整的AA55数据段
    public final List<byte[]> segments;
    // 第一个AA55之前的冗余数据
    public final byte[] head;
    // 最后一个完整段之后的剩余数据
    public final byte[] rest;

    public SegmentResult(List<byte[]> segments, byte[] head, byte[] rest) {
        this.segments = segments;
        this.head = head;
        this.rest = rest;
    }

    /**
     * Empty result for input shorter than two bytes; its fields are empty rather than null.
     */
    public SegmentResult() {
        this(new ArrayList<>(), new byte[0], new byte[0]);
    }
}
