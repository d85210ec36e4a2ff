package com.lorrivo.manuelbustamante.mbmoviltab;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the page URL and the IP that MainActivity hands over in the extras URL and IP.
 */
public class MessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("URL: " + getIntent().getStringExtra("URL") + "\nIP: " + getIntent().getStringExtra("IP"));
        setContentView(text);
    }
}
