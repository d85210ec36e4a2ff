package jpos.events;

/**
 * Stand-in for JavaPOS's DataEvent (Bixolon's Android JavaPOS, not served by any registry): the
 * argument of DataListener.
 */
public class DataEvent {
}
