package jpos;

/**
 * Stand-in for JavaPOS's JposException (Bixolon's Android JavaPOS, not served by any registry):
 * a device call made in the wrong state or failing on the device.
 */
public class JposException extends Exception {

    public JposException(String description) {
        super(description);
    }

    public JposException(String description, Throwable cause) {
        super(description, cause);
    }
}
