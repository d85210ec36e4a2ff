package jpos.events;

/**
 * Stand-in for JavaPOS's ErrorListener (Bixolon's Android JavaPOS, not served by any registry).
 */
public interface ErrorListener {

    void errorOccurred(ErrorEvent event);
}
