package com.melnovel.melnovel.platforms.welland;

import com.melnovel.melnovel.core.configs.User;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;
import com.melnovel.melnovel.core.tools.ByteTool;

import java.util.HashMap;
import java.util.Map;

import melnovel.DeviceCommand;

/**
 * A weighing, AA 55 len 88 20 weight (2 bytes, 0.01 kg), with BMI and body fat for the user set on
 * PlatformWl.
 */
public class DecodeWl extends DeviceCommand {
    public DecodeWl(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public void decode(DecodeInterface decodeInterface) {
        if (bytes.length < 7 || (bytes[3] & 0xFF) != 0x88) return;
        User user = PlatformWl.INSTANCE.user;
        double weight = ByteTool.highLow(bytes[5], bytes[6]) / 100.0;
        double height = user.height / 100.0;
        double bmi = weight / (height * height);
        // Deurenberg: body fat % from BMI, age and sex (1 male)
        double bodyFat = 1.2 * bmi + 0.23 * user.age - 10.8 * (user.sex == 1 ? 1 : 0) - 5.4;
        cmdType = CmdType.result;
        Map<String, Object> data = new HashMap<>();
        data.put("check", "体脂");
        data.put("checkCode", "32");
        data.put("weight", String.format("%.2f", weight));
        data.put("bmi", String.format("%.1f", bmi));
        data.put("bodyFat", String.format("%.1f", bodyFat));
        decodeInterface.onDecoded(data);
    }
}
