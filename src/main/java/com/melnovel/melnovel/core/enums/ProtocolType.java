/*
 * Transport protocols a device can use; only BLE is defined.
 */
package com.melnovel.melnovel.core.enums;

public enum ProtocolType {
    ble
}
