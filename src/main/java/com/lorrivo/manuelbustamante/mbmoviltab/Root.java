package com.lorrivo.manuelbustamante.mbmoviltab;

/**
 * JSON ticket sent by the page for the Sunmi printer: {"impresion":{"ticket":"...","gabeta":"S"}}.
 */
public class Root {
    public Impresion impresion;

    public static class Impresion {
        public String ticket;
        /** "S" opens the cash drawer after the ticket. */
        public String gabeta;
    }
}
