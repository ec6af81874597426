/*
 * Checks that Comentarios, opened for one MAC, refuses a blank comment and stores a trimmed one.
 * When reopened, it shows the name stored for that MAC and lists the comment with the time SQLite
 * gave it.
 */
package com.garnovan.cootel;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ComentariosTest extends ScreenTest {

    private Comentarios open() {
        // The screen reads its MAC from the "mac" extra.
        Intent intent = new Intent(context, Comentarios.class).putExtra("mac", "AA:BB:CC:DD:EE:FF");
        return Robolectric.buildActivity(Comentarios.class, intent).setup().get();
    }

    private void guardar(Comentarios comentarios, String text) {
        ((EditText) comentarios.findViewById(R.id.comentario)).setText(text);
        comentarios.findViewById(R.id.btnGuardar).performClick();
    }

    @Test
    public void guardarStoresACommentThatIsListedWithItsDateUnderTheName() {
        // Seeds a name with no comment text; the fecha default fills in the date.
        CpeHelper.executeSql("insert into comentarios (mac, nombre) values ('AA:BB:CC:DD:EE:FF', 'Tablet')", context);
        Comentarios comentarios = open();
        guardar(comentarios, "   ");
        assertEquals("Por favor complete el formulario", ShadowToast.getTextOfLatestToast());
        assertFalse(comentarios.isFinishing());

        // Surrounding spaces are trimmed before storing, as the listed text shows.
        guardar(comentarios, " Sin acceso de noche ");
        assertTrue(comentarios.isFinishing());

        comentarios = open();
        assertEquals("Tablet", ((TextView) comentarios.findViewById(R.id.nombre)).getText().toString());
        RecyclerView list = comentarios.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Sin acceso de noche", text(row(list, 0), R.id.comentario));
        // Matches the yyyy-MM-dd HH:mm:ss text that datetime('now','localtime') produces.
        assertTrue(text(row(list, 0), R.id.fecha).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }
}
