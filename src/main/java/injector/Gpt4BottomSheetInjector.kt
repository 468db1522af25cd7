package injector

import com.obrino.screen.chat.dialoggpt4.Gpt4BottomSheet

/**
 * Injects Gpt4BottomSheet's @Inject fields (subscriptionManager, eventTracker); the fragment
 * component implements it and the Hilt_ base calls it once the sheet is attached.
 */
interface Gpt4BottomSheetInjector {
    fun inject(f: Gpt4BottomSheet)
}
