/*
 * Gson TypeToken that captures HashMap<String, Object>, so JSON objects deserialize into that
 * generic type.
 */
package com.melnovel.melnovel.core.tools;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class HashMapTypeToken extends TypeToken<HashMap<String, Object>> {

    public HashMapTypeToken() {
    }
}
