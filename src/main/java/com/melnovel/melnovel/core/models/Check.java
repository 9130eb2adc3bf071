/*
 * Builds the list of Cmd objects a device session works through, chosen by the hardware code and,
 * for codes 9 and 18, also by the device name. Some branches build their lists inline, while
 * others hand back a list held by a platform singleton or by CmdsYc. Each Cmd either carries a
 * fixed byte array or a lambda that builds its frame at send time from the ParmsModel and the
 * current user. Frames built here start with 0xAA 0x55, followed by a length byte equal to the
 * frame size minus one.
 */
package com.melnovel.melnovel.core.models;

import android.annotation.SuppressLint;

import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.tools.ByteTool;
import com.melnovel.melnovel.platforms.breathalyzer.PlatformBreathalyzer;
import com.melnovel.melnovel.platforms.hlw.PlatformHlw;
import com.melnovel.melnovel.platforms.ld.PlatformLd;
import com.melnovel.melnovel.platforms.masschip.PlatformMasschip;
import com.melnovel.melnovel.platforms.mz.PlatformMz;
import com.melnovel.melnovel.platforms.tmd.PlatformTmd;
import com.melnovel.melnovel.platforms.welland.PlatformWl;
import com.melnovel.melnovel.platforms.xm.PlatformXm;
import com.melnovel.melnovel.platforms.yucheng.CmdsYc;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public final class Check {
    public final String name;
    public final Integer handwareCode;

    public Check(String name, Integer handwareCode) {
        this.name = name;
        this.handwareCode = handwareCode;
    }

    /**
     * Delegates to buildCmds, so inline branches give a new list on each call while platform
     * branches return the same shared list each time.
     */
    public List<Cmd> getCmds() {
        return buildCmds();
    }

    @SuppressLint("MissingPermission")
    public final List buildCmds() {
        // Unboxing handwareCode here means a null code throws NullPointerException before any
        // branch is reached.
        int code = this.handwareCode;
        if (code == 1 || code == 25) {
            Cmd endCmd = new Cmd(UUID.fromString(""), new byte[]{}, CmdType.end, "");
            UUID timingUuid = UUID.fromString("");
            // current time, read once: year (two digits), month, day, hour, minute, second
            byte[] now = ByteTool.now2Bytes();
            byte year = now[0];
            byte month = now[1];
            byte day = now[2];
            byte hour = now[3];
            byte minute = now[4];
            byte second = now[5];
            // Length byte 10 matches the 11-byte frame minus one, and the six clock bytes fill
            // slots 5 to 10.
            Cmd timingCmd = new Cmd(timingUuid,
                    new byte[]{(byte) 0xAA, (byte) 0x55, 10, 36, 1, year, month, day, hour, minute, second},
                    CmdType.timing, "");
            Cmd historyCmd = new Cmd(UUID.fromString(""), new byte[]{}, CmdType.history, "");
            // The lambda reads historyUser, historyType and historyIndex only when the command
            // runs, so changes made to the model before sending are picked up.
            Cmd historyReadCmd = new Cmd(UUID.fromString(""), CmdType.history, "", (device, model) -> {
                // The index is split into two bytes, for example 300 = 0x012C gives high 0x01 and
                // low 0x2C; the low byte goes first in slot 7, then the high byte in slot 8.
                Integer indexHigh = model.historyIndex.intValue() >> 8 & 0xFF;
                Integer indexLow = model.historyIndex.intValue() & 0xFF;
                byte[] buffer = new byte[9];
                buffer[0] = (byte) 0xAA;
                buffer[1] = (byte) 0x55;
                buffer[2] = (byte) 8;
                buffer[3] = (byte) 34;
                buffer[4] = (byte) 1;
                buffer[5] = model.historyUser.byteValue();
                buffer[6] = model.historyType.byteValue();
                buffer[7] = indexLow.byteValue();
                buffer[8] = indexHigh.byteValue();
                device.send(buffer, true);
            });
            // The list returns end, timing, history and history-read in that order; Arrays.asList
            // gives a fixed-size list, so callers cannot add or remove entries.
            return Arrays.asList(endCmd, timingCmd, historyCmd, historyReadCmd);
        } else if (code == 12) {
            return Arrays.asList(
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.start, ""),
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.pwd, ""),
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.end, ""));
        } else if (code == 32) {
            return PlatformWl.INSTANCE.cmds;
        } else if (code == 9) {
            if (this.name.equals("")) {
                return PlatformLd.instance.cmds;
            }
            return Arrays.asList(
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.start, ""),
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.pwd, ""),
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.end, ""));
        } else if (code == 10) {
            return Arrays.asList(
                    new Cmd(UUID.fromString(""), CmdType.setUser, "", (device, model) -> {
                        // Sex is shifted down by one and clamped at zero, so 2 becomes 1, 1
                        // becomes 0, and 0 stays 0 instead of going to -1.
                        byte sex = (byte) Math.max(Melnovel.getSingle().getCurrentUser().sex.intValue() - 1, 0);
                        byte age = Melnovel.getSingle().getCurrentUser().age.byteValue();
                        // byteValue keeps only the low eight bits, so a height of 300 would be
                        // sent as 44.
                        byte height = Melnovel.getSingle().getCurrentUser().height.byteValue();
                        byte weight = Melnovel.getSingle().getCurrentUser().weight.byteValue();
                        byte smoke = Melnovel.getSingle().getCurrentUser().smoking.byteValue();
                        byte[] buffer = new byte[11];
                        buffer[0] = (byte) 0xAA;
                        buffer[1] = (byte) 0x55;
                        buffer[2] = (byte) 10;
                        buffer[3] = (byte) 0x9C;
                        buffer[4] = (byte) 10;
                        buffer[5] = sex;
                        buffer[6] = age;
                        buffer[7] = height;
                        buffer[8] = weight;
                        buffer[9] = (byte) 1;
                        buffer[10] = smoke;
                        // Only this frame goes through PlatformTmd's checkSign before sending, and
                        // it is the one inline frame sent with the flag false.
                        device.send(PlatformTmd.instance.checkSign.sign(buffer), false);
                    }),
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.start, ""),
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.thp_result, ""),
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.points_result, ""),
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.end, ""));
        } else if (code == 14) {
            return PlatformXm.INSTANCE.cmds;
        } else if (code == 15) {
            return Arrays.asList(
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.start, ""),
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.end, ""));
        } else if (code == 3) {
            return Arrays.asList(
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.start, ""),
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.end, ""));
        } else if (code == 4) {
            return Arrays.asList(
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.end, ""),
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.end, ""),
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.end, ""),
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.end, ""));
        } else if (code == 5) {
            return Arrays.asList(
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.end, "切换为摄氏度"),
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.end, "切换为华氏度"),
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.end, ""));
        } else if (code == 6) {
            return Arrays.asList(
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.start, ""),
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.end, ""));
        } else if (code == 7) {
            // Collecting the stream copies the platform list into a new one, so changes made by
            // the caller do not reach PlatformHlw's list.
            return (List) PlatformHlw.instance.cmds.stream().collect(Collectors.toList());
        } else if (code == 18) {
            if (this.name.equals("")) {
                return PlatformTmd.instance.cmds;
            }
            return PlatformMz.instance.cmds;
        } else if (code == 19) {
            return Arrays.asList(
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.start, ""),
                    new Cmd(UUID.fromString(""), CmdType.setUser, "设置上报间隔", (device, model) -> {
                        // Interval is sent high byte first, for example 600 = 0x0258 gives 0x02
                        // then 0x58; values above 65535 lose their upper bits.
                        byte intervalHigh = (byte) (model.interval.intValue() >> 8 & 0xFF);
                        byte intervalLow = (byte) (model.interval.intValue() & 0xFF);
                        byte[] buffer = new byte[7];
                        buffer[0] = (byte) 0xAA;
                        buffer[1] = (byte) 0x55;
                        buffer[2] = (byte) 6;
                        buffer[3] = (byte) 0x85;
                        buffer[4] = (byte) 19;
                        buffer[5] = intervalHigh;
                        buffer[6] = intervalLow;
                        device.send(buffer, true);
                    }),
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.end, ""));
        } else if (code == 20) {
            return Arrays.asList(
                    new Cmd(UUID.fromString(""), CmdType.message, "", (device, model) -> {
                        // read characteristic
                        BleService.BleCharacteristic characteristic = device.getPlatform()
                                .getServiceUdid().getServices()
                                .get(0)
                                .getCharacteristics()
                                .get(2);
                        // Returns without reading when the list entry or its linkChar is null.
                        if (characteristic == null || characteristic.linkChar == null) return;
                        ((BleDevice) device).getGatt().readCharacteristic(characteristic.linkChar);
                    }),
                    new Cmd(UUID.fromString(""), CmdType.message, "", (device, model) -> {
                        // The first two bytes of int2Bytes fill slots 5 and 6 in that order.
                        byte[] index = ByteTool.int2Bytes(model.historyIndex, true);
                        byte indexHigh = index[0];
                        byte indexLow = index[1];
                        byte[] buffer = new byte[7];
                        buffer[0] = (byte) 0xAA;
                        buffer[1] = (byte) 0x55;
                        buffer[2] = (byte) 6;
                        buffer[3] = (byte) 0x84;
                        buffer[4] = (byte) 20;
                        buffer[5] = indexHigh;
                        buffer[6] = indexLow;
                        device.send(buffer, true);
                    }),
                    new Cmd(UUID.fromString(""), new byte[]{}, CmdType.start, ""));
        } else {
            // Codes 240 to 246 return shared lists from CmdsYc and the platform singletons, and
            // any unlisted code gives an empty list rather than null.
            switch (code) {
                case 240:
                    return CmdsYc.code240;
                case 241:
                    return CmdsYc.code241;
                case 242:
                    return CmdsYc.code242;
                case 243:
                    return CmdsYc.code243;
                case 244:
                    return CmdsYc.code244;
                case 245:
                    return PlatformMasschip.INSTANCE.cmds;
                case 246:
                    return PlatformBreathalyzer.instance.cmds;
                default:
                    return Arrays.asList(new Cmd[0]);
            }
        }
    }
}
