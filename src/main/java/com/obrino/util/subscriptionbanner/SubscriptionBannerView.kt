/*
 * Card view that inflates the subscription banner layout into itself, checks that its animation,
 * image and two text views exist, and sets the title and subtitle from XML attributes. Each text
 * accepts a string resource or a literal string. Neither text view is ever hidden, so a missing
 * attribute leaves that text empty. The setters replace either text at runtime.
 */
package com.obrino.util.subscriptionbanner

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.viewbinding.ViewBindings
import com.airbnb.lottie.LottieAnimationView
import com.obrino.R
import o7.SubscriptionBannerBinding

class SubscriptionBannerView: CardView {

    private val binding: SubscriptionBannerBinding

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The inflated root is itself cast to CardView below, so the banner ends up as a card
        // nested inside this card; attachToRoot is false so addView does the attaching.
        val root = LayoutInflater.from(context).inflate(R.layout.subscription_banner, this, false)
        addView(root)

        // Bind the required child views; a missing one fails with its resource name.
        binding = run bind@{
            var missingId = R.id.bannerAnimation
            // The animation and image are only checked for presence; the binding keeps just the
            // root and the two text views.
            if (ViewBindings.findChildViewById<LottieAnimationView>(root, R.id.bannerAnimation) != null) {
                missingId = R.id.bannerImage
                if (ViewBindings.findChildViewById<ImageView>(root, R.id.bannerImage) != null) {
                    missingId = R.id.tv_subtitle
                    val subtitle = ViewBindings.findChildViewById<TextView>(root, R.id.tv_subtitle)
                    if (subtitle != null) {
                        missingId = R.id.tv_title
                        val title = ViewBindings.findChildViewById<TextView>(root, R.id.tv_title)
                        if (title != null) {
                            return@bind SubscriptionBannerBinding(root as CardView, subtitle, title)
                        }
                    }
                }
            }
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
        }
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SubscriptionBannerView)

        try {
            // A nonzero id means a resource reference resolved by setText; 0 means a literal
            // string or nothing, in which case getString returns the literal or null and the text
            // shows empty.
            val titleTextResId = typedArray.getResourceId(R.styleable.SubscriptionBannerView_titleText, 0)
            if (titleTextResId != 0) {
                binding.title.setText(titleTextResId)
            } else {
                binding.title.text = typedArray.getString(R.styleable.SubscriptionBannerView_titleText)
            }

            val subtitleTextResId = typedArray.getResourceId(R.styleable.SubscriptionBannerView_subtitleText, 0)
            if (subtitleTextResId != 0) {
                binding.subtitle.setText(subtitleTextResId)
            } else {
                binding.subtitle.text = typedArray.getString(R.styleable.SubscriptionBannerView_subtitleText)
            }
        } finally {
            // Released in finally so a throwing setText still frees the array.
            typedArray.recycle()
        }
    }

    fun setTitleText(text: String) {
        binding.title.text = text
    }

    fun setSubTitleText(text: String) {
        binding.subtitle.text = text
    }
}
