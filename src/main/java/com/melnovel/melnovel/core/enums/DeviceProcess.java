/*
 * Stages of a device link; linked is the only one.
 */
package com.melnovel.melnovel.core.enums;

public enum DeviceProcess {
    linked
}
