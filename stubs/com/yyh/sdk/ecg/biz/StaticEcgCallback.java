// Stand-in for the ECG SDK, which no registry serves.
package com.yyh.sdk.ecg.biz;

import com.yyh.sdk.ecg.bean.EcgBean;

public interface StaticEcgCallback {
    void onStartMeasure(long time);

    void onMeasureState(int state);

    void onNoEcgData(int seq, int battery, int isLeadOff, int heart, int temperature);

    void onEcgData(int count, float[] samples);

    void onDone(EcgBean ecgBean);

    void onStopMeasure();

    void onSendCMD(byte[] bytes);

    void onVersion(String version);
}
