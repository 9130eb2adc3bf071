// Stand-in for the breathalyzer library, which no registry serves: its own small framing, not the vendor's protocol.
package com.landstek.breathalyzer;

/**
 * Start is B0 01, stop B0 00. The device sends B1 state value, and for state 7 (the result)
 * B1 07 value unit.
 */
public class BacHlx {
    public interface BacHlxCb {
        void OnMeasureProgress(int bstate, int value, Object obj);

        void send(byte[] data);
    }

    public interface StopCb {
        void OnStop(boolean sent);
    }

    public static class Result {
        public final int Value;
        public final int Unit;

        public Result(int value, int unit) {
            this.Value = value;
            this.Unit = unit;
        }
    }

    private static final String[] UNITS = {"mg/100mL", "mg/L", "%BAC", "g/L"};

    public final BacHlxCb cb;

    public BacHlx(BacHlxCb cb) {
        this.cb = cb;
    }

    public void StartMeasure() {
        cb.send(new byte[]{(byte) 0xB0, 0x01});
    }

    public void StopMeasure(StopCb stopCb) {
        cb.send(new byte[]{(byte) 0xB0, 0x00});
        stopCb.OnStop(true);
    }

    public void IncommingData(byte[] data) {
        if (data.length < 3 || (data[0] & 0xFF) != 0xB1) return;
        int state = data[1];
        int value = data[2] & 0xFF;
        cb.OnMeasureProgress(state, value, state == 7 && data.length > 3 ? new Result(value, data[3]) : null);
    }

    public static String GetUnitName(int unit) {
        return unit >= 0 && unit < UNITS.length ? UNITS[unit] : "未知";
    }
}
