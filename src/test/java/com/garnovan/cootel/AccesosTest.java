/*
 * Exercises the Accesos screen under Robolectric against the test modem and the real database. It
 * checks that the mode spinner is saved and restored and that a tapped row is deleted after
 * confirmation. It also checks that Guardar sends the filter in the background, with its button
 * disabled until the modem answers or fails.
 */
package com.garnovan.cootel;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccesosTest extends ScreenTest {

    private Accesos open() {
        // setup() runs the create, start and resume lifecycle, so the views and list are filled
        // before use.
        return Robolectric.buildActivity(Accesos.class).setup().get();
    }

    private void listMac(String mac) {
        // ip and name are left empty because only the MAC matters to these tests.
        CpeHelper.executeSql("insert into macs (mac, ip, name) values ('" + mac + "', '', '')", context);
    }

    @Test
    public void theChosenModeIsStoredAndShownAgain() {
        Spinner modo = open().findViewById(R.id.modo);
        // Position 2 is stored as modo "2", so the spinner position equals the mode value.
        modo.setSelection(2);
        // Lets the spinner's selection callback, posted to the main looper, run before the check.
        ShadowLooper.idleMainLooper();
        assertEquals("2", CpeHelper.getConfigValue("modo", context));
        assertEquals(2, ((Spinner) open().findViewById(R.id.modo)).getSelectedItemPosition());
    }

    @Test
    public void tappingARowAndContinuarDeletesItsMac() {
        listMac("11:22:33:44:55:66");
        Accesos accesos = open();
        row((RecyclerView) accesos.findViewById(R.id.macs), 0).performClick();
        continuar();
        assertEquals("", CpeHelper.queryValue("select mac from macs", "mac", context));
        assertTrue(accesos.isFinishing());
    }

    @Test
    public void guardarSendsTheModeAndMacsKeepingThisDevicesAccess() throws Exception {
        String own = CpeHelper.getMacAddress();
        startModem("");
        listMac("11:22:33:44:55:66");
        listMac(own);
        CpeHelper.executeSql("update config set valor = '2' where variable = 'modo'", context);
        open().findViewById(R.id.btnGuardarAccesos).performClick();
        // Guardar sends on its own thread, so the test idles the looper until the modem has
        // recorded a request.
        waitFor(() -> modem.lastFilter != null);
        assertEquals("modo=2&macs=11:22:33:44:55:66", modem.lastFilter);

        CpeHelper.executeSql("delete from macs where mac = '" + own + "'", context);
        CpeHelper.executeSql("update config set valor = '1' where variable = 'modo'", context);
        Button guardar = open().findViewById(R.id.btnGuardarAccesos);
        guardar.performClick();
        // lastFilter is already set from the first save, so the button being enabled again is what
        // signals that the second request has ended.
        waitFor(() -> guardar.isEnabled());
        assertEquals("modo=1&macs=11:22:33:44:55:66," + own, modem.lastFilter);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Los accesos fueron guardados"));
    }

    @Test
    public void guardarShowsTheErrorAndEnablesTheButtonWhenTheModemDoesNotAnswer() throws Exception {
        Button guardar = open().findViewById(R.id.btnGuardarAccesos);
        guardar.performClick();
        // No modem was started, so the request to loopback fails. The button stays disabled until
        // the thread reports back.
        assertFalse(guardar.isEnabled());
        waitFor(() -> guardar.isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ocurrió un error al intentar guardar los accesos"));
    }
}
