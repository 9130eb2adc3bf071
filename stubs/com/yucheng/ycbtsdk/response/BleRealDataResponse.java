// Stand-in for the watch SDK, which no registry serves.
package com.yucheng.ycbtsdk.response;

import java.util.HashMap;

public interface BleRealDataResponse {
    void onRealDataResponse(int type, HashMap map);
}
