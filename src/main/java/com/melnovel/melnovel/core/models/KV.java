/*
 * Immutable triple of strings: a key, its value and a name.
 */
package com.melnovel.melnovel.core.models;

public final class KV {
    public final String key;
    public final String value;
    public final String name;

    public KV(String key, String value, String name) {
        this.key = key;
        this.value = value;
        this.name = name;
    }
}
