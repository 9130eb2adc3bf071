package com.melnovel.melnovel.core.configs;

public final class BleConfig {
    // Scan length in seconds
    public final int seconds;
    // Reconnect a bound device whose link drops
    public boolean reconnect = true;

    public BleConfig(int seconds) {
        this.seconds = seconds;
    }
}
