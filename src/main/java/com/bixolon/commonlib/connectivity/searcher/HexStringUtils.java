/*
 * Turns a byte array into two-digit lower-case hex pairs joined by a delimiter.
 */
package com.bixolon.commonlib.connectivity.searcher;

import java.util.Formatter;

/**
 * Hex text of raw reply bytes, shared by the search reply parsers.
 */
public final class HexStringUtils {

    private HexStringUtils() {
    }

    public static String getHexString(byte[] b, char delimeter) {
        StringBuffer rtnStr = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF keeps negative bytes to two digits, so (byte) 0xA2 gives "a2"; an
            // empty array gives an empty string.
            String tmpStr = new Formatter(
                    new StringBuffer()).format("%02x", b[i] & 0x000000FF).toString();
            rtnStr.append(tmpStr);

            if (i < b.length - 1) {
                rtnStr.append(delimeter);
            }
        }
        return rtnStr.toString();
    }
}
