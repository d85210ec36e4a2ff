/*
 * A Presentation that fills the secondary display it is given with the presentation_default
 * layout.
 */
package com.lorrivo.manuelbustamante.mbmoviltab.utils;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;

import com.lorrivo.manuelbustamante.mbmoviltab.R;

/**
 * The screen shown on the customer display.
 */
public class DefaultPresentation extends Presentation {

    public DefaultPresentation(Display display, Context context) {
        // Presentation's constructor takes the context first, the reverse of this constructor's
        // order.
        super(context, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presentation_default);
    }
}
