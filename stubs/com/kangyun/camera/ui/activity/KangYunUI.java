// Stand-in for the KangYun camera SDK (camera check UI and sign-in), which no registry serves: not rebuilt.
package com.kangyun.camera.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.kangyun.camera.callback.KangyunCallbackManager;

/**
 * The camera check screen. It takes no picture: a check's result JSON given to onResult goes once to the
 * registered handlers, or, where none is registered, out as a broadcast (extra jsonData), and the screen closes.
 */
public class KangYunUI extends Activity {
    public static final String ACTION_RESULT = "com.kangyun.camera.action.RESULT";

    public void onResult(String json) {
        if (!KangyunCallbackManager.handlers.isEmpty()) KangyunCallbackManager.dispatch(json);
        else sendBroadcast(new Intent(ACTION_RESULT).setPackage(getPackageName()).putExtra("jsonData", json));
        finish();
    }
}
