package com.melnovel.melnovel.platforms.ky;

import com.melnovel.melnovel.core.interfaces.DecodeInterface;

import melnovel.DeviceCommand;

class DecodeKy extends DeviceCommand {

    /**
     * Stays null until decode is called; both KangYun result paths skip delivery while null.
     */
    public DecodeInterface callback;

    // Only keeps the callback; results are pushed in from the KangYun callbacks
    @Override
    public final void decode(DecodeInterface callback) {
        this.callback = callback;
    }
}
