// Stand-in for the ECG SDK, which no registry serves.
package com.yyh.sdk.ecg.biz;

import com.yyh.sdk.ecg.bean.EcgBean;

public interface DynamicEcgCallback {
    void onCacheClear(String message);

    void onReceiving(int state, String text, String hasTime, int progress, int rr);

    void onDone(EcgBean ecgBean);

    void onSendCMD(byte[] bytes);
}
