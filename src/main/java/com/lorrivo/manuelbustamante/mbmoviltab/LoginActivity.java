package com.lorrivo.manuelbustamante.mbmoviltab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.lorrivo.manuelbustamante.starprint.portsearch.SearchPortActivity;

/**
 * Opens the screen asked for by the extra ActivityToOpen: 0 the settings, 1 the Star port search,
 * 2 the system Bluetooth settings. Then it finishes.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switch (getIntent().getIntExtra("ActivityToOpen", 0)) {
            case 0:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case 1:
                startActivity(new Intent(this, SearchPortActivity.class));
                break;
            case 2:
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                break;
        }
        finish();
    }
}
