// Stand-in for the ECG SDK, which no registry serves: its own small framing, not the vendor's protocol.
package com.yyh.sdk.ecg.biz;

import com.yyh.sdk.ecg.bean.EcgBean;

import java.nio.charset.StandardCharsets;

/**
 * A long recording on the recorder with this id. Start is E2 and the mode, fetching the record
 * E3. The recorder sends B2 when it clears its cache, B1 progress and maximum (2 bytes each) while
 * the record comes, then B3 heart rate, the record's length in seconds (3 bytes) and its file name.
 */
public class DynamciEcgBiz {
    private static int measureMode = 6;
    public final String mac;
    public final DynamicEcgCallback callback;
    public boolean closed = false;

    public DynamciEcgBiz(String mac, DynamicEcgCallback callback) {
        this.mac = mac;
        this.callback = callback;
    }

    public static void setMeasureMode(int mode) {
        measureMode = mode;
    }

    public byte[] startMeasure() {
        return new byte[]{(byte) 0xE2, (byte) measureMode};
    }

    public void startReceiveHistory() {
        callback.onSendCMD(new byte[]{(byte) 0xE3});
    }

    public void closeConnect() {
        closed = true;
    }

    public void onNotify(byte[] data) {
        if (closed || data.length < 2) return;
        switch (data[0] & 0xFF) {
            case 0xB1 -> {
                if (data.length < 5) return;
                int progress = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
                int max = ((data[3] & 0xFF) << 8) | (data[4] & 0xFF);
                callback.onReceiving(0, "正在接收数据", String.valueOf(max - progress), progress, max);
            }
            case 0xB2 -> callback.onCacheClear("正在清理缓存");
            case 0xB3 -> {
                if (data.length < 5) return;
                int seconds = ((data[2] & 0xFF) << 16) | ((data[3] & 0xFF) << 8) | (data[4] & 0xFF);
                callback.onDone(new EcgBean(String.valueOf(seconds), String.valueOf(data[1] & 0xFF), null,
                        new String(data, 5, data.length - 5, StandardCharsets.US_ASCII)));
            }
            default -> {
            }
        }
    }
}
