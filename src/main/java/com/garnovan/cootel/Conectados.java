/*
 * Lists the devices recorded in the conectados table, newest id first, in a two-column grid, and
 * closes on Cancelar. Each row is copied into a Device, and the cursor and database are closed
 * before ConnectedDeviceAdapter receives the list. getInstance returns the activity stored at the
 * start of onCreate and serves as the Context for the helper and views.
 */
package com.garnovan.cootel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.garnovan.cootel.adapters.ConnectedDeviceAdapter;
import com.garnovan.cootel.adapters.Device;

import java.util.ArrayList;

public class Conectados extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        current=this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conectados);

        Button btnCancelar = findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        DatabaseHelper dh = new DatabaseHelper(getInstance());
        SQLiteDatabase db = dh.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from conectados order by id desc", null);

        ArrayList<Device> data = new ArrayList<Device>();

        // Skipping the loop on zero rows keeps the do/while from reading an empty cursor; an empty
        // table gives an empty grid.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Device m = new Device();
                m.setMac(cursor.getString(cursor.getColumnIndex("mac")));
                m.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                m.setName(cursor.getString(cursor.getColumnIndex("name")));
                data.add(m);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        dh.close();

        RecyclerView recycler= findViewById(R.id.conectados);
        LinearLayoutManager llm = new LinearLayoutManager(getInstance());
        recycler.setLayoutManager(llm);

        GridLayoutManager lLayout = new GridLayoutManager(getInstance(), 2);
        // Replaces the linear manager just set, so the two-column grid is what shows.
        recycler.setLayoutManager(lLayout);

        RecyclerView.Adapter a = new ConnectedDeviceAdapter(data,getInstance());
        recycler.setAdapter(a);
        a.notifyDataSetChanged();
    }

    private static Conectados current=null;
    public static Conectados getInstance(){
        return current;
    }

}
