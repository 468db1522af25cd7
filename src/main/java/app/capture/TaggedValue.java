/*
 * Immutable holder for a single name string.
 */
package app.capture;

public final class TaggedValue {

    public final String name;

    public TaggedValue(String name,long value) {
        this.name = name;
    }
}
