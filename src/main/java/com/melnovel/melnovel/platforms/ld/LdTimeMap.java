/*
 * Map preset with Type "2" that carries the given time under Date, with Param "Time".
 */
package com.melnovel.melnovel.platforms.ld;

import java.util.HashMap;

class LdTimeMap extends HashMap<Object, Object> {
    public LdTimeMap(String time) {
        this.put("Type", "2");
        this.put("Date", time);
        this.put("Param", "Time");
    }
}
