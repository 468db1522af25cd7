package databinding

import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * The Translation tab: the limit notice, speech input, the source and target language buttons and
 * swap, the token counter, the input, the list, the flags and labels of both languages and the
 * send button.
 */
class FragmentTranslationBinding(
    private val rootView: ConstraintLayout,
    @JvmField val limitAdView: LinearLayout,
    @JvmField val speechInputButton: LinearLayout,
    @JvmField val sourceLanguageButton: ConstraintLayout,
    @JvmField val swapLanguageButton: ConstraintLayout,
    @JvmField val targetLanguageButton: ConstraintLayout,
    @JvmField val counterText: TextView,
    @JvmField val inputText: EditText,
    @JvmField val recyclerView: RecyclerView,
    @JvmField val languageBar: LinearLayout,
    @JvmField val sourceLanguageFlag: ImageView,
    @JvmField val targetLanguageFlag: ImageView,
    @JvmField val inputLayout: ConstraintLayout,
    @JvmField val inputCard: CardView,
    @JvmField val progressBar: ProgressBar,
    @JvmField val sendButton: ImageView,
    @JvmField val emptyText: TextView,
    @JvmField val sourceLanguageText: TextView,
    @JvmField val targetLanguageText: TextView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
