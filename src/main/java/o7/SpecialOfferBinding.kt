/*
 * Binds the special offer layout. inflate builds it with no parent, and bind looks up each of the
 * eleven child views by id, in constructor order.
 */
package o7

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.obrino.R

/**
 * The special offer screen: discount, countdown, price and buttons, and the loading view.
 */
class SpecialOfferBinding(
    private val rootView: ConstraintLayout,
    @JvmField val closeButton: ImageView,
    @JvmField val contentGroup: LinearLayout,
    @JvmField val discountText: TextView,
    @JvmField val minutesText: TextView,
    @JvmField val secondsText: TextView,
    @JvmField val priceText: TextView,
    @JvmField val buyButton: Button,
    @JvmField val restoreButton: TextView,
    @JvmField val privacyText: TextView,
    @JvmField val termsText: TextView,
    @JvmField val loadingGroup: LinearLayout,
) : ViewBinding {
    /**
     * This is the ConstraintLayout that bind was given.
     */
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * The root is not attached here; the caller decides where it goes.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): SpecialOfferBinding =
            bind(inflater.inflate(R.layout.special_offer, null, false))

        /**
         * The view must be a ConstraintLayout or the cast throws. Every id must be found, because
         * a null lookup fails its non-null constructor parameter. buyButton must be a Button and
         * the texts must be TextViews, or a ClassCastException follows.
         */
        @JvmStatic
        fun bind(view: View): SpecialOfferBinding = SpecialOfferBinding(
            view as ConstraintLayout,
            view.findViewById(R.id.closeButton),
            view.findViewById(R.id.contentGroup),
            view.findViewById(R.id.discountText),
            view.findViewById(R.id.minutesText),
            view.findViewById(R.id.secondsText),
            view.findViewById(R.id.priceText),
            view.findViewById(R.id.buyButton),
            view.findViewById(R.id.restoreButton),
            view.findViewById(R.id.privacyText),
            view.findViewById(R.id.termsText),
            view.findViewById(R.id.loadingGroup),
        )
    }
}
