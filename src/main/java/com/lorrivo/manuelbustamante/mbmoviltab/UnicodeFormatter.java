package com.lorrivo.manuelbustamante.mbmoviltab;

import java.util.Locale;

public class UnicodeFormatter {

    /** Two lower-case hex digits, so (byte) 0xA2 gives "a2". */
    public static String byteToHex(byte b) {
        return String.format(Locale.ROOT, "%02x", b & 0xFF);
    }
}
