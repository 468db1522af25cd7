/*
 * Each instance starts its own handler thread and gives a ScreenshotObserver a handler on that
 * thread's looper, together with the resolver and the callback.
 */
package app.capture;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.HandlerThread;

public final class ScreenshotWatcher {
    public final ContentResolver resolver;
    public final ScreenshotObserver observer;

    public ScreenshotWatcher(ContentResolver contentResolver, ScreenshotWatchCallback listener) {
        HandlerThread thread = new HandlerThread("ScreenshotWatch");
        thread.start();
        resolver = contentResolver;
        observer = new ScreenshotObserver(new Handler(thread.getLooper()), resolver, listener);
    }

    public interface Listener {

    }
}
