/*
 * Copies the local name and the raw scan-record bytes from one BLE scan result. When the result
 * carries no scan record, both stay null. The name can be replaced later through its setter, but
 * the bytes field is final.
 */
package com.melnovel.melnovel.core.models;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

public final class AdvertisementData {
    public String kCBAdvDataLocalName;
    // The advertisement's raw bytes
    public final byte[] kCBAdvDataManufacturerData;

    public AdvertisementData(ScanResult scanResult) {
        ScanRecord record = scanResult.getScanRecord();
        this.kCBAdvDataLocalName = record == null ? null : record.getDeviceName();
        this.kCBAdvDataManufacturerData = record == null ? null : record.getBytes();
    }

    public String getkCBAdvDataLocalName() {
        return kCBAdvDataLocalName;
    }

    public void setkCBAdvDataLocalName(String localName) {
        this.kCBAdvDataLocalName = localName;
    }

    public byte[] getkCBAdvDataManufacturerData() {
        return kCBAdvDataManufacturerData;
    }
}
