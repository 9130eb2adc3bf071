package open;

import com.melnovel.melnovel.protocols.ble.BleDevice;

import java.util.List;
import java.util.UUID;

/**
 * GATT events for a platform that speaks its own protocol. DEFAULT uses none: the SDK discovers,
 * subscribes and decodes by itself.
 */
public interface BleInterface {
    BleInterface DEFAULT = new BleInterface() {
    };

    default boolean isCustomProtocol() {
        return false;
    }

    /**
     * @return true to go on to service discovery
     */
    default boolean onConnectionState(BleDevice device, boolean connected) {
        return true;
    }

    default void onServices(BleDevice device, List<UUID> services) {
    }

    default void onCharacteristicData(BleDevice device, UUID service, UUID characteristic, byte[] data) {
    }

    default void onCharacteristicWrite(BleDevice device, UUID service, UUID characteristic, boolean success) {
    }

    default void onDescriptorWrite(BleDevice device, UUID characteristic, boolean success) {
    }

    default void onRssi(BleDevice device, int rssi) {
    }

    default void onMtu(BleDevice device, int packetSize, boolean success) {
    }

    default void appSetBleInterface(byte[] message) {
    }
}
