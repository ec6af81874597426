/*
 * Follows the app from the launcher. Conectados fetches the modem's device list and shows it with
 * this device first and marked. A tap adds a device to the access filter after confirmation, and a
 * long press opens its comments. A failed fetch shows a toast instead of opening anything.
 */
package com.garnovan.cootel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LauncherTest extends ScreenTest {

    private Intent click(Activity activity, int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void conectadosListsTheModemsDevicesAndAddsOneToAccesos() throws Exception {
        String own = CpeHelper.getMacAddress();
        // The modem lists this device second, so finding it in row 0 below shows that Conectados
        // puts it first.
        startModem("11:22:33:44:55:66\t192.168.1.20\tTablet\n" + own + "\t192.168.1.10\tEste telefono\n");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnConectados).performClick();
        // A one-element array lets the lambda hand back the intent it took.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent, so it is kept on the first poll that returns
        // one.
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Conectados.class.getName(), started[0].getComponent().getClassName());

        Conectados conectados = Robolectric.buildActivity(Conectados.class, started[0]).setup().get();
        RecyclerView list = conectados.findViewById(R.id.conectados);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView ownMac = row(list, 0).findViewById(R.id.mac);
        assertEquals(own, ownMac.getText().toString());
        assertEquals("Tablet", text(row(list, 1), R.id.name));
        assertEquals("192.168.1.20", text(row(list, 1), R.id.ip));

        Drawable marked = ownMac.getBackground();
        assertEquals(R.drawable.refresh, shadowOf(marked).getCreatedFromResId());
        row(list, 0).performClick();
        // Tapping this device's own row only shows a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Este es el MAC de este dispositivo"));

        row(list, 1).performClick();
        continuar();
        assertEquals(Accesos.class.getName(), shadowOf(conectados).getNextStartedActivity().getComponent().getClassName());
        // The added row keeps the device's ip and name from conectados.
        assertEquals("192.168.1.20 Tablet", CpeHelper.queryValue("select ip || ' ' || name as v from macs where mac = '11:22:33:44:55:66'", "v", context));
        row(list, 1).performClick();
        continuar();
        // Adding the same MAC a second time stores nothing but still opens Accesos.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("ya se encontraba en el control de accesos"));
        assertEquals(Accesos.class.getName(), shadowOf(conectados).getNextStartedActivity().getComponent().getClassName());

        row(list, 1).performLongClick();
        Intent comentarios = shadowOf(conectados).getNextStartedActivity();
        assertEquals(Comentarios.class.getName(), comentarios.getComponent().getClassName());
        // The long-pressed row's MAC is passed as the "mac" extra.
        assertEquals("11:22:33:44:55:66", comentarios.getStringExtra("mac"));
    }

    @Test
    public void conectadosShowsTheErrorWhenTheModemDoesNotAnswer() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnConectados).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ocurrió un error"));
        // Without a modem the load fails, so the launcher opens no screen.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void accesosAndAdminOpenTheirScreens() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Accesos.class.getName(), click(main, R.id.btnAccesos).getComponent().getClassName());
        assertEquals(Admin.class.getName(), click(main, R.id.btnAdmin).getComponent().getClassName());
    }
}
