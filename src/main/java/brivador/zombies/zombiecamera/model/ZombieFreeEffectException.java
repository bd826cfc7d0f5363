/*
 * Checked exception with a fixed message for purchase operations on free effects.
 */
package brivador.zombies.zombiecamera.model;

public class ZombieFreeEffectException extends Exception {
    public ZombieFreeEffectException() {
        super("This function is not available for a free effect");
    }
}
