/*
 * Sets up and runs session capture: the static init checks the API key and any stored account
 * inactivity, then prepares the shared recorder, saves preferences, starts event tracking and
 * video, and registers callbacks, receivers and a config download. Instance methods then set up
 * map snapshot sources, queue touch events, register screens and start or stop manual video.
 * onGoToBackground tears the session down and hands it to an upload task. Callers share the static
 * instance (created by InstanceHolder), the initialized flag and the preferences store. init
 * dereferences instance with !!, so InstanceHolder must run first, and startTracking must run
 * before startVideoRecording.
 */
package app.capture

import android.app.Application
import android.app.job.JobScheduler
import android.content.ComponentCallbacks2
import android.content.IntentFilter
import android.os.AsyncTask
import android.text.TextUtils
import android.view.View
import app.concurrent.TaskExecutor
import app.measurement.TouchSaveTask
import app.reports.ReportsHandler
import java.lang.ref.WeakReference
import java.util.Vector
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean
import pro.userx.EventType
import pro.userx.FrameLimiter
import pro.userx.RemoteFlags
import pro.userx.server.model.request.ClientConfigsRequest
import pro.userx.server.model.request.ClientParamsRequest

/**
 * Static entry points live in the companion, while per-session capture state (queue, worker
 * thread, recorder holder, configs) lives on the single instance that InstanceHolder creates.
 */
class SessionRecorder : SessionController {

    /**
     * Created by init; tearDownSession and stopScreenRecording stop its recorder and clear the
     * holder's recorder field, so code that reaches it with !! before init throws.
     */
    @JvmField
    var videoRecorder: RecorderHolder? = null
    @JvmField
    val sharedState: Config

    init {
        // The first SessionRecorder constructed creates the shared Config, and later instances
        // reuse it.
        if (Config.instance == null) {
            Config.instance = Config()
        }
        sharedState = Config.instance
    }

    /**
     * onGoToBackground casts this executor's pool to ThreadPoolExecutor to run the session upload
     * off the calling thread.
     */
    @JvmField
    val executor = TaskExecutor(10)

    /**
     * Runs a TouchSaveTask that drains eventQueue; startTracking starts a new one when this is
     * null, interrupted or dead, and tearDownSession interrupts it.
     */
    @JvmField
    var workerThread: Thread? = null
    /**
     * Set by stopScreenRecording and cleared by startScreenRecording, always the opposite of the
     * static manualRecordingStarted after either call.
     */
    @JvmField
    val manualRecordingStopped = AtomicBoolean(false)
    /**
     * Holds up to 1000 items, created by startTracking and nulled by tearDownSession, so touches
     * enqueued after teardown are dropped by the safe call in enqueueTouch.
     */
    @JvmField
    var eventQueue: ArrayBlockingQueue<Any>? = null
    @JvmField
    val sessionConfig = SessionConfig()
    @JvmField
    val activityTracker = ActivityLifecycleTracker()

    /**
     * Created in init and used with !! by downloadConfigs and the upload paths, which makes those
     * calls throw before init.
     */
    @JvmField
    var apiService: JobApiScheduler? = null

