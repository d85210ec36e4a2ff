package com.starmicronics.starioextension;

import android.content.Context;

/**
 * Stand-in for StarIOExtension's StarIoExtManager (not served by any registry). MainActivity only
 * builds it for the barcode reader and never connects it, so it keeps nothing.
 */
public class StarIoExtManager {
    public enum Type { WithBarcodeReader }

    public StarIoExtManager(Type type, String portName, String portSettings, int timeout, Context context) {
    }
}
