package app.time;

import cc.h;

import org.joda.convert.ToString;

import yb.p_2;

public abstract class AbstractInstant implements p_2 {

    @Override
    public final boolean equals(Object instant) {
        if (this == instant) {
            return true;
        }
        if (!(instant instanceof p_2)) {
            return false;
        }
        p_2 other = (p_2) instant;
        // Equal only when the millisecond instants match and the chronologies match. Two null
        // chronologies count as equal.
        if (F() != other.F()) {
            return false;
        }
        yb.a_2 chronology = I();
        yb.a_2 otherChronology = other.I();
        return chronology == otherChronology
                || (chronology != null && otherChronology != null && chronology.equals(otherChronology));
    }

    @Override
    public final int hashCode() {
        // XOR of the high and low halves of millis, plus the chronology hash (0 for a null
        // chronology). For millis 2^32+5 the first part is 5 xor 1 = 4.
        return (int) (F() ^ (F() >>> 32)) + (I() == null ? 0 : I().hashCode());
    }

    /**
     * Compares the millisecond instant of this and the given instant.
     *
     * @return negative, zero or positive as this instant is before, equal to or after the other
     */
    @Override
    public final int compareTo(Object instant) {
        // Orders by millis only, ignoring chronology, so this can return 0 where equals is false.
        // A non-p_2 argument throws ClassCastException.
        p_2 other = (p_2) instant;
        if (this == instant) {
            return 0;
        }
        long otherMillis = other.F();
        long thisMillis = F();
        if (thisMillis == otherMillis) {
            return 0;
        }
        return (thisMillis < otherMillis ? -1 : 1);
    }

    @Override
    @ToString
    public String toString() {
        return h.E.b(this);
    }
}
