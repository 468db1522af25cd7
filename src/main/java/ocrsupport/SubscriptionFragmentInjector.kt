package ocrsupport

import com.obrino.ocr.OCRSubscriptionDialogFragment

/**
 * Injects OCRSubscriptionDialogFragment's @Inject fields; the fragment component implements it
 * and the Hilt_ base calls it once the dialog is attached.
 */
interface SubscriptionFragmentInjector {
    fun inject(fragment: OCRSubscriptionDialogFragment)
}
