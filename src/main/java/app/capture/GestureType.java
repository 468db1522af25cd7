/*
 * Names three touch gesture kinds: tap, long tap and swipe.
 */
package app.capture;

public enum GestureType {
    TAP,
    LONG_TAP,
    SWIPE;
}
