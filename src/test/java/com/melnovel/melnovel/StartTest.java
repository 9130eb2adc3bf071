/*
 * Checks that setContext on the Melnovel singleton keeps the application and registers a Bluetooth
 * state receiver and a camera-result receiver. It also checks that setContext removes a log file
 * dated yesterday and keeps today's. The log files are created before the call so that the cleanup
 * finds them.
 */
package com.melnovel.melnovel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.kangyun.camera.ui.activity.KangYunUI;
import com.melnovel.melnovel.core.receivers.BleStateReceiver;
import com.melnovel.melnovel.platforms.ky.PlatformKyReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void setContextCreatesThePlatformsRegistersReceiversAndCleansLogs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // mkdirs must return true, which means the logs directory did not exist before this test
        // made it.
        File logs = new File(app.getFilesDir(), "logs");
        assertTrue(logs.mkdirs());
        // Names follow "log_" plus yyyy-MM-dd in the default locale; yesterday is now minus
        // 86,400,000 ms, which is 24 hours.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        File today = new File(logs, "log_" + format.format(new Date()));
        File yesterday = new File(logs, "log_" + format.format(new Date(System.currentTimeMillis() - 86_400_000L)));
        assertTrue(today.createNewFile() && yesterday.createNewFile());

        Melnovel.getSingle().setContext(app);

        assertSame(app, Melnovel.getSingle().getContext());
        // Each receiver is found by its class and by the action its filter accepts, not by the
        // order or the number of registered receivers.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w ->
                w.broadcastReceiver instanceof BleStateReceiver && w.intentFilter.hasAction(BluetoothAdapter.ACTION_STATE_CHANGED)));
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w ->
                w.broadcastReceiver instanceof PlatformKyReceiver && w.intentFilter.hasAction(KangYunUI.ACTION_RESULT)));
        // Only these two cases are checked: a file dated today survives and a file dated one day
        // back is deleted.
        assertTrue(today.exists());
        assertFalse(yesterday.exists());
    }
}
