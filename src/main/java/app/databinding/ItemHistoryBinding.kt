/*
 * Inflates one translation history row from item_transl_history and looks up its check box and
 * four text views by id.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.obrino.R

/**
 * One translation of the history: its check box, both language names and both texts.
 */
class ItemHistoryBinding(
    private val rootView: View,
    @JvmField val checkBox: CheckBox,
    @JvmField val sourceLanguage: TextView,
    @JvmField val targetLanguage: TextView,
    @JvmField val sourceText: TextView,
    @JvmField val translatedText: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemHistoryBinding {
            // With attachToParent false the row is only measured against parent's layout params,
            // and the list attaches it itself.
            val view = inflater.inflate(R.layout.item_transl_history, parent, attachToParent)
            // The fields are non-null Kotlin parameters, so an id missing from the layout makes
            // findViewById return null and fails at this constructor rather than at a later use.
            return ItemHistoryBinding(
                view,
                view.findViewById(R.id.historyCheckBox),
                view.findViewById(R.id.historySourceLanguage),
                view.findViewById(R.id.historyTargetLanguage),
                view.findViewById(R.id.historySourceText),
                view.findViewById(R.id.historyTranslatedText),
            )
        }
    }
}
