package ocrsupport

import com.obrino.ocr.ScanImageBottomSheet

/**
 * Injects ScanImageBottomSheet's @Inject fields; the fragment component implements it and the
 * Hilt_ base calls it once the sheet is attached.
 */
interface ScanFragmentInjector {
    fun inject(fragment: ScanImageBottomSheet)
}
