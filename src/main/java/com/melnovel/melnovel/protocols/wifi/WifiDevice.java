/*
 * A Wi-Fi device, known only by its network name, SSID.
 */
package com.melnovel.melnovel.protocols.wifi;

public class WifiDevice {
    public final String SSID;

    public WifiDevice(String ssid) {
        this.SSID = ssid;
    }
}
