// Stand-in for the watch SDK, which no registry serves.
package com.yucheng.ycbtsdk.response;

import java.util.HashMap;

public interface BleDataResponse {
    void onDataResponse(int code, float ratio, HashMap map);
}
