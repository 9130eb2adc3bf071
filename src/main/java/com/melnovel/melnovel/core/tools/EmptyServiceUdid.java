/*
 * A ServiceBase whose getUdids always returns an empty list; BasePlatform returns a new one by
 * default.
 */
package com.melnovel.melnovel.core.tools;

import java.util.Collections;
import java.util.List;

import melnovel.ServiceBase;

public final class EmptyServiceUdid extends ServiceBase {

    @Override
    public final List getUdids() {
        return Collections.emptyList();
    }
}
