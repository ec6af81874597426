/*
 * Shows the comments saved for one MAC, passed in the 'mac' extra, and lets the user add a new
 * one. Each comment is a comentarios row with its text in the comentarios column. Rows that only
 * carry a name, as AddMe inserts, are filtered out of the list. The name at the top comes from the
 * row whose nombre is set. Saving inserts a row and closes the screen, so the list is rebuilt only
 * when the screen opens again.
 */
package com.garnovan.cootel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovan.cootel.adapters.Comment;
import com.garnovan.cootel.adapters.CommentAdapter;

import java.util.ArrayList;

public class Comentarios extends AppCompatActivity {




    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comentarios);

        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so the caller must send them.
        // A missing 'mac' key gives an empty string.
        final String mac = extras.getString("mac","");

        Button btnCancelar = findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button btnGuardar = findViewById(R.id.btnGuardar);
        btnGuardar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                EditText mEdit   = findViewById(R.id.comentario);
                // Text that is only whitespace counts as empty, and the stored text is trimmed
                // too.
                if (mEdit.getText().toString().trim().equals("")){
                    Toast.makeText(Comentarios.this,"Por favor complete el formulario",Toast.LENGTH_SHORT).show();
                    return;
                }
                SQLiteOpenHelper helper = new DatabaseHelper(getApplicationContext());
                SQLiteDatabase db = helper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("mac",mac);
                values.put("comentarios",mEdit.getText().toString().trim());
                try{
                    // Only mac and the text are set here; fecha and id are not.
                    db.insertOrThrow("comentarios",null,values);
                }catch (SQLException e){
                    Toast.makeText(Comentarios.this,"No se ha podido guardar el comentario",Toast.LENGTH_SHORT).show();
                    return;
                }finally {
                    db.close();
                    helper.close();
                }
                Toast.makeText(Comentarios.this,"El comentario fue guardado correctamente",Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        TextView mMac = findViewById(R.id.mac);
        mMac.setText(mac);

        TextView mNombre = findViewById(R.id.nombre);
        // This lookup uppercases the MAC and doubles its quotes to build the literal. The list
        // query below binds the MAC exactly as passed, so only a MAC already in uppercase matches
        // both.
        mNombre.setText(CpeHelper.queryValue("select nombre from comentarios where mac = '"+mac.toUpperCase().replace("'","''")+"' and nombre != '' and nombre is not null","nombre",getApplicationContext()));

        ArrayList<Comment> data = new ArrayList<Comment>();

        SQLiteOpenHelper helper = new DatabaseHelper(getApplicationContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Newest first by id. fecha is read as text and shown as stored.
        Cursor cursor = db.rawQuery("select * from comentarios where mac = ? and comentarios is not null and comentarios != '' order by id desc", new String[]{mac});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {

                Comment o = new Comment();
                o.setText(cursor.getString(cursor.getColumnIndex("comentarios")));
                o.setDate(cursor.getString(cursor.getColumnIndex("fecha")));

                data.add(o);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        helper.close();

        RecyclerView recycler= findViewById(R.id.recycler_view);

        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        recycler.setLayoutManager(llm);


        GridLayoutManager lLayout = new GridLayoutManager(this, 1);
        // A one-column grid that replaces the linear manager set just above.
        recycler.setLayoutManager(lLayout);

        RecyclerView.Adapter ar = new CommentAdapter(data,this);
        recycler.setAdapter(ar);

    }
}
