/*
 * The action a Cmd runs, given the device and the caller's parameters.
 */
package open;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.models.ParmsModel;

public interface CmdCallback {
    void send(Device device, ParmsModel params);
}
