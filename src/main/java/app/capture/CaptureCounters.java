/*
 * Shared static atomic counter and flag that any thread can read and change without locking.
 */
package app.capture;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class CaptureCounters {
    public static final AtomicInteger counter = new AtomicInteger(0);
    public static final AtomicBoolean active = new AtomicBoolean(false);
}
