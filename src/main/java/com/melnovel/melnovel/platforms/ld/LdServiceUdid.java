/*
 * Declares the Ld device's GATT layout: a command characteristic written with response and a
 * separate notify-only one. The breathalyzer uses the same service FFE0 but shares one
 * characteristic for both roles; here commands and replies use different characteristics.
 */
package com.melnovel.melnovel.platforms.ld;

import com.melnovel.melnovel.core.models.BleService;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import melnovel.ServiceBase;

/**
 * Service FFE0: JSON requests are written to FFE1, replies are notified on FFE2.
 */
class LdServiceUdid extends ServiceBase {

    public final List<BleService> services = Arrays.asList(
            new BleService(
                    UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB"),
                    Arrays.asList(
                            new BleService.BleCharacteristic(
                                    "用于App发送命令",
                                    UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB"),
                                    Arrays.asList(BleService.BleCharacteristicPt.write),
                                    true),
                            new BleService.BleCharacteristic(
                                    "用于App接收 Notify 数据",
                                    UUID.fromString("0000FFE2-0000-1000-8000-00805F9B34FB"),
                                    Arrays.asList(BleService.BleCharacteristicPt.notify))
                    )
            )
    );

    /**
     * Returns the same fixed-size per-instance list on each call.
     */
    @Override
    public final List<BleService> getServices() {
        return this.services;
    }
}
