package melnovel;

import com.melnovel.melnovel.core.models.BleService;

import java.util.List;
import java.util.UUID;

/**
 * The BLE services a platform uses. A subclass overrides getServices or getUdids; each returns the
 * other by default.
 */
public abstract class ServiceBase {
    public int index = 0;
    // Client characteristic configuration descriptor
    public final UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public List<BleService> getServices() {
        return getUdids();
    }

    public List getUdids() {
        return getServices();
    }
}
