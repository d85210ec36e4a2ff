package jpos.events;

/**
 * Stand-in for JavaPOS's ErrorEvent (Bixolon's Android JavaPOS, not served by any registry): the
 * argument of ErrorListener.
 */
public class ErrorEvent {
}
