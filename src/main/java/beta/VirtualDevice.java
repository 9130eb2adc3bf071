package beta;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.models.Check;
import com.melnovel.melnovel.core.models.ParmsModel;

import java.util.UUID;

/**
 * A device for results that come with no BLE link, such as the KangYun camera checks. It sends
 * nothing.
 */
public class VirtualDevice extends Device {
    @Override
    public String getModel() {
        return "VirtualDevice";
    }

    @Override
    public void send(Check check, UUID cmdId, ParmsModel params) {
    }

    @Override
    public void send(byte[] orders, boolean sign) {
    }
}
