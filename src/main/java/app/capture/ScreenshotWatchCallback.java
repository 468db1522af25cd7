package app.capture;

/**
 * колбек на добавление скриншота в медиасторадж
 */
public final class ScreenshotWatchCallback implements ScreenshotWatcher.Listener {
}
