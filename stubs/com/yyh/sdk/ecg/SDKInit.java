// Stand-in for the ECG SDK, which no registry serves: its own small framing, not the vendor's protocol.
package com.yyh.sdk.ecg;

import android.content.Context;

public final class SDKInit {
    public static final SDKInit INSTANCE = new SDKInit();

    public Context context;

    public void init(Context context) {
        this.context = context;
    }
}