    companion object {
        /**
         * Set near the end of init; getApplicationContext falls back to reflection while this is
         * null or cleared.
         */
        @JvmField
        var appRef: WeakReference<Application>? = null

        @JvmField
        val manualRecordingStarted = AtomicBoolean(false)
        /**
         * Set once init has passed every check; most public instance methods return early while it
         * is false.
         */
        @JvmField
        val initialized = AtomicBoolean(false)
        /**
         * Weak references let views be collected; unregisterView also prunes cleared entries.
         */
        @JvmField
        val touchViews = Vector<WeakReference<View>>()
        @JvmField
        var instance: SessionRecorder? = null

        /**
         * Runs on first access to the companion, and the Application is still found through
         * reflection at that point because appRef is unset; failures are printed and swallowed.
         */
        init {
            try {
                SdkPreferences.init(getApplicationContext())
                RemoteFlags.init(getApplicationContext())
            } catch (t: Exception) {
                t.printStackTrace()
            }
        }

        @JvmStatic
        fun isRecordingAllowed(): Boolean {
            if (!SdkPreferences.instance.prefs.getBoolean("ALLOW_RECORD_SESSION", true)) {
                return false
            }
            if (SdkPreferences.instance.prefs.getLong("ACCOUNT_INACTIVE_TIME", 0L) != 0L) {
                return false
            }
            return true
        }

        @JvmStatic
        fun init(app: Application?, apiKey: String, manualMode: Boolean, triggerMode: Boolean) {
            // For example, manualMode and triggerMode both true log "Start initialization, manual
            // mode, trigger mode".
            var mode = "Start initialization"
            if (manualMode) {
                mode += ", manual mode"
            }
            if (triggerMode) {
                mode += ", trigger mode"
            }
            Logger2.logInfo(mode)
            // The first 36 characters must form a UUID with version digit 3 or 4 and variant digit
            // 8, 9, a or b, so a longer key with trailing characters still passes.
            if (apiKey.length < 36 || !apiKey.substring(0, 36).matches(Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[34][0-9a-fA-F]{3}-[89ab][0-9a-fA-F]{3}-[0-9a-fA-F]{12}"))) {
                Logger2.logInfo("ApiKey is not valid")
                return
            }
            if (TextUtils.isEmpty(apiKey)) {
                Logger2.logError("ApiKey is empty")
                return
            }
            // a stored inactivity period blocks initialization for the same app version until it expires
            if (SdkPreferences.instance.prefs.getLong("ACCOUNT_INACTIVE_TIME", 0L) > 0L) {
                // The block applies only when the stored version code equals the running one, so
                // installing a new app version lifts it.
                if (SdkPreferences.instance.prefs.getLong("VERSION_CODE", 0L) == DisplaySizeUtil.getVersionCode(getApplicationContext())) {
                    val startTime = SdkPreferences.instance.prefs.getLong("ACCOUNT_INACTIVE_START_TIME", 0L)
                    val spentTime = SdkPreferences.instance.prefs.getLong("ACCOUNT_INACTIVE_TIME", 0L)
                    // Worked case: a start time of 1000 and an inactivity time of 500 block every
                    // call until the clock passes 1500; at 1600 initialization proceeds.
                    if (startTime + spentTime > System.currentTimeMillis()) {
                        Logger2.logError("The account is not active")
                        return
                    }
                }
            }

            if (initialized.get()) {
                Logger2.logError("UserX already initialized")
                return
            }

            // A null app falls back to the Application found through reflection.
            val context: Application? = app ?: currentApplication()
            val sessionRecorder = instance
            // instance must already be set by InstanceHolder, otherwise the !! throws.
            sessionRecorder!!.apiService = JobApiScheduler(context)
            sessionRecorder.videoRecorder = RecorderHolder()
            val sessionConfig = sessionRecorder.sessionConfig
            sessionConfig.manualMode.set(manualMode)
            val editor = SdkPreferences.instance.prefs.edit()
            editor.putBoolean("LAST_INIT_IN_MANUAL_MODE", manualMode)
            editor.apply()
            sessionConfig.triggerMode.set(triggerMode)
            initialized.set(true)

            // The comparison must run before VERSION_CODE is overwritten just below; otherwise
            // stored and current codes would always match and the reset would never fire.
            if (RemoteFlags.resetOnNewVersion()) {
                if (SdkPreferences.instance.prefs.getLong("VERSION_CODE", 0L) != DisplaySizeUtil.getVersionCode(getApplicationContext())) {
                    val editor = SdkPreferences.instance.prefs.edit()
                    editor.putBoolean("ALLOW_RECORD_SESSION", true)
                    editor.apply()
                    SdkPreferences.setAllowSaveVideo(true)
                }
            }

            val currentCode: Long = DisplaySizeUtil.getVersionCode(getApplicationContext())
            val editor2 = SdkPreferences.instance.prefs.edit()
            editor2.putLong("VERSION_CODE", currentCode)
            editor2.apply()

            // Default remote configs override the video preferences just restored above.
            if (RemoteFlags.useDefaultConfigs()) {
                Logger2.logDebug("UserX", "apply default configs")
                SdkPreferences.setAllowSaveVideo(RemoteFlags.defaultAllowSaveVideo())
                val manualVideoRecord = RemoteFlags.defaultManualVideoRecordEnabled()
                val editor2 = SdkPreferences.instance.prefs.edit()
                editor2.putBoolean("MANUAL_VIDEO_RECORD_ENABLED", manualVideoRecord)
                editor2.apply()
            }

            // startTracking sets sessionRecording, which startVideoRecording checks first, so the
            // order of these two calls matters.
            sessionRecorder.startTracking()
            sessionRecorder.startVideoRecording()
            // The listener receives the recorder so memory-trim callbacks can reach it.
            context!!.registerComponentCallbacks(MemoryTrimListener(sessionRecorder))
            instance!!.downloadConfigs()
            appRef = WeakReference(context)
            // The time sync task runs on the shared AsyncTask pool without blocking init.
            val syncTimeTask = TimeSyncTask(true)
            AsyncTask.THREAD_POOL_EXECUTOR.execute(syncTimeTask)
            try {
                val context2 = getApplicationContext()
                // Preferences are reinitialized with the resolved Application before the key is
                // stored.
                SdkPreferences.init(context2)
                val editor3 = SdkPreferences.instance.prefs.edit()
                editor3!!.putString("API_KEY", apiKey)
                editor3.apply()
                // Any exception from here on is only logged, and init still counts as done because
                // initialized is already true.
                val scheduler = instance!!.apiService!!.context!!.getSystemService("jobscheduler") as JobScheduler
                scheduler.cancel(2147483147) //REQUEST_CONFIGS task
                scheduler.cancel(2147483146) //UPLOAD_ICON task
                scheduler.cancel(2147483145)

                // Receivers are registered on the Application context, so they stay registered
                // while the process lives unless removed elsewhere.
                val ifilter = IntentFilter("android.intent.action.BATTERY_CHANGED")
                context2!!.registerReceiver(BatteryReceiver(), ifilter)
                val connectivityFilter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
                context2.registerReceiver(ConnectivityReceiver(), connectivityFilter)

                Logger2.logInfo("End initialization")
                StreamingService.pushLog("UserX.init end")
            } catch (th: Exception) {
                Logger2.logThrowable("UserX", th)
            }
        }

        @JvmStatic
        fun addClientParams(params: ClientParamsRequest) {
            if (!isRecordingAllowed()) {
                Logger2.logDebug("UserX", "addClientParams not allowed!")
                return
            }

            Logger2.logDebug("UserX", "addClientParams: ${params.getFirstArg()}")
            val activity = ActivityTracker.getCurrentActivity()
            if (initialized.get() && activity != null) {
                StreamingService.pushClientParams(params.getFirstArg(), params.getSecondArg())
                return
            }

            Logger2.logDebug("UserEventsService", "write background event (firstArg: ${params.getFirstArg()})")
            StreamingService.pushClientParams(params.getFirstArg(), params.getSecondArg())
            if (!CaptureCounters.active.get()) {
                CaptureCounters.active.set(true)
                StreamingService.pushTimeInfo()
            }
        }

        @JvmStatic
        fun tearDownSession(isTerminating: Boolean) {
            Logger2.logDebug("UserX", "stopRecording requested")
            val recorder = instance
            if (recorder != null) {
                // Requires init to have created the holder.
                val holder = recorder.videoRecorder!!
                val screenRecorder = holder.getRecorder()
                screenRecorder.stop()
                holder.recorder = null
                val saveThread = recorder.workerThread
                if (saveThread != null) {
                    // After the interrupt the queue is cleared and nulled, so the next
                    // startTracking builds a fresh queue and worker thread.
                    saveThread.interrupt()
                    val queue = recorder.eventQueue
                    if (queue != null) {
                        queue.clear()
                        recorder.eventQueue = null
                    }
                }
                if (isTerminating) {
                    val service = recorder.activityTracker
                    service.resumed = false
                    // startTracking sets this back to false when it registers the tracker again.
                    service.callbacksInstalled = true
                    ReportsHandler.stop()
                    try {
                        val watcher = service.screenshotWatcher
                        if (watcher != null) {
                            val callback = watcher.observer
                            watcher.resolver.unregisterContentObserver(callback)
                            service.screenshotWatcher = null
                        }
                    } catch (th2: Throwable) {
                        Logger2.logErrorTagged("UserXActivityLifecycleCallbacks", "Unable to unregister screenshot watcher! ${th2.message}")
                    }

                    service.removeWindowCallbacks()
                    val timerManager = SyncTimerManager.getInstance()
                    val task = timerManager.task
                    if (task != null) {
                        task.cancel()
                    }
                    val timer = timerManager.timer
                    if (timer != null) {
                        timer.cancel()
                    }
                    service.removeFrameMetricsListener(ActivityTracker.getCurrentActivity())
                    val newContext = currentApplication()
                    newContext?.unregisterActivityLifecycleCallbacks(service)
                }
            }
        }

        @JvmStatic
        fun getApplicationContext(): Application? {
            val ref = appRef
            return if (ref == null || ref.get() == null) {
                currentApplication()
            } else {
                appRef!!.get()
            }
        }

        @JvmStatic
        fun currentApplication(): Application? {
            return try {
                val cls = ReflectionUtils.classForName("android.app.ActivityThread")
                cls.getMethod("currentApplication").invoke(null) as Application
            } catch (t: Exception) {
                null
            }
        }
    }

    /**
     * Capture is disabled before validation, so a rejected call leaves map snapshots off. The
     * class name must match exactly, so a subclass of the map type fails. For example, an id of -1
     * logs the container error.
     */
    override fun setGoogleMap(id: Int, intervalMs: Long, googleMap: Any?) {
        if (!initialized.get()) return
        MapSnapshotCapture.mapViewId = id
        MapSnapshotCapture.containerRef = googleMap?.let { WeakReference(it) }
        MapSnapshotCapture.minSnapshotIntervalMs = intervalMs
        MapSnapshotCapture.enabled = false

        val error = if (id <= -1 || MapSnapshotCapture.containerRef == null || MapSnapshotCapture.containerRef!!.get() == null) {
            "containerId is not valid or googleMap is null"
        } else if (MapSnapshotCapture.containerRef!!.get()!!.javaClass.name != "com.google.android.gms.maps.GoogleMap") {
            "googleMap must be of type GoogleMap"
        } else {
            null
        }

        if (error == null) {
            MapSnapshotCapture.enabled = true
        } else {
            Logger2.logError(error)
        }
    }

    override fun unregisterView(view: View?) {
        if (!initialized.get()) return

        // One pass removes the given view and any cleared references; passing null removes only
        // the cleared ones.
        val iterator = touchViews.iterator()
        while (iterator.hasNext()) {
            val weakRef = iterator.next()
            val v = weakRef.get()
            if (v == null || v === view) {
                iterator.remove()
            }
        }
    }

    @Throws(InterruptedException::class)
    override fun enqueueTouch(touchKey: ViewGroupKey?, touchInfo: ViewInfo?, gesture: GestureType?) {
        // put blocks while the queue holds 1000 items; with no queue the call does nothing.
        eventQueue?.put(FrameLimiter(EventType.TOUCH, gesture, touchKey, touchInfo))
    }

    override fun setYandexMapView(viewInstance: Any?, interval: Long, flag: Boolean) {
        // Unlike the other map setters this has no initialized guard, and classForName gives null
        // when the map library is absent, which leads to the error log.
        val yandexClass = ReflectionUtils.classForName("com.yandex.mapkit.mapview.MapView")
        if (yandexClass != null && yandexClass.isInstance(viewInstance)) {
            MapSnapshotCapture.copyIntervalMs.set(interval)
            MapSnapshotCapture.pixelCopySupported.set(flag)
            MapSnapshotCapture.glViewRef = WeakReference(viewInstance)
        } else {
            Logger2.logError("yandexMapView must be of type MapView")
        }
    }

    override fun setSupportMapFragment(fragment: Any?, googleMap: Any?) {
        if (!initialized.get()) return

        // The previous map reference is replaced even when the new arguments fail validation.
        MapSnapshotCapture.containerRef = googleMap?.let { WeakReference(it) }
        MapSnapshotCapture.enabled = false

        var error: String? = null
        if (fragment == null || MapSnapshotCapture.containerRef == null || MapSnapshotCapture.containerRef!!.get() == null) {
            error = "supportMapFragment is null or googleMap is null"
        } else {
            val googleMapClass = MapSnapshotCapture.containerRef!!.get()!!.javaClass
            val fragmentClass = ReflectionUtils.classForName("com.google.android.gms.maps.SupportMapFragment")
            // The map object must match the class name exactly, while the fragment passes any
            // instance check of the fragment class.
            if (googleMapClass.name != "com.google.android.gms.maps.GoogleMap" || fragmentClass == null || !fragmentClass.isInstance(fragment)) {
                error = "googleMap must be of type GoogleMap or supportMapFragment must be of type SupportMapFragment"
            }
        }

        if (error == null) {
            MapSnapshotCapture.enabled = true
            MapSnapshotCapture.mapFragmentRef = WeakReference(fragment)
        } else {
            Logger2.logError(error)
        }
    }

    override fun registerScreen(screenTitle: String?) {
        // Before init the title is only stored in ScreenObserver.lastScreenTitle rather than
        // tracked.
        if (!initialized.get()) {
            Logger2.logDebug("UserX", "Screen registration holded, UserX not initialed or no valid activity. Title: $screenTitle")
            ScreenObserver.lastScreenTitle = screenTitle
            return
        }

        ScreenObserver.trackManualScreen(screenTitle)
    }

    override fun setGoogleMapView(interval: Long, viewInstance: Any?) {
        if (!initialized.get()) return

        MapSnapshotCapture.minSnapshotIntervalMs = interval
        MapSnapshotCapture.enabled = false

        val mapClass = ReflectionUtils.classForName("com.google.android.gms.maps.MapView")
        if (mapClass != null && mapClass.isInstance(viewInstance)) {
            // The map object is read from the view's "map" field through reflection; capture is
            // enabled only when that field is non-null.
            val googleMap = ReflectionUtils.getFieldValue("map", viewInstance)
            MapSnapshotCapture.containerRef = WeakReference(googleMap)
            if (MapSnapshotCapture.containerRef.get() != null) {
                MapSnapshotCapture.enabled = true
                MapSnapshotCapture.mapViewRef = WeakReference(viewInstance)
            }
        } else {
            Logger2.logError("googleMapView must be of type MapView")
        }
    }

    override fun startScreenRecording() {
        Logger2.logDebug("UserX", "startScreenRecording requested")
        // Manual video control is refused during a manual session, and also when the manual-video
        // preference is off.
        if (sessionConfig.isManualSession()) {
            Logger2.logDebug("UserX", "Manual video recording not allowed in manual session mode")
            return
        }

        if (!initialized.get() || instance == null) return
        if (SdkPreferences.isManualVideoRecordEnabled()) {
            val state = "START"

            // The START event is pushed before recording starts, so the stream marks the start
            // even if startVideoRecording then declines.
            StreamingService.pushSystemEvent("MANUAL_VIDEO_RECORDING", "action", state)
            Logger2.logDebug("UserX", "startScreenRecording applied")

            manualRecordingStopped.set(false)
            manualRecordingStarted.set(true)
            startVideoRecording()
        }
    }

    override fun onGoToBackground(trimLevel: Int) {
        // Records whether the stream had any events; that decides between a full session upload
        // and a video-only upload.
        var sent = false
        Logger2.logDebug("UserX", "onGoToBackground, memoryLevel: $trimLevel")
        if (StreamingService.eventCount.get() > 0) {
            StreamingService.pushSystemEvent("ON_TRIM_MEMORY", "level", trimLevel.toString())
            sent = true
        }

        val context = getApplicationContext() ?: return
        // Levels below TRIM_MEMORY_UI_HIDDEN (20) stop here after the event, so
        // TRIM_MEMORY_RUNNING_MODERATE (5) tears nothing down while 20 and above do.
        if (trimLevel < ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) return

        // Passing false stops capture but keeps the lifecycle tracker registered for the next
        // foreground.
        tearDownSession(false)
        ScreenshotUtils.cachedMainBitmap = null
        ScreenshotUtils.cachedPixelCopyBitmap = null
        ScreenshotUtils.userSurfaceViews.clear()
        MapSnapshotCapture.cachedBitmap = null
        MapSnapshotCapture.snapshotBitmap = null
        val current = ActivityTracker.current
        current?.windowGlobals = null
        ScreenObserver.currentScreen = null
        if (sent) {
            // Runs on the executor pool. It queues the icon upload if one is pending, re-enables
            // the scheduler and clears the background-time flag. In trigger mode it deletes the
            // stream unless the session was marked, then finalizes and uploads.
            val uploadTask = Runnable {
                Logger2.logDebug("UserX", "initiated data upload")

                val prefs = SdkPreferences.instance.prefs
                if (prefs.getBoolean("NEED_TO_UPLOAD_APP_ICON", false)) {
                    val api = instance!!.apiService
                    val job = HashMap<String, String>()
                    job["ACTION"] = "UPLOAD_ICON"
                    api!!.callApi(job, false, 2147483146)
                }

                JobApiScheduler.enabled.set(true)
                Logger2.logDebug("ApiService", "setShouldContinue: true")
                CaptureCounters.active.set(false)
                val sessionRecorder = instance
                val sessionConfig = sessionRecorder!!.sessionConfig
                val isTriggerMode = sessionConfig.isTriggerMode()
                if (isTriggerMode) {
                    Logger2.logDebug("UserX", "is in trigger mode")
                    if (!sessionConfig.markedToUpload.get()) {
                        Logger2.logDebug("UserX", "not marked to upload, delete session and try to upload previous sessions")
                        StreamingService.deleteCurrentStream()
                    } else {
                        Logger2.logDebug("UserX", "session marked to upload")
                    }
                }

                val sessionPath = StreamingService.finalizeStream(context, isTriggerMode)
                // The mark is cleared after finalizing so the next session starts unmarked.
                sessionConfig.markedToUpload.set(false)
                try {
                    sessionRecorder.apiService!!.uploadSession(sessionPath, false)
                } catch (t: Exception) {
                    Logger2.logThrowable("UserX", t)
                }
            }
            (executor.pool as ThreadPoolExecutor).execute(uploadTask)
            return
        }
        Logger2.logDebug("UserX", "trimMemory with empty stream, upload session ignored")
        Logger2.logDebug("UserX", "trying to upload video only")
        try {
            // This video-only upload runs on the calling thread, not on the executor.
            apiService!!.uploadSession(null, true)
        } catch (t: Exception) {
            Logger2.logThrowable("UserX", t)
        }
    }

    fun downloadConfigs() {
        // Without a context only a log entry is written; otherwise a REQUEST_CONFIGS job carries
        // the serialized client configs request and goes to callApi under the fixed job id.
        val scheduler = apiService
        val context = scheduler!!.context
        if (context == null) {
            StreamingService.pushLog("DownloadConfigs: empty context")
            Logger2.logDebug("ApiService", "requested DownloadConfigs with empty context! Exit.")
        } else {
            StreamingService.pushLog("DownloadConfigs: start")
            Logger2.logDebug("ApiService", "Initiated configs download")
            try {
                val json = kotlin.jvm.internal.e0_2.d(ClientConfigsRequest(context))
                val job = HashMap<String, String>()
                job["ACTION"] = "REQUEST_CONFIGS"
                job["REQUEST"] = json
                scheduler.callApi(job, false, 2147483147)
            } catch (t: Exception) {
                Logger2.logThrowable("ApiService", t)
            }
        }
    }

    fun startTracking(): Boolean {
        // Tracking is allowed when recording is allowed and either the session is not manual, or
        // manual mode is on and the manual start was accepted.
        val sessionConfig = sessionConfig
        if ((!sessionConfig.isManualSession() && isRecordingAllowed()) ||
            (isRecordingAllowed() && sessionConfig.isManualSession() && sessionConfig.manualMode.get() && sessionConfig.manualStartAccepted.get())) {

            sessionConfig.sessionRecording.set(true)
            // An existing queue is kept, so events still queued after an earlier start are not
            // lost.
            if (eventQueue == null) eventQueue = ArrayBlockingQueue(1000)

            val saveThread = workerThread
            if (saveThread == null || saveThread.isInterrupted || !saveThread.isAlive) {
                val task = TouchSaveTask(eventQueue!!)
                workerThread = Thread(task).apply { start() }
            }

            val app = currentApplication()
            val tracker = activityTracker
            // Unregistering first keeps the tracker from being registered twice when startTracking
            // runs again.
            app!!.unregisterActivityLifecycleCallbacks(tracker)
            tracker.callbacksInstalled = false
            app.registerActivityLifecycleCallbacks(tracker)
            val crashReporting = sharedState.crashReporting
            // Any old frame-metrics listener is removed from the current activity before a new one
            // is made with the shared crash-reporting setting.
            tracker.removeFrameMetricsListener(ActivityTracker.getCurrentActivity())
            tracker.frameMetricsListener = FrameMetricsListener(crashReporting)
            val currentActivity = ActivityTracker.getCurrentActivity()
            // The current activity was resumed before the tracker was registered, so its resume is
            // replayed here to start capturing it.
            if (!tracker.resumed && currentActivity != null) {
                tracker.onActivityResumed(currentActivity)
            }
            Logger2.logDebug("UserX", "tracking session started")
            return true
        }
        Logger2.logDebug("UserX", "tracking session not allowed")
        return false
    }

    fun startVideoRecording() {
        // Needs an active tracking session, the same permission rule as startTracking, and screen
        // recording allowed; each failing check logs its own reason.
        val msg: String
        val sessionConfig = sessionConfig
        if (!sessionConfig.sessionRecording.get()) {
            msg = "Unable to start video recording without session recording!"
        } else if ((!sessionConfig.isManualSession() && isRecordingAllowed()) ||
            (isRecordingAllowed() && sessionConfig.isManualSession() && sessionConfig.manualMode.get() && sessionConfig.manualStartAccepted.get())) {

            if (SessionConfig.isScreenRecordingAllowed()) {
                videoRecorder!!.getRecorder().start()
                Logger2.logDebug("UserX", "video recording started")
                return
            }
            msg = "video recording not allowed: allowScreenRecording is false"
        } else {
            msg = "video recording not allowed: session recording not allowed or manual start event not accepted"
        }
        Logger2.logDebug("UserX", msg)
    }

    override fun stopScreenRecording(sendEvent: Boolean) {
        Logger2.logDebug("UserX", "stopScreenRecording requested")
        if (sessionConfig.isManualSession()) {
            Logger2.logDebug("UserX", "Manual video recording not allowed in manual session mode")
            return
        }

        if (!initialized.get() || instance == null) return
        // sendEvent false stops recording without pushing the STOP event.
        if (SdkPreferences.isManualVideoRecordEnabled()) {
            val videoRecorder = videoRecorder!!
            videoRecorder.getRecorder().stop()
            videoRecorder.recorder = null
            manualRecordingStopped.set(true)
            manualRecordingStarted.set(false)
            Logger2.logDebug("UserX", "stopScreenRecording applied")

            if (sendEvent) {
                val state = "STOP"
                StreamingService.pushSystemEvent("MANUAL_VIDEO_RECORDING", "action", state)
            }
        }
    }

    // Creates the shared instance and installs the crash handler
    object InstanceHolder {
        @JvmField
        val recorder: SessionRecorder

        /**
         * Swaps in CrashHandler and keeps the previous default handler in
         * SessionIds.uncaughtHandler. instance is assigned before recorder reads it with !!, so
         * any first access to this object creates the instance that init needs.
         */
        init {
            SessionRecorder.instance = SessionRecorder()
            SessionIds.uncaughtHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler())
            recorder = SessionRecorder.instance!!
        }
    }
}
