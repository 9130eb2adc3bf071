// Stand-in for the KangYun camera SDK (camera check UI and sign-in), which no registry serves: not rebuilt.
package com.kangyun.camera.handler;

public interface KangyunCallbackHandler {
    void handleEvent(String result);
}
