/*
 * Describes the two GATT services expected on the device: one holding a characteristic written
 * without response, and one holding a characteristic that delivers notifications to the app. The
 * list is built in the constructor and returned as is by getServices.
 */
package com.melnovel.melnovel.platforms.xm;

import com.melnovel.melnovel.core.models.BleService;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import melnovel.ServiceBase;

public class ServiceXm extends ServiceBase {

    public final List<BleService> services;

    public ServiceXm() {
        // Arrays.asList gives fixed-size lists, so entries can be replaced but not added or
        // removed; only the write characteristic passes the extra true argument.
        services = Arrays.asList(
                new BleService(
                        UUID.fromString(""),
                        Arrays.asList(
                                new BleService.BleCharacteristic(
                                        "", UUID.fromString(""),
                                        Arrays.asList(
                                                new BleService.BleCharacteristicPt[]{
                                                        BleService.BleCharacteristicPt.write_nores
                                                }
                                        ), true
                                )
                        )
                ),
                new BleService(
                        UUID.fromString(""),
                        Arrays.asList(
                                new BleService.BleCharacteristic(
                                        "用于App接收 Notify 数据", UUID.fromString(""),
                                        Arrays.asList(
                                                new BleService.BleCharacteristicPt[]{
                                                        BleService.BleCharacteristicPt.notify
                                                }
                                        )
                                )
                        )
                )
        );
    }

    @Override
    public final List<BleService> getServices() {
        // The same list object is returned on every call, so all callers share it.
        return services;
    }
}
