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
 * The Translation tab: the limit notice (linearLayout), speech input (optionsLayout), the source
 * language (languageLayout), swap (micLayout), the target language (attachLayout), the token
 * counter, the input, the list, the flags and labels of both languages and the send button
 * (fileButton).
 */
class TranslationBinding2(
    private val rootView: ConstraintLayout,
    @JvmField val linearLayout: LinearLayout,
    @JvmField val optionsLayout: LinearLayout,
    @JvmField val languageLayout: ConstraintLayout,
    @JvmField val micLayout: ConstraintLayout,
    @JvmField val attachLayout: ConstraintLayout,
    @JvmField val counterText: TextView,
    @JvmField val inputText: EditText,
    @JvmField val recyclerView: RecyclerView,
    @JvmField val secondLinearLayout: LinearLayout,
    @JvmField val firstImage: ImageView,
    @JvmField val secondImage: ImageView,
    @JvmField val innerLayout: ConstraintLayout,
    @JvmField val cardView: CardView,
    @JvmField val progressBar: ProgressBar,
    @JvmField val fileButton: ImageView,
    @JvmField val firstText: TextView,
    @JvmField val secondText: TextView,
    @JvmField val thirdText: TextView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
