/*
 * Holds a random session id, made once when the class loads, and a static slot for an
 * uncaught-exception handler.
 */
package app.capture;

import java.util.UUID;

public final class SessionIds {
    public static final String sessionId = UUID.randomUUID().toString();
    public static Thread.UncaughtExceptionHandler uncaughtHandler;
}
