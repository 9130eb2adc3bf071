/*
 * Serial port settings, defaulting to /dev/ttyS1 at 115200 baud, both mutable.
 */
package com.melnovel.melnovel.core.configs;

public final class SerialConfig {
    public String path = "/dev/ttyS1";
    public int baudRate = 115200;
}
