/*
 * Pairs a list of strings with a timestamp; the given list is stored as-is, not copied, and only
 * the timestamp can be reassigned.
 */
package app.capture;

import java.util.ArrayList;
import java.util.List;

public final class TimedStringList {
    public final List<String> items;
    public long timestamp;

    public TimedStringList(long timestamp, ArrayList<String> items) {
        this.items = items;
        this.timestamp = timestamp;
    }
}
