/*
 * Runs one of two jobs, chosen by the constructor used. The `zzjw` form asks the measurement side
 * to bind to a service component named by class string. The queue form is a long-running consumer.
 * It takes `FrameLimiter` items one at a time, handles only touch events, and strips view titles
 * and touch points when detail recording is off. It then thins long swipes and pushes each result
 * to `StreamingService` as a `TouchStreamEvent`. A failure on one item is logged and the loop goes
 * on. The loop ends only when interrupted or when an error escapes outside the per-item handler.
 */
package app.measurement;

import android.content.ComponentName;
import android.content.Context;

import com.google.android.gms.measurement.internal.zzgd;
import com.google.android.gms.measurement.internal.zzjw;
import com.google.android.gms.measurement.internal.zzjx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import app.capture.DisplaySizeUtil;
import app.capture.GestureType;
import app.capture.Logger2;
import app.capture.NtpSample;
import app.capture.SessionRecorder;
import app.capture.StreamingService;
import app.capture.ViewInfo;
import pro.userx.EventType;
import pro.userx.FrameLimiter;
import pro.userx.server.model.request.ScreenOrientation;
import pro.userx.streaming.events.TouchStreamEvent;

/**
 * Represents a task to handle touch-related operations.
 * This class implements the Runnable interface, allowing it to be executed asynchronously.
 */
public final class TouchSaveTask implements Runnable {
    /**
     * 0 for the `zzjw` constructor and 1 for the queue constructor; `run` treats any non-zero
     * value as the queue case.
     */
    public final int mode;
    /**
     * Its type depends on `mode`: a `zzjw` when mode is 0, an `ArrayBlockingQueue` of
     * `FrameLimiter` otherwise. `run` casts it on that basis.
     */
    public final Object payload;

    /**
     * Constructs a TouchSaveTask with the specified zzjw instance.
     *
     * @param receiver The zzjw instance associated with the task.
     */
    public TouchSaveTask(zzjw receiver) {
        this.mode = 0;
        this.payload = receiver;
    }

    /**
     * Constructs a TouchSaveTask with the specified ArrayBlockingQueue of FrameLimiter instances.
     *
     * @param queue The ArrayBlockingQueue of FrameLimiter instances associated with the task.
     */
    public TouchSaveTask(ArrayBlockingQueue<FrameLimiter> queue) {
        this.mode = 1;
        Logger2.logDebug("SaveTask", "SaveTouchesTask initialized");
        this.payload = queue;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                zzjw receiver = (zzjw) this.payload;
                zzjx service = receiver.e;
                Context context = ((zzgd) service.c).c;
                ((zzgd) receiver.e.c).getClass();
                // The component is built from the measurement context and a fixed class-name
                // string, then passed with the service to `zzjx.v`.
                zzjx.v(service, new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementService"));
                return;
            default:
                Logger2.logDebug("SaveTask", "SaveTouchesTask started");
                try {
                    FrameLimiter frameLimiter = null;
                    while (true) {
                        // `take` blocks until an item arrives, so the thread waits idle on an
                        // empty queue instead of spinning.
                        frameLimiter = (FrameLimiter) ((BlockingQueue) this.payload).take();
                        try {
                            if (frameLimiter.getEventType() == EventType.TOUCH) {
                                // Prefer the time of the first touch point, else the event time.
                                long timestamp = (frameLimiter.getTouchData() == null || frameLimiter.getTouchData().points == null || frameLimiter.getTouchData().points.isEmpty())
                                        ? frameLimiter.getTimestamp() : frameLimiter.getTouchData().points.get(0).timestamp;
                                // The timestamp above is read before the points may be removed
                                // here, so an event keeps its first-point time even when its point
                                // list is dropped.
                                if (!SessionRecorder.instance.sharedState.recordTouchDetails) {
                                    if (frameLimiter.getViewInfo() != null) {
                                        frameLimiter.getViewInfo().viewTitle = null;
                                    }
                                    if (frameLimiter.getTouchData() != null) {
                                        frameLimiter.getTouchData().points = null;
                                    }
                                }
                                // Downsampling runs after stripping, so with details off the list
                                // is already null and a swipe is left unchanged.
                                TouchSaveTask.downsampleTouches(frameLimiter);
                                ViewInfo viewInfo = frameLimiter.getViewInfo();
                                GestureType gesture = frameLimiter.getGestureType();
                                List<NtpSample> points = frameLimiter.getTouchData().points;
                                String viewClassName = viewInfo == null ? null : viewInfo.viewClassName;
                                String viewTitle = viewInfo == null ? null : viewInfo.viewTitle;
                                // Both flags default to false when the event has no view info, as
                                // do the two view strings.
                                boolean unresponsive = viewInfo != null && viewInfo.unresponsive;
                                boolean insideDynamicList = viewInfo != null && viewInfo.insideDynamicList;
                                // The orientation is read when the event is pushed, not when the
                                // touch happened.
                                ScreenOrientation orientation = DisplaySizeUtil.getScreenOrientation(SessionRecorder.getApplicationContext());
                                StreamingService.pushEvent(new TouchStreamEvent(timestamp, gesture, points, viewClassName, viewTitle, unresponsive, insideDynamicList, orientation));
                            }
                        } catch (Throwable t) {
                            // Catching here, inside the loop, means one bad event is logged and
                            // skipped while the consumer keeps taking items.
                            Logger2.logThrowable("SaveTask", t);
                        }
                    }
                } catch (InterruptedException e) {
                    // Interruption while blocked in `take` is the way this loop ends; control
                    // falls through to the "finished" log.
                    Logger2.logDebug("SaveTask", "SaveTouchesTask interrupted");
                } catch (Throwable t) {
                    Logger2.logThrowable("SaveTask", t);
                }
                Logger2.logDebug("SaveTask", "SaveTouchesTask finished");
                return;
        }
    }

    /**
     * Downsamples the touch events in the given FrameLimiter instance.
     *
     * @param frameLimiter The FrameLimiter instance to downsample.
     */
    public static void downsampleTouches(FrameLimiter frameLimiter) {
        // Only swipes are thinned; taps and other gestures keep all their points.
        if (GestureType.SWIPE == frameLimiter.getGestureType()) {
            int index = 0;
            // A list of 40 points or fewer is left as is, so only longer swipes are rebuilt.
            if ((frameLimiter.getTouchData().points != null && !frameLimiter.getTouchData().points.isEmpty()) && frameLimiter.getTouchData().points.size() > 40) {
                int size = frameLimiter.getTouchData().points.size();
                ArrayList indices = new ArrayList();
                // Because size exceeds 40, `step` is at least 1. With 81 points, step is 2 and the
                // indices are 0, 2, up to 78, then 80.
                int step = size / 40;
                while (true) {
                    if (indices.size() >= 40) {
                        break;
                    }
                    indices.add(Integer.valueOf(index));
                    index += step;
                }
                // The last index is added after the 40 stepped indices, so the result holds 41
                // points and ends with the swipe's last point. With 100 points that is 0, 2, …,
                // 78, 99; with 41 points it is 0 to 40.
                indices.add(size - 1);
                ArrayList<NtpSample> sampled = new ArrayList();
                Iterator it = indices.iterator();
                while (it.hasNext()) {
                    sampled.add(frameLimiter.getTouchData().points.get(((Integer) it.next()).intValue()));
                }
                // The sampled points replace the list on the touch data itself, so the caller sees
                // the thinned list afterward.
                frameLimiter.getTouchData().points = sampled;
            }
        }
    }
}
