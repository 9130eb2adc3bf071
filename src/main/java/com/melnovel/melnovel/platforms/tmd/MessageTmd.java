/*
 * Maps each Tmd check to its message codes: CGM reuses ErrorTmd's error table, blood fat has its
 * own prompts, and forCode turns one code into a map.
 */
package com.melnovel.melnovel.platforms.tmd;

import com.melnovel.melnovel.core.enums.LocalCheckEnum;
import com.melnovel.melnovel.core.models.ErrorObj;

import java.util.HashMap;
import java.util.Map;

/**
 * Message codes of the Tmd frames, per check.
 */
public final class MessageTmd {
    public static final Map<LocalCheckEnum, Map<Integer, ErrorObj>> messages = Map.of(
            LocalCheckEnum.Cgm, ErrorTmd.errors.get(LocalCheckEnum.Cgm),
            LocalCheckEnum.Bf, Map.of(
                    1, new ErrorObj(1, "请插入试纸", "等待插入试纸"),
                    2, new ErrorObj(2, "请滴血", "请将血样滴在试纸上"),
                    3, new ErrorObj(3, "血样不足", "请重新测量")));

    public static HashMap<String, Object> forCode(LocalCheckEnum check, int code) {
        // A check or code not in the table falls back first to an empty map, then to
        // ErrorObj.noFound.
        return messages.getOrDefault(check, Map.of()).getOrDefault(code, ErrorObj.noFound).toMap();
    }
}
