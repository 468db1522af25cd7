/*
 * Appends SDK events to the stream metadata through FileUtils.writeStreamMetadata and manages the
 * current stream. Every push method builds a typed event and hands it to pushEvent, which drops
 * events when the last init was in manual mode and no recording is running. currentStream and
 * eventCount are shared state that is reset in two ways: deleteCurrentStream removes the stream's
 * directory under getStreamsDir, while finalizeStream first appends time and device info, then
 * clears both and returns the stream name.
 */
package app.capture

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import kotlin.jvm.internal.e0_2
import pro.userx.RemoteFlags
import pro.userx.streaming.events.BaseStreamEvent
import pro.userx.streaming.events.DeviceInfoStreamEvent
import pro.userx.streaming.events.LogStreamEvent
import pro.userx.streaming.events.SystemEventStreamEvent
import pro.userx.streaming.events.TimeInfoStreamEvent
import pro.userx.streaming.events.UserEventStreamEvent
import java.util.concurrent.atomic.AtomicInteger

object StreamingService {
  /**
   * Name of the open stream directory; null means no stream is open, and both deleteCurrentStream
   * and finalizeStream set it back to null.
   */
  var currentStream: String? = null
  /**
   * Counts the events pushed since the stream was last reset, and is zeroed together with
   * currentStream.
   */
  val eventCount = AtomicInteger(0)

  fun pushEvent(event: BaseStreamEvent) {
    val prefs = SdkPreferences.instance!!.prefs
    val lastInitModeIsManual = prefs.getBoolean("LAST_INIT_IN_MANUAL_MODE", false)

    if(lastInitModeIsManual && !SessionRecorder.instance.sessionConfig.recordingInProcess.get()) {
      infoWithTag(
        "StreamingService",
        "ignore stream push! sessionRecordingInProcess = false, event: " + event.toJsonSafe()
      )
      return
    }

     try {
      // The count rises before serialization, so events whose write fails or throws are still
      // counted.
      eventCount.incrementAndGet()
      val eventJson = event.toJson()
      val writeResult = FileUtils.writeStreamMetadata(eventJson)
       // A false write result is only logged, and the event is not retried.
       if(!writeResult) {
         warningWithTag("StreamingService", "pushEvent with writeResult=false! eventJson: $eventJson")
       }
    } catch (e: Exception) {
      errorDetailedWithTag("StreamingService", "Unable to pushEvent", e)
    }
  }

  fun pushSystemEvent(type: String, paramKey: String, paramValue: String) {
    pushEvent(
      SystemEventStreamEvent(
        SystemClock.elapsedRealtime(), type,
        android.support.v4.media.session.b_2.j(
          paramKey, paramValue
        )
      )
    )
  }

  /**
   * At most 500 user events are pushed per CaptureCounters.counter value. For example, at 499 the
   * event is pushed, the counter becomes 500 and a single USER_EVENTS_LIMIT event follows. From
   * 500 onward, further events are dropped without any log entry.
   */
  fun pushUserEvent(name: String, params: HashMap<String, Any?>) {
    val counter = CaptureCounters.counter
    var count = counter.get()
    if (count < 500) {
      pushEvent(
        UserEventStreamEvent(
          0, name, params
        )
      )
      counter.incrementAndGet()
      if (++count == 500) {
        pushEvent(
          SystemEventStreamEvent(
            SystemClock.elapsedRealtime(),
            "USER_EVENTS_LIMIT", null
          )
        )
      }
    }
  }

  fun pushLog(log : String) {
    pushEvent(
      LogStreamEvent(
        time = SystemClock.elapsedRealtime(),
        log = log
      )
    )
  }

  fun pushTimeInfo() {
    val unixTime = System.currentTimeMillis()

    // realTime stays 0 when the NTP cache is not valid or reading it throws.
    var realTime = 0L
    try {
      if (NtpClock.isCacheValid) realTime = NtpClock.now().time
    } catch (ignore: Exception) { }

    pushEvent(
      TimeInfoStreamEvent(
        unixTime = unixTime,
        realTime = realTime,
        eventTime = SystemClock.elapsedRealtime(),
      )
    )
  }

  fun getStreamsDir(): String = "${RemoteFlags.getStorageDir()}/streams"

  fun getStreamPath(stream : String) : String = "${getStreamsDir()}/$stream"

  fun deleteCurrentStream() {
    infoWithTag("StreamingService", "deleteCurrentStream requested")
    val finishString =
      if (currentStream == null) {
        "deleteCurrentStream exit, no session"
      } else {
        val streamName = currentStream!!
        // The name and counter are cleared before the directory is deleted.
        currentStream = null
        eventCount.set(0)

        FileUtils.deleteRecursive(getStreamPath(streamName))
        "deleteCurrentStream finished, deleted stream name: $streamName"
      }
    infoWithTag("StreamingService", finishString)
  }

  fun finalizeStream(context: Context, streamFinishedByCloud: Boolean) : String? {
    if (currentStream == null) {
      infoWithTag("StreamingService", "finalize stream with empty stream")
      return null
    }
    infoWithTag("StreamingService", "finalize stream")
    val tmpStream = currentStream
    // Time info and device info are both pushed while currentStream is still set, and it is
    // cleared only after them.
    pushTimeInfo()

    infoWithTag("DeviceScreenObserverService", "request cachedDisplaySize")
    // The cached screen is preferred. A failure of the measured fallback is swallowed, and device
    // info is then not pushed.
    var displaySize = ScreenObserver.currentScreen
    if (displaySize == null) {
      try {
        displaySize = DisplaySizeUtil.getDisplaySize(context)
      } catch (ignored: Throwable) { }
    }
    if (displaySize != null) pushEvent(
      DeviceInfoStreamEvent(
        SdkPreferences.getApiKey(),
        context.packageName,
        "4.2.1",
        255,
        DisplaySizeUtil.isTablet(),
        Settings.Secure.getString(
          context.contentResolver,
          Settings.Secure.ANDROID_ID
        ),
        DisplaySizeUtil.getDeviceIdV2(),
        Build.MANUFACTURER,
        Build.MODEL,
        try {
          context.packageManager.getPackageInfo(
            context.packageName,
            0
          ).versionName
        } catch (e: PackageManager.NameNotFoundException) {
          // A package that cannot be found falls back to the version name "1.0".
          throwableWithTag(
            "getAppVersion",
            e
          )
          "1.0"
        },
        DisplaySizeUtil.getVersionCode(context).toString(),
        Build.VERSION.RELEASE,
        displaySize.width,
        displaySize.height,
        displaySize.isLandscape,
        displaySize.dpi,
        displaySize.density,
        e0_2.c(context),
        SdkPreferences.instance!!.prefs.getString("USER_ID", null),
        SdkPreferences.getExternalId(),
        SdkPreferences.getThirdPartyIds(),
        streamFinishedByCloud
      )
    )
    // The name saved before clearing is returned here; when no stream was open, null was already
    // returned above.
    currentStream = null
    eventCount.set(0)

    return tmpStream
  }
}
