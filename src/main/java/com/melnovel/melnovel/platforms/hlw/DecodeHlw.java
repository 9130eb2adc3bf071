/*
 * Turns callbacks from an ECG SDK's static and dynamic measurement objects into notifications on
 * the app's Notify stream. PlatformHlw sets device and data on this object, then hands each BLE
 * packet to both staticBiz and the lazily built dynamicBiz. The SDK answers through the callbacks
 * here, each of which builds a map tagged with the same check and checkCode and posts it with a
 * CmdType chosen per event. Bytes that the SDK wants written go out through onSendCMD to the same
 * device. The stopped flag, set by PlatformHlw's commands, silences the data callbacks, and
 * measureState keeps the SDK's last reported state for the start command to check.
 */
package com.melnovel.melnovel.platforms.hlw;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.yyh.sdk.ecg.SDKInit;
import com.yyh.sdk.ecg.bean.EcgBean;
import com.yyh.sdk.ecg.biz.DynamciEcgBiz;
import com.yyh.sdk.ecg.biz.DynamicEcgCallback;
import com.yyh.sdk.ecg.biz.StaticEcgBiz;
import com.yyh.sdk.ecg.biz.StaticEcgCallback;

import java.util.HashMap;

import melnovel.DeviceCommand;

public class DecodeHlw extends DeviceCommand implements StaticEcgCallback, DynamicEcgCallback {
    /**
     * Created when the class loads, so the SDK initialisation in the constructor runs then;
     * PlatformHlw reuses this instance.
     */
    public static final DecodeHlw instance = new DecodeHlw();
    public boolean stopped = false;

    public final StaticEcgBiz staticBiz;
    public DynamciEcgBiz dynamicBiz;
    /**
     * decode hands this map over unchanged, and this class never writes to it after creating it.
     */
    public final HashMap<String,Object> decodeParams;
    public DecodeHlw(){
        decodeParams = new HashMap<String, Object>();
        // The SDK must be initialised before StaticEcgBiz is built. This runs when the static
        // instance is created, so the Melnovel context must already be available.
        SDKInit.INSTANCE.init(Melnovel.getSingle().getContext());
        this.staticBiz = new StaticEcgBiz(this);
    }
    @Override
    public void decode(DecodeInterface d){
        d.onDecoded(decodeParams);
    }

    /**
     * Built on first use from the current device's advertisement, so device must already be a
     * BleDevice with manufacturer data; the result is cached until onDone clears it.
     */
    public DynamciEcgBiz getDynamicBiz(){
        if(dynamicBiz == null){
            byte[] manufacturerData = ((BleDevice)this.device).advertisementData.getkCBAdvDataManufacturerData();
            // Only advertisements shorter than 15 bytes are rejected here; the bound after the
            // marker is checked inside the loop.
            if(manufacturerData == null || manufacturerData.length < 15)throw new IllegalArgumentException("Input data is too short");
            // 取厂商数据中第一个 0xFF 之后的 15 个字节
            byte[] macData = null;
            // Stops at the first byte equal to 0xFF; with 0xFF at index 2, bytes 3 to 17 are
            // copied, which needs a length of at least 18.
            for(int i = 0; i < manufacturerData.length;i++){
                if((manufacturerData[i] & 0xFF) == 0xFF) {
                    if((i + 1 + 15) > manufacturerData.length)throw new IllegalArgumentException("Not enough data after 0xFF to extract 15 bytes.");
                    macData = new byte[15];
                    System.arraycopy(manufacturerData,i + 1,macData,0,macData.length);
                    break;
                }
            }
            // The 15 bytes become a String through the platform default charset and are passed to
            // the DynamciEcgBiz constructor.
            String macBytes = new String(macData);
            dynamicBiz = new DynamciEcgBiz(macBytes,this);
        }
        return dynamicBiz;
    }
    /**
     * Last state from onMeasureState; PlatformHlw's start command proceeds only while it is 0.
     */
    public int measureState;
    @Override
    public void onStartMeasure(long l) {

    }
    @Override
    public void onMeasureState(int i) {
        this.measureState = i;
    }

    @Override
    public void onNoEcgData(int seq, int battery, int isLeadOff, int heart, int temperature) {
        // Once a stop command has set stopped, this and the other data callbacks return before
        // posting anything.
        if(stopped)return;
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Counters go out as decimal strings, while temperature stays an int.
        params.put("seq",String.format("%d",seq));
        params.put("battery",String.format("%d",battery));
        params.put("isLeadOff",String.format("%d",isLeadOff));
        params.put("heartRate",String.format("%d",heart));
        params.put("temperature",temperature);
        params.put("check","心电");
        params.put("checkCode", "7");
        NotifyResp.BleNotifyData<Object, byte[]> notifyData = new NotifyResp.BleNotifyData<>(this.device, new byte[0], CmdType.message, params);
        NotifyResp<NotifyResp.BleNotifyData<Object, byte[]>> response = new NotifyResp<>(true, "获取成功", NotifyType.deviceData, notifyData);
        Notify.getSingle().onNext(response);
    }

