// Stand-in for the watch SDK, which no registry serves: its own small framing, not the vendor's protocol.
package com.yucheng.ycbtsdk;

import android.content.Context;

import com.yucheng.ycbtsdk.response.BleDataResponse;
import com.yucheng.ycbtsdk.response.BleRealDataResponse;
import com.yucheng.ycbtsdk.response.BleRealECGResponse;
import com.yucheng.ycbtsdk.support.core.SupportSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A frame is a type (2 bytes, big-endian) and a payload. A command's answer has the command's type,
 * an answer code and 2-byte records; real-time data has a type 0x06xx: 0600 sport steps, distance
 * and calories (2 bytes each), 0601 heart, 0602 oxygen, 0603 systolic diastolic heart, 0605 ECG
 * samples (2 bytes each), 060A temperature integer and decimal, 06F0 HRV and 06F1 RR (2 bytes, in
 * tenths, given as a float).
 */
public class YCBTSupport {
    public static final UUID SERVICE = UUID.fromString("35c8f177-9fa0-40af-a325-29c938ceaef5");
    public static final UUID WRITE = UUID.fromString("ed6b44b4-3bc9-48a1-81bd-74fab0ae4b30");
    private static final YCBTSupport instance = new YCBTSupport();

    public Context context;
    public SupportSender sender;
    public BleRealDataResponse realDataListener;
    public BleRealECGResponse ecgListener;
    public final Map<Integer, BleDataResponse> answers = new ConcurrentHashMap<>();

    public static void prepare(Context context) {
        instance.context = context;
    }

    public static YCBTSupport getInstance() {
        return instance;
    }

    public void registerSender(SupportSender sender) {
        this.sender = sender;
    }

    public void appRegisterRealDataListener(BleRealDataResponse listener) {
        this.realDataListener = listener;
    }

    public void registerEcgDataListener(BleRealECGResponse listener) {
        this.ecgListener = listener;
    }

    public void sendCommand(int type, byte[] payload, BleDataResponse response) {
        answers.put(type, response);
        byte[] frame = new byte[payload.length + 2];
        frame[0] = (byte) (type >> 8);
        frame[1] = (byte) type;
        System.arraycopy(payload, 0, frame, 2, payload.length);
        sender.sendData(SERVICE, WRITE, frame);
    }

    public void onReceiveData(byte[] data, UUID uuid) {
        if (data.length < 3) return;
        int type = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
        List<Integer> values = new ArrayList<>();
        for (int i = 2; i < data.length; i++) values.add(data[i] & 0xFF);
        HashMap<String, Object> map = new HashMap<>();
        if (type >> 8 == 0x06) {
            if (type == 0x0600 && values.size() >= 6) {
                String[] keys = {"sportStep", "sportDistance", "sportCalorie"};
                for (int k = 0; k < 3; k++) map.put(keys[k], values.get(2 * k) << 8 | values.get(2 * k + 1));
            } else if (type == 0x0601) {
                map.put("heartValue", values.get(0));
            } else if (type == 0x0602) {
                map.put("bloodOxygenValue", values.get(0));
            } else if (type == 0x0603 && values.size() >= 3) {
                map.put("bloodSBP", values.get(0));
                map.put("bloodDBP", values.get(1));
                map.put("heartValue", values.get(2));
            } else if (type == 0x0605) {
                map.put("data", words(data, 2));
                if (ecgListener != null) ecgListener.onRealECGResponse(type, map);
            } else if (type == 0x060A && values.size() >= 2) {
                map.put("tempInteger", values.get(0));
                map.put("tempFloat", values.get(1));
            } else if ((type == 0x06F0 || type == 0x06F1) && values.size() >= 2) {
                map.put("data", (values.get(0) << 8 | values.get(1)) / 10f);
            } else {
                return;
            }
            if (realDataListener != null) realDataListener.onRealDataResponse(type, map);
            return;
        }
        BleDataResponse response = answers.get(type);
        if (response == null) return;
        List<Map<String, Object>> records = new ArrayList<>();
        for (Integer word : words(data, 3)) records.add(new HashMap<>(Map.of("value", word)));
        if (!records.isEmpty()) map.put("data", records);
        response.onDataResponse(values.get(0), 0f, records.isEmpty() ? null : map);
    }

    /**
     * Signed big-endian 2-byte words from offset on.
     */
    public static List<Integer> words(byte[] data, int offset) {
        List<Integer> words = new ArrayList<>();
        for (int i = offset; i + 1 < data.length; i += 2) words.add((int) (short) (((data[i] & 0xFF) << 8) | (data[i + 1] & 0xFF)));
        return words;
    }
}
