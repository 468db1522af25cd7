package app.capture;

import java.util.Comparator;

public final class EventTimeComparator implements Comparator<StringLongPair> {

    @Override
    public int compare(StringLongPair pair, StringLongPair pair2) {
        long require = pair.timestamp;
        long require2 = pair2.timestamp;

        // Ascending by timestamp, compared directly rather than by subtraction so large gaps
        // cannot overflow.
        return require < require2 ? -1 : require == require2 ? 0 : 1;
    }
}
