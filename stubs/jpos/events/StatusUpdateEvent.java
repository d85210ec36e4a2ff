package jpos.events;

/**
 * Stand-in for JavaPOS's StatusUpdateEvent (Bixolon's Android JavaPOS, not served by any registry): the
 * argument of StatusUpdateListener.
 */
public class StatusUpdateEvent {
}
