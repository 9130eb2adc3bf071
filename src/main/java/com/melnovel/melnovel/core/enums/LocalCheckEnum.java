/*
 * Maps the numeric check codes carried in device frames to checks with a Chinese display name.
 * fromCode scans the values in declaration order and returns the first match, falling back to
 * DDevice, whose own code is -1.
 */
package com.melnovel.melnovel.core.enums;

/**
 * Checks by the code their frames carry.
 */
public enum LocalCheckEnum {
    To(1, "血糖"),
    Ub(3, "尿液"),
    Bf(4, "血脂"),
    Tp(5, "体温"),
    Ox(6, "血氧"),
    Ch(9, "荧光"),
    Pb(10, "肺功能"),
    Gh(12, "糖化血红蛋白"),
    Bp(15, "血压"),
    Pd(18, "脉诊仪"),
    Dt(19, "动态体温"),
    Cgm(20, "动态血糖"),
    Tot(25, "双插三合一"),
    /**
     * Written in hex: 0xF7 equals 247.
     */
    BsCheck(0xF7, "拍照检测"),
    DDevice(-1, "未知设备");

    private final int code;
    private final String zhName;

    LocalCheckEnum(int code, String zhName) {
        this.code = code;
        this.zhName = zhName;
    }

    public int getCode() {
        return code;
    }

    public String getZhName() {
        return zhName;
    }

    /**
     * An unknown code gives DDevice.
     */
    public static LocalCheckEnum fromCode(int code) {
        for (LocalCheckEnum check : values()) {
            if (check.code == code) return check;
        }
        return DDevice;
    }
}
