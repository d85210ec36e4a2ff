package jpos;

import jpos.events.DataListener;

/**
 * Stand-in for Bixolon's Android JavaPOS MSR, the magnetic card reader (not served by any
 * registry). It is never opened, so it reads no card and fires no data event; the listener is
 * not kept.
 */
public class MSR {

    public void addDataListener(DataListener l) {
    }
}
