/*
 * Adds one MAC address, with a description, to the access list. The MAC is typed in or comes from
 * a QR scan handed to an external scanner app, whose result arrives in onActivityResult. On save
 * the text is normalised and checked against a MAC pattern, and the macs table is searched for a
 * duplicate. A new MAC gets a macs row and then a comentarios row holding the description as
 * nombre; if the second insert fails, the first row is deleted. Both the duplicate path and the
 * success path start Accesos to show the list again.
 */
package com.garnovan.cootel;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

public class AddMe extends AppCompatActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

            // Request code 0 is the one the scan button uses. A scan that does not return
            // RESULT_OK leaves the field unchanged.
            if (requestCode == 0)
        {
            if (resultCode == RESULT_OK)
            {
                // get String data from Intent
                String contents = intent.getStringExtra("SCAN_RESULT");

                EditText mac = findViewById(R.id.mac);
                // The scanned text goes through CpeHelper.encryptWithFixedKey before it is shown.
                // On save, the save button checks that output against the MAC pattern like typed
                // text.
                mac.setText(CpeHelper.encryptWithFixedKey(contents));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        current=this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_me);

        Button btnCancelar = findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button btnEscanear = findViewById(R.id.btnEscanear);
        btnEscanear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Starts an external scanner by its intent action. If no app handles that
                    // action, startActivityForResult throws ActivityNotFoundException, which is
                    // caught below, and the store page for the scanner opens instead.
                    Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                    intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                    startActivityForResult(intent, 0);
                } catch (Exception e) {

                    Uri marketUri = Uri.parse("market://details?id=com.google.zxing.client.android");
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
                    startActivity(marketIntent);

                }
            }
        });

        Button btnGuardar = findViewById(R.id.btnGuardar);
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editmac = findViewById(R.id.mac);
                EditText editdesc = findViewById(R.id.descripcion);

                // Hyphens become colons before matching, so a MAC is stored in the colon form with
                // uppercase hex. "AA-BB-CC-DD-EE-FF" becomes "AA:BB:CC:DD:EE:FF".
                String mac = editmac.getText().toString().replaceAll("-",":");

                // Only uppercase hex digits match, so 'aa:bb:cc:dd:ee:ff' is rejected. Hyphens are
                // already colons at this point, so the [:-] class only ever meets ':'.
                String MACPATTERN = "^([0-9A-F]{2}[:-]){5}([0-9A-F]{2})$";
                boolean isMacFormatOk = Pattern.matches(MACPATTERN,mac);

                if (!isMacFormatOk){
                    Toast.makeText(AddMe.this,"Por favor ingrese una MAC válida",Toast.LENGTH_SHORT).show();
                    return;
                }



                DatabaseHelper dh = new DatabaseHelper(AddMe.getInstance());
                SQLiteDatabase db = dh.getWritableDatabase();
                Cursor cursor = db.rawQuery("select * from macs where mac = '"+mac+"'", null);
                // Zero rows means the MAC is new. The else branch handles a duplicate and writes
                // nothing.
                if (cursor.getCount()==0){
                    cursor.close();

                    Cursor cursorConectados = db.rawQuery("select * from conectados where mac = '"+mac+"'", null);
                    cursorConectados.moveToFirst();
                    cursorConectados.close();
                    ContentValues values= new ContentValues();
                    values.put("mac",mac);
                    values.put("ip","");
                    // The description goes into macs.name here and into comentarios.nombre below;
                    // Accesos shows the latter.
                    values.put("name",editdesc.getText().toString());

                    db.close();
                    dh.close();
                    dh = new DatabaseHelper(AddMe.getInstance());
                    db = dh.getWritableDatabase();
                    try {
                        // insertOrThrow raises SQLException instead of returning -1, so a failed
                        // insert shows the toast and leaves the screen open. The finally block
                        // closes the connection on both paths.
                        db.insertOrThrow("macs",null,values);
                    }catch (SQLException e){
                        Toast.makeText(AddMe.getInstance(),"El MAC " + mac + " no pudo ser agregado al control de accesos" ,Toast.LENGTH_SHORT).show();
                        return;
                    }finally {
                        db.close();
                        dh.close();
                    }


                    // A new connection is opened because the previous one was closed in the
                    // finally above.
                    dh = new DatabaseHelper(AddMe.getInstance());
                    db = dh.getWritableDatabase();
                    ContentValues values2 = new ContentValues();
                    values2.put("mac",mac);
                    values2.put("nombre",editdesc.getText().toString());
                    try{
                        // If this insert fails, the macs row inserted above is removed again.
                        db.insertOrThrow("comentarios",null,values2);
                    }catch (SQLException e){
                        // The database is still open here, so the delete runs before the close and
                        // the toast.
                        db.delete("macs","mac = ?",new String[]{mac});
                        db.close();
                        dh.close();
                        Toast.makeText(AddMe.getInstance(),"El MAC " + mac + " no pudo ser agregado al control de accesos" ,Toast.LENGTH_SHORT).show();
                        return;
                    }

                    db.close();
                    dh.close();


                    Intent intent = new Intent(AddMe.getInstance(),Accesos.class);
                     // Starts a new Accesos without calling finish, so AddMe stays on the back
                     // stack beneath it.
                     AddMe.getInstance().startActivity(intent);

                }else{
                    cursor.close();
                    db.close();
                    dh.close();
                    Toast.makeText(AddMe.getInstance(),"El MAC " + mac + " ya se encontraba en el control de accesos" ,Toast.LENGTH_SHORT).show();


                    Intent intent = new Intent(AddMe.getInstance(),Accesos.class);
                    AddMe.getInstance().startActivity(intent);
                }

            }
        });

    }

    /**
     * Holds the last AddMe created; the click handlers use getInstance as their Context.
     */
    private static AddMe current=null;
    public static AddMe getInstance(){
        return current;
    }
}
