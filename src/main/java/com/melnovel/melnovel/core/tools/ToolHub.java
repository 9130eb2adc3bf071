package com.melnovel.melnovel.core.tools;

public final class ToolHub {
    /**
     * Connects and disconnects are posted here.
     */
    public static final HandlerHolder holder = new HandlerHolder("BleConnectThread");
}
