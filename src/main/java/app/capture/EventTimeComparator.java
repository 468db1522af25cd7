/*
 * Orders StringLongPair values by ascending timestamp, comparing explicitly so that extreme long
 * values cannot overflow.
 */
package app.capture;

import java.util.Comparator;

public final class EventTimeComparator implements Comparator<StringLongPair> {

    @Override
    public int compare(StringLongPair pair, StringLongPair pair2) {
        long time = pair.timestamp;
        long time2 = pair2.timestamp;

        return time < time2 ? -1 : time == time2 ? 0 : 1;
    }
}
