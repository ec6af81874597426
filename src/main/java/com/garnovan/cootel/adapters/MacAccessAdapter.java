/*
 * Lists the MAC entries under access control, one row each showing name, IP and MAC. Long-pressing
 * a row opens Comentarios for its MAC. A click asks for confirmation before deleting that MAC from
 * the macs table and finishing the Accesos activity. Dialogs and intents are all built on
 * Accesos.getInstance().
 */
package com.garnovan.cootel.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnovan.cootel.Accesos;
import com.garnovan.cootel.Comentarios;
import com.garnovan.cootel.CpeHelper;
import com.garnovan.cootel.R;

import java.util.ArrayList;

public class MacAccessAdapter extends RecyclerView.Adapter<MacAccessAdapter.MacHolder> {

    private ArrayList<MacEntry> entries;
    private MacEntry currentEntry;

    public MacAccessAdapter(ArrayList<MacEntry> entries, Context context) {
        this.entries = entries;
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public void onBindViewHolder(MacHolder macHolder, int i) {
        currentEntry = entries.get(i);

        macHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // As in the click handler, the MAC comes from the row's TextView because
                // currentEntry only holds the last bound entry.
                String mac = ((TextView) v.findViewById(R.id.mac)).getText().toString();
                Intent inte = new Intent(Accesos.getInstance(), Comentarios.class);
                inte.putExtra("mac", mac);
                Accesos.getInstance().startActivity(inte);

                return true;
            }
        });
        
        // Every row here gets the same delete action; unlike the connected-device list, no row is
        // singled out as this device's own.
        macHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String mac = ((TextView) v.findViewById(R.id.mac)).getText().toString();

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Accesos.getInstance());
                alertDialog.setCancelable(true);
                alertDialog.setTitle("Garnovan");
                alertDialog.setMessage("Seguro que desea eliminar esta MAC del filtro?");
                alertDialog.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                    // For a value such as a'b the statement becomes delete from macs where mac =
                    // 'a''b'.
                    public void onClick(DialogInterface dialog, int which) {
                        // Quotes are doubled so the value stays inside the SQL string literal
                        CpeHelper.executeSql("delete from macs where mac = '" + mac.replace("'", "''") + "'", Accesos.getInstance());
                        // The entries list itself is not changed here; instead the Accesos screen
                        // is closed once the delete has been issued.
                        Accesos.getInstance().finish();
                    }
                }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    // Cancelling does nothing beyond the dialog's own dismissal.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                alertDialog.create().show();
            }
        });

        // Fields are filled after the listeners, so each recycled row shows the entry at position
        // i.
        macHolder.ipText.setText(currentEntry.getIp());
        macHolder.nameText.setText(currentEntry.getName());
        macHolder.macText.setText(currentEntry.getMac());
    }

    @Override
    public MacHolder onCreateViewHolder(ViewGroup parent, int type) {
        // The mac_item layout must provide the name, mac and ip views that MacHolder looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mac_item, parent, false);
        MacHolder holder = new MacHolder(view);

        return holder;
    }

    public static class MacHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView macText;
        public TextView ipText;

        public MacHolder(View view) {
            super(view);
            this.nameText = view.findViewById(R.id.name);
            this.macText = view.findViewById(R.id.mac);
            this.ipText = view.findViewById(R.id.ip);
        }
    }
}
