/*
 * Maps the watch SDK's answer codes 0 to 3 to a message and a suggested action for the user.
 */
package com.melnovel.melnovel.platforms.yucheng;

import com.melnovel.melnovel.core.models.ErrorObj;

import java.util.Map;

/**
 * Answer codes of the watch SDK.
 */
public final class ErrorYc {
    public static final Map<Integer, ErrorObj> errors = Map.of(
            0, new ErrorObj(0, "操作成功", "无需处理"),
            1, new ErrorObj(1, "操作失败", "请重试"),
            2, new ErrorObj(2, "参数错误", "请检查参数"),
            3, new ErrorObj(3, "设备忙", "请稍后重试"));
}
