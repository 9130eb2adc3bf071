/*
 * Maps device error codes to ErrorObj descriptions and turns a code into the map that DecodeCmdXm
 * merges into its result. The table is filled once by an instance initializer of an anonymous
 * HashMap subclass. Its keys have gaps; for example 0x0C, 0x0D and 0x14 through 0x1F are absent.
 */
package com.melnovel.melnovel.platforms.xm;

import com.melnovel.melnovel.core.models.ErrorObj;

import java.util.HashMap;

public class InfoXm {

    /**
     * Keys are ints, so a byte code must be widened before lookup, as toErrorMap does.
     */
    public static final HashMap<Integer, ErrorObj> ERRORS = new HashMap<Integer, ErrorObj>() {
        {
            put(0x00, new ErrorObj(0x00, "", ""));
            put(0x01, new ErrorObj(0x01, "袖带过松，可能是袖带缠绕过松，或未接袖带", ""));
            put(0x02, new ErrorObj(0x02, "漏气，可能是阀门或气路中漏气", ""));
            put(0x03, new ErrorObj(0x03, "气压错误，可能是阀门无法正常打开", ""));
            put(0x04, new ErrorObj(0x04, "弱信号，可能是测量对象脉搏太弱或袖带过松", ""));
            put(0x05, new ErrorObj(0x05, "超范围，可能是测量对象的血压值超过了测量范围", ""));
            put(0x06, new ErrorObj(0x06, "过分运动，可能是测量时，信号中含有运动伪差或太多干扰", ""));
            put(0x07, new ErrorObj(0x07, "", ""));
            put(0x08, new ErrorObj(0x08, "信号饱和，由于运动或其他原因使信号幅度太大", ""));
            put(0x09, new ErrorObj(0x09, "超时，成人/儿童模式下测量时间超过120秒，新生儿模式下测量时间超过90秒", ""));
            put(0x0A, new ErrorObj(0x0A, "", ""));
            put(0x0B, new ErrorObj(0x0B, "系统错误，电量低于10%不允许测量", ""));

            put(0x0E, new ErrorObj(0x0E, "", ""));
            put(0x0F, new ErrorObj(0x0F, "", ""));

            put(0x10, new ErrorObj(0x10, "袖带压力超过设定的最大值", ""));
            put(0x11, new ErrorObj(0x11, "", ""));
            put(0x12, new ErrorObj(0x12, "", ""));
            put(0x13, new ErrorObj(0x13, "", ""));

            put(0x20, new ErrorObj(0x20, "握手通信失败", ""));
            put(0x21, new ErrorObj(0x21, "", ""));
            put(0x22, new ErrorObj(0x22, "", ""));
            put(0x23, new ErrorObj(0x23, "发送测量后，没有回应，无法启动测量", ""));
            put(0x24, new ErrorObj(0x24, "无法获取测量结果", ""));
            put(0x25, new ErrorObj(0x25, "", ""));
            put(0x26, new ErrorObj(0x26, "系统电量过低不允许测量", ""));
            put(0x27, new ErrorObj(0x27, "", ""));

            put(0x30, new ErrorObj(0x30, "内存已满，不可再测量", ""));
        }
    };

    /**
     * The byte is sign-extended to int, so codes 0x80 to 0xFF become negative keys and, like any
     * code not in the table, fall back to ErrorObj.noFound; any exception from the lookup or from
     * toMap also returns the noFound map.
     */
    public static HashMap toErrorMap(byte errorCode) {
        try {
            return ERRORS.getOrDefault((int) errorCode, ErrorObj.noFound).toMap();
        } catch (Exception e) {
            return ErrorObj.noFound.toMap();
        }
    }

}
