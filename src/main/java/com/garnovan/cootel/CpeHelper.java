/*
 * Holds the static routines the screens share. Each database routine opens its own DatabaseHelper,
 * runs one statement or query and closes it again, so callers never hold a connection between
 * calls. getMacAddress finds the MAC that ModemClient protects in the filter, and
 * encryptWithFixedKey both makes and reverses the text that scanned codes carry.
 */
package com.garnovan.cootel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Static helpers that the screens share: reads and writes of the local data, this device's MAC
 * and the cipher of the MACs that the QR codes hold.
 */
public class CpeHelper {

    // The app's fixed key. Each hex digit of a MAC is XORed with the next digit of it.
    private static final String FIXED_KEY = "7A3F9C15E82B6D04";

    /**
     * Returns config.valor of the given variable, or "" when it is not stored.
     */
    public static String getConfigValue(String variable, Context context) {
        // A new helper is made for each call, and closing it at the end means nothing stays open
        // between calls.
        DatabaseHelper dh = new DatabaseHelper(context);
        SQLiteDatabase db = dh.getWritableDatabase();
        Cursor cursor = db.rawQuery("select valor from config where variable = ?", new String[]{variable});
        // moveToFirst is false when no row matches, which gives "". Because variable is the
        // primary key, at most one row can match.
        String valor = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        dh.close();
        return valor;
    }

    /**
     * Runs one statement with no bound arguments and returns nothing, so callers build the full
     * SQL text themselves. SQLite errors propagate to the caller.
     */
    public static void executeSql(String sql, Context context) {
        DatabaseHelper dh = new DatabaseHelper(context);
        dh.getWritableDatabase().execSQL(sql);
        dh.close();
    }

    /**
     * Returns the given column of the first row that sql selects, or "" when it selects none.
     */
    public static String queryValue(String sql, String column, Context context) {
        DatabaseHelper dh = new DatabaseHelper(context);
        SQLiteDatabase db = dh.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        // The column must be named in the select list, for example through an alias such as "as
        // v". Only the first row is read.
        String value = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : "";
        cursor.close();
        dh.close();
        return value;
    }

    /**
     * Returns this device's MAC as AA:BB:CC:DD:EE:FF: that of the first interface that is up, not
     * loopback and has a hardware address. Returns "" when there is none.
     */
    public static String getMacAddress() {
        try {
            // Interfaces are tried in the order the enumeration gives them, and the first
            // acceptable one wins.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = ni.getHardwareAddress();
                // The address is read before the checks, so a single null test covers interfaces
                // that have no hardware address.
                if (!ni.isUp() || ni.isLoopback() || address == null || address.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : address) {
                    // A colon goes before every byte but the first. %02X prints a negative byte as
                    // unsigned, so (byte)-86 becomes "AA".
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
        }
        // Any exception during the scan also ends here, so callers see "" and never an exception.
        return "";
    }

    /**
     * XORs each hex digit of text with the next digit of the fixed key; other characters stay. The
     * result is upper-case and keeps a MAC's shape, and applying it twice gives the text back.
     */
    public static String encryptWithFixedKey(String text) {
        StringBuilder sb = new StringBuilder();
        // k counts only hex digits, so separators use up no key digit and a 12-digit MAC uses the
        // key's first 12 digits.
        int k = 0;
        for (char c : text.toCharArray()) {
            int digit = Character.digit(c, 16);
            if (digit < 0) {
                sb.append(c);
                continue;
            }
            // For example, text digit A (10) with key digit 7 gives 10 ^ 7 = 13, printed as D; D ^
            // 7 gives A again. A XOR of two hex digits stays within 0 to 15, so forDigit always
            // gets a valid digit, and lower-case input comes out upper-case.
            int key = Character.digit(FIXED_KEY.charAt(k++ % FIXED_KEY.length()), 16);
            sb.append(Character.toUpperCase(Character.forDigit(digit ^ key, 16)));
        }
        return sb.toString();
    }
}
