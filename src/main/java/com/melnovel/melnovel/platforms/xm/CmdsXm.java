/*
 * Holds the fixed command list for this platform, each entry pairing a command type and a label
 * with a callback that writes frames to a Device. Callbacks build frames from constants, the
 * current time or params.on_off, and hand each one to device.send with a boolean second argument
 * that varies per frame. The list is created once at class load and shared through PlatformXm.
 */
package com.melnovel.melnovel.platforms.xm;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.core.tools.ByteTool;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import open.CmdCallback;

class CmdsXm {

    /**
     * Arrays.asList returns a fixed-size list, so commands can't be added or removed at run time,
     * and the list keeps the order written here.
     */
    public static final List<Cmd> cmds = Arrays.asList(
            new Cmd(
                    UUID.fromString(""),
                    CmdType.start,
                    "登陆设备(握手)",
                    new CmdCallback() {
                        @Override
                        public final void send(Device device, ParmsModel params) {
                            // The start command sends two fixed frames in this order and ignores
                            // params.
                            device.send(new byte[]{0x5a, 0x05, (byte) 0x82, (byte) 0xe2, (byte) 0xd2}, false);
                            device.send(new byte[]{0x5a, 0x05, 0x10, 0x4f, 0x53}, false);
                        }
                    }
            ),
            new Cmd(
                    UUID.fromString(""),
                    CmdType.countDown,
                    "同步时间(未实现)",
                    new CmdCallback() {
                        @Override
                        public final void send(Device device, ParmsModel params) {
                            // Only the first five bytes of now2Bytes are read, taken as year,
                            // month, day, hour and minute, so it must return at least five or the
                            // indexing throws.
                            byte[] now = ByteTool.now2Bytes();
                            byte year = now[0];
                            byte month = now[1];
                            byte day = now[2];
                            byte hour = now[3];
                            byte minute = now[4];
                            // This frame is built at call time and sent with true, unlike the
                            // fixed start frames.
                            device.send(new byte[]{0x5a, 0x0a, 0x12, year, month, day, hour, minute}, true);
                        }
                    }
            ),
            new Cmd(
                    UUID.fromString(""),
                    CmdType.end,
                    "设置 - 启用白天测量",
                    new CmdCallback() {
                        @Override
                        public final void send(Device device, ParmsModel params) {
                            // The fourth byte mirrors params.on_off, 1 for true and 0 for false;
                            // params must be non-null because the field is read directly.
                            device.send(new byte[]{0x5a, 0x06, 0x21, params.on_off ? (byte) 1 : (byte) 0}, true);
                            device.send(new byte[]{}, true);
                            device.send(new byte[]{}, false);
                        }
                    }
            ),
            new Cmd(
                    UUID.fromString(""),
                    CmdType.end,
                    "设置 - 启用晚间测量",
                    new CmdCallback() {
                        @Override
                        public final void send(Device device, ParmsModel params) {
                            // Same four-byte layout as the command above, differing only in the
                            // third byte.
                            device.send(new byte[]{0x5a, 0x06, 0x23, params.on_off ? (byte) 1 : (byte) 0}, true);
                            device.send(new byte[]{}, false);
                            device.send(new byte[]{}, false);
                        }
                    }
            ),
            new Cmd(
                    UUID.fromString(""),
                    CmdType.end,
                    "实时 - 启动测量",
                    new CmdCallback() {
                        @Override
                        public final void send(Device device, ParmsModel params) {
                            // Each live-measurement command sends one fixed frame and never reads
                            // params.
                            device.send(new byte[]{0x5a, 0x05, 0x40, 0x73, 0x53}, false);
                        }
                    }
            ),
            new Cmd(
                    UUID.fromString(""),
                    CmdType.end,
                    "实时 - 停止测量",
                    new CmdCallback() {
                        @Override
                        public final void send(Device device, ParmsModel params) {
                            device.send(new byte[]{0x5a, 0x05, 0x41, (byte) 0xb3, (byte) 0x92}, false);
                        }
                    }
            ),
            new Cmd(
                    UUID.fromString(""),
                    CmdType.end,
                    "获取某段时间以后血压记录",
                    new CmdCallback() {
                        @Override
                        public final void send(Device device, ParmsModel params) {
                            device.send(new byte[]{0x5a, 0x05, 0x41, (byte) 0xb3, (byte) 0x92}, false);
                        }
                    }
            )
    );
}
