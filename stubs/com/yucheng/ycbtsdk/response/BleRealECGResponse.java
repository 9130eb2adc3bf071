// Stand-in for the watch SDK, which no registry serves.
package com.yucheng.ycbtsdk.response;

import java.util.HashMap;

public interface BleRealECGResponse {
    void onRealECGResponse(int type, HashMap map);
}
