/*
 * Runs the app's main paths once and prints what they produce instead of asserting. It opens
 * Conectados from the launcher and prints each row's name, MAC and IP. It then opens Accesos,
 * saves the filter and prints the resulting toast. If the device list cannot be fetched, it prints
 * the launcher's toast and stops.
 */
package com.garnovan.cootel;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, from the launcher, against the modem stand-in that is
 * already running on 127.0.0.1:80: opens Conectados and prints its rows, then saves the filter from
 * Accesos. Not part of the tests: run it with mvn -B test -Dtest=StartApp (see the README).
 */
public class StartApp extends ScreenTest {

    @Test
    public void start() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnConectados).performClick();
        // Waits for either outcome. peek leaves the intent in place for the read below.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        // No screen started, so the fetch failed and its toast is printed.
        if (started == null) {
            System.out.println("Launcher: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        RecyclerView list = Robolectric.buildActivity(Conectados.class, started).setup().get().findViewById(R.id.conectados);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            System.out.println("Conectados: " + text(row(list, i), R.id.name) + " " + text(row(list, i), R.id.mac) + " " + text(row(list, i), R.id.ip));
        }

        main.findViewById(R.id.btnAccesos).performClick();
        Activity accesos = Robolectric.buildActivity(Accesos.class, shadowOf(main).getNextStartedActivity()).setup().get();
        accesos.findViewById(R.id.btnGuardarAccesos).performClick();
        // The button is enabled again once the save thread has ended, whether it succeeded or
        // failed.
        waitFor(() -> accesos.findViewById(R.id.btnGuardarAccesos).isEnabled());
        System.out.println("Accesos: " + ShadowToast.getTextOfLatestToast());
    }
}
