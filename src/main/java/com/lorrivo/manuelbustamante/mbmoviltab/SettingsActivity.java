package com.lorrivo.manuelbustamante.mbmoviltab;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the settings that MainActivity and PrinterSetting read, in the default SharedPreferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
