/*
 * Supplies the KangYun camera API with a fixed OAuth2 token and context info, both taken at
 * construction and returned unchanged whenever the API asks.
 */
package com.melnovel.melnovel.platforms.ky;

import com.kangyun.camera.api.ContextInfo;
import com.kangyun.camera.api.KangYunApiManager;
import com.kangyun.camera.api.OAuth2Token;

/**
 * Hands the sign-in token and the app's context info to the KangYun API.
 */
class KangYunApiInitCallback implements KangYunApiManager.InitCallback {
    public final OAuth2Token token;
    public final ContextInfo contextInfo;

    /**
     * Package-private, so only code in this package can build one.
     */
    KangYunApiInitCallback(OAuth2Token token, ContextInfo contextInfo) {
        this.token = token;
        this.contextInfo = contextInfo;
    }

    @Override
    public OAuth2Token getToken() {
        return token;
    }

    @Override
    public ContextInfo getContextInfo() {
        return contextInfo;
    }
}
