/*
 * Holds the watch commands for each check code. Each Cmd's action packs values from the ParmsModel
 * into a payload and passes it, with a command type, to the watch SDK. send first points
 * PlatformYc at the target device, so the SDK's writes and DecodeYc's answers belong to that
 * device. Because that field is shared, the latest send decides which device is in use.
 */
package com.melnovel.melnovel.platforms.yucheng;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.yucheng.ycbtsdk.YCBTSupport;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The watch checks' commands. Each goes through the watch SDK, which writes through PlatformYc;
 * DecodeYc gets the answers.
 */
public final class CmdsYc {
    // 设置
    public static final List<Cmd> code240 = Arrays.asList(
            new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), CmdType.setUser, "设置单位", (device, model) ->
                    send(device, 0x0101, model.distanceUnit, model.weightUnit, model.temperatureUnit, model.timeFormat)));
    // 动态体温
    public static final List<Cmd> code241 = Arrays.asList(
            new Cmd(UUID.fromString("550e8401-e29b-41d4-a716-446655440000"), CmdType.start, "开始测量", (device, model) -> send(device, 0x030A, 1)),
            new Cmd(UUID.fromString("550e8402-e29b-41d4-a716-446655440000"), CmdType.end, "结束测量", (device, model) -> send(device, 0x030A, 0)));
    // 心电
    public static final List<Cmd> code242 = Arrays.asList(
            new Cmd(UUID.fromString("550e8403-e29b-41d4-a716-446655440000"), CmdType.start, "开始测量", (device, model) -> send(device, 0x0305, 1)),
            new Cmd(UUID.fromString("550e8404-e29b-41d4-a716-446655440000"), CmdType.end, "结束测量", (device, model) -> send(device, 0x0305, 0)));
    // 同步&删除: the data type picks the history to sync or delete
    public static final List<Cmd> code243 = Arrays.asList(
            new Cmd(UUID.fromString("550e8405-e29b-41d4-a716-446655440000"), CmdType.history, "同步&删除", (device, model) -> send(device, model.getDataType())));
    // 运动
    public static final List<Cmd> code244 = Arrays.asList(
            new Cmd(UUID.fromString("550e8406-e29b-41d4-a716-446655440000"), CmdType.start, "运动开关", (device, model) ->
                    send(device, 0x0320, model.sportType, model.sportSwitch)));

    /**
     * The SDK writes through the device the command was sent to.
     */
    public static void send(Device device, int type, int... values) {
        // Shared state: the device of the latest send becomes the one PlatformYc writes through,
        // so it must be set before sendCommand runs.
        PlatformYc.INSTANCE.device = (BleDevice) device;
        byte[] payload = new byte[values.length];
        // Each int keeps only its low byte, so 0x1FF becomes 0xFF. code243 passes no values, so
        // its payload is empty and the data type alone is the command.
        for (int i = 0; i < values.length; i++) payload[i] = (byte) values[i];
        // DecodeYc.INSTANCE is the callback through which the SDK returns the answer.
        YCBTSupport.getInstance().sendCommand(type, payload, DecodeYc.INSTANCE);
    }
}
