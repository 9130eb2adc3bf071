/*
 * Pairs a command's id, type and display name with either fixed unsigned bytes or a CmdCallback.
 * The callback constructor stores an empty byte array, and the bytes constructor leaves
 * customAction null, so a null customAction marks the byte form.
 */
package com.melnovel.melnovel.core.models;

import com.melnovel.melnovel.core.enums.CmdType;

import java.util.UUID;

import open.CmdCallback;

/**
 * A check's command: bytes sent through the platform's signing, or a customAction that sends by
 * itself.
 */
public final class Cmd {
    public final UUID id;
    public final byte[] unsign;
    public final CmdType cmdType;
    public final String name;
    public final CmdCallback customAction;

    public Cmd(UUID id, byte[] unsign, CmdType cmdType, String name) {
        this.id = id;
        this.unsign = unsign;
        this.cmdType = cmdType;
        this.name = name;
        this.customAction = null;
    }

    public Cmd(UUID id, CmdType cmdType, String name, CmdCallback customAction) {
        this.id = id;
        this.unsign = new byte[0];
        this.cmdType = cmdType;
        this.name = name;
        this.customAction = customAction;
    }
}
