/*
 * Sends an LdBatteryMap, converted by ByteTool.map2Bytes, to the device with signing off; params
 * are not read.
 */
package com.melnovel.melnovel.platforms.ld;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.core.tools.ByteTool;

import open.CmdCallback;

class LdInfoCmd implements CmdCallback {
    @Override
    public void send(Device device, ParmsModel params) {
        device.send(ByteTool.map2Bytes(new LdBatteryMap()), false);
    }
}
