/*
 * Turns Yucheng SDK callbacks into Notify messages. Raw characteristic bytes enter through
 * receive, which records the device and hands the bytes to the YCBTSupport singleton. The SDK then
 * calls the response methods here, and each one builds a NotifyResp for the recorded device and
 * publishes it through Notify. The one shared instance keeps only the last device passed to
 * receive, so every published message names whichever device most recently delivered data.
 * Real-time callbacks with a null map or an unlisted code publish nothing.
 */
package com.melnovel.melnovel.platforms.yucheng;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.ErrorObj;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.yucheng.ycbtsdk.YCBTSupport;
import com.yucheng.ycbtsdk.bean.AIDataBean;
import com.yucheng.ycbtsdk.response.BleAIDiagnosisResponse;
import com.yucheng.ycbtsdk.response.BleDataResponse;
import com.yucheng.ycbtsdk.response.BleRealDataResponse;
import com.yucheng.ycbtsdk.response.BleRealECGResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DecodeYc implements BleDataResponse, BleRealDataResponse, BleRealECGResponse, BleAIDiagnosisResponse {
    /**
     * PlatformYc registers this single instance with the SDK as both its real-time and its ECG
     * listener.
     */
    public static final DecodeYc INSTANCE = new DecodeYc();

    /**
     * Written by receive and read by every callback, so it holds the device from the latest
     * receive call only.
     */
    public BleDevice device;

    private DecodeYc() {

    }

    /**
     * Must run before the SDK calls back, because the callbacks read the device field this sets.
     */
    public void receive(BleDevice device,BluetoothGattCharacteristic characteristic, byte[] data) {
        this.device = device;
        YCBTSupport.getInstance().onReceiveData(data, characteristic.getUuid());
    }


    @SuppressWarnings("unchecked")
    @Override
    public void onDataResponse(int i, float v, HashMap hashMap) {
        // A non-zero code counts as an error: it is looked up in ErrorYc.errors, falls back to
        // ErrorObj.noFound, and is sent as CmdType.error with the error converted by toMap.
        if (i!=0) {
            ErrorObj error = ErrorYc.errors.getOrDefault(i, ErrorObj.noFound);
            NotifyResp.BleNotifyData<Object, byte[]> bleNotifyData = new NotifyResp.BleNotifyData<>(device, new byte[0], CmdType.error, error.toMap());
            NotifyResp<NotifyResp.BleNotifyData<Object, byte[]>> notify = new NotifyResp<NotifyResp.BleNotifyData<Object, byte[]>>(true, "获取成功", NotifyType.deviceData, bleNotifyData);
            Notify.getSingle().onNext(notify);
            return;
        }
        // A zero code with no map sends the entry for code 0 (or noFound) as CmdType.message,
        // passing the ErrorObj itself rather than its map.
        if (hashMap == null) {
            ErrorObj error = ErrorYc.errors.getOrDefault(0, ErrorObj.noFound);
            NotifyResp.BleNotifyData<ErrorObj, byte[]> bleNotifyData = new NotifyResp.BleNotifyData<>(device, new byte[0], CmdType.message, error);
            NotifyResp<NotifyResp.BleNotifyData<ErrorObj, byte[]>> notify = new NotifyResp<NotifyResp.BleNotifyData<ErrorObj, byte[]>>(true, "获取成功", NotifyType.deviceData, bleNotifyData);
           Notify.getSingle().onNext(notify);
            return;
        }

        // Records come from the data key; a map without that key still publishes a testHistory
        // message, with an empty list.
        List<Map<String, Object>> data = (List<Map<String, Object>>) hashMap.getOrDefault("data", Collections.emptyList());
        NotifyResp.BleHistoryData<List<Map<String, Object>>> bleNotifyData = new NotifyResp.BleHistoryData<>(device, data);
        NotifyResp<NotifyResp.BleHistoryData<List<Map<String, Object>>>> notify = new NotifyResp<NotifyResp.BleHistoryData<List<Map<String, Object>>>>(true,"获取成功",NotifyType.testHistory,bleNotifyData);
       Notify.getSingle().onNext(notify);
    }

    @Override
    public void onRealDataResponse(int i, HashMap hashMap) {
        if(hashMap == null){
            return;
        }
        Map<String, Object> result = new HashMap<>();
        // Stays message unless a branch below switches it to countDown, and becomes the command
        // type of the published message.
        CmdType cmdType = CmdType.message;

        //测量结果
        if (i == 1546) {
            cmdType= CmdType.countDown;
            // The two parts are joined as text: tempInteger 36 and tempFloat 5 give "36.5". The
            // checkCode is a fixed string.
            int integerPart = (int) hashMap.get("tempInteger");
            int decimalPart = (int) hashMap.get("tempFloat");
            result.put("temp", integerPart + "." + decimalPart);
            result.put("checkCode", "241");
            result.put("check","动态体温");
        }

        else if (i == 1541) {
            List<Integer> data = (List<Integer>) hashMap.get("data");
            // Each integer sample is divided by 100 and formatted with two decimals, then all are
            // joined by commas: samples 1234 and -56 give "12.34,-0.56".
            String ecgData = data.stream().map(sample -> {
                return String.format("%.2f", sample / 100.0);
            }).collect(Collectors.joining(","));
            result.put("ecgData", ecgData);
            cmdType= CmdType.countDown;
        }

        else if (i == 1776){
            // A missing or zero value leaves hrv out, and a message is still sent with an empty
            // result; a value such as 45.7 is truncated to 45.
            if (hashMap.get("data")!=null && (float)hashMap.get("data")!=0){
                result.put("hrv", (int)(float)hashMap.get("data"));
            }
        }

        else if (i==1777){
            float rr = (float)hashMap.get("data");
            result.put("rr", rr);
        }

        else if (i == 1539) {
            // All three values go through toString, so the published values are strings whatever
            // numeric type the SDK used.
            String bloodSBP = hashMap.get("bloodSBP").toString();
            String bloodDBP = hashMap.get("bloodDBP").toString();
            String heartValue = hashMap.get("heartValue").toString();

            result.put("heartRate", heartValue);
            result.put("diastolic", bloodDBP);
            result.put("systolic", bloodSBP);
        }

        else if (i == 1537){
            // heartValue is passed through unchanged, so it is null when the key is absent.
            result.put("heartRate",hashMap.get("heartValue"));
        }

        else if (i ==1538){
            Integer bloodOxygen = (Integer)hashMap.get("bloodOxygenValue");
            cmdType = CmdType.countDown;
            result.put("spoz", bloodOxygen);
        }

        else if (i == 1536) {
            // An empty map sends an empty result as a plain message; otherwise every entry is
            // copied across as is.
            if (hashMap.size() > 0) {
                cmdType = CmdType.countDown;
                result.putAll(hashMap);
            }
        }

        else {
            return;
        }

        // Every handled code ends here, with an empty raw byte array, since this callback gets
        // only parsed values.
        NotifyResp.BleNotifyData<Object, byte[]> bleNotifyData = new NotifyResp.BleNotifyData<>(device, new byte[0], cmdType, result);
        NotifyResp<NotifyResp.BleNotifyData<Object, byte[]>> notify = new NotifyResp<NotifyResp.BleNotifyData<Object, byte[]>>(true, "获取成功", NotifyType.deviceData, bleNotifyData);
       Notify.getSingle().onNext(notify);
    }

    @Override
    public void onRealECGResponse(int i, HashMap hashMap) {
    }

    /**
     * AI诊断结果回调
     * @param aiDataBean aiDataBean
     */
    @Override
    public void onAIDiagnosisResponse(AIDataBean aiDataBean) {

    }
}
