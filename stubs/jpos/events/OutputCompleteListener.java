package jpos.events;

/**
 * Stand-in for JavaPOS's OutputCompleteListener (Bixolon's Android JavaPOS, not served by any registry).
 */
public interface OutputCompleteListener {

    void outputCompleteOccurred(OutputCompleteEvent event);
}
