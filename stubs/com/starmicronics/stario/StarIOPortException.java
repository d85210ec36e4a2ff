package com.starmicronics.stario;

/**
 * Stand-in for the StarIO SDK's StarIOPortException (not served by any registry): a port that
 * cannot be opened, written or released.
 */
public class StarIOPortException extends Exception {
    public StarIOPortException(String message) {
        super(message);
    }
}
