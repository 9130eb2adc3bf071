/*
 * Abstract base for device commands; subclasses implement decode, and dispatch forwards to it.
 */
package melnovel;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;

public abstract class DeviceCommand {
    public Device device;
    /**
     * Both byte arrays start empty rather than null.
     */
    public byte[] data = new byte[0];
    public byte[] bytes = new byte[0];
    public CmdType cmdType = CmdType.unknown;

    public abstract void decode(DecodeInterface decodeInterface);

    /**
     * Currently identical to calling decode directly.
     */
    public void dispatch(DecodeInterface decodeInterface) {
        decode(decodeInterface);
    }
}
