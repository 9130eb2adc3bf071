/*
 * Declares the ECG recorder's GATT layout: one service with a notify-only characteristic for
 * incoming data, and a separate characteristic flagged as the command one, written without
 * response. A shared copy is kept in instance.
 */
package com.melnovel.melnovel.platforms.hlw;

import com.melnovel.melnovel.core.models.BleService;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import melnovel.ServiceBase;

/**
 * Service FFF0: the ECG recorder notifies on FFF1 and takes commands on FFF2.
 */
public class ServiceHlw extends ServiceBase {
    /**
     * Created when the class loads; instance field initialisers run inside that constructor call,
     * so services is already filled for any caller.
     */
    public static final ServiceHlw instance = new ServiceHlw();

    /**
     * The command characteristic is the second entry here, marked by its true isCmd flag.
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
                                    true)
                    )
            )
    );

    @Override
    public final List<BleService> getServices() {
        return this.services;
    }
}
