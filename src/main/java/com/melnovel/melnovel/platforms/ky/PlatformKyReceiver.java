/*
 * Broadcast receiver that follows the same path as the PlatformKy SDK handler: the "jsonData"
 * extra is parsed, put under "custom" next to the BsCheck fields, and passed to the shared
 * decodeKy callback if one is set.
 */
package com.melnovel.melnovel.platforms.ky;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.LocalCheckEnum;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;

import java.util.HashMap;

public class PlatformKyReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing extra gives null, which Gson returns as null, so "custom" maps to null.
        String jsonData = intent.getStringExtra("jsonData");


        DecodeKy decodeKy = PlatformKy.single().decodeKy;
        decodeKy.cmdType = CmdType.result;
        HashMap<String, String> data = new Gson().fromJson(jsonData, HashMap.class);
        HashMap<String, Object> submit = new HashMap<>();
        CheckHelper.putCheck(LocalCheckEnum.BsCheck, submit, "check", "checkCode");
        submit.put("custom", data);


        DecodeInterface callback = decodeKy.callback;
        if (callback != null) {
            callback.onDecoded(submit);
        }


    }
}
