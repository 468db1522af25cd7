/*
 * Counts down the given latch when a PixelCopy request finishes, whatever its result code, so a
 * thread waiting on the latch resumes after success and failure alike.
 */
package app.capture;

import android.view.PixelCopy;

import java.util.concurrent.CountDownLatch;

/**
 * обертка над Latch
 */
public final class ScreenCaptureLatchListener implements PixelCopy.OnPixelCopyFinishedListener {

    public final CountDownLatch latch;

    public ScreenCaptureLatchListener(final CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void onPixelCopyFinished(int copyResult) {
        latch.countDown();
    }
}
