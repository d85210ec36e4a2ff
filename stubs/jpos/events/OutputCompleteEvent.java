package jpos.events;

/**
 * Stand-in for JavaPOS's OutputCompleteEvent (Bixolon's Android JavaPOS, not served by any registry): the
 * argument of OutputCompleteListener.
 */
public class OutputCompleteEvent {
}
