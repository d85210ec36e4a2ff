package com.lorrivo.manuelbustamante.starprint.portsearch;

/**
 * Outcomes of a send to the Star printer, and the callback that is told of one.
 */
public class Communication {
    public enum Result {
        Success,
        ErrorOpenPort,
        ErrorBeginCheckedBlock,
        ErrorEndCheckedBlock,
        ErrorReadPort,
        ErrorWritePort,
        ErrorUnknown
    }

    public interface SendCallback {
        void onStatus(boolean result, Result communicateResult);
    }
}
