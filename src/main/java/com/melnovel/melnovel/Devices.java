/*
 * Keeps a process-wide registry of BLE devices found by scanning, BLE devices the app has bound,
 * and Wi-Fi devices, and publishes changes through the Notify queue. Scan results enter
 * searchDevices through addSearchDevice, addedBindDevice moves a device from the search list into
 * bindDevices, and delDevice and delWithMac drop and disconnect bound devices. Each add or delete
 * of a bound device ends by posting the whole bindDevices list under NotifyType.bindDevices, and
 * search-list changes post the whole searchDevices list, so listeners receive the current list
 * rather than a delta. initDevices and initWifiDevices do nothing unless Melnovel.verifyOk() is
 * true.
 */
package com.melnovel.melnovel;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.AdvertisementData;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.melnovel.melnovel.protocols.wifi.WifiDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

public class Devices {

  public static final Devices instance = new Devices();

  public static Devices getSingle() {
    return instance;
  }

  public final ArrayList<BleDevice> searchDevices = new ArrayList<>();

  public List<BleDevice> bindDevices = new ArrayList<>();

  public List<WifiDevice> wifiDevices = new ArrayList<>();

  public List<BleDevice> bindDevices() {
    return bindDevices;
  }

  private final AtomicBoolean allActionInProgress = new AtomicBoolean(false);
  private final ExecutorService actionExecutor = Executors.newFixedThreadPool(4);
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Replaces the bound list wholesale: the old bound devices are disconnected first, then each
   * device in the new list is asked to connect. The caller's list is stored by reference, so later
   * add and delete calls change that same list.
   */
  public void initDevices(List<BleDevice> bleDevice) {

    if (!Melnovel.getSingle().verifyOk()) {
      return;
    }

    /** Disconnect when connected */
    if (!bindDevices.isEmpty()) {
      allAction(false);
    }

    bindDevices = bleDevice;

    /** reConnect */
    allAction(true);
  }

  public void addedBindDevice(BleDevice bleDevice) {

    // MACs are compared case-insensitively by upper-casing both sides; removeIf is true only if a
    // search entry was removed, and that alone decides whether the search list is republished.
    boolean repeated = searchDevices.removeIf(device -> device.getMac().toUpperCase().equals(bleDevice.getMac().toUpperCase()));

    // A device already bound under the same MAC is not added again, so binding the same device
    // twice leaves one entry, though the bound list is still republished.
    List<BleDevice> isBind = bindDevices.stream().filter(device -> device.getMac().toUpperCase().equals(bleDevice.getMac().toUpperCase())).collect(Collectors.toList());

    if (isBind.isEmpty()) {
      bindDevices.add(bleDevice);
    }

    if (repeated) {
      /** Notic */
      NotifyResp<ArrayList> noticeResp = new NotifyResp<>(NotifyType.searchDevices, searchDevices);
      Notify.getSingle().onNext(noticeResp);
    }

    NotifyResp<List> noticeResp = new NotifyResp<>(NotifyType.bindDevices, bindDevices);
    Notify.getSingle().onNext(noticeResp);
  }

  public void delDevice(BleDevice bleDevice) {

    bindDevices.remove(bleDevice);

    bleDevice.disConnect();

    NotifyResp<List> noticeResp = new NotifyResp<>(NotifyType.bindDevices, bindDevices);
    Notify.getSingle().onNext(noticeResp);
  }

  public void delWithMac(String mac) {

    for (BleDevice device : bindDevices) {

      // Only the first bound device whose MAC matches, ignoring case, is removed and disconnected,
      // and the break ends the loop right after the removal. The bound list is republished even
      // when nothing matched.
      if (device.getMac().equalsIgnoreCase(mac)) {

        bindDevices.remove(device);

        device.disConnect();

        break;
      }
    }

    NotifyResp<List> noticeResp = new NotifyResp<>(NotifyType.bindDevices, bindDevices);
    Notify.getSingle().onNext(noticeResp);
  }

  public void updateBinds() {

    NotifyResp<List> noticeResp = new NotifyResp<>(NotifyType.bindDevices, bindDevices);
    Notify.getSingle().onNext(noticeResp);
  }

  @SuppressLint("MissingPermission")
  public void allAction(Boolean connect) {
    if (bindDevices.isEmpty()) return;

    if (connect) {
      bindDevices.forEach(BleDevice::connect);
    } else {
      bindDevices.forEach(BleDevice::disConnect);
    }
  }

  /**
   * Bound devices are copied in before scanned ones, so when a MAC is in both lists the bound
   * instance is returned; null means neither list has it.
   */
  public BleDevice getDeviceWithMac(String mac) {

    ArrayList<BleDevice> devices = new ArrayList<>();

    devices.addAll(bindDevices);
    devices.addAll(searchDevices);

    List<BleDevice> list = devices.stream().filter(d -> d.getMac().toUpperCase().equals(mac.toUpperCase()))
      .collect(Collectors.toList());

    if (list.size() == 0) {
      return null;
    }

    return list.get(0);
  }

  public void addSearchDevice(ScanResult scanResult) {

    BluetoothDevice device = scanResult.getDevice();

    // If the device already exists, return directly.
    if (searchDevices.stream()
      .filter(d -> d.getMac().equals(device.getAddress().toUpperCase()))
      .count() > 0) {
      return;
    }

    // The advertisement data comes from the first scan result seen for this device, because later
    // results for the same address return early above.
    AdvertisementData ad = new AdvertisementData(scanResult);

    BleDevice bleDevice = new BleDevice(device, ad);

    searchDevices.add(bleDevice);

    NotifyResp<ArrayList> noticeResp = new NotifyResp<>(NotifyType.searchDevices, searchDevices);
    Notify.getSingle().onNext(noticeResp);
  }

  public void initWifiDevices(List<WifiDevice> devices) {

    if (!Melnovel.getSingle().verifyOk()) {
      return;
    }

    wifiDevices = devices;
  }

  /**
   * Never returns null: an unknown SSID yields a new WifiDevice that is not added to wifiDevices.
   * The SSID match is exact and case-sensitive.
   */
  public WifiDevice getDeviceWithSSID(final String ssid) {

    List<WifiDevice> list = wifiDevices.stream()
      .filter(d -> d.SSID.equals(ssid))
      .collect(Collectors.toList());

    if (list.size() == 0) {
      return new WifiDevice(ssid);
    }

    return list.get(0);
  }
}