    @Override
    public void onCacheClear(String message) {
        if(stopped)return;
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("message",message);
        params.put("suggestion","请等待清理完毕!");
        params.put("check","心电");
        params.put("checkCode", "7");
        NotifyResp.BleNotifyData<Object, byte[]> notifyData = new NotifyResp.BleNotifyData<>(this.device, new byte[0], CmdType.message, params);
        NotifyResp<NotifyResp.BleNotifyData<Object, byte[]>> response = new NotifyResp<>(true, "获取成功", NotifyType.deviceData, notifyData);
        Notify.getSingle().onNext(response);
    }

    @Override
    public void onDone(EcgBean ecgBean) {
        if(stopped)return;
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("check","心电");
        params.put("checkCode","7");
        if(ecgBean != null){
            // A null length is sent as "0"; heartRate is passed through as the bean returns it.
            params.put("length",ecgBean.getLength() == null ? "0" : ecgBean.getLength());
            params.put("partWave","");
            params.put("heartRate",ecgBean.getHeart());
            if(ecgBean.getWendu() != null && ecgBean.getWendu().length() > 0){
                // Parsed to a Double only when non-empty; a non-numeric string makes
                // Double.valueOf throw NumberFormatException.
                params.put("temperature",Double.valueOf(ecgBean.getWendu()));
            }
            if(ecgBean.getFilePath() != null){
                params.put("filePath",ecgBean.getFilePath());
                // A path ending in .z closes the dynamic connection and drops the cached object,
                // so the next getDynamicBiz rebuilds it from the current advertisement.
                if(ecgBean.getFilePath().endsWith(".z")){
                    getDynamicBiz().closeConnect();
                    dynamicBiz = null;
                }
            }
        }else{
            // A null bean is reported as a measurement that was too short, with a hint to retry,
            // still under CmdType.result.
            params.put("message","测量时间过短!");
            params.put("suggestion","请重新测量! 并保证测量时间大于10 分钟");
        }
        NotifyResp.BleNotifyData<Object, byte[]> notifyData = new NotifyResp.BleNotifyData<>(device, new byte[0], CmdType.result, params);
        NotifyResp<NotifyResp.BleNotifyData<Object, byte[]>> response = new NotifyResp<>(true, "获取成功", NotifyType.deviceData, notifyData);
        Notify.getSingle().onNext(response);
    }

    @Override
    public void onReceiving(int i, String text, String hasTime, int progress, int rr) {
        if(stopped)return;
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("message",text);
        params.put("hasTime",hasTime);
        // A percentage of the maximum: progress 45 and rr 100 give "45". An rr of 0 gives "0".
        params.put("progress",String.format("%d",rr == 0 ? 0 : progress * 100 / rr));
        params.put("rr",String.format("%d",rr));
        params.put("suggestion","请等待接收数据完毕!");
        params.put("check","心电");
        params.put("checkCode","7");
        // Receive progress is posted as CmdType.callData.
        NotifyResp.BleNotifyData<Object, byte[]> notifyData = new NotifyResp.BleNotifyData<>(this.device, new byte[0], CmdType.callData, params);
        NotifyResp<NotifyResp.BleNotifyData<Object, byte[]>> response = new NotifyResp<>(true, "获取成功", NotifyType.deviceData, notifyData);
        Notify.getSingle().onNext(response);
    }
    @Override
    public void onStopMeasure() {

    }
    @Override
    public void onEcgData(int count, float[] floats) {
        if(stopped)return;
        StringBuilder sb = new StringBuilder();
        // Each sample is formatted with %f (six decimals, default locale) plus a comma, and the
        // final comma is removed; {1.5, 2} gives "1.500000,2.000000".
        for (float aFloat : floats) {
            sb.append(String.format("%f,", aFloat));
        }
        sb.deleteCharAt(sb.length() - 1);

        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("ecgData",sb.toString());
        params.put("countNum",String.format("%d",count));
        params.put("check","心电");
        params.put("checkCode", "7");
        // Waveform batches are posted as CmdType.countDown.
        NotifyResp.BleNotifyData<Object, byte[]> notifyData = new NotifyResp.BleNotifyData<>(device, new byte[0], CmdType.countDown, params);
        NotifyResp<NotifyResp.BleNotifyData<Object, byte[]>> response = new NotifyResp<>(true, "获取成功", NotifyType.deviceData, notifyData);
        Notify.getSingle().onNext(response);
    }

    @Override
    public void onSendCMD(byte[] bytes) {
        // The SDK's outgoing commands go to the device PlatformHlw last assigned in getDecodeCmd.
        this.device.send(bytes,false);

    }

    @Override
    public void onVersion(String s) {
    }
}
