package com.melnovel.melnovel.core.tools;

/**
 * 分割结果封装类
 */
public final class SegmentResult {
}
