/*
 * Attaches an exception to a cause as suppressed. It calls Throwable.addSuppressed when the
 * Android SDK level read by reflection is unknown or at least 19, and otherwise defers to the base
 * Compat handler.
 */
package errors.compat

import Compat

open class SuppressingThrowableHandler : Compat.ThrowableHandler() {
    // Android SDK level read by reflection; null when not on Android or not readable.
    object SdkIntHolder {
        /**
         * Set once, when SdkIntHolder is first accessed, so the reflection runs at most once.
         */
        val sdkInt : Int?
        init {
            val sdk: Any? = try {
                Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null)
            } catch (e: Throwable) {
                null
            }
            val level = sdk as? Int
            // Non-Int or non-positive values count as unknown; for example, 0 becomes null.
            sdkInt = if (level != null && level > 0) level else null
        }
    }

    public final override fun suppressException(
        cause: Throwable, exception: Throwable
    )  {
        val sdkInt = SdkIntHolder.sdkInt
        // A null level, as off Android, takes the addSuppressed path; a level of 18 goes to the
        // base handler.
        if ((sdkInt == null) || (sdkInt >= 19)) {
            cause.addSuppressed(exception)
        } else {
            super.suppressException(cause, exception)
        }

    }
}
