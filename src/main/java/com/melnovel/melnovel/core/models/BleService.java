/*
 * Describes a GATT service a platform expects: its UUID and the characteristics under it. Each
 * characteristic has a display name, a UUID, the operations it supports, and a flag for whether
 * commands are written to it. linkChar is the only field left mutable and starts out null.
 */
package com.melnovel.melnovel.core.models;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.List;
import java.util.UUID;

public final class BleService {
    public final UUID uuid;
    public final List<BleCharacteristic> characteristics;

    public BleService(UUID uuid, List<BleCharacteristic> characteristics) {
        this.uuid = uuid;
        this.characteristics = characteristics;
    }

    public UUID getUuid() {
        return uuid;
    }

    public List<BleCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public static final class BleCharacteristic {
        public final String name;
        public final UUID uuid;
        public final List<BleCharacteristicPt> pts;
        // The characteristic commands are written to
        public final boolean isCmd;
        // The GATT characteristic found for it on discovery
        public BluetoothGattCharacteristic linkChar;

        public BleCharacteristic(String name, UUID uuid, List<BleCharacteristicPt> pts, boolean isCmd) {
            this.name = name;
            this.uuid = uuid;
            this.pts = pts;
            this.isCmd = isCmd;
        }

        /**
         * The three-argument form marks the characteristic as not being the command one.
         */
        public BleCharacteristic(String name, UUID uuid, List<BleCharacteristicPt> pts) {
            this(name, uuid, pts, false);
        }

        public UUID getUuid() {
            return uuid;
        }

        public List<BleCharacteristicPt> getPts() {
            return pts;
        }
    }

    /**
     * The operations listed in a characteristic's pts.
     */
    public enum BleCharacteristicPt {
        read, write, write_nores, notify
    }
}
