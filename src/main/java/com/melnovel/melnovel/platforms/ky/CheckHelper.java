package com.melnovel.melnovel.platforms.ky;

import com.melnovel.melnovel.core.enums.LocalCheckEnum;

import java.util.Map;

public final class CheckHelper {
    /**
     * Puts the check's Chinese name under checkKey and its code, as a string, under codeKey.
     */
    public static void putCheck(LocalCheckEnum check, Map map, String checkKey, String codeKey) {
        map.put(checkKey, check.getZhName());
        map.put(codeKey, String.valueOf(check.getCode()));
    }
}
