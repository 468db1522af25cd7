/*
 * Holds one process-wide SdkPreferences over the private "userx" SharedPreferences file and
 * exposes typed reads and writes on it. init must run before any other companion method, because
 * each of them dereferences instance with !! and throws if it is still null.
 */
package app.capture

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import kotlin.jvm.internal.e0_2
import pro.userx.RemoteFlags
import java.util.UUID

class SdkPreferences(context: Context) {
  val prefs: SharedPreferences = context.getSharedPreferences("userx", Context.MODE_PRIVATE)

  companion object {
    var instance: SdkPreferences? = null

    // Later calls and a null context are ignored, so the first non-null context passed in is the
    // one that is kept.
    fun init(context: Context?) {
      if (instance == null && context != null) {
        instance = SdkPreferences(context)
      }
    }

    fun setVideoQuality(quality : Int) {
      instance!!.prefs.edit().putInt("VIDEO_QUALITY", quality).apply()
    }

    fun setAccountInactiveTime(time : Long) {
      instance!!.prefs.edit().putLong("ACCOUNT_INACTIVE_TIME", time).apply()
    }

    fun setAllowSaveVideo(allowSaveVideo : Boolean) {
      instance!!.prefs.edit().putBoolean("ALLOW_SAVE_VIDEO", allowSaveVideo).apply()
    }

    fun getApiKey(): String {
      return instance!!.prefs.getString("API_KEY", "")!!
    }

    // On first use, or after the stored id was cleared, a random UUID is created and saved, so
    // later calls return that same id.
    fun getExternalId(): String {
      val externalId = instance!!.prefs.getString("EXTERNAL_ID", "")
      if(TextUtils.isEmpty(externalId)) {
        val newExternalId = UUID.randomUUID().toString()
        instance!!.prefs.edit().putString("EXTERNAL_ID", newExternalId).apply()
        return newExternalId
      }

      return externalId!!
    }

    // A missing value or any parse failure yields an empty map instead of an exception.
    fun getThirdPartyIds(): HashMap<String, Any?> {
      return try {
        val idsRaw = instance!!.prefs.getString("THIRD_PARTY_IDS", null)
        if (idsRaw == null) HashMap() else e0_2.e(idsRaw)
      } catch (e: Exception) {
        HashMap()
      }
    }

    fun isManualVideoRecordEnabled() : Boolean {
      // The forced flag overrides the stored server value; when no value is stored, the remote
      // default applies.
      if(RemoteFlags.isManualVideoRecordForced()) {
        return true
      }
      return instance!!.prefs.getBoolean("MANUAL_VIDEO_RECORD_ENABLED", RemoteFlags.isManualVideoRecordDefault())
    }
  }
}
