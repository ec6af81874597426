/*
 * Opens the app's three screens from the main layout. Accesos and Admin start straight away.
 * Conectados first needs the modem's device list: a background thread fetches it into the
 * conectados table through ModemClient, and only then, back on the UI thread, is the screen
 * started. On any failure a toast shows the exception's message and no screen opens.
 */
package com.garnovan.cootel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

/**
 * The launcher: opens Conectados, once the modem's connected devices are loaded, Accesos and Admin.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btnConectados).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                (new Thread(){
                    public void run(){
                        try {
                            ModemClient.loadConnectedDevices(MainActivity.this);
                            // This runs only after loadConnectedDevices returns, so Conectados
                            // reads the rows just stored. startActivity and Toast go through
                            // runOnUiThread because this thread is not the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(MainActivity.this, Conectados.class));
                                }
                            });
                        }catch (Exception e){
                            // The message appends getMessage, for example the status text that
                            // ModemClient throws for an answer other than 200.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MainActivity.this,"Ocurrió un error al intentar leer los equipos conectados "+e.getMessage(),Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
            }
        });

        findViewById(R.id.btnAccesos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, Accesos.class));
            }
        });

        findViewById(R.id.btnAdmin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, Admin.class));
            }
        });
    }
}
