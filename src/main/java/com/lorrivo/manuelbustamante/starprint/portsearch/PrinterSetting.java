package com.lorrivo.manuelbustamante.starprint.portsearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.starmicronics.starioextension.StarIoExt;

/**
 * The Star printer's port and emulation, kept in the default settings file: the port search
 * saves the port, the settings screen selects the emulation.
 */
public class PrinterSetting {
    private final SharedPreferences mPrefs;

    public PrinterSetting(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getPortName() {
        return mPrefs.getString("portName", "");
    }

    public String getPortSettings() {
        return mPrefs.getString("portSettings", "");
    }

    public StarIoExt.Emulation getEmulation() {
        return StarIoExt.Emulation.valueOf(mPrefs.getString("emulation", "StarLine"));
    }

    public void savePort(String portName, String portSettings) {
        mPrefs.edit().putString("portName", portName).putString("portSettings", portSettings).apply();
    }
}
