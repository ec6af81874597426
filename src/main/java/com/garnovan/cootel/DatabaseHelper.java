/*
 * Defines the SQLite schema of cootel.db. Four tables are created and config is seeded on the
 * first open only, because SQLiteOpenHelper calls onCreate only when the file does not yet exist.
 * Every other class reaches the data by making its own instance.
 */
package com.garnovan.cootel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local data: the modem account and filter mode (config), the MACs of the access filter
 * (macs), the names and comments of each MAC (comentarios) and the modem's connected devices
 * (conectados).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Version 1 with a null cursor factory; onUpgrade runs only when this number is raised.
        super(context, "cootel.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // variable is the primary key, so each setting has one row and inserting an existing
        // variable fails.
        db.execSQL("create table config (variable text primary key, valor text)");
        db.execSQL("create table macs (id integer primary key autoincrement, mac text, ip text, name text)");
        // Comentarios inserts only mac and comentarios, so fecha takes the time of insertion.
        db.execSQL("create table comentarios (id integer primary key autoincrement, mac text, nombre text, comentarios text, fecha text default (datetime('now','localtime')))");
        // It has the same columns as macs, so a connected device's ip and name can be copied
        // straight into a filter row.
        db.execSQL("create table conectados (id integer primary key autoincrement, mac text, ip text, name text)");
        // The filter starts off, with the default account that Admin's Restaurar shows.
        String[][] config = {{"modo", "0"}, {"login_modem", "admin"}, {"password_modem", "Cl@r0"}, {"ip_modem", "192.168.1.1"}};
        for (String[] row : config) {
            // The values are bound as arguments, so characters in the password text need no
            // quoting.
            db.execSQL("insert into config (variable, valor) values (?, ?)", row);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
