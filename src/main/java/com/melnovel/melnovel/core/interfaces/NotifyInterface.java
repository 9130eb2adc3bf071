/*
 * A listener that names its NotifyType through getType and takes NotifyResp messages through
 * message.
 */
package com.melnovel.melnovel.core.interfaces;

import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;

public interface NotifyInterface {
    NotifyType getType();

    void message(NotifyResp<?> resp);
}
