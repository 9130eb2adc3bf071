/*
 * Looks up Ld device status by mode string. Keys are decimal strings, each mapped to an ErrorObj
 * carrying the same number, a title and a hint.
 */
package com.melnovel.melnovel.platforms.ld;

import com.melnovel.melnovel.core.models.ErrorObj;

import java.util.Map;

/**
 * The "mode" codes of a Type "4" frame: 1–4 errors, 100–104 messages.
 */
public final class InfoLd {
    /**
     * Map.of builds an immutable map that rejects null keys, so a lookup with a null mode throws.
     */
    public static final Map<String, ErrorObj> errorMap = Map.of(
            "1", new ErrorObj(1, "试剂卡插入错误", "请重新插入试剂卡"),
            "2", new ErrorObj(2, "试剂卡已使用", "请更换试剂卡"),
            "3", new ErrorObj(3, "温度异常", "请在室温下检测"),
            "4", new ErrorObj(4, "电量不足", "请充电"),
            "100", new ErrorObj(100, "请插入试剂卡", "等待插入试剂卡"),
            "101", new ErrorObj(101, "试剂卡已插入", "请加样"),
            "102", new ErrorObj(102, "反应计时中", "请等待"),
            "103", new ErrorObj(103, "正在检测", "请稍候"),
            "104", new ErrorObj(104, "检测完成", "请拔出试剂卡"));
}
