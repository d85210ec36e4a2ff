package jpos.events;

/**
 * Stand-in for JavaPOS's DataListener (Bixolon's Android JavaPOS, not served by any registry).
 */
public interface DataListener {

    void dataOccurred(DataEvent event);
}
