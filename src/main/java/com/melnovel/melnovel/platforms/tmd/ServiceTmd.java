/*
 * Describes the one GATT service the Tmd device exposes. It tells the connection code which
 * characteristic to subscribe to, which one takes commands and which one is read. Once a device
 * connects, each listed characteristic is linked to the one found on the device; GattTest checks
 * this for FFF3.
 */
package com.melnovel.melnovel.platforms.tmd;

import com.melnovel.melnovel.core.models.BleService;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import melnovel.ServiceBase;

/**
 * One service, FFF0: FFF1 notifies the frames, commands are written to FFF2 without response, and
 * FFF3 is read (the CGM state byte).
 */
public class ServiceTmd extends ServiceBase {

    /**
     * Callers index this list, so keep the order: GattTest takes the read characteristic at index
     * 2. The true flag is set only on FFF2, and GattTest finds FFF2 kept as the device's
     * writeCharacteristic.
     */
    public final List<BleService> services = Arrays.asList(
            new BleService(
                    UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB"),
                    Arrays.asList(
                            new BleService.BleCharacteristic(
                                    "用于App接收 Notify 数据",
                                    UUID.fromString("0000FFF1-0000-1000-8000-00805F9B34FB"),
                                    Arrays.asList(BleService.BleCharacteristicPt.notify)),
                            new BleService.BleCharacteristic(
                                    "用于App发送命令",
                                    UUID.fromString("0000FFF2-0000-1000-8000-00805F9B34FB"),
                                    Arrays.asList(BleService.BleCharacteristicPt.write_nores),
                                    true),
                            new BleService.BleCharacteristic(
                                    "用于App读取状态",
                                    UUID.fromString("0000FFF3-0000-1000-8000-00805F9B34FB"),
                                    Arrays.asList(BleService.BleCharacteristicPt.read))
                    )
            )
    );

    /**
     * Returns the same list object each time, so links set on its characteristics after a connect
     * remain visible to later callers.
     */
    @Override
    public final List<BleService> getServices() {
        return this.services;
    }
}
