/*
 * Compound view that inflates the onboarding dialog layout into itself, checks its required
 * children and fills the title, subtitle and image from XML attributes. Each text can come from a
 * string resource or a literal string. An empty or absent title hides the title view, while the
 * subtitle's visibility is never changed. The setters overwrite the texts at runtime but leave
 * visibility alone, so a title hidden from XML stays hidden after setTitleText.
 */
package com.obrino.util.onboardingdialog

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.obrino.R
import o7.OnBoardingDialogBinding

class OnBoardingDialogView: ConstraintLayout {

    private val binding: OnBoardingDialogBinding

    /**
     * Two-argument constructor used by XML inflation; it delegates with defStyleAttr 0, meaning no
     * default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // attachToRoot is false so the inflated root can be kept and cast below; addView then
        // nests it inside this ConstraintLayout.
        val root = LayoutInflater.from(context).inflate(R.layout.on_boarding_dialog, this, false)
        addView(root)

        // Bind the required child views; a missing one fails with its resource name.
        binding = run bind@{
            var missingId = R.id.iv_avatar
            val icon = ViewBindings.findChildViewById<ImageView>(root, R.id.iv_avatar)
            if (icon != null) {
                missingId = R.id.layout_message
                // layout_message, space_message and speech_bubble are only checked for presence
                // and are not kept in the binding.
                if (ViewBindings.findChildViewById<ConstraintLayout>(root, R.id.layout_message) != null) {
                    missingId = R.id.space_message
                    if (ViewBindings.findChildViewById<Space>(root, R.id.space_message) != null) {
                        missingId = R.id.speech_bubble
                        if (ViewBindings.findChildViewById<ConstraintLayout>(root, R.id.speech_bubble) != null) {
                            missingId = R.id.tv_subtitle
                            val subtitle = ViewBindings.findChildViewById<TextView>(root, R.id.tv_subtitle)
                            if (subtitle != null) {
                                missingId = R.id.tv_title
                                val title = ViewBindings.findChildViewById<TextView>(root, R.id.tv_title)
                                if (title != null) {
                                    return@bind OnBoardingDialogBinding(root as ConstraintLayout, icon, subtitle, title)
                                }
                            }
                        }
                    }
                }
            }
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
        }
        // Lookups below pass defaults (0 or null) that are returned for attributes the array does
        // not hold.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.OnBoardingDialogView)

        try {
            // A reference such as a string resource gives a nonzero id and is resolved by setText
            // for the current locale; a literal string gives 0 and falls through to getString.
            val titleTextResId = typedArray.getResourceId(R.styleable.OnBoardingDialogView_titleText, 0)
            if (titleTextResId != 0) {
                binding.title.setText(titleTextResId)
            } else {
                val titleText = typedArray.getString(R.styleable.OnBoardingDialogView_titleText)
                // Example: titleText set to an empty string or left out yields empty or null, so
                // the title becomes GONE and takes no space in the layout.
                if (titleText.isNullOrEmpty()) {
                    binding.title.visibility = View.GONE
                } else {
                    binding.title.visibility = View.VISIBLE
                    binding.title.text = titleText
                }
            }

            val subtitleTextResId = typedArray.getResourceId(R.styleable.OnBoardingDialogView_subtitleText, 0)
            if (subtitleTextResId != 0) {
                binding.subtitle.setText(subtitleTextResId)
            } else {
                // No empty check here: a missing subtitle sets null text, which TextView shows as
                // empty while the view keeps its place.
                binding.subtitle.text = typedArray.getString(R.styleable.OnBoardingDialogView_subtitleText)
            }

            val dialogImageResId = typedArray.getResourceId(R.styleable.OnBoardingDialogView_dialogImage, 0)
            if (dialogImageResId != 0) {
                // Without a dialogImage the icon keeps whatever drawable the layout gives it.
                binding.icon.setImageResource(dialogImageResId)
            }
        } finally {
            // Recycled in finally, so the array is released even if a setText call throws; it must
            // not be read after this.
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
