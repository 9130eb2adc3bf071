// Stand-in for the ECG SDK, which no registry serves: its own small framing, not the vendor's protocol.
package com.yyh.sdk.ecg.biz;

import com.yyh.sdk.ecg.bean.EcgBean;

/**
 * A short recording. Start is E1 01 and the length in seconds (2 bytes), stop E1 00. The recorder
 * sends A1 state, A2 count and samples (2 bytes each, µV), A3 status with no ECG (seq, battery,
 * lead-off, heart rate, temperature: a byte each), A4 heart rate and length (2 bytes) once the
 * record is done.
 */
public class StaticEcgBiz {
    private static int length = 60;
    public final StaticEcgCallback callback;

    public StaticEcgBiz(StaticEcgCallback callback) {
        this.callback = callback;
    }

    public static void setLength(int seconds) {
        length = seconds;
    }

    public byte[] startMeasure() {
        return new byte[]{(byte) 0xE1, 0x01, (byte) (length >> 8), (byte) length};
    }

    public byte[] stopMeasure() {
        return new byte[]{(byte) 0xE1, 0x00};
    }

    public void onNotify(byte[] data) {
        if (data.length < 2) return;
        switch (data[0] & 0xFF) {
            case 0xA1 -> callback.onMeasureState(data[1]);
            case 0xA2 -> {
                float[] samples = new float[(data.length - 2) / 2];
                for (int i = 0; i < samples.length; i++) {
                    samples[i] = (short) (((data[2 + 2 * i] & 0xFF) << 8) | (data[3 + 2 * i] & 0xFF)) / 1000f;
                }
                callback.onEcgData(data[1] & 0xFF, samples);
            }
            case 0xA3 -> {
                if (data.length < 6) return;
                callback.onNoEcgData(data[1] & 0xFF, data[2] & 0xFF, data[3] & 0xFF, data[4] & 0xFF, data[5] & 0xFF);
            }
            case 0xA4 -> {
                if (data.length < 4) return;
                int seconds = ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
                callback.onDone(new EcgBean(String.valueOf(seconds), String.valueOf(data[1] & 0xFF), null, null));
            }
            default -> {
            }
        }
    }
}
