/*
 * Connects a breath-alcohol tester over BLE to the app's notification stream. The start command
 * records the device and begins a measurement on the shared BacHlx, and the stop command ends it
 * and discards the stop result. Incoming BLE bytes reach getDecodeCmd, which passes them to BacHlx
 * and returns null, so no DeviceCommand is produced here. BacHlx reports each measurement state
 * through OnMeasureProgress, which turns the state into a map and posts it through Notify. send
 * writes bytes to connectedDevice, which is set by either the start command or getDecodeCmd.
 */
package com.melnovel.melnovel.platforms.breathalyzer;

import android.bluetooth.BluetoothGattCharacteristic;

import com.landstek.breathalyzer.BacHlx;
import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.core.models.ErrorObj;
import com.melnovel.melnovel.core.models.KV;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.core.tools.BasePlatform;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import melnovel.DeviceCommand;
import melnovel.ServiceBase;

public class PlatformBreathalyzer extends BasePlatform implements BacHlx.BacHlxCb {
    /// 单实例
    public static final PlatformBreathalyzer instance = new PlatformBreathalyzer();
    public final BacHlx bacHlx;
    public final ServiceBreathalyzer service;
    public final List<Cmd> cmds;
    private PlatformBreathalyzer(){
        Cmd startCmd = new Cmd(
            UUID.fromString("550e8400-e29b-41d4-a716-446655440000"),
            CmdType.start,
            "开始测量",
            (Device device, ParmsModel parmsModel) -> {
                // Stored before StartMeasure so that send has a target; send drops data while
                // connectedDevice is null.
                connectedDevice = (BleDevice)device;
                PlatformBreathalyzer.this.bacHlx.StartMeasure();
            }
        );
        Cmd stopCmd = new Cmd(
            UUID.fromString("550e8401-e29b-41d4-a716-446655440000"),
            CmdType.result,
            "终止测量",
            (Device device, ParmsModel parmsModel) -> {
                // Filed under CmdType.result; the lambda given to StopMeasure ignores whatever
                // result BacHlx hands back.
                PlatformBreathalyzer.this.bacHlx.StopMeasure(result -> {});
            }
        );
        // Arrays.asList gives a fixed-size list: entries can be replaced but not added or removed.
        this.cmds = Arrays.asList(startCmd,stopCmd);
        this.service = new ServiceBreathalyzer();
        // Passing this registers the platform as the BacHlx.BacHlxCb, which is how
        // OnMeasureProgress gets called.
        this.bacHlx = new BacHlx(this);
    }

    @Override
    public String sortName() {
        return "Breathalyzer";
    }
    /**
    * 实际使用的蓝牙服务
    */
    @Override
    public ServiceBase getServiceUdid() {return service;}
    /**
    * 解析得到指令
    */
    @Override
    public DeviceCommand getDecodeCmd(BleDevice device,BluetoothGattCharacteristic characteristic, byte[] recData) {
        connectedDevice = device;
        // Each notification replaces connectedDevice and is handed to BacHlx, whose progress comes
        // back through OnMeasureProgress; nothing is decoded into a DeviceCommand here.
        bacHlx.IncommingData(recData);
        return null;
    }

    @Override
    public void send(byte[] data) {
        // Before any device has been seen, outgoing bytes are dropped without error.
        if(connectedDevice == null) return;
        connectedDevice.send(data,false);
    }
    public BleDevice connectedDevice;

    /**
     *
     * @param bstate [2]:设备预热 [3]:等待用户吹气 [4]:保持吹气 [5]:吹气中断 [6]:分析数据 [7]:测量结果 [13]:检测不到吹气
     * @param obj bstate 为 7 时的测量结果
     */
    @Override
    public void OnMeasureProgress(int bstate, int value, Object obj) {
        // A fresh map per call; value holds the raw int unless state 7 replaces it.
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("check","酒精仪");
        dataMap.put("checkCode", "246");
        dataMap.put("value", String.valueOf(value));
        // State 6 keeps CmdType.message, and so does any state not listed below; unlisted states
        // also get no ErrorObj fields or codeIndex.
        CmdType commandType = CmdType.message;
        switch (bstate){
            case 2:
                commandType = CmdType.countDown;
                ErrorObj errorObj = new ErrorObj(bstate,"设备正在预热...","请耐心等待...");
                dataMap.putAll(errorObj.toMap());
                // codeIndex is 0 for warm-up and 1 for the two blowing states; the other states
                // leave it unset.
                dataMap.put("codeIndex","0");
                break;
            case 3:
                commandType = CmdType.countDown;
                dataMap.put("codeIndex","1");
                errorObj = new ErrorObj(bstate,"等待用户吹气...","请吹气...");
                dataMap.putAll(errorObj.toMap());
                break;
            case 4:
                commandType = CmdType.countDown;
                dataMap.put("codeIndex","1");
                errorObj = new ErrorObj(bstate,"请保持吹气...","请坚持...");
                dataMap.putAll(errorObj.toMap());
                break;
            case 5:
                commandType = CmdType.error;
                errorObj = new ErrorObj(bstate,"用户吹气中断...","请重试...");
                dataMap.putAll(errorObj.toMap());
                break;
            case 6:
                errorObj = new ErrorObj(bstate,"正在分析数据...","请稍后...");
                dataMap.putAll(errorObj.toMap());
                break;
            case 7:
                commandType = CmdType.result;
                BacHlx.Result res = (BacHlx.Result) obj;
                // Overwrites the earlier value with the result's low 8 bits read unsigned, e.g. a
                // Value of -56 gives "200".
                dataMap.put("value",String.valueOf(res.Value & 0xFF));
                // The unit is sent as a KV holding its numeric code, the name BacHlx.GetUnitName
                // returns for it, and an empty third field.
                dataMap.put("unit",new KV(String.valueOf(res.Unit), BacHlx.GetUnitName(res.Unit) ,""));
                break;
            case 13:
                errorObj = new ErrorObj(bstate,"检测不到吹气，请重试","请重试...");
                commandType = CmdType.error;
                dataMap.putAll(errorObj.toMap());
                break;
        }
        // The byte payload is empty, so consumers read the map; the device is whatever
        // connectedDevice holds at this moment.
        NotifyResp.BleNotifyData<Object, byte[]> notifyData = new NotifyResp.BleNotifyData<>(connectedDevice, new byte[0], commandType, dataMap);
        NotifyResp<NotifyResp.BleNotifyData<Object, byte[]>> response = new NotifyResp<>(true, "获取成功", NotifyType.deviceData, notifyData);
        Notify.getSingle().onNext(response);
    }
}
