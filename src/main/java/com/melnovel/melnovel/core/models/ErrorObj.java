/*
 * Holds an immutable error as a numeric code, a description and a suggestion, offers three shared
 * presets, and converts one into a string-keyed map.
 */
package com.melnovel.melnovel.core.models;

import java.util.HashMap;
import java.util.Map;

public final class ErrorObj {
    public final Integer code;
    public final String desc;
    public final String suggestion;

    public static ErrorObj noWay = new ErrorObj(0xe0, "", "");

    public static ErrorObj noFound = new ErrorObj(0xe1, "", "");

    public static ErrorObj writeFail = new ErrorObj(0xf0, "", "");

    public ErrorObj(
            Integer code,
            String desc,
            String suggestion) {
        this.code = code;
        this.desc = desc;
        this.suggestion = suggestion;
    }

    public HashMap<String, Object> toMap() {
        // The code is converted to a decimal string, so 0xe0 becomes "224". Map.of rejects null
        // values, so all three fields must be non-null; copying into a HashMap makes the result
        // mutable.
        return new HashMap<>(Map.of(
                "code", code.toString(),
                "desc", desc,
                "suggestion", suggestion));
    }
}
