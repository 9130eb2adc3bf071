// Stand-in for the KangYun camera SDK (camera check UI and sign-in), which no registry serves: not rebuilt.
package com.kangyun.camera.callback;

import com.kangyun.camera.handler.KangyunCallbackHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class KangyunCallbackManager {
    public static final List<KangyunCallbackHandler> handlers = new CopyOnWriteArrayList<>();

    public static void registerCallback(KangyunCallbackHandler handler) {
        handlers.add(handler);
    }

    public static void dispatch(String result) {
        for (KangyunCallbackHandler handler : handlers) handler.handleEvent(result);
    }
}
