/*
 * Plugs the body-fat scale into the SDK as one shared instance. It names the scale's service,
 * hands every notification to a new DecodeWl, and holds the user whose height, age and sex
 * DecodeWl reads when it decodes. Set the user before a weighing arrives.
 */
package com.melnovel.melnovel.platforms.welland;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.configs.User;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.core.tools.BasePlatform;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import melnovel.DeviceCommand;
import melnovel.ServiceBase;

/**
 * Body-fat scale (E22017, E263), check 0x20. Frames: AA 55 len type 20 payload, len counting the
 * bytes after it, no check bytes.
 */
public class PlatformWl extends BasePlatform {
    public static final PlatformWl INSTANCE = new PlatformWl();

    /**
     * Body-fat figures are computed for this user.
     */
    public User user = Melnovel.getSingle().getCurrentUser();

    /**
     * Start frame: AA 55, length 02 for the two bytes after it, type 81, check 20. It goes out
     * unsigned because the scale's frames carry no check bytes.
     */
    public final List<Cmd> cmds = Arrays.asList(
            new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), CmdType.start, "开始测量", (device, model) ->
                    device.send(new byte[]{(byte) 0xAA, 0x55, 0x02, (byte) 0x81, 0x20}, false)));

    public final ServiceWl service = new ServiceWl();

    /**
     * Private, so INSTANCE stays the only scale platform and the only place DecodeWl reads the
     * user from.
     */
    private PlatformWl() {
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public String sortName() {
        return "Wl";
    }

    @Override
    public ServiceBase getServiceUdid() {
        return service;
    }

    @Override
    public DeviceCommand getDecodeCmd(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] data) {
        return new DecodeWl(data);
    }
}
