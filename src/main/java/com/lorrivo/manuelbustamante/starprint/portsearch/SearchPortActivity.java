package com.lorrivo.manuelbustamante.starprint.portsearch;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;

import java.util.List;

/**
 * Lists the Star Bluetooth ports found; a tap saves the chosen one for PrinterSetting and closes.
 */
public class SearchPortActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<PortInfo> ports = StarIOPort.searchPrinter("BT:");
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ports));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // A Bluetooth port needs no port settings.
            new PrinterSetting(this).savePort(ports.get(position).getPortName(), "");
            finish();
        });
        setContentView(list);
    }
}
