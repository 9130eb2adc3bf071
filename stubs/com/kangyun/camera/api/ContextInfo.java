// Stand-in for the KangYun camera SDK (camera check UI and sign-in), which no registry serves: not rebuilt.
package com.kangyun.camera.api;

public class ContextInfo {
    public String postId;
    public String appName;
    public int themeColor;

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }
}
