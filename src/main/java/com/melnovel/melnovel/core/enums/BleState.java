/*
 * Whether Bluetooth is on or off.
 */
package com.melnovel.melnovel.core.enums;

public enum BleState {
    on, off
}
