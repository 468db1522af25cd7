/*
 * Tracks activity lifecycle callbacks to drive session recording. onActivityResumed counts resumed
 * activities, records the current activity, starts tracking and video, and schedules
 * installRunnable to wrap window callbacks; onActivityPaused undoes most of that.
 * resumedActivityCount and inBackground decide background transitions: a pause that brings the
 * count to zero posts backgroundCheckRunnable two seconds later, and a resume inside that window
 * removes it, so switching between activities is not reported as backgrounding. On resume, a gap
 * of over 3000 ms since lastPauseTime starts a new activityId, and a gap over 20000 ms may also
 * trigger a config download.
 */
package app.capture;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import fragments.FragmentTracker;
import pro.userx.server.model.request.DeviceScreenType;
import pro.userx.streaming.events.ActivityStreamEvent;

/**
 * Отслеживает жизенные циклы активити
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Set to true by onActivityResumed.
     */
    public boolean resumed;

    /**
     * последнее время паузы
     */
    public long lastPauseTime = 0;

    /**
     * обертки для onTouchEvent (добавлены в текущую активити)
     */
    public boolean callbacksInstalled = false;

    /**
     * Holds WeakReferences to each WindowCallbackWrapper installed by installWindowCallbacks, so
     * removeWindowCallbacks can restore the original callbacks on pause without keeping the
     * wrappers alive.
     */
    public final ArrayList wrappedCallbacks = new ArrayList();

    /**
     * Activities currently between resume and pause. Example: switching from A to B pauses A first
     * (1 to 0, check posted), then resumes B (0 to 1, check removed), so no background event
     * fires.
     */
    public int resumedActivityCount = 0;
    /**
     * Starts true so the first resume counts as coming to the foreground instead of cancelling a
     * pending check; backgroundCheckRunnable sets it back to true.
     */
    public boolean inBackground = true;

    /**
     * Polls every 700 ms on the main handler until ActivityTracker reports a current activity,
     * then installs the window callbacks; nothing limits the number of retries.
     */
    public final Runnable installRunnable = new Runnable() {
        @Override
        public void run() {
            Activity currentActivity = ActivityTracker.getCurrentActivity();
            if (currentActivity == null) {
                mainHandler.postDelayed(installRunnable, 700);
            } else {
                installWindowCallbacks(ActivityLifecycleTracker.this);
            }
        }
    };

    // выполнится через 2 секунды после паузы
    public final Runnable backgroundCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // The count is checked again after the delay because a resume in the meantime would
            // have raised it; the inBackground flag lets onGoToBackground run only once per
            // background period.
            if (resumedActivityCount == 0) {
                Logger2.logDebug(TAG, "looks like app in background");
                if (!inBackground) {
                    inBackground = true;
                    SessionRecorder.instance.onGoToBackground(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
                }
            }
        }
    };

    /**
     * Created lazily by getScreenshotWatcher and set to null after its observer is unregistered on
     * pause, so the next resume builds a fresh one.
     */
    public ScreenshotWatcher screenshotWatcher;

    private final static String TAG = "UserXActivityLifecycleCallbacks";
    /**
     * Added to the window on resume and removed on pause, in each case only when non-null.
     */
    public FrameMetricsListener frameMetricsListener = null;

    /**
     * Walks the root views of the current activity: views whose class name contains PopupWindow,
     * compared case-insensitively, get a touch listener, and every other root view has its window
     * callback wrapped in a WindowCallbackWrapper.
     */
    public static void installWindowCallbacks(ActivityLifecycleTracker activityLifecycleTracker) {
        if (!activityLifecycleTracker.callbacksInstalled) {
            try {
                Activity currentActivity = ActivityTracker.getCurrentActivity();
                if (currentActivity != null) {
                    List<ObservedView> rootViews = ViewHierarchy.getRootViews(currentActivity);
                    for (ObservedView vi : rootViews) {
                        View view = vi.view;
                        if (view.getClass().getName().toLowerCase().contains("PopupWindow".toLowerCase())) {
                            TapTouchListener.attachTouchListener(vi.bounds, view);
                            Logger2.logDebug(TAG, "PopupMenuTouchListener installed");
                        } else {
                            // The window is read reflectively from mWindow, falling back to the
                            // outer-class reference this$0; if neither yields a Window the view is
                            // skipped.
                            Object window = ReflectionUtils.getFieldValue("mWindow", view);
                            if (window == null) {
                                window = ReflectionUtils.getFieldValue("this$0", view);
                            }
                            if (window instanceof Window) {
                                Window win = (Window) window;
                                Window.Callback originalCallback = win.getCallback();
                                Object appName = ReflectionUtils.getFieldValue("mAppName", win);
                                // Skipping an already wrapped callback keeps repeated runs from
                                // stacking wrappers inside each other.
                                if (originalCallback instanceof WindowCallbackWrapper) {
                                    continue;
                                }
                                // When mAppName is present it must end with the current activity's
                                // class name, so windows of other activities are left alone; when
                                // it is absent the window is wrapped anyway.
                                if (appName != null) {
                                    if (!appName.toString().endsWith(currentActivity.getClass().getName())) {
                                        continue;
                                    }
                                }
                                WindowCallbackWrapper windowCallbackWrapper = new WindowCallbackWrapper(currentActivity, originalCallback);
                                activityLifecycleTracker.wrappedCallbacks.add(new WeakReference(windowCallbackWrapper));
                                win.setCallback(windowCallbackWrapper);
                                Logger2.logDebug(TAG, "WindowCallback installed, originalClassName: " + originalCallback.getClass().getName());
                            }
                        }
                    }
                    // вот тут надо попробовать послать кадр
                    SessionRecorder.instance.videoRecorder.getFrameState().flush();
                }
            } catch (Throwable e) {
                // Any failure, including reflection errors, is logged and ends this pass; wrappers
                // already installed stay in place and in the list.
                Logger2.logThrowable(TAG, e);
            }
        }
    }

    /**
     * Bound to the main looper so the delayed runnables run on the UI thread with the lifecycle
     * callbacks, and removeCallbacks can cancel the pending background check.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger2.logDebug(TAG, "onActivityDestroyed " + activity.getClass());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        // Decrementing before the zero test means only the pause that leaves no resumed activity
        // posts the delayed background check.
        resumedActivityCount--;
        if (resumedActivityCount == 0) {
            // через 2 секунды после переключения станет понятно, что это было не переключение апп а свернули апп
            mainHandler.postDelayed(backgroundCheckRunnable, 2000);
        }
        Logger2.logDebug(TAG, "onActivityPaused " + activity.getClass());
        FragmentTracker.reset();
        // previous is replaced on every pause with the wall-clock time and the activity's
        // toString.
        ActivityTracker.previous = new ActivityState(System.currentTimeMillis(), null, null, activity.toString(), false);
        ActivityState currentObject = ActivityTracker.current;
        if (currentObject != null) {
            Activity a = currentObject.activity;
            if (a != null) {
                // current is cleared only when it holds this same activity instance, so a pause
                // arriving after another activity already resumed keeps the newer entry.
                if (activity == a) {
                    ActivityTracker.current = null;
                    Logger2.logDebug("ActivityService", "activityHolder cleared");
                }
            }
        }
        // The pause event carries no activity id, unlike the resume event.
        StreamingService.pushEvent(new ActivityStreamEvent(SystemClock.elapsedRealtime(), null, ActivityState2.PAUSE));

        try {
            // Unregistering and dropping the watcher on each pause pairs with registration in
            // onActivityResumed; a failure is only logged.
            if (screenshotWatcher != null) {
                screenshotWatcher.contentResolver.unregisterContentObserver(screenshotWatcher.observer);
                screenshotWatcher = null;
            }
        } catch (Throwable throwable) {
            Logger2.logErrorTagged(TAG, "Unable to unregister screenshot watcher! " + throwable.getMessage());
        }

        lastPauseTime = SystemClock.elapsedRealtime();
        removeWindowCallbacks();
        // будет всегда перезапускаться при resume, когда пользователь вернется
        SyncTimerManager timerManager = SyncTimerManager.getInstance();
        // The sync timer and its task are cancelled here and recreated on resume.
        TimerTask timerTask = timerManager.timerTask;
        if (timerTask != null) {
            timerTask.cancel();
        }
        Timer timer = timerManager.timer;
        if (timer != null) {
            timer.cancel();
        }
        removeFrameMetricsListener(activity);

    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger2.logDebug(TAG, "onActivityStopped " + activity.getClass());
    }

    /**
     * Does nothing for a null activity or when no listener is set; errors from the window are
     * logged.
     */
    public void removeFrameMetricsListener(Activity activity) {
        if (activity != null) {
            if (frameMetricsListener != null) {
                try {
                    activity.getWindow().removeOnFrameMetricsAvailableListener(frameMetricsListener);
                    Logger2.logDebug(TAG, "onFrameMetricsAvailableListener removed");
                } catch (Exception err) {
                    Logger2.logErrorTagged(TAG, "unable to removeOnFrameMetricsAvailableListener! Msg: " + err.getMessage());
                }
            }
        }
    }

    /**
     * Restores each live wrapper's original callback and clears its reference, then drops the
     * entry; entries whose wrapper was already collected, or whose restore threw, are dropped too.
     */
    public void removeWindowCallbacks() {
        Iterator iterator = wrappedCallbacks.iterator();
        while (iterator.hasNext()) {
            WeakReference next = null;
            try {
                next = (WeakReference) iterator.next();
                if (next != null && next.get() != null) {
                    WindowCallbackWrapper callback = (WindowCallbackWrapper) next.get();
                    callback.restoreCallback();
                    next.clear();
                }
            } catch (Exception e) {
                Logger2.logWarning(TAG, "removeCallback err! Msg: " + e.getMessage());
            }
            if (next != null) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger2.logErrorTagged(TAG, "onActivityCreated " + activity.getClass());
        // Builds the screenshot watcher early; onActivityResumed reaches it through the same lazy
        // getter.
        getScreenshotWatcher(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger2.logErrorTagged(TAG, "onActivityStarted " + activity.getClass());
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        resumedActivityCount++;
        boolean sessionStarted = false;
        if (resumedActivityCount == 1) {
            // With inBackground true this is a first start or a return after the background check
            // ran, so the flag is just lowered; otherwise a check posted by the last pause may be
            // pending and is cancelled.
            if (inBackground) {
                inBackground = false;
            } else {
                // если был в бекграунде и переключался на другое приложение
                // то от того что был paused не нужно запускать новую сессию
                // все возьмет из прошлых значений
                mainHandler.removeCallbacks(backgroundCheckRunnable);
            }
        }
        SdkRequestFlags.enabled.set(false);
        Logger2.logDebug("ApiService", "setShouldContinue: false");

        Logger2.logErrorTagged(TAG, "onActivityResumed " + activity.getClass());
        resumed = true;
        try {
            // The timestamp is offset by 30 ms; any failure building the state is swallowed.
            ActivityTracker.current = new ActivityState(System.currentTimeMillis() + 30, null, activity, activity.toString(), true);
        } catch (Throwable ex) {
            // ignored
        }

        SessionRecorder recorder = SessionRecorder.instance;
        // Everything down to the config check runs only when startTracking() returns true.
        if (recorder.startTracking()) {
            recorder.startVideoRecording();
            // Example: paused at 10000 ms elapsed and resumed at 14000 ms gives a gap of 4000 >
            // 3000, so a new activityId is generated, the sequence counter resets and
            // sessionStarted becomes true; resuming at 12000 ms keeps the old id.
            if (SystemClock.elapsedRealtime() - lastPauseTime > 3000) {
                // пользователь ушел и вернулся не за 3 сек - значит новый скрин
                SessionRecorder currentRecorder = SessionRecorder.instance;
                AtomicBoolean manualRecording = currentRecorder.manualRecording;
                // A manual recording still running is forced off on such a return, and the stop is
                // reported as a custom event unless the settings are silent.
                if (manualRecording != null && manualRecording.get()) {
                    Logger2.logDebug("UserX", "force manual stop");
                    currentRecorder.setManualRecording(false);
                    if (!currentRecorder.settings.isSilent()) {
                        StreamingService.pushCustomEvent("MANUAL_VIDEO_RECORDING", "action", "STOP");
                    }
                }
                // вернулся из бекграунда или другого app
                ActivityTracker.activityId = UUID.randomUUID().toString();
                Logger2.logDebug("ActivityService", "new activityId generated: " + ActivityTracker.activityId);
                EventSequence.counter.set(0);
                sessionStarted = true;
            }
            StreamingService.pushEvent(new ActivityStreamEvent(SystemClock.elapsedRealtime(), ActivityTracker.activityId, ActivityState2.RESUME));
            FragmentTracker.reset();
            // FragmentTracker was just reset and is now bound to the support fragment manager,
            // found by reflection; activities without getSupportFragmentManager leave it reset.
            Object fragmentManager = ReflectionUtils.invokeMethod(activity, "getSupportFragmentManager");
            if (fragmentManager == null) {
                FragmentTracker.reset();
            } else {
                FragmentTracker.fragmentManager = fragmentManager;
            }
            // removeWindowCallbacks on pause left no wrappers, so scheduling the install here
            // wraps the windows of each resumed activity again.
            mainHandler.postDelayed(installRunnable, 700);
            // A screen record is published only when recording is allowed and the activity's
            // simple class name is not on the ignore list.
            if (SessionRecorder.isRecordingAllowed()
                    && !ScreenObserver.isIgnoredScreen(activity.getClass().getSimpleName())) {
                DeviceScreenHolder deviceScreenHolder = new DeviceScreenHolder(activity.toString(), activity.getTitle() == null ? null : activity.getTitle().toString(), activity.getClass().getSimpleName(), DeviceScreenType.ACTIVITY, SystemClock.elapsedRealtime());
                ScreenObserver.currentScreen = deviceScreenHolder;
                ScreenObserver.publishScreen(deviceScreenHolder);
            }
            try {
                ScreenshotWatcher screenshotWatcher = getScreenshotWatcher(activity);
                if (screenshotWatcher != null) {
                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    // Watches the external images URI including descendant URIs, so new media rows
                    // reach the observer while the activity is in front.
                    screenshotWatcher.contentResolver.registerContentObserver(uri, true, screenshotWatcher.observer);
                }
            } catch (Throwable throwable) {
                Logger2.logErrorTagged(TAG, "Unable to register screenshot watcher! " + throwable.getMessage());
            }
            SyncTimerManager timerManager = SyncTimerManager.getInstance();
            SyncTimerManager.TimerCallback timerCallback = new SyncTimerManager.TimerCallback() {
            };
            // Any previous task and timer are cancelled before new ones are made, so at most one
            // timer from this code runs.
            TimerTask timerTask = timerManager.timerTask;
            if (timerTask != null) {
                timerTask.cancel();
            }
            Timer timer = timerManager.timer;
            if (timer != null) {
                timer.cancel();
            }
            // The new task first runs after 700 ms and then at a 300 ms fixed delay on the Timer's
            // own background thread.
            timerManager.timerTask = new SyncTimerTask(timerManager, timerCallback);
            (timerManager.timer = new Timer()).schedule(timerManager.timerTask, 700, 300);
            if (frameMetricsListener != null) {
                try {
                    // new Handler() binds to the calling thread's looper, the main thread here, so
                    // frame metrics are delivered there.
                    activity.getWindow().addOnFrameMetricsAvailableListener(frameMetricsListener, new Handler());
                    Logger2.logDebug(TAG, "onFrameMetricsAvailableListener installed, " + (frameMetricsListener == null ? "null" : "not null"));
                } catch (Exception err) {
                    Logger2.logErrorDetailed(TAG, "unable to addOnFrameMetricsAvailableListener!", err);
                }
            }
            // A screen title held back earlier is tracked now that an activity is in front, then
            // cleared so it is sent once.
            if (ScreenObserver.lastScreenTitle != null) {
                Logger2.logDebug("DeviceScreenObserverService", "Registering holded screen: " + ScreenObserver.lastScreenTitle);
                ScreenObserver.trackManualScreen(ScreenObserver.lastScreenTitle);
                ScreenObserver.lastScreenTitle = null;
            }
        }

        // Config download is throttled twice: the pause must have lasted over 20000 ms, and
        // LAST_CONFIGS_REQUEST_STAMP must be missing (0) or over 20000 ms old by wall clock.
        // Example: a 25 s absence with a last request 10 s ago downloads nothing.
        if (sessionStarted) {
            // не может быть чаще 20 секунд
            if (SystemClock.elapsedRealtime() - lastPauseTime > 20000) {
                long lastConfigsRequestTime = SdkPreferences.instance.preferences.getLong("LAST_CONFIGS_REQUEST_STAMP", 0);
                if (lastConfigsRequestTime == 0 || System.currentTimeMillis() - lastConfigsRequestTime > 20000) {
                    SessionRecorder.instance.downloadConfigs();
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(new TimeSyncTask(false));
                }
            }
        }

        // Refreshed on every resume, even when tracking did not start.
        ScreenObserver.pendingScreen = DisplaySizeUtil.getDisplaySize(activity);
        Logger2.logDebug("DeviceScreenObserverService", "refresh DisplaySize, success: " + (ScreenObserver.pendingScreen != null));
    }

    /**
     * Returns the cached watcher or builds one from the activity's content resolver; on failure it
     * returns null, which callers treat as having no watcher, and the next call tries again.
     */
    public ScreenshotWatcher getScreenshotWatcher(Activity activity) {
        if (screenshotWatcher != null) {
            return screenshotWatcher;
        }
        try {
            screenshotWatcher = new ScreenshotWatcher(activity.getContentResolver(), new ScreenshotWatchCallback());
            return screenshotWatcher;
        } catch (Exception ex) {
            Logger2.logDebug(TAG, "Unable to instantiate ScreenshotWatch! Msg: " + ex.getMessage());
            return null;
        }
    }
}
