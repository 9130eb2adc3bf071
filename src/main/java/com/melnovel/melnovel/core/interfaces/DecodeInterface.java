/*
 * Receives a decoder's result; the decoders shown pass a Map.
 */
package com.melnovel.melnovel.core.interfaces;

public interface DecodeInterface {
    void onDecoded(Object result);
}
