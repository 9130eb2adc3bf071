/*
 * Four fixed logging switches: whether logging is on, written to a file, and tagged with thread
 * and time.
 */
package com.melnovel.melnovel.core.configs;

public final class LogConfig {
    public final boolean open;
    public final boolean toFile;
    public final boolean withThread;
    public final boolean withTime;

    public LogConfig(boolean open, boolean toFile, boolean withThread, boolean withTime) {
        this.open = open;
        this.toFile = toFile;
        this.withThread = withThread;
        this.withTime = withTime;
    }
}
