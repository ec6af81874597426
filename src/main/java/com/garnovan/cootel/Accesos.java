/*
 * Shows the stored MAC access list in a two-column grid and lets the user push it to the modem,
 * change the filter mode or open the screen that adds a MAC. onCreate reads the macs table joined
 * to the names in comentarios, copies each row into a MacEntry and hands the list to
 * MacAccessAdapter. The static current reference is set first, so getInstance can serve as the
 * Context for the config lookup, database helper and views. Saving runs ModemClient.applyMacFilter
 * on a worker thread and reports back through runOnUiThread.
 */
package com.garnovan.cootel;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.garnovan.cootel.adapters.MacAccessAdapter;
import com.garnovan.cootel.adapters.MacEntry;

import java.util.ArrayList;

public class Accesos extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before anything else, because getInstance is used as the Context further down in
        // this method.
        current = this;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accesos);

        Button btnGuardar = findViewById(R.id.btnGuardarAccesos);
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled for the whole save so a second tap cannot start a second thread; both
                // the success and the error branch enable it again.
                findViewById(R.id.btnGuardarAccesos).setEnabled(false);
                Toast.makeText(Accesos.this,"Guardando Accesos",Toast.LENGTH_SHORT).show();
                (new Thread(){
                    public void run(){
                        try {
                            // Runs off the UI thread. Any exception lands in the catch below, and
                            // its message is appended to the error toast.
                            ModemClient.applyMacFilter();
                            Accesos.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Accesos.this,"Los accesos fueron guardados correcamente",Toast.LENGTH_SHORT).show();
                                    findViewById(R.id.btnGuardarAccesos).setEnabled(true);
                                }
                            });
                        }catch (Exception e){
                            Accesos.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Accesos.this,"Ocurrió un error al intentar guardar los accesos "+e.getMessage(),Toast.LENGTH_SHORT).show();
                                    findViewById(R.id.btnGuardarAccesos).setEnabled(true);
                                }
                            });
                        }
                    }
                }).start();
            }
        });

        Button btnAgregar = findViewById(R.id.btnAgregar);
        btnAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AddMe starts a fresh Accesos after a successful insert or a duplicate, which is
                // how this list gets reloaded.
                Intent intent = new Intent(Accesos.this,AddMe.class);
                startActivity(intent);
            }
        });

        Button btnCancelar = findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String modoActual = CpeHelper.getConfigValue("modo",Accesos.getInstance());
        Spinner modo = findViewById(R.id.modo);
        // The spinner index is stored as text in config row 'modo'. Integer.valueOf throws
        // NumberFormatException if it is not a whole number, and the index must be within the
        // spinner's items.
        modo.setSelection(Integer.valueOf(modoActual));
        modo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Writes the chosen index back, e.g. picking the second item stores '1'. The
                // position is an int, so nothing in it needs quoting.
                CpeHelper.executeSql("update config set valor = '"+position+"' where variable = 'modo'",Accesos.getInstance());
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        DatabaseHelper dh = new DatabaseHelper(getInstance());
        SQLiteDatabase db = dh.getWritableDatabase();


        // The left join keeps MACs with no name, whose nombre reads as null, and ignores empty
        // names. A MAC with several named comentarios rows comes back once per row. The highest id
        // comes first.
        Cursor cursor = db.rawQuery("select macs.*, comentarios.nombre from macs left join comentarios on comentarios.mac = macs.mac and comentarios.nombre != '' and comentarios.nombre is not null order by macs.id desc", null);

        ArrayList<MacEntry> data = new ArrayList<MacEntry>();

        // The count check keeps the do/while from reading an empty cursor; an empty table gives an
        // empty grid.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                MacEntry m = new MacEntry();
                m.setMac(cursor.getString(cursor.getColumnIndex("mac")));
                m.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                m.setName(cursor.getString(cursor.getColumnIndex("nombre")));
                data.add(m);
            } while (cursor.moveToNext());
        }
        // Every row is copied into data before closing, so the adapter never touches the cursor.
        cursor.close();
        db.close();
        dh.close();




        RecyclerView recycler= findViewById(R.id.macs);
        LinearLayoutManager llm = new LinearLayoutManager(getInstance());

        recycler.setLayoutManager(llm);


        GridLayoutManager lLayout = new GridLayoutManager(getInstance(), 2);
        // Replaces the LinearLayoutManager set above, so the items show in two columns.
        recycler.setLayoutManager(lLayout);

        RecyclerView.Adapter a = new MacAccessAdapter(data,getInstance());
        recycler.setAdapter(a);
        a.notifyDataSetChanged();

    }

    /**
     * Holds the last Accesos created; getInstance returns null until onCreate has run.
     */
    private static Accesos current=null;
    public static Accesos getInstance(){
        return current;
    }

}
