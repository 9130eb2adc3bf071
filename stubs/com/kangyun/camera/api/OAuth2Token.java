// Stand-in for the KangYun camera SDK (camera check UI and sign-in), which no registry serves: not rebuilt.
package com.kangyun.camera.api;

public class OAuth2Token {
    public String userName;
    public String password;
    public String url;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
