package jpos.events;

/**
 * Stand-in for JavaPOS's DirectIOEvent (Bixolon's Android JavaPOS, not served by any registry): the
 * argument of DirectIOListener.
 */
public class DirectIOEvent {
}
