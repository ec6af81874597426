/*
 * Sends the app's settings to the modem over HTTP and reads its device list back. Every public
 * call goes through request, which reads the modem's address and account from config each time, so
 * a value saved there applies to the next call. Callers must run these calls off the main thread.
 * Only loadConnectedDevices stores anything, in conectados; the filter and account calls only
 * send.
 */
package com.garnovan.cootel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import hashing.HashUtil;

/**
 * Speaks HTTP to the modem at config.ip_modem, with the account stored in config. Every call
 * throws when the modem cannot be reached or answers with a status other than 200.
 */
public class ModemClient {

    /**
     * Sends config.modo and the MACs of macs to the modem. This device's own MAC is added to an
     * allow list (modo 1) and left out of a block list (modo 2), so that it keeps its access.
     */
    public static void applyMacFilter() throws Exception {
        // Called only from Accesos's Guardar, so the data is read through that screen.
        Context context = Accesos.getInstance();
        // modo is compared as text: "1" and "2" change the list as described above, and any other
        // value sends the rows untouched.
        String modo = CpeHelper.getConfigValue("modo", context);
        // Read once, before the loop. It is "" when no interface qualifies, which adds nothing in
        // mode 1 and matches no row in mode 2.
        String own = CpeHelper.getMacAddress();
        ArrayList<String> macs = new ArrayList<String>();
        DatabaseHelper dh = new DatabaseHelper(context);
        Cursor cursor = dh.getWritableDatabase().rawQuery("select mac from macs order by id", null);
        while (cursor.moveToNext()) {
            String mac = cursor.getString(0);
            // Mode 2 drops this device's MAC even when it is stored in another letter case.
            // Ordering by id keeps the other rows in insertion order.
            if (!(modo.equals("2") && mac.equalsIgnoreCase(own))) {
                macs.add(mac);
            }
        }
        cursor.close();
        dh.close();
        // The own MAC is appended last. For example, stored rows [11:22:33:44:55:66] in mode 1
        // send "11:22:33:44:55:66," followed by the own MAC.
        if (modo.equals("1") && !own.isEmpty() && !macs.contains(own)) {
            macs.add(own);
        }
        // The list is joined with commas and URL-encoded as one value, so an empty list sends
        // "macs=".
        request(context, "filtro", "modo=" + encode(modo) + "&macs=" + encode(String.join(",", macs)));
    }

    /**
     * Sends the new administration account to the modem, the password as its MD5. Called only
     * from Admin's Guardar, so the modem's address is read through that screen.
     */
    public static void setAdminCredentials(String login, String password) throws Exception {
        // The request authenticates with the account still stored in config, not the new one. The
        // MD5 is hex digits, which need no encoding.
        request(Admin.getInstance(), "cuenta", "login=" + encode(login) + "&password=" + md5(password));
    }

    /**
     * Replaces the conectados rows with the modem's list of connected devices.
     */
    public static void loadConnectedDevices(Context context) throws Exception {
        // The list is fetched before the database is opened, so a failed request leaves the
        // previous rows untouched.
        String list = request(context, "conectados", null);
        DatabaseHelper dh = new DatabaseHelper(context);
        SQLiteDatabase db = dh.getWritableDatabase();
        // The delete and the inserts commit together. If an insert throws, endTransaction without
        // setTransactionSuccessful rolls back to the old rows.
        db.beginTransaction();
        try {
            db.delete("conectados", null, null);
            // Each line is a MAC, an IP and a name separated by tabs. split drops trailing empty
            // strings, so an empty answer yields one empty line and an empty table.
            for (String line : list.split("\n")) {
                String[] fields = line.split("\t");
                // Lines with fewer than three fields are skipped, and any fields after the third
                // are ignored.
                if (fields.length < 3) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("mac", fields[0].trim());
                values.put("ip", fields[1].trim());
                values.put("name", fields[2].trim());
                db.insertOrThrow("conectados", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            dh.close();
        }
    }

    private static String md5(String text) throws Exception {
        // Returns HashUtil's hex digest of the UTF-8 bytes; AdminTest checks that the modem
        // receives the same value.
        return HashUtil.md5Hex(text.getBytes("UTF-8"), 0);
    }

    private static String encode(String value) throws Exception {
        // Form-encodes the value for the POST body, so a space becomes "+" and ":" becomes "%3A".
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * GETs the path, or POSTs the form when there is one, and returns the answer's text.
     */
    private static String request(Context context, String path, String form) throws Exception {
        String login = CpeHelper.getConfigValue("login_modem", context);
        String password = CpeHelper.getConfigValue("password_modem", context);
        URL url = new URL("http://" + CpeHelper.getConfigValue("ip_modem", context) + "/" + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Allows 5 s to connect and 10 s per read, so an unreachable modem fails within
            // seconds instead of holding the calling thread.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            // The modem gets the stored password only as its MD5, inside HTTP Basic
            // authentication.
            String account = login + ":" + md5(password);
            // NO_WRAP keeps the Base64 on one line, since a line break would break the header.
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(account.getBytes("UTF-8"), Base64.NO_WRAP));
            if (form != null) {
                // setDoOutput turns the request into a POST; without a form it stays a GET.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request and waits for the answer. Any status other than
            // 200, even another 2xx, throws.
            int status = connection.getResponseCode();
            if (status != 200) {
                throw new Exception("El modem respondió con el estado " + status);
            }
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                // readLine strips line endings, so each line is rebuilt with '\n' and CRLF answers
                // come back with LF.
                sb.append(line).append('\n');
            }
            reader.close();
            return sb.toString();
        } finally {
            // Runs on every path, including the thrown status, so no connection stays open.
            connection.disconnect();
        }
    }
}
