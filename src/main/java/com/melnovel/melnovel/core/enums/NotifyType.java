/*
 * Topics that NotifyResp messages and NotifyInterface listeners are matched by.
 */
package com.melnovel.melnovel.core.enums;

public enum NotifyType {
    searchDevices, bindDevices, deviceLink, deviceData, testHistory, bleState
}
