/*
 * Edits the login, password and IP used to reach the modem, all kept as rows of the config table.
 * onCreate fills the three fields from config. The restore button only refills the fields with
 * fixed defaults, after a confirmation dialog. saveAccount validates the input, keeps the old
 * config values, writes the new ones and then calls ModemClient.setAdminCredentials on a worker
 * thread. On success the screen closes; on any exception the old values are written back and an
 * error toast is shown.
 */
package com.garnovan.cootel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

public class Admin extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        current=this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        EditText login = findViewById(R.id.login);
        EditText ip = findViewById(R.id.ip);
        EditText password = findViewById(R.id.password);
        // The fields start with exactly what config holds. Nothing is written back until
        // saveAccount runs.
        final String loginStr = CpeHelper.getConfigValue("login_modem",getApplicationContext());
        final String passwordStr = CpeHelper.getConfigValue("password_modem",getApplicationContext());
        final String ipStr = CpeHelper.getConfigValue("ip_modem",getApplicationContext());
        login.setText(loginStr);
        ip.setText(ipStr);
        password.setText(passwordStr);

        Button btnCancelar = findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button btnRestaurar = findViewById(R.id.btnRestaurar);
        btnRestaurar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only edits the three fields. The values reach config and the modem
                // only when Guardar then calls saveAccount.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getInstance());
                // set title
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setTitle("Brenvale");

                // set dialog message
                alertDialogBuilder
                        .setMessage("Seguro que desea restaurar la cuenta por defecto?")

                        .setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                EditText loginEdit = findViewById(R.id.login);
                                EditText passwordEdit = findViewById(R.id.password);
                                EditText ipEdit = findViewById(R.id.ip);
                                // Fixed default login, password and IP overwrite whatever was
                                // typed.
                                loginEdit.setText("admin");
                                passwordEdit.setText("Cl@r0");
                                ipEdit.setText("192.168.1.1");
                            }
                        }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        Button btnGuardar = findViewById(R.id.btnGuardar);
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAccount();
            }
        });
    }

    private void saveAccount(){
        EditText login = findViewById(R.id.login);
        EditText password = findViewById(R.id.password);
        EditText ip = findViewById(R.id.ip);
        // Trimmed first, so leading and trailing spaces are dropped silently and only inner
        // whitespace reaches the check below.
        final String loginStr = login.getText().toString().trim();
        final String passwordStr = password.getText().toString().trim();
        final String ipStr = ip.getText().toString().trim();


        // The checks run in this order and stop at the first failure: empty login, empty password,
        // inner whitespace in any field, empty IP, then IP format.
        if (loginStr.equals("")){
            Toast.makeText(this,"Por favor ingrese el nombre de usuario",Toast.LENGTH_SHORT).show();
            return;
        }

        if (passwordStr.equals("")){
            Toast.makeText(this,"Por favor ingrese el password",Toast.LENGTH_SHORT).show();
            return;
        }

        if (loginStr.matches(".*\\s.*") || passwordStr.matches(".*\\s.*") || ipStr.matches(".*\\s.*")){
            Toast.makeText(this,"Los campos no pueden contaner espacios",Toast.LENGTH_SHORT).show();
            return;
        }

        if (ipStr.equals("")){
            Toast.makeText(this,"Por favor ingrese el IP del modem",Toast.LENGTH_SHORT).show();
            return;
        }

        String IPADDRESS_PATTERN =
                "^((0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)\\.){3}" +
                        "(0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)$";
        boolean isIpAddressOk = Pattern.matches(IPADDRESS_PATTERN,ipStr);

        if (!isIpAddressOk){
            Toast.makeText(this,"Por favor ingrese una dirección IP válida",Toast.LENGTH_SHORT).show();
            return;
        }


        // The stored values are kept so that they can be put back when the modem does not take the
        // new account.
        final String[] variables = {"login_modem","password_modem","ip_modem"};
        // Read before any update, so stored holds the values in effect before this save.
        final String[] stored = new String[variables.length];
        for (int i = 0; i < variables.length; i++) {
            stored[i] = CpeHelper.getConfigValue(variables[i],getApplicationContext());
        }

        // Single quotes are doubled so the values stay inside the SQL literals
        CpeHelper.executeSql("update config set valor = '"+loginStr.replace("'","''")+"' where variable = 'login_modem'",getApplicationContext());
        CpeHelper.executeSql("update config set valor = '"+passwordStr.replace("'","''")+"' where variable = 'password_modem'",getApplicationContext());
        // The IP is not escaped; the pattern check above already limits it to digits and dots.
        CpeHelper.executeSql("update config set valor = '"+ipStr+"' where variable = 'ip_modem'",getApplicationContext());

        // Config is updated before the modem is contacted, so that the request goes to the new IP.
        // The screen closes only when the modem takes the account; on an error the stored values are
        // put back and the screen stays open.
        Thread t = new Thread(){
            public void run(){
                try {
                    // Called with the new login and password. Any exception, not only a refused
                    // account, leads to the rollback below.
                    ModemClient.setAdminCredentials(loginStr, passwordStr);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Admin.this,"La cuenta de administración fue actualizada correcamente",Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }catch (final Exception e){
                    // The rollback runs on this worker thread and binds the values as parameters,
                    // so the stored values need no quoting.
                    DatabaseHelper dh = new DatabaseHelper(getApplicationContext());
                    for (int i = 0; i < variables.length; i++) {
                        dh.getWritableDatabase().execSQL("update config set valor = ? where variable = ?", new Object[]{stored[i], variables[i]});
                    }
                    dh.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Admin.this,"Ocurrió un error al intentar actualizar la cuenta de administración "+e.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };
        t.start();
    }

    /**
     * Holds the last Admin created; the restore dialog uses getInstance as its Context.
     */
    private static Admin current=null;
    public static Admin getInstance(){
        return current;
    }
}
