/*
 * Declares the masschip reader's GATT layout: one service, with notify-only data on the first
 * characteristic and commands, written with response, on the second, which isCmd marks.
 */
package com.melnovel.melnovel.platforms.masschip;

import com.melnovel.melnovel.core.models.BleService;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import melnovel.ServiceBase;

/**
 * Service FFC0: the reader notifies on FFC1 and takes commands on FFC2.
 */
public class ServiceMasschip extends ServiceBase {

    /**
     * Built per instance; PlatformMasschip holds one in its service field, so the singleton
     * platform uses a single layout.
     */
    public final List<BleService> services = Arrays.asList(
            new BleService(
                    UUID.fromString("0000FFC0-0000-1000-8000-00805F9B34FB"),
                    Arrays.asList(
                            new BleService.BleCharacteristic(
                                    "用于App接收 Notify 数据",
                                    UUID.fromString("0000FFC1-0000-1000-8000-00805F9B34FB"),
                                    Arrays.asList(BleService.BleCharacteristicPt.notify)),
                            new BleService.BleCharacteristic(
                                    "用于App发送命令",
                                    UUID.fromString("0000FFC2-0000-1000-8000-00805F9B34FB"),
                                    Arrays.asList(BleService.BleCharacteristicPt.write),
                                    true)
                    )
            )
    );

    /**
     * Final, and returns the same fixed-size list on each call.
     */
    @Override
    public final List<BleService> getServices() {
        return this.services;
    }
}
