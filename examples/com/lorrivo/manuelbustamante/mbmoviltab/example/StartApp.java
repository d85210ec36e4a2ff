/*
 * Runs one Robolectric test from a plain main method: main hands the class to JUnitCore, and
 * start() copies the given system properties into the default SharedPreferences, fakes an enabled
 * Bluetooth adapter with an optional bonded printer, launches whatever activity the manifest marks
 * as launcher, and prints its text view, web page state, latest toast, latest dialog and menu
 * titles. The preferences must be committed and the host set up before the activity is built,
 * because the activity reads them as it starts.
 */
package com.lorrivo.manuelbustamante.mbmoviltab.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorrivo.manuelbustamante.mbmoviltab.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app's launcher activity under Robolectric, which plays the Android host, and prints
 * what its first screen shows. Settings are given as system properties (-Durl=..., -Depsonprint=true)
 * and saved before the start, as the settings screen saves them.
 *   mvn -q test-compile exec:java -Dbluetooth=true -Dprinter=SPP-R200III@00:11:22:33:44:66 -Durl=http://localhost:8080/pos
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Boolean settings; Boolean.getBoolean is true only when the property equals "true" ignoring
     * case, so -Dbluetooth=yes saves false.
     */
    private static final String[] FLAGS = {"bluetooth", "bluetoothIII", "epsonprint", "usainternet", "starbarcode", "stardrawer"};
    /**
     * String settings, saved exactly as given.
     */
    private static final String[] TEXTS = {"url", "mac", "ip", "orientacion", "tamanopapel", "emulation", "portName", "portSettings"};

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        if (!result.wasSuccessful()) {
            // Only the first failure's trace is printed.
            System.out.println(result.getFailures().get(0).getTrace());
        }
        // The host's looper threads would keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        for (String key : FLAGS) {
            // A property that is not given leaves the stored value as it was instead of writing
            // false.
            if (System.getProperty(key) != null) editor.putBoolean(key, Boolean.getBoolean(key));
        }
        for (String key : TEXTS) {
            if (System.getProperty(key) != null) editor.putString(key, System.getProperty(key));
        }
        // commit writes synchronously, so the values are in place when the activity reads them
        // below.
        editor.commit();
        // The host: Bluetooth on and permitted for the installed app, and the printer of
        // -Dprinter=NAME@ADDRESS paired.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        if (System.getProperty("printer") != null) {
            // -Dprinter=SPP-R200III@00:11:22:33:44:66 splits into name SPP-R200III and address
            // 00:11:22:33:44:66; a value with no "@" makes printer[1] throw.
            String[] printer = System.getProperty("printer").split("@");
            BluetoothDevice device = ShadowBluetoothDevice.newInstance(printer[1]);
            shadowOf(device).setName(printer[0]);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the manifest's launch intent, so this runs whatever activity
        // the app declares as its start screen.
        Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, launch).setup().get();
        // Runs the tasks the activity posted while starting, so toasts, dialogs and page loads
        // have happened before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        WebView page = activity.findViewById(R.id.wv);
        System.out.println("Text: " + ((TextView) activity.findViewById(R.id.txt234)).getText());
        System.out.println("Page: " + (page.getVisibility() == View.VISIBLE ? "shown, " + shadowOf(page).getLastLoadedUrl() : "hidden"));
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Dialog: " + (dialog == null ? null : shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage()));
        // The host hands the activity its options menu to fill.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu: " + menu.getItem(i).getTitle());
        }
    }
}
