// Stand-in for the watch SDK, which no registry serves.
package com.yucheng.ycbtsdk.support.core;

import java.util.UUID;

/**
 * Writes the SDK's frames to the watch.
 */
public interface SupportSender {
    void sendData(UUID serviceUUID, UUID uuid, byte[] bytes);
}
