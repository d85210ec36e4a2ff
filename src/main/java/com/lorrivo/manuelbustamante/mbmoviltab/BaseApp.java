package com.lorrivo.manuelbustamante.mbmoviltab;

import android.app.Application;

import com.lorrivo.manuelbustamante.utils.AidUtil;

/**
 * The Application: binds the Sunmi printer service at start and holds the flag that lets
 * MainActivity print JSON tickets through it.
 */
public class BaseApp extends Application {

    private boolean aidl;

    @Override
    public void onCreate() {
        super.onCreate();
        AidUtil.getInstance().connectPrinterService(this);
    }

    public void setAidl(boolean aidl) {
        this.aidl = aidl;
    }

    public boolean isAidl() {
        return aidl;
    }
}
