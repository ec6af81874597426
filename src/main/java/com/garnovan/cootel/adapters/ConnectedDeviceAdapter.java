/*
 * Shows connected devices as rows of name, IP and MAC, and ties each row to actions on the
 * access-control table. Long-pressing any row opens the Comentarios screen for that row's MAC.
 * Clicking another device's row asks for confirmation, then copies its row from the conectados
 * table into macs unless that MAC is already there, and opens Accesos. Clicking the row whose MAC
 * matches this device's own MAC only shows a notice. Dialogs, database helpers and new screens are
 * all created from Conectados.getInstance() rather than from the stored context.
 */
package com.garnovan.cootel.adapters;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovan.cootel.Accesos;
import com.garnovan.cootel.Comentarios;
import com.garnovan.cootel.Conectados;
import com.garnovan.cootel.CpeHelper;
import com.garnovan.cootel.DatabaseHelper;
import com.garnovan.cootel.R;

import java.util.ArrayList;

public class ConnectedDeviceAdapter extends RecyclerView.Adapter<ConnectedDeviceAdapter.DeviceHolder> {

    private ArrayList<Device> devices;
    private Device currentDevice;
    private Context context;

    public ConnectedDeviceAdapter(ArrayList<Device> devices, Context context) {
        this.devices = devices;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(DeviceHolder deviceHolder, int i) {
        currentDevice = devices.get(i);

        // Both MACs are uppercased before comparing, so aa:bb:cc and AA:BB:CC count as the same
        // device.
        String ownMac = CpeHelper.getMacAddress().toUpperCase();
        deviceHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The MAC is read back from the row's own TextView rather than from currentDevice,
                // which by click time holds whichever device was bound last.
                String mac = ((TextView) v.findViewById(R.id.mac)).getText().toString();

                Intent inte = new Intent(Conectados.getInstance(), Comentarios.class);
                inte.putExtra("mac", mac);

                Conectados.getInstance().startActivity(inte);

                return true;
            }
        });
        if(!ownMac.equals(currentDevice.getMac().toUpperCase())) {
            // A recycled holder may still carry the own-device background.
            deviceHolder.macText.setBackgroundResource(0);
            // Listeners are replaced on every bind, so a recycled row takes the behaviour that
            // matches the device it now shows.
            deviceHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String mac = ((TextView) v.findViewById(R.id.mac)).getText().toString();

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Conectados.getInstance());
                    alertDialog.setCancelable(true);
                    alertDialog.setTitle("Garnovan");
                    alertDialog.setMessage("Seguro que desea agregar esta MAC al control de accesos?");
                    alertDialog.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SQLiteDatabase db = new DatabaseHelper(Conectados.getInstance()).getWritableDatabase();
                            // A non-empty result means the MAC is already under access control,
                            // and nothing is inserted.
                            Cursor cursor =  db.rawQuery("select * from macs where mac = ?", new String[]{mac});

                            Intent inte;
                            if(cursor.getCount() == 0) {
                                cursor.close();
                                // Name and IP come from the conectados row with the same MAC; the
                                // first matching row supplies all three values.
                                cursor =  db.rawQuery("select * from conectados where mac = ?", new String[]{mac});
                                cursor.moveToFirst();
                                ContentValues l_reg = new ContentValues();
                                l_reg.put("mac", cursor.getString(cursor.getColumnIndex("mac")));
                                l_reg.put("ip", cursor.getString(cursor.getColumnIndex("ip")));
                                l_reg.put("name", cursor.getString(cursor.getColumnIndex("name")));
                                cursor.close();
                                // This first connection is closed before a second helper opens a
                                // fresh one for the insert.
                                db.close();

                                SQLiteOpenHelper helper = new DatabaseHelper(Conectados.getInstance());
                                SQLiteDatabase db2 = helper.getWritableDatabase();

                                try {
                                    // insertOrThrow turns a failed insert into an SQLException;
                                    // the handler shows a toast, closes the database and helper,
                                    // and returns before Accesos is opened.
                                    db2.insertOrThrow("macs", null, l_reg);
                                } catch (SQLException e) {
                                    Toast.makeText(Conectados.getInstance(), "El MAC " + mac + " no pudo ser agregado al control de accesos", Toast.LENGTH_SHORT).show();
                                    db2.close();
                                    helper.close();
                                    return;
                                }
                                db2.close();
                                helper.close();

                                inte = new Intent(Conectados.getInstance(), Accesos.class);
                            } else {
                                // An existing entry still leads to Accesos, after a toast saying
                                // the MAC was already there.
                                cursor.close();
                                db.close();
                                Toast.makeText(Conectados.getInstance(), "El MAC " + mac + " ya se encontraba en el control de accesos", Toast.LENGTH_SHORT).show();
                                inte = new Intent(Conectados.getInstance(), Accesos.class);
                            }

                            // Both the inserted and the already-present branches end here; only a
                            // failed insert skips opening Accesos.
                            Conectados.getInstance().startActivity(inte);
                        }
                    }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        // Cancelling does nothing beyond the dialog's own dismissal.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    alertDialog.create().show();
                }
            });
        } else {
            // For this device's own MAC a click never touches the database; it only explains that
            // the MAC is handled automatically.
            deviceHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "Este es el MAC de este dispositivo. Garnovan lo administra automáticamente.", Toast.LENGTH_SHORT).show();
                }
            });
            // Marks the own-device MAC with a background, which the other branch clears when the
            // holder is reused for a different device.
            deviceHolder.macText.setBackgroundResource(R.drawable.refresh);
        }

        // Text is set after both branches, so every row shows its device's IP, name and MAC
        // whichever branch ran.
        deviceHolder.ipText.setText(currentDevice.getIp());
        deviceHolder.nameText.setText(currentDevice.getName());
        deviceHolder.macText.setText(currentDevice.getMac());
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int type) {
        // The conectado_item layout must provide the name, mac and ip views that DeviceHolder
        // looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.conectado_item, parent, false);
        DeviceHolder holder = new DeviceHolder(view);

        return holder;
    }

    public static class DeviceHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView macText;
        public TextView ipText;

        public DeviceHolder(View view) {
            super(view);
            this.nameText = view.findViewById(R.id.name);
            this.macText = view.findViewById(R.id.mac);
            this.ipText = view.findViewById(R.id.ip);
        }
    }
}
