/*
 * Only records an UpdateDialogShow event carrying isUpdateRequired as the string "true" or
 * "false".
 */
package app.injection

import com.obrino.ConsentActivity

suspend fun openUpdateScreenCoroutine(
    activity: ConsentActivity,
    isUpdateRequired: Boolean,
) {
        activity.eventTracker.track("UpdateDialogShow", mapOf("updateRequired" to isUpdateRequired.toString()))
    }
