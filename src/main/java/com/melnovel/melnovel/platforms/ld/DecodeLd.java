/*
 * Turns one UTF-8 JSON packet from an Ld device into a submit map and reports it through the given
 * callback. The packet's "Type" field picks the cmdType and the extra keys: "0" is start, "3" is
 * battery, "4" is an error, a status message or a test result depending on its "mode", and "5" is
 * a history record. Any other Type leaves cmdType unknown, with only the check fields in the map.
 */
package com.melnovel.melnovel.platforms.ld;

import com.google.gson.Gson;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.LocalCheckEnum;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;
import com.melnovel.melnovel.core.models.ErrorObj;
import com.melnovel.melnovel.core.models.KV;
import com.melnovel.melnovel.core.tools.ByteTool;
import com.melnovel.melnovel.platforms.ky.CheckHelper;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Objects;

import melnovel.DeviceCommand;

public class DecodeLd extends DeviceCommand {
    public DecodeLd(byte[] bytes) {
        this.bytes = bytes;
    }

    public final Gson gson = new Gson();

    @Override
    public final void decode(DecodeInterface di) {
        // An empty packet returns without calling di at all.
        if (bytes.length == 0) return;

        String utf8 = ByteTool.bytesToUtf8(bytes);
        // The casts below assume Type, BATT, mode, Max, Cur and Date arrive as JSON strings.
        HashMap<String, Object> map = gson.fromJson(utf8, HashMap.class);
        HashMap<String, Object> submit = new HashMap<>();
        CheckHelper.putCheck(LocalCheckEnum.Ch, submit, "check", "checkCode");

        cmdType = CmdType.unknown;
        // A missing Type makes requireNonNull throw a NullPointerException.
        switch (Objects.requireNonNull((String) map.get("Type"))) {
            case "0": { // 启动就緒
                cmdType = CmdType.start;
                break;
            }
            case "3": { // 电池電量
                cmdType = CmdType.battery;
                final String[] battery_levels = new String[]{"0", "5", "20", "90", "100"};
                int battery_index = Integer.valueOf((String) map.getOrDefault("BATT", "2"));
                // A missing BATT defaults to index 2, and larger values are capped at 4. For
                // example, "1" gives "5".
                submit.put("battery", battery_levels[Math.min(battery_index, 4)]);
                break;
            }
            case "4": { //异常提示消息
                // A missing mode becomes 0, which matches no branch, so cmdType stays unknown.
                Integer code = Integer.valueOf((String) map.getOrDefault("mode", "0"));
                if (code == 1 || code == 2 || code == 3 || code == 4) { // 错误回报
                    cmdType = CmdType.error;
                    // Codes are looked up as strings in InfoLd.errorMap, falling back to
                    // ErrorObj.noFound.
                    submit.putAll(InfoLd.errorMap.getOrDefault(code.toString(), ErrorObj.noFound).toMap());
                }
                if (code == 100 || code == 101 || code == 102 || code == 103 || code == 104) { // 状态提示
                    cmdType = CmdType.message;
                    submit.putAll(InfoLd.errorMap.getOrDefault(code.toString(), ErrorObj.noFound).toMap());
                }
                if (code == 105) { // 测试结束
                    cmdType = CmdType.result;
                    // Result and Item default to "0" and "CRP"; the unit is always ng/ml.
                    submit.put("value", map.getOrDefault("Result", "0"));
                    submit.put("unit", new KV("0", "ng/ml", ""));
                    submit.put("strip", map.getOrDefault("Item", "CRP"));
                    submit.put("stripName", map.getOrDefault("Item", "CRP"));
                }
                break;
            }
            case "5": { //    历史记录回应
                cmdType = CmdType.history;
                // A Max of "0" yields an empty check_data map instead of a record.
                if (!((String) map.getOrDefault("Max", "0")).equals("0")) {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("value", map.getOrDefault("Result", "0"));
                    data.put("unit", new KV("0", "ng/ml", ""));
                    data.put("strip", map.getOrDefault("Item", "CRP"));
                    data.put("stripName", map.getOrDefault("Item", "CRP"));
                    submit.put("check_data", data);
                } else {
                    submit.put("check_data", new HashMap<>());
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                long timestamp;
                try {
                    // Parsed in the default time zone and reduced to seconds; a missing or
                    // malformed Date makes parse throw, which gives 0.
                    timestamp = sdf.parse((String) map.getOrDefault("Date", "")).getTime() / 1000;
                } catch (Exception e) {
                    timestamp = 0;
                }
                submit.put("history_timestrmp", timestamp);
                // A missing Cur gives index -1.
                submit.put("history_index", Integer.valueOf((String) map.getOrDefault("Cur", "-1")));
                submit.put("machine_user", "用户1");
                break;
            }
        }


        // Each packet that parses reaches di once, whatever its Type.
        di.onDecoded(submit);
    }


}
