/*
 * Holds one int value, with equality, hashing and ordering built on it. Two values are equal when
 * their b() results are the same object and their values match. Ordering compares values only
 * between objects of the same runtime class.
 */
package app.time;

import java.io.Serializable;

import yb.o_2;
import yb.q;

/**
 * Base for a value made of a single int field; most methods are final.
 */
public abstract class BaseSingleField implements q, Comparable, Serializable {

    /**
     * Serialization version
     */
    private static final long serialVersionUID = 9386874258972L;

    /**
     * Read directly by compareTo on the other object, so subclasses share one storage slot.
     */
    public volatile int value;

    /**
     * Constructs with a value.
     *
     * @param value the value
     */
    public BaseSingleField(int value) {
        super();
        this.value = value;
    }

    @Override
    public abstract o_2 b();

    /**
     * Called inside hashCode, so whatever a subclass does here also runs on each hash.
     */
    public abstract void validateValue();

    @Override
    public final boolean equals(Object partial) {
        if (this == partial) {
            return true;
        }
        // Any q may be equal to this, not just a BaseSingleField; b() is compared by identity.
        if (!(partial instanceof q)) {
            return false;
        }
        q other = (q) partial;
        if (other.b() != this.b()) {
            return false;
        }
        return other.getValue() == this.value;
    }

    @Override
    public final int hashCode() {
        // For value 3 the result is (459 + 3) * 27 + 128 = 12474 + 128 = 12602. Equal values give
        // equal hashes, which keeps hashCode in line with equals.
        int total = 459 + value;
        total *= 27;
        validateValue();
        total += 1 << 7;
        return total;
    }

    @Override
    public final int compareTo(Object partial) {
        // A non-BaseSingleField argument fails at this cast with ClassCastException, and a null
        // one fails with NullPointerException at getClass().
        BaseSingleField other = (BaseSingleField) partial;
        if (other.getClass() != getClass()) {
            throw new ClassCastException(getClass() + " cannot be compared to "
                    + other.getClass());
        }
        int otherValue = other.value;
        int thisValue = this.value;
        // Returns only -1, 0 or 1; for this 5 and other 3 it returns 1.
        return (thisValue > otherValue ? 1 : (thisValue < otherValue ? -1 : 0));
    }

    @Override
    public final int getValue() {
        return value;
    }
}
