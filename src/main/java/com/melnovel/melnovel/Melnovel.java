/*
 * Holds SDK-wide state and entry points: the application Context, the BLE, serial and log
 * configuration, and the current user profile, plus a native decoder from the "melnovel" library
 * loaded when the class is initialised. setContext stores the Context, forces creation of the BLE
 * manager and the platform singletons, and registers receivers for Bluetooth adapter state changes
 * and for KangYunUI results. The ready flag gates scan and enableBle, and, through verifyOk, the
 * entry points of Devices and Notify.
 */
package com.melnovel.melnovel;

import bluetooth.BleManager;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;

import com.melnovel.melnovel.core.configs.BleConfig;
import com.melnovel.melnovel.core.configs.LogConfig;
import com.melnovel.melnovel.core.configs.SerialConfig;
import com.melnovel.melnovel.core.configs.User;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;
import com.melnovel.melnovel.core.receivers.BleStateReceiver;
import com.melnovel.melnovel.core.tools.LogCleaner;
import com.melnovel.melnovel.platforms.hlw.PlatformHlw;
import com.melnovel.melnovel.platforms.ky.PlatformKy;
import com.melnovel.melnovel.platforms.ky.PlatformKyReceiver;
import com.melnovel.melnovel.platforms.tmd.PlatformTmd;
import com.melnovel.melnovel.platforms.welland.PlatformWl;
import com.melnovel.melnovel.platforms.yucheng.PlatformYc;

import com.kangyun.camera.ui.activity.KangYunUI;

import core.SerialManager;

public final class Melnovel {

  static {
    // Runs once when the class loads; if the native library cannot be found, loadLibrary throws
    // UnsatisfiedLinkError and the class fails to initialise.
    System.loadLibrary("melnovel");
  }

  public native void nativeDecodeData(byte[] data, DecodeInterface callback);

  public static final Melnovel instance = new Melnovel();

  public static Melnovel getSingle() {
    return instance;
  }

  public Context context;
  public boolean ready = true;
  public BleConfig bleConfig = new BleConfig(10);
  public SerialConfig serialConfig = new SerialConfig();
  public LogConfig logConfig = new LogConfig(true, false, false, false);

  public User currentUser = new User(0, 65, 0, 170, 70);

  public void setContext(Context context) {
    this.context = context;
    ready = true;

    // The first use of LogCleaner clears the log files of earlier days.
    int level = LogCleaner.level;

    // Touch the singletons so they are created up front.
    BleManager bleManager = BleManager.INSTANCE;
    PlatformTmd tmd = PlatformTmd.instance;
    PlatformWl wl = PlatformWl.INSTANCE;
    PlatformHlw hlw = PlatformHlw.instance;
    PlatformYc yc = PlatformYc.INSTANCE;
    PlatformKy.single();

    // The adapter-state receiver is registered as exported and the KangYun result receiver as not
    // exported, so the latter only gets broadcasts sent from within this app. Each call registers
    // new receiver instances, so a second setContext adds another pair.
    context.registerReceiver(new BleStateReceiver(), new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), Context.RECEIVER_EXPORTED);
    context.registerReceiver(new PlatformKyReceiver(), new IntentFilter(KangYunUI.ACTION_RESULT), Context.RECEIVER_NOT_EXPORTED);
  }

  public Context getContext() {
    return this.context;
  }

  /**
   * With enable true the serial manager is initialised from the given config; with false it is
   * released and any exception is swallowed. The serialConfig argument is not stored in the
   * serialConfig field.
   */
  public void setSerialConfig(boolean enable, SerialConfig serialConfig) {

    if (enable) {
      SerialManager.INSTANCE.init(serialConfig);
    } else {

      try {
        SerialManager.INSTANCE.release();
      } catch (Exception e) {
      }
    }
  }

  public void scan() {
    if (!ready) {
      return;
    }
    BleManager.INSTANCE.startScan();
  }

  public void stop() {
    BleManager.INSTANCE.stopScan();
  }

  public void enableBle() {
    if (!ready) {
      return;
    }
    BleManager.INSTANCE.enable();
  }

  /**
   * The Wl platform is also given the new user, so it sees profile changes; the field holds the
   * caller's object, not a copy.
   */
  public void setCurrentUser(User currentUser) {
    this.currentUser = currentUser;
    PlatformWl.INSTANCE.setUser(currentUser);
  }

  public User getCurrentUser() {
    return currentUser;
  }

  public boolean verifyOk() {
    return ready;
  }
}
