package com.melnovel.melnovel.platforms.mz;

import com.melnovel.melnovel.core.models.BleService;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import melnovel.ServiceBase;

/**
 * Describes the one GATT service the Mz platform uses: service 0000FFE0 with a single
 * characteristic 0000FFE1 that is both written without response and subscribed for notifications,
 * so commands and device data share one channel.
 */
public class ServiceMz extends ServiceBase {

    /**
     * Arrays.asList gives a fixed-size list, so adding or removing services from it at run time
     * throws UnsupportedOperationException.
     */
    public final List<BleService> services = Arrays.asList(
            new BleService(
                    UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB"),
                    Arrays.asList(
                            new BleService.BleCharacteristic(
                                    "用于App发送命令",
                                    UUID.fromString("0000ffe1-0000-1000-8000-00805F9B34FB"),
                                    Arrays.asList(
                                            BleService.BleCharacteristicPt.write_nores,
                                            BleService.BleCharacteristicPt.notify
                                    )
                                    , true
                            )
                    )
            )
    );

    @Override
    public final List<BleService> getServices() {
        return this.services;
    }

}
