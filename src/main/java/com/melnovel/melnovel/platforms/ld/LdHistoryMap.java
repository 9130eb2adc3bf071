/*
 * Map preset with Type "5", the code DecodeLd treats as history.
 */
package com.melnovel.melnovel.platforms.ld;

import java.util.HashMap;

class LdHistoryMap extends HashMap<Object, Object> {
    public LdHistoryMap() {
        this.put("Type", "5");
    }
}
