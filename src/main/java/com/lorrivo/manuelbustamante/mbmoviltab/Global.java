package com.lorrivo.manuelbustamante.mbmoviltab;

/**
 * Values shared across the app. starDrawer is the Star drawer setting that MainActivity reads at start.
 */
public class Global {
    public static boolean starDrawer;
}
