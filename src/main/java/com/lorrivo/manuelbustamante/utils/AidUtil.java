/*
 * Keeps a single process-wide binding to the service named by SERVICE_ACTION in SERVICE_PACKAGE:
 * connectPrinterService starts the bind, the connection's callbacks set and clear woyouService,
 * and each other method forwards one call to that interface, catching RemoteException and logging
 * it under TAG instead of throwing.
 */
package com.lorrivo.manuelbustamante.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * The Sunmi T1's printer service: its built-in printer, cash drawer and customer display. Bound
 * once by the Application; while the service is not bound, every call does nothing.
 */
public class AidUtil {

    private static final String TAG = "AidUtil";
    private static final String SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5";
    private static final String SERVICE_ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";
    private static final AidUtil INSTANCE = new AidUtil();

    /**
     * Null until onServiceConnected runs, and again after onServiceDisconnected; each call checks
     * it first.
     */
    private IWoyouService woyouService;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder in the AIDL proxy that the calls below go through.
            woyouService = IWoyouService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }
    };

    public static AidUtil getInstance() {
        return INSTANCE;
    }

    public void connectPrinterService(Context context) {
        // setPackage makes the intent explicit, which bindService requires on Android 5 and later.
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        // BIND_AUTO_CREATE creates the service if it is not running; the result is not checked, so
        // a device without the service shows only as woyouService staying null.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void initPrinter() {
        try {
            if (woyouService != null) {
                woyouService.printerInit();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "initPrinter", e);
        }
    }

    public void printText(String text, float size, boolean bold, boolean underline) {
        try {
            if (woyouService != null) {
                woyouService.printText(text, size, bold, underline);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "printText", e);
        }
    }

    /** Opens the cash drawer. */
    public void AbrirCaja() {
        try {
            if (woyouService != null) {
                woyouService.openDrawer();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "AbrirCaja", e);
        }
    }

    /** Shows text on the customer display. */
    public void printTextLCD(String text) {
        try {
            if (woyouService != null) {
                woyouService.sendLCDString(text);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "printTextLCD", e);
        }
    }
}
