/*
 * Base for per-vendor protocol handlers, each supplying a short name, service identifiers, a
 * check-sign scheme, a decoder that turns raw characteristic bytes into a DeviceCommand, and a BLE
 * interface. getPlatform picks the handler for a device from its model string and returns the
 * shared singleton of the matching subclass.
 */
package com.melnovel.melnovel.core.abstracts;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.core.tools.TextUtils;
import com.melnovel.melnovel.platforms.breathalyzer.PlatformBreathalyzer;
import com.melnovel.melnovel.platforms.hlw.PlatformHlw;
import com.melnovel.melnovel.platforms.ld.PlatformLd;
import com.melnovel.melnovel.platforms.masschip.PlatformMasschip;
import com.melnovel.melnovel.platforms.mz.PlatformMz;
import com.melnovel.melnovel.platforms.tmd.PlatformTmd;
import com.melnovel.melnovel.platforms.welland.PlatformWl;
import com.melnovel.melnovel.platforms.xm.PlatformXm;
import com.melnovel.melnovel.platforms.yucheng.PlatformYc;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import open.BleInterface;

import melnovel.Ack;
import melnovel.CheckSign;
import melnovel.DeviceCommand;
import melnovel.ServiceBase;

public abstract class Platforms {

  public Ack ack;

  public abstract String sortName();

  public abstract ServiceBase getServiceUdid();

  public abstract CheckSign getCheckSign();

  public abstract DeviceCommand getDecodeCmd(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] raw);

  public abstract BleInterface getBleInterface();

  public static Platforms getPlatform(Device device) {

    String[] chips = TextUtils.splitModel(device.getModel());

    // When the first part of the split model is "YS", the second part picks the platform,
    // otherwise the first part does; for example the parts "YS" and "E263" give "E263" and so
    // PlatformWl.
    String telName = chips[0].equals("YS") ? chips[1] : chips[0];

    // Matching is exact and case-sensitive. Any name not listed ends at PlatformTmd after the
    // switch, the same handler that the explicit TMD cases return, so removing those cases would
    // not change the result.
    switch (telName) {
      case "T9":
      case "M3":
      case "M5":
      case "T20":
        return PlatformYc.INSTANCE;

      case "E5200YC":
      case "E5100YC":
      case "E5200YA":
      case "E5100YD1":
        return PlatformHlw.instance;

      case "E22017":
      case "E263":
        return PlatformWl.INSTANCE;

      case "WBP":
        return PlatformXm.INSTANCE;

      case "USeed":
        return PlatformLd.instance;

      case "ATSF":
      case "EATSF":
        return PlatformBreathalyzer.instance;

      case "YMZ01":
      case "MIWD":
        return PlatformMz.instance;

      case "masschip":
        return PlatformMasschip.INSTANCE;

      case "YMZ02":
      case "Y623B":
      case "Y610B":
      case "Y163D":
      case "Y921":
      case "Y920":
      case "Y917":
      case "Y916":
      case "Y911":
      case "Y906":
      case "912M":
      case "YC01":
      case "163D":
      case "ET28L":
      case "M10":
      case "GLM":
      case "YS2":
        return PlatformTmd.instance;
    }

    return PlatformTmd.instance;
  }

}
