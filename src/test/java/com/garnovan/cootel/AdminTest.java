/*
 * Tests the Admin screen's account form. It shows the stored account, and Restaurar refills the
 * default after confirmation. Guardar validates the login and IP, and the new account is stored
 * and the screen closed only after the modem accepts it.
 */
package com.garnovan.cootel;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import hashing.HashUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AdminTest extends ScreenTest {

    private Admin open() {
        return Robolectric.buildActivity(Admin.class).setup().get();
    }

    /**
     * Reads one of the screen's EditText fields as a plain string.
     */
    private static String text(Admin admin, int field) {
        return ((EditText) admin.findViewById(field)).getText().toString();
    }

    /**
     * Fills all three fields before a single Guardar click, so each case sets the whole form.
     */
    private static void guardar(Admin admin, String login, String password, String ip) {
        ((EditText) admin.findViewById(R.id.login)).setText(login);
        ((EditText) admin.findViewById(R.id.password)).setText(password);
        ((EditText) admin.findViewById(R.id.ip)).setText(ip);
        admin.findViewById(R.id.btnGuardar).performClick();
    }

    @Test
    public void fieldsShowTheStoredAccountAndRestaurarFillsTheDefault() {
        Admin admin = open();
        assertEquals("admin", text(admin, R.id.login));
        assertEquals("Cl@r0", text(admin, R.id.password));
        // Shows loopback rather than the seeded address, because ScreenTest's @Before rewrote
        // ip_modem.
        assertEquals("127.0.0.1", text(admin, R.id.ip));

        admin.findViewById(R.id.btnRestaurar).performClick();
        // Restaurar asks for confirmation first; the fields change only after the positive button.
        continuar();
        assertEquals("192.168.1.1", text(admin, R.id.ip));
    }

    @Test
    public void guardarRejectsAnEmptyLoginOrABadIpAndStoresNothing() {
        Admin admin = open();
        // A single space counts as an empty login.
        guardar(admin, " ", "secreto", "127.0.0.1");
        assertEquals("Por favor ingrese el nombre de usuario", ShadowToast.getTextOfLatestToast());
        // The last octet is over 255, so the address is rejected.
        guardar(admin, "root", "secreto", "127.0.0.256");
        assertEquals("Por favor ingrese una dirección IP válida", ShadowToast.getTextOfLatestToast());
        assertEquals("admin", CpeHelper.getConfigValue("login_modem", context));
        assertEquals("Cl@r0", CpeHelper.getConfigValue("password_modem", context));
    }

    @Test
    public void guardarShowsTheErrorAndKeepsTheStoredAccountWhenTheModemDoesNotAnswer() throws Exception {
        Admin admin = open();
        guardar(admin, "root", "secreto", "127.0.0.1");
        // No modem is running, so the background request fails and its toast is the signal to
        // check.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ocurrió un error al intentar actualizar la cuenta de administración"));
        assertFalse(admin.isFinishing());
        assertEquals("admin", CpeHelper.getConfigValue("login_modem", context));
        assertEquals("Cl@r0", CpeHelper.getConfigValue("password_modem", context));
    }

    @Test
    public void guardarStoresTheAccountAndSendsItToTheModem() throws Exception {
        startModem("");
        Admin admin = open();
        guardar(admin, "root", "secreto", "127.0.0.1");
        // The screen finishing marks success, and only then does the stored account change.
        waitFor(admin::isFinishing);
        assertEquals("La cuenta de administración fue actualizada correcamente", ShadowToast.getTextOfLatestToast());
        assertEquals("root", CpeHelper.getConfigValue("login_modem", context));
        assertEquals("secreto", CpeHelper.getConfigValue("password_modem", context));
        waitFor(() -> modem.lastAccount != null);
        // The modem receives the password's MD5 hex, not the text typed.
        assertEquals("login=root&password=" + HashUtil.md5Hex("secreto".getBytes("UTF-8"), 0), modem.lastAccount);
    }
}
