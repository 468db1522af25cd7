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
 * (fileButton). The one-letter getters are the names the state collector uses.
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

    val h: EditText get() = inputText
    val i: RecyclerView get() = recyclerView
    val j: LinearLayout get() = secondLinearLayout
    val k: ImageView get() = firstImage
    val l: ImageView get() = secondImage
    val m: ConstraintLayout get() = innerLayout
    val o: ProgressBar get() = progressBar
    val p: ImageView get() = fileButton
    val q: TextView get() = firstText
    val r: TextView get() = secondText
    val s: TextView get() = thirdText
    val limitAdView: LinearLayout get() = linearLayout
    val limitBadge: TextView get() = counterText
    val tokenCountText: TextView get() = counterText
}
