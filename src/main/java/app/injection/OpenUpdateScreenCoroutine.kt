package app.injection

import com.obrino.ConsentActivity

/**
 * Only records the dialog-shown event, tagged with whether the update is required.
 */
suspend fun openUpdateScreenCoroutine(
    application: ConsentActivity,
    isUpdateRequired: Boolean,
) {
        application.eventTracker.track("UpdateDialogShow", mapOf("updateRequired" to isUpdateRequired.toString()))
    }
