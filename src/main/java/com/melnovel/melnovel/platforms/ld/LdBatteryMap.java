/*
 * Map preset with Type "3", the code DecodeLd treats as battery.
 */
package com.melnovel.melnovel.platforms.ld;

import java.util.HashMap;

class LdBatteryMap extends HashMap<Object, Object> {
    public LdBatteryMap() {
        this.put("Type", "3");
    }
}
