package jpos.events;

/**
 * Stand-in for JavaPOS's DirectIOListener (Bixolon's Android JavaPOS, not served by any registry).
 */
public interface DirectIOListener {

    void directIOOccurred(DirectIOEvent event);
}
