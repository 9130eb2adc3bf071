package com.melnovel.melnovel.platforms.ld;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.core.tools.ByteTool;

import java.util.Map;

import open.CmdCallback;

/**
 * Type "0" handshake; the device answers that it is ready. Ld sends unsigned: it has no CheckSign.
 */
class LdStartCmd implements CmdCallback {
    @Override
    public void send(Device device, ParmsModel params) {
        device.send(ByteTool.map2Bytes(Map.of("Type", "0")), false);
    }
}
