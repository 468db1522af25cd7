/*
 * Holds the paywall screen's views in typed fields. The binding is built either by inflating
 * activity_paywall or by wrapping a view that is already inflated. Both paths end in bind, which
 * finds each child by its id and passes them to the constructor in its parameter order. getRoot
 * then returns the root ConstraintLayout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.obrino.R

/**
 * The paywall: benefits, plan list, trial and continue buttons, restore and legal links, and the
 * loading and error views.
 */
class ActivityPaywallBinding(
    private val rootView: ConstraintLayout,
    @JvmField val closeButton: ImageView,
    @JvmField val scrollView: ScrollView,
    @JvmField val titleText: TextView,
    @JvmField val benefitList: RecyclerView,
    @JvmField val planHeader: TextView,
    @JvmField val planLayout: LinearLayout,
    @JvmField val planList: RecyclerView,
    @JvmField val trialLayout: LinearLayout,
    @JvmField val trialInfoText: TextView,
    @JvmField val trialButton: Button,
    @JvmField val continueButton: Button,
    @JvmField val restoreButton: TextView,
    @JvmField val privacyText: TextView,
    @JvmField val termsText: TextView,
    @JvmField val errorLayout: LinearLayout,
    @JvmField val loadingIndicator: ProgressBar,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * Inflates with no parent and without attaching, so the layout gets no parent-derived
         * layout params, and the caller must attach getRoot itself.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityPaywallBinding =
            bind(inflater.inflate(R.layout.activity_paywall, null, false))

        /**
         * The cast throws ClassCastException if the layout root is not a ConstraintLayout.
         * findViewById gives null for an id it cannot find, and the constructor's non-null
         * parameter check then fails. The argument order must match the constructor's parameter
         * list exactly.
         */
        @JvmStatic
        fun bind(view: View): ActivityPaywallBinding = ActivityPaywallBinding(
            view as ConstraintLayout,
            view.findViewById(R.id.closeButton),
            view.findViewById(R.id.scrollView),
            view.findViewById(R.id.titleText),
            view.findViewById(R.id.benefitList),
            view.findViewById(R.id.planHeader),
            view.findViewById(R.id.planLayout),
            view.findViewById(R.id.planList),
            view.findViewById(R.id.trialLayout),
            view.findViewById(R.id.trialInfoText),
            view.findViewById(R.id.trialButton),
            view.findViewById(R.id.continueButton),
            view.findViewById(R.id.restoreButton),
            view.findViewById(R.id.privacyText),
            view.findViewById(R.id.termsText),
            view.findViewById(R.id.errorLayout),
            view.findViewById(R.id.loadingIndicator),
        )
    }
}
