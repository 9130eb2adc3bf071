/*
 * Kinds of commands and decoded frames; decoders set one, such as result or error.
 */
package com.melnovel.melnovel.core.enums;

public enum CmdType {
    unknown, start, end, result, error, message, countDown, battery, timing, history, historyOv, setUser,
    pwd, join, pullOut, wakeup, success, ack, callData, standard, thp_result, points_result
}
