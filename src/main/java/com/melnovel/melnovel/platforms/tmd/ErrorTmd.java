/*
 * Looks up Tmd error or status details by check and code. errors holds one immutable table per
 * check, with To and Tot sharing TO. forCode turns the match into a HashMap through
 * ErrorObj.toMap.
 */
package com.melnovel.melnovel.platforms.tmd;

import com.melnovel.melnovel.core.enums.LocalCheckEnum;
import com.melnovel.melnovel.core.models.ErrorObj;

import java.util.HashMap;
import java.util.Map;

/**
 * Error codes of the Tmd frames, per check. A CGM sends its state byte alone: 1 and 2 are
 * messages, 3 to 6 errors.
 */
public final class ErrorTmd {
    /**
     * Shared by To and Tot, so a change here affects both checks.
     */
    public static final Map<Integer, ErrorObj> TO = Map.of(
            0x17, new ErrorObj(0x17, "试纸类型错误", "请更换试纸"),
            0x18, new ErrorObj(0x18, "试纸已使用", "请更换新试纸"));

    /**
     * Checks absent from this map, such as Bp, have no table, so forCode treats every code for
     * them as unknown.
     */
    public static final Map<LocalCheckEnum, Map<Integer, ErrorObj>> errors = Map.of(
            LocalCheckEnum.Cgm, Map.of(
                    1, new ErrorObj(1, "传感器预热中", "请等待预热完成"),
                    2, new ErrorObj(2, "传感器工作中", "请保持佩戴"),
                    3, new ErrorObj(3, "传感器异常", "请检查传感器"),
                    4, new ErrorObj(4, "传感器已过期", "请更换传感器"),
                    5, new ErrorObj(5, "信号丢失", "请靠近设备"),
                    6, new ErrorObj(6, "电量不足", "请充电")),
            LocalCheckEnum.Tp, Map.of(
                    0x4561, new ErrorObj(0x4561, "测量值过低", "请重新测量"),
                    0x4562, new ErrorObj(0x4562, "测量值过高", "请重新测量"),
                    0x5471, new ErrorObj(0x5471, "环境温度过低", "请在室温下测量"),
                    0x5472, new ErrorObj(0x5472, "环境温度过高", "请在室温下测量"),
                    0x5554, new ErrorObj(0x5554, "测量错误", "请重新测量"),
                    0x5555, new ErrorObj(0x5555, "设备故障", "请联系售后")),
            LocalCheckEnum.To, TO,
            LocalCheckEnum.Tot, TO,
            LocalCheckEnum.Bf, Map.of(
                    4, new ErrorObj(4, "试纸错误", "请更换试纸"),
                    6, new ErrorObj(6, "校准码错误", "请重新插入校准卡"),
                    7, new ErrorObj(7, "校准成功", "请插入试纸"),
                    133, new ErrorObj(133, "开始测量", "请稍候"),
                    250, new ErrorObj(250, "请滴血", "请将血样滴在试纸上"),
                    251, new ErrorObj(251, "正在分析", "请稍候"),
                    253, new ErrorObj(253, "试纸已插入", "请稍候")));

    public static HashMap<String, Object> forCode(LocalCheckEnum check, int code) {
        // Two fallbacks apply: an unlisted check gives an empty map, and an unlisted code gives
        // ErrorObj.noFound. So forCode(Tp, 0x4561) returns that entry's map, and forCode(Bp, 1)
        // returns noFound's. A null check makes getOrDefault throw on this Map.of table.
        return errors.getOrDefault(check, Map.of()).getOrDefault(code, ErrorObj.noFound).toMap();
    }
}
