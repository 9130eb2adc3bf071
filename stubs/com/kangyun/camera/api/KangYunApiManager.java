// Stand-in for the KangYun camera SDK (camera check UI and sign-in), which no registry serves: not rebuilt.
package com.kangyun.camera.api;

import android.content.Context;

/**
 * Keeps the sign-in details; it signs in nowhere and calls no network.
 */
public final class KangYunApiManager {
    public interface InitCallback {
        OAuth2Token getToken();

        ContextInfo getContextInfo();
    }

    public static InitCallback callback;

    public static void init(InitCallback initCallback, Context context) {
        callback = initCallback;
    }
}
