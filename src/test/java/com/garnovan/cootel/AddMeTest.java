/*
 * Drives the AddMe screen. Guardar checks the MAC text, stores new MACs with their description and
 * opens Accesos. Escanear hands scanning to an external scanner and reverses the cipher of the
 * scanned text.
 */
package com.garnovan.cootel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class AddMeTest extends ScreenTest {

    private Intent guardar(AddMe addMe, String mac, String descripcion) {
        ((EditText) addMe.findViewById(R.id.mac)).setText(mac);
        ((EditText) addMe.findViewById(R.id.descripcion)).setText(descripcion);
        addMe.findViewById(R.id.btnGuardar).performClick();
        // Returns null when Guardar opened nothing, as happens for a rejected MAC.
        return shadowOf(addMe).getNextStartedActivity();
    }

    @Test
    public void guardarStoresANewMacWithItsNameAndRejectsBadOrKnownOnes() {
        AddMe addMe = Robolectric.buildActivity(AddMe.class).setup().get();
        // Lower-case hex is rejected here, so only upper-case MACs are accepted as typed.
        assertEquals(null, guardar(addMe, "aa:bb:cc:dd:ee:ff", "Tablet"));
        assertEquals("Por favor ingrese una MAC válida", ShadowToast.getTextOfLatestToast());
        assertEquals("", CpeHelper.queryValue("select mac from macs", "mac", context));

        // The returned intent is reused to open Accesos, so the new row can be read back.
        Intent accesos = guardar(addMe, "AA:BB:CC:DD:EE:FF", "Tablet");
        RecyclerView list = Robolectric.buildActivity(Accesos.class, accesos).setup().get().findViewById(R.id.macs);
        assertEquals("AA:BB:CC:DD:EE:FF", text(row(list, 0), R.id.mac));
        assertEquals("Tablet", text(row(list, 0), R.id.name));

        // A known MAC is not stored again, yet Accesos still opens after the toast.
        assertEquals(Accesos.class.getName(), guardar(addMe, "AA:BB:CC:DD:EE:FF", "Otra").getComponent().getClassName());
        assertEquals("El MAC AA:BB:CC:DD:EE:FF ya se encontraba en el control de accesos", ShadowToast.getTextOfLatestToast());

        // Dashes are accepted and stored as colons, as the last row shows.
        assertEquals(Accesos.class.getName(), guardar(addMe, "AA-BB-CC-DD-EE-01", "Teléfono").getComponent().getClassName());
        assertEquals("AA:BB:CC:DD:EE:01", CpeHelper.queryValue("select mac from macs order by id desc", "mac", context));
    }

    @Test
    public void escanearPutsTheScannedMacIntoTheField() {
        AddMe addMe = Robolectric.buildActivity(AddMe.class).setup().get();
        addMe.findViewById(R.id.btnEscanear).performClick();
        Intent scan = shadowOf(addMe).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());

        String scanned = CpeHelper.encryptWithFixedKey("AA:BB:CC:DD:EE:FF");
        // Confirms that the cipher changed the text, so the field's value proves that AddMe
        // reversed it.
        assertNotEquals("AA:BB:CC:DD:EE:FF", scanned);
        // Delivers the scanner's result as if the SCAN activity had returned it.
        shadowOf(addMe).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", scanned));
        assertEquals("AA:BB:CC:DD:EE:FF", ((EditText) addMe.findViewById(R.id.mac)).getText().toString());
    }

    @Test
    public void escanearOpensTheStoreWhenNoScannerIsInstalled() {
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.zxing.client.android"));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        storeApp.activityInfo.name = "Store";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        // With checks on, starting an intent that nothing resolves throws. Only the store intent
        // registered above can start, so the scanner intent fails.
        shadowOf((Application) context).checkActivities(true);

        AddMe addMe = Robolectric.buildActivity(AddMe.class).setup().get();
        addMe.findViewById(R.id.btnEscanear).performClick();
        assertEquals(store.getData(), shadowOf(addMe).getNextStartedActivity().getData());
    }
}
