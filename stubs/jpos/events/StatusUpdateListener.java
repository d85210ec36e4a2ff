package jpos.events;

/**
 * Stand-in for JavaPOS's StatusUpdateListener (Bixolon's Android JavaPOS, not served by any registry).
 */
public interface StatusUpdateListener {

    void statusUpdateOccurred(StatusUpdateEvent event);
}
