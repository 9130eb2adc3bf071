/*
 * Eager singleton that starts the KangYun camera SDK and OpenCV once and routes each SDK result
 * event into the app's notification stream. The registered handler turns an event's JSON into a
 * submit map and hands it to decodeKy.callback. The constructor then sets that callback to wrap
 * the map in a NotifyResp and push it to Notify. Events handled before the callback is set are
 * dropped. scanTest opens the KangYun UI activity.
 */
package com.melnovel.melnovel.platforms.ky;

import android.content.Intent;

import com.kangyun.camera.api.ContextInfo;
import com.kangyun.camera.api.KangYunApiManager;
import com.kangyun.camera.api.OAuth2Token;
import com.kangyun.camera.callback.KangyunCallbackManager;
import com.kangyun.camera.handler.KangyunCallbackHandler;
import com.kangyun.camera.ui.activity.KangYunUI;
import com.google.gson.Gson;
import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.LocalCheckEnum;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;
import com.melnovel.melnovel.core.models.NotifyResp;

import org.opencv.android.OpenCVLoader;

import java.util.HashMap;

public class PlatformKy {
    /**
     * Built during class initialization, so SDK setup runs the first time the class is touched.
     */
    public static final PlatformKy instance = new PlatformKy();
    public static PlatformKy single() {
        return instance;
    }

    public final DecodeKy decodeKy;

    private PlatformKy() {
        decodeKy = new DecodeKy();

        ContextInfo contextInfo = new ContextInfo();
        contextInfo.setPostId("");
        contextInfo.setAppName("YOUR_APP_NAME");
        contextInfo.setThemeColor(-14641921);                                        // 主题颜色

        OAuth2Token oauth2Token = new OAuth2Token();
        oauth2Token.setUserName("YOUR_USER_NAME");
        oauth2Token.setPassword("YOUR_PASSWORD");
        oauth2Token.setUrl("https://api.example:48044/");

        KangYunApiManager.init(new KangYunApiInitCallback(oauth2Token, contextInfo), null);
        OpenCVLoader.initDebug();

        KangyunCallbackManager.registerCallback(new KangyunCallbackHandler() {
            @Override
            public void handleEvent(String result) {
                DecodeKy decodeKy = PlatformKy.single().decodeKy;
                decodeKy.cmdType = CmdType.result;
                // Gson fills a raw HashMap, so values keep Gson's type for each JSON kind despite
                // the String declaration.
                HashMap<String, String> data = new Gson().fromJson(result, HashMap.class);
                HashMap<String, Object> submit = new HashMap<>();
                CheckHelper.putCheck(LocalCheckEnum.BsCheck, submit, "check", "checkCode");
                submit.put("custom", data);


                DecodeInterface callback = decodeKy.callback;
                if (callback != null) {
                    callback.onDecoded(submit);
                }
            }
        });


        // decode only stores this lambda; it runs when the handler or PlatformKyReceiver delivers
        // a map.
        decodeKy.decode(result -> {
            beta.VirtualDevice device = new beta.VirtualDevice();
            // Nothing here comes from BLE, so a new VirtualDevice and an empty byte array fill the
            // device slots.
            NotifyResp.BleNotifyData resp = new NotifyResp.BleNotifyData<>(device, new byte[0], CmdType.result, result);
            NotifyResp notifyResp = new NotifyResp<>(true, "获取成功", NotifyType.deviceData, resp);
            Notify.getSingle().onNext(notifyResp);
        });

    }

    public void scanTest() {
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        Intent intent = new Intent(Melnovel.getSingle().getContext(), KangYunUI.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Melnovel.getSingle().getContext().startActivity(intent);
    }
}
