package injector

import com.obrino.screen.chat.dialoggpt4.DialogGpt4ChatFragment

/**
 * Injects DialogGpt4ChatFragment's @Inject fields (eventTracker, subscriptionManager); the fragment
 * component implements it and the Hilt_ base calls it once the dialog is attached.
 */
interface DialogGpt4ChatFragmentInjector {
    fun inject(f: DialogGpt4ChatFragment)
}
