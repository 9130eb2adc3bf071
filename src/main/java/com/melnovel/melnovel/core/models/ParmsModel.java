/*
 * Holds mutable parameters that command lambdas read at send time, such as interval, history
 * fields and user-facing settings. The two static tables map each other in both directions between
 * a small data-type index and a code, and the two methods use them to translate in either
 * direction.
 */
package com.melnovel.melnovel.core.models;

import java.util.HashMap;

public final class ParmsModel {
    /**
     * Indices 7 to 9 have no entry, so getDataType gives 0 for them.
     */
    public static final HashMap indexToCode = new HashMap<Integer, Integer>() {{
        put(0x0, 0x502);
        put(0x1, 0x504);
        put(0x2, 0x506);
        put(0x3, 0x508);
        put(0x4, 0x509);
        put(0x5, 0x52d);
        put(0x6, 0x531);
        put(0xa, 0x540);
        put(0xb, 0x541);
        put(0xc, 0x542);
        put(0xd, 0x543);
        put(0xe, 0x544);
        put(0xf, 0x54c);
    }};
    /**
     * Exact inverse of indexToCode; both tables must be kept in step when one changes.
     */
    public static final HashMap codeToIndex = new HashMap<Integer, Integer>() {{
        put(0x502, 0x0);
        put(0x504, 0x1);
        put(0x506, 0x2);
        put(0x508, 0x3);
        put(0x509, 0x4);
        put(0x52d, 0x5);
        put(0x531, 0x6);
        put(0x540, 0xa);
        put(0x541, 0xb);
        put(0x542, 0xc);
        put(0x543, 0xd);
        put(0x544, 0xe);
        put(0x54c, 0xf);
    }};
    public long millis;
    public int timeFormat;
    public int distanceUnit;
    public int weightUnit;
    public int temperatureUnit;
    public int bloodSugarUnit;
    public int uricAcidUnit;
    public int commEnum = 0;
    public boolean on_off;
    public int tempInt;
    public int tempFloat;
    public int langType;
    // 手表天气
    public String lowTemp = "";
    public String highTemp = "";
    public String curTemp = "";
    public Integer weatherType = 1;
    // 运动目标
    public Integer target = 1;
    // 睡眠 目标
    public Integer sleepHour = 8;
    public Integer sleepMinute = 0;
    // 上报时间
    public Integer interval = 1;
    // 提醒次数
    public Integer alarmValue = 1;
    // 高心率
    public Integer highHeart = 180;
    // 低心率
    public Integer lowHeart = 50;
    // 运动模式
    public Integer sportType;
    // 运动开关
    public Integer sportSwitch;
    // 屏幕亮度
    public Integer screenLevel = 3;
    // 实时
    public boolean sportRealOpen;
    // 数据类型
    public Integer dataType;
    //体温
    public int time = 0;
    public int temp;
    public int maxTempInteger;
    public int maxTempFloat;
    public int minTempInteger;
    public int minTempFloat;
    public int testType;
    public Integer leftOrRight;
    /**
     * These three fields default to 1 and are read by the history-read frame built in Check.
     */
    public Integer historyIndex = 1;
    public Integer historyUser = 1;
    public Integer historyType = 1;
    public String wifiName = "";

    public Integer getDataType() {
        // For example, a dataType of 0xa gives 0x540, while an unmapped or null dataType gives 0.
        return (Integer) indexToCode.getOrDefault(dataType, 0);
    }

    public Integer reGetDataType(Integer code) {
        // An unknown code also gives 0, which cannot be told apart from 0x502, whose index is 0.
        return (Integer) codeToIndex.getOrDefault(code, 0);
    }
}
