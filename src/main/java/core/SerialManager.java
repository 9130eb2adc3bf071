/*
 * Holds one serial port opened read-write as a file. init closes any previous port before opening
 * the path from SerialConfig.
 */
package core;

import com.melnovel.melnovel.core.configs.SerialConfig;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The serial port that SerialConfig names, open for reading and writing.
 */
public final class SerialManager {
    public static final SerialManager INSTANCE = new SerialManager();

    public RandomAccessFile port;

    public void init(SerialConfig config) {
        release();
        try {
            this.port = new RandomAccessFile(config.path, "rw");
        } catch (IOException e) {
            // If opening fails, port stays null because release already ran, and the failure
            // surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public void release() {
        try {
            if (port != null) port.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            port = null;
        }
    }
}
