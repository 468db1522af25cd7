/*
 * Fetches the SDK configuration from the console API and applies it: downloadConfigs posts the
 * given JSON, then either copies each field of an OK reply into SdkPreferences or records a block
 * period when the reply marks the account as blocked or inactive. Every outcome is logged locally
 * and also into the current stream through StreamingService.pushLog. SessionRecorder is touched
 * only after a 200 reply that parses: it starts tracking and video when recording is allowed and
 * nothing is recording, and otherwise stops recording and deletes the open stream.
 * SdkPreferences.init must have run first, because every preference access dereferences its
 * instance with !!.
 */
package app.capture

import android.content.Context
import android.util.Log
import kotlin.jvm.internal.e0_2
import pro.userx.RemoteFlags
import pro.userx.server.model.response.ErrorCode
import pro.userx.server.model.response.Status
import java.io.DataOutputStream
import java.net.HttpURLConnection
import java.net.URL

class RequestConfigsTask (context: Context) : SslConfigurator(context) {
  fun downloadConfigs(configsRequestJson: String) {
    val downloadStartTime = System.currentTimeMillis()
    // The stamp is written before the request is sent, so failed or throwing attempts are also
    // recorded as a request made at this time.
    SdkPreferences.instance!!.prefs.edit().putLong("LAST_CONFIGS_REQUEST_STAMP", downloadStartTime).apply()
    logInfo("Download configs")

    var success = false

    try {
      val connection = URL(
        RemoteFlags.apiUrl(SdkPreferences.getApiKey()) +
        "api/getConfigs"
      ).openConnection() as HttpURLConnection

      // The console SSL context is used here, while UploadSessionTask uses the cloud context for
      // its uploads.
      connection.applySsl(apiConsoleSslContext)
      connection.requestMethod = "POST"
      connection.setRequestProperty("Content-Type", "application/json")
      connection.setRequestProperty("Accept", "application/json")
      connection.setRequestProperty("Api-Key", SdkPreferences.getApiKey())
      connection.setRequestProperty("Sdk-Version", 255.toString())
      connection.doOutput = true
      connection.setRequestProperty("Connection", "Close")
      connection.doInput = true
      connection.connect()

      // The JSON body is written only after connect(), and reading responseCode below waits for
      // the server's reply to it.
      val outputStream = DataOutputStream(connection.outputStream)
      outputStream.write(configsRequestJson.toByteArray(charset("UTF-8")))
      outputStream.flush()
      outputStream.close()

      val responseCode = connection.responseCode
      // A non-200 code leaves success false, so the SessionRecorder block at the end is skipped.
      if (responseCode != 200) {
        infoWithTag("RequestConfigsTask", "Download configs err, code: " + responseCode)
        StreamingService.pushLog("DownloadConfigs: err, code: " + responseCode)
      } else {

        var message: String? = null
        var architectIsBlocked = false

        val response = e0_2.f(connection.inputStream)
        val configsRes = e0_2.g(response)
        // Blocked replies are checked first: an OK status with isBlocked set takes the block path,
        // and none of the OK-path settings below are written.
        if (configsRes.status == Status.OK && configsRes.data.isBlocked) {
          Log.e("UserX", response.toString())
          SdkPreferences.setAccountInactiveTime(configsRes.data.blockingDuration)
          SdkPreferences.instance!!.prefs.edit().putLong("ACCOUNT_INACTIVE_START_TIME", System.currentTimeMillis()).apply()
          architectIsBlocked = true
        } else if (configsRes.status == Status.OK) {
          SdkPreferences.setAllowSaveVideo(configsRes.data.allowSaveVideo)

          val fps: Int = configsRes.data.fps
          SdkPreferences.instance!!.prefs.edit().putInt("FPS", fps).apply()

          val sendingMethod = configsRes.data.sendingMethod
          SdkPreferences.instance!!.prefs.edit().putString("SENDING_METHOD", sendingMethod.name).apply()

          val crashlyticsEnabled = configsRes.data.crashlyticsEnabled
          SdkPreferences.instance!!.prefs.edit().putBoolean("CRASHLYTICS_ENABLED", crashlyticsEnabled).apply()

          val googleAnalyticsEnabled = configsRes.data.googleAnalyticsEnabled
          SdkPreferences.instance!!.prefs.edit().putBoolean("GA_ENABLED", googleAnalyticsEnabled).apply()

          val needToUploadAppIcon = configsRes.data.needToUploadAppIcon
          SdkPreferences.instance!!.prefs.edit().putBoolean("NEED_TO_UPLOAD_APP_ICON", needToUploadAppIcon).apply()

          val allowRecordSession = configsRes.data.allowRecordSession
          SdkPreferences.instance!!.prefs.edit().putBoolean("ALLOW_RECORD_SESSION", allowRecordSession).apply()

          val manualVideoRecordEnabled = configsRes.data.manualVideoRecordEnabled
          SdkPreferences.instance!!.prefs.edit().putBoolean("MANUAL_VIDEO_RECORD_ENABLED", manualVideoRecordEnabled).apply()

          val debug = configsRes.data.debug
          SdkPreferences.instance!!.prefs.edit().putBoolean("DEBUG", debug).apply()

          val screensCompareDisabled = configsRes.data.screensCompareDisabled
          SdkPreferences.instance!!.prefs.edit().putBoolean("SCREENS_COMPARE_DISABLED", screensCompareDisabled).apply()

          SdkPreferences.setAccountInactiveTime(0)

          val triggerModeAllowed = configsRes.data.isAllowTriggerMode
          SdkPreferences.instance!!.prefs.edit().putBoolean("TRIGGER_MODE_ALLOWED", triggerModeAllowed).apply()

          message = "Download configs success, status: OK"
        } else if (configsRes.errorCode == ErrorCode.ACCOUNT_INACTIVE) {
          Log.e("UserX", response.toString())
          SdkPreferences.setAccountInactiveTime(configsRes.data.blockingDuration)
          SdkPreferences.instance!!.prefs.edit().putLong("ACCOUNT_INACTIVE_START_TIME", System.currentTimeMillis()).apply()
          architectIsBlocked = true
        } else if (configsRes.errorCode == ErrorCode.OTHER_ERROR) {
          Log.e("UserX", response.toString())
          message = "Download configs err, code: OTHER_ERROR"
        }

        // Both block paths also store the app's current version code and overwrite message.
        if (architectIsBlocked) {
          val versionCode: Long = DisplaySizeUtil.getVersionCode(context)
          SdkPreferences.instance!!.prefs.edit().putLong("VERSION_CODE", versionCode).apply()
          message = "Download configs err, code: ACCOUNT_INACTIVE"
        }

        if (message != null) {
          infoWithTag("RequestConfigsTask", message)
        }

        logInfo("Download configs success")
        StreamingService.pushLog("DownloadConfigs: success")
        // This is set for every 200 reply that parsed, whatever its status or error code.
        success = true
      }
    } catch (e: Exception) {
      errorDetailedWithTag("RequestConfigsTask", "Failed to parse response!", e)
      StreamingService.pushLog("DownloadConfigs: err, Failed to parse response! Msg:" + e.message)
    } catch (e: OutOfMemoryError) {
      errorDetailedWithTag("RequestConfigsTask", "OutOfMemoryError!", e)
      StreamingService.pushLog("DownloadConfigs: err, OutOfMemoryError!")
    }

    // If SessionRecorder is not initialized yet, only the stored preferences change.
    if (success && SessionRecorder.initialized.get()) {
      val recorder = SessionRecorder.instance
      if (SessionRecorder.isRecordingAllowed()) {
        // Tracking and video start only when nothing is recording yet, so a repeated configs
        // download does not restart a running session.
        if (!recorder.sessionConfig.recordingInProcess.get()) {
          infoWithTag("RequestConfigsTask", "initialized session tracking from GetConfigs response")
          recorder.startTracking()
          recorder.startVideoRecording()
        }
      } else {
        // When recording is not allowed, the running recording is stopped and the open stream's
        // files are deleted rather than finalized.
        SessionRecorder.stopRecording(true)
        StreamingService.deleteCurrentStream()
      }
      // When video recording is not supported, the recorder's worker is shut down and its
      // reference is dropped.
      if (!VideoRecordingSupport.isSupported()) {
        val videoRecorder = recorder.videoRecorder
        videoRecorder.obtainWorker().shutdown()
        videoRecorder.worker = null
      }
    }
  }
}
