/*
 * Starts a named HandlerThread at construction and keeps a Handler bound to its looper, so work
 * posted to it runs on that thread.
 */
package com.melnovel.melnovel.core.tools;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A handler on its own started thread.
 */
public final class HandlerHolder {
    public final Handler handler;

    public HandlerHolder(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }
}
