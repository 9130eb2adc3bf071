/*
 * Defines the Hlw ECG platform: its short name, its BLE service, default sign and interface
 * objects, and two commands that start and stop a measurement through DecodeHlw's SDK objects.
 * getDecodeCmd records the device and packet on the shared decoder and passes the bytes to both
 * the dynamic and the static SDK objects.
 */
package com.melnovel.melnovel.platforms.hlw;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.core.abstracts.Platforms;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.yyh.sdk.ecg.biz.DynamciEcgBiz;
import com.yyh.sdk.ecg.biz.StaticEcgBiz;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import open.BleInterface;

import melnovel.CheckSign;
import melnovel.DeviceCommand;
import melnovel.ServiceBase;

public class PlatformHlw extends Platforms {
    /// 单实例
    public static final PlatformHlw instance = new PlatformHlw();
    public final List<Cmd> cmds;
    public final DecodeHlw decoder;
    private PlatformHlw(){
        Cmd startCmd = new Cmd(
                UUID.fromString("550e8400-e29b-41d4-a716-446655440000"),
                CmdType.start,
                "开始测量",
                (device, parmsModel) -> {
                    int time = parmsModel.time;
                    // Does nothing while the SDK reports a non-zero state or when time is 0; a
                    // time up to 180 uses the static SDK with that length.
                    if(PlatformHlw.this.decoder.measureState != 0 || time == 0)return;
                    if(time <= 60 * 3){
                        StaticEcgBiz.setLength(time);
                        device.send(PlatformHlw.this.decoder.staticBiz.startMeasure(),false);
                    }else{
                        // Longer times use the dynamic SDK: mode 5 from 86400 upward, otherwise 6,
                        // e.g. 7200 selects 6.
                        DynamciEcgBiz.setMeasureMode(time >= 3600 * 24 ? 5 : 6);
                        device.send(PlatformHlw.this.decoder.getDynamicBiz().startMeasure(),false);
                    }
                    // Cleared only after the start bytes are sent, re-enabling the decoder's
                    // callbacks.
                    PlatformHlw.this.decoder.stopped = false;
                }
        );
        Cmd stopCmd = new Cmd(
            UUID.fromString("550e8401-e29b-41d4-a716-446655440000"),
            CmdType.result,
            "终止测量",
            (device, parmsModel) -> {
                int time = parmsModel.time;
                if(time == 0)return;
                // Only the static path sends a stop and sets stopped; for longer times the dynamic
                // SDK starts receiving history, and stopped is left as it was.
                if(time <= 60 * 3){
                    device.send(PlatformHlw.this.decoder.staticBiz.stopMeasure(),false);
                    PlatformHlw.this.decoder.stopped = true;
                }
                else PlatformHlw.this.decoder.getDynamicBiz().startReceiveHistory();
            }
        );
        this.cmds = Arrays.asList(startCmd,stopCmd);
        // Shares the decoder singleton, so the SDK has been initialised by the time this
        // constructor finishes.
        this.decoder = DecodeHlw.instance;
    }

    /**
    * 标识
    */
    @Override
    public String sortName() {
        return "Hlw";
    }

    /**
    * 实际使用的蓝牙服务
    */
    @Override
    public ServiceBase getServiceUdid() {
        return ServiceHlw.instance;
    }
    @Override
    public CheckSign getCheckSign(){
        return CheckSign.DEFAULT;
    }
    @Override
    public DeviceCommand getDecodeCmd(BleDevice device,BluetoothGattCharacteristic characteristic, byte[] data){
        decoder.device = device;
        decoder.data = data;
        // getDynamicBiz runs on every packet, even during a static measurement, so the device's
        // manufacturer data must pass its checks before staticBiz sees the bytes.
        decoder.getDynamicBiz().onNotify(data);
        decoder.staticBiz.onNotify(data);
        return null;
    }

    @Override
    public BleInterface getBleInterface() {
        return BleInterface.DEFAULT;
    }
}
