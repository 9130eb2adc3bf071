/*
 * Declares the breathalyzer's GATT layout: one service holding a single characteristic that is
 * both the command target and the notify source, written without response.
 */
package com.melnovel.melnovel.platforms.breathalyzer;

import com.melnovel.melnovel.core.models.BleService;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import melnovel.ServiceBase;

/**
 * Service FFE0: one characteristic, FFE1, takes the commands and notifies the data.
 */
public class ServiceBreathalyzer extends ServiceBase {

    /**
     * Built per instance with Arrays.asList, which gives fixed-size lists: entries can be replaced
     * but not added or removed.
     */
    public final List<BleService> services = Arrays.asList(
            new BleService(
                    UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB"),
                    Arrays.asList(
                            new BleService.BleCharacteristic(
                                    "用于App发送命令",
                                    UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB"),
                                    Arrays.asList(
                                            BleService.BleCharacteristicPt.write_nores,
                                            BleService.BleCharacteristicPt.notify),
                                    true)
                    )
            )
    );

    /**
     * Final, so subclasses cannot swap the layout; returns the same list on each call.
     */
    @Override
    public final List<BleService> getServices() {
        return this.services;
    }
}
