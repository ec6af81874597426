/*
 * Base of the screen tests. Before each test it points config.ip_modem at loopback, so ModemClient
 * reaches the server that startModem creates on port 80, and after each test it stops that server.
 * waitFor bridges the screens' background threads and Robolectric's main looper, and the other
 * helpers read list rows and confirm dialogs.
 */
package com.garnovan.cootel;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import modem.ModemStandIn;

import static org.junit.Assert.fail;

/** Shared by the screen tests: the modem stand-in at 127.0.0.1 and waits for the screens' threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    protected Context context;
    protected ModemStandIn modem;

    @Before
    public void pointAtLoopback() {
        context = RuntimeEnvironment.getApplication();
        // Runs before any screen opens, so every request in the test goes to loopback.
        CpeHelper.executeSql("update config set valor = '127.0.0.1' where variable = 'ip_modem'", context);
    }

    @After
    public void stopModem() {
        if (modem != null) {
            // The server is stopped after each test so the next one can bind port 80 again.
            modem.stop();
        }
    }

    protected void startModem(String devices) throws Exception {
        // The device list is handed to the server as a temporary file of mac, ip and name lines.
        Path file = Files.createTempFile("devices", ".txt");
        Files.write(file, devices.getBytes("UTF-8"));
        modem = new ModemStandIn(file, 80);
    }

    /** Runs the main looper until the condition holds, which a screen's thread makes true. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 rounds of 20 ms, about 10 s, before failing.
        for (int i = 0; i < 500; i++) {
            // Runs the work that threads posted through runOnUiThread, which is usually what the
            // condition waits on.
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    protected static View row(RecyclerView list, int position) {
        // Works only for rows already laid out; otherwise the holder is null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Presses the latest dialog's positive button, then idles so the work it posts runs.
     */
    protected static void continuar() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
