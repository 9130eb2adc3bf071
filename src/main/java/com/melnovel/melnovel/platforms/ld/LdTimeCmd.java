/*
 * Formats the current local time and sends it in an LdTimeMap, unsigned.
 */
package com.melnovel.melnovel.platforms.ld;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.core.tools.ByteTool;

import java.text.SimpleDateFormat;
import java.util.Date;

import open.CmdCallback;

/**
 * Sets the device time to now.
 */
class LdTimeCmd implements CmdCallback {
    @Override
    public void send(Device device, ParmsModel params) {
        // Uses the default time zone and locale; a new formatter per call avoids sharing a
        // SimpleDateFormat, which is not thread-safe.
        String now = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
        device.send(ByteTool.map2Bytes(new LdTimeMap(now)), false);
    }
}
