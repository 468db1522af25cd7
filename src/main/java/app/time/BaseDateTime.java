package app.time;

import ac.p_2;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import yb.e_2;
import yb.g;

/**
 * Abstract instant that stores a {@code long} millisecond value and a chronology.
 */
public abstract class BaseDateTime extends AbstractFormattedInstant implements Serializable {

    /**
     * Serialization version
     */
    private static final long serialVersionUID = -6728882245981L;

    /**
     * Volatile so values set in the constructor are visible to other threads without locking.
     */
    public volatile long millis;

    public volatile yb.a_2 chronology;

    /**
     * Constructs an instance set to the current system millisecond time.
     */
    public BaseDateTime() {
        this(System.currentTimeMillis(), p_2.N.P(g.e()));
    }

    @Override
    public final long F() {
        return millis;
    }

    /**
     * Gets the chronology set in the constructor.
     *
     * @return the chronology
     */
    @Override
    public final yb.a_2 I() {
        return chronology;
    }

    /**
     * Constructs an instance from a millisecond instant and a chronology.
     * <p>
     * At the minimum and maximum instants the chronology is replaced by the one returned from its
     * {@code H()} method.
     *
     * @param instant the millisecond instant
     * @param chrono the chronology
     */
    public BaseDateTime(long instant, yb.a_2 chrono) {
        super();
        AtomicReference<Map<String, g>> timeZoneMapReference = e_2.a;
        this.chronology = chrono;
        this.millis = instant;
        // At either extreme the chronology is replaced by chronology.H(). A null chrono then
        // throws NullPointerException, while other instants keep null as given.
        if (millis == Long.MIN_VALUE || millis == Long.MAX_VALUE) {
            chronology = chronology.H();
        }
    }
}
