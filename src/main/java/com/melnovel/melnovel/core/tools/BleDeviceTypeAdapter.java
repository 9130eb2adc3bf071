/*
 * Gson adapter for BleDevice. write emits an object with mac, model and state, or a JSON null for
 * a null device. read keeps only the mac, skips every other field, and looks the device up in
 * Devices.
 */
package com.melnovel.melnovel.core.tools;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.melnovel.melnovel.Devices;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import java.io.IOException;

/**
 * Writes a device as its mac, model and state; reads a mac back to the known device.
 */
public final class BleDeviceTypeAdapter extends TypeAdapter<BleDevice> {
    @Override
    public void write(JsonWriter out, BleDevice device) throws IOException {
        if (device == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        out.name("mac").value(device.getMac());
        out.name("model").value(device.getModel());
        out.name("state").value(device.getState());
        out.endObject();
    }

    @Override
    public BleDevice read(JsonReader in) throws IOException {
        String mac = null;
        in.beginObject();
        while (in.hasNext()) {
            if (in.nextName().equals("mac")) {
                mac = in.nextString();
            } else {
                in.skipValue();
            }
        }
        in.endObject();
        // An object without a mac field reads as null; model and state are never restored from the
        // JSON, only taken from the device Devices returns.
        return mac == null ? null : Devices.getSingle().getDeviceWithMac(mac);
    }
}
