package ocrsupport

import com.obrino.ocr.OCRRateDialogFragment

/**
 * Injects OCRRateDialogFragment's @Inject fields; the fragment component implements it and the
 * Hilt_ base calls it once the dialog is attached.
 */
interface RateFragmentInjector {
    fun inject(fragment: OCRRateDialogFragment)
}
