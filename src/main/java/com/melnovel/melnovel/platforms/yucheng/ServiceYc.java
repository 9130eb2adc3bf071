/*
 * Describes the watch's one GATT service, which uses full 128-bit UUIDs rather than short FFxx
 * ones. The command characteristic is listed first and flagged true; the notify one comes second.
 */
package com.melnovel.melnovel.platforms.yucheng;

import com.melnovel.melnovel.core.models.BleService;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import melnovel.ServiceBase;

/**
 * The watch's service: the SDK writes to the first characteristic, the watch notifies on the
 * second.
 */
public class ServiceYc extends ServiceBase {

    /**
     * Here the command characteristic comes first, unlike the Tmd and scale services. So the true
     * flag, not its position, is what marks it.
     */
    public final List<BleService> services = Arrays.asList(
            new BleService(
                    UUID.fromString("35c8f177-9fa0-40af-a325-29c938ceaef5"),
                    Arrays.asList(
                            new BleService.BleCharacteristic(
                                    "用于App发送命令",
                                    UUID.fromString("ed6b44b4-3bc9-48a1-81bd-74fab0ae4b30"),
                                    Arrays.asList(BleService.BleCharacteristicPt.write),
                                    true),
                            new BleService.BleCharacteristic(
                                    "用于App接收 Notify 数据",
                                    UUID.fromString("38bdb008-2894-4a7a-8b1f-7647d5c2e540"),
                                    Arrays.asList(BleService.BleCharacteristicPt.notify))
                    )
            )
    );

    @Override
    public final List<BleService> getServices() {
        return this.services;
    }
}
