// Stand-in for the watch SDK, which no registry serves.
package com.yucheng.ycbtsdk.response;

import com.yucheng.ycbtsdk.bean.AIDataBean;

public interface BleAIDiagnosisResponse {
    void onAIDiagnosisResponse(AIDataBean aiDataBean);
}
