/*
 * Gives the MainActivity tests one start routine: each test writes its settings and paired
 * printers into Robolectric's shadows before the activity is built, so MainActivity finds them
 * when it is created. The exit trap is installed once per test class and removed after it. idle
 * runs queued main-looper tasks, so work posted during start has finished before the test asserts.
 */
package com.lorrivo.manuelbustamante.mbmoviltab;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.security.Permission;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Starts the app as Android does, with the host's part played here: Bluetooth on and permitted,
 * printers paired, and System.exit turned into a SecurityException so the test JVM survives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String URL = "http://localhost:8080/pos";

    private static SecurityManager previous;

    @BeforeClass
    public static void trapExit() {
        previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // With this override every other permission check passes, so only exit is refused.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
    }

    @AfterClass
    public static void restoreExit() {
        System.setSecurityManager(previous);
    }

    @Before
    public void grantBluetooth() {
        // Granted before each test and ahead of start, so the activity's Bluetooth calls are
        // permitted.
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    }

    Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves the settings as "key", value pairs, pairs the named printers (name@address), then starts. */
    MainActivity start(Object[] settings, String... printers) {
        // The url setting is always written, so every start loads URL. settings must hold a key at
        // each even index and a Boolean or String value after it; an odd length overruns the array
        // and any other value type fails the String cast.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("url", URL);
        for (int i = 0; i < settings.length; i += 2) {
            if (settings[i + 1] instanceof Boolean) {
                editor.putBoolean((String) settings[i], (Boolean) settings[i + 1]);
            } else {
                editor.putString((String) settings[i], (String) settings[i + 1]);
            }
        }
        // commit writes synchronously, so the values are in place before MainActivity is built
        // below.
        editor.commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Set<BluetoothDevice> paired = new HashSet<>();
        for (String printer : printers) {
            // Each printer is split at @, so "SPP-R200III@00:11:22:33:44:66" gives the name
            // SPP-R200III and the address 00:11:22:33:44:66; a string without @ throws
            // ArrayIndexOutOfBoundsException.
            BluetoothDevice device = ShadowBluetoothDevice.newInstance(printer.split("@")[1]);
            shadowOf(device).setName(printer.split("@")[0]);
            paired.add(device);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(paired);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WebView page(MainActivity activity) {
        return activity.findViewById(R.id.wv);
    }
}
