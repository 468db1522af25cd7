/*
 * Shows the settings screen: onCreate inflates the layout, builds a SettingBinding from its views,
 * gives each clickable view a ButtonClickListener, and collects the SettingsViewModel state
 * through SettingStateCollector while the activity is resumed. onResume starts a settings load in
 * the view model's scope, and the state it produces reaches the screen through that collector.
 * Back presses and the collector's error path both leave through openMenu, which opens
 * MenuActivity and finishes this one. Restore-purchase results are shown by the companion's dialog
 * helper.
 */
package com.obrino

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBindings
import com.obrino.screen.settings.SettingsViewModel
import com.obrino.util.subscriptionbanner.SubscriptionBannerView
import com.safedk.android.utils.Logger
import app.BaseActivity
import d6.ButtonClickListener
import d6.RestorePurchaseCallback
import d8.LoadSettingsBlock
import kotlinx.coroutines.launch
import o7.SettingBinding
import analytics.EventTracker

class SettingActivity : BaseActivity() {

    companion object {
        const val defaultIndex = 0

        /**
         * Builds a RestorePurchaseDialog that cannot be cancelled, with the outcome under
         * "is_success" and the text under "message" in its arguments. It gets a
         * RestorePurchaseCallback for dismissal and is shown under the "restore_purchase_dialog"
         * tag on the activity's fragment manager.
         */
        fun showRestoreDialog(activity: SettingActivity, isSuccess: Boolean, message: String) {
            RestorePurchaseDialog().apply {
                isCancelable = false
                arguments = bundleOf("is_success" to isSuccess, "message" to message)
                onDismiss = RestorePurchaseCallback(isSuccess, activity)
            }.show(activity.supportFragmentManager, "restore_purchase_dialog")
        }

        @JvmStatic
        fun safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

    lateinit var eventTracker: EventTracker

    val viewModel by viewModels<SettingsViewModel>()
    lateinit var binding: SettingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated with no parent so its root can be cast to ConstraintLayout and handed to
        // setContentView below.
        val view = layoutInflater.inflate(R.layout.setting, null, false)

        // Fails the same way as a view binding whose required view is absent from the layout
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val subscriptionBanner = ViewBindings.findChildViewById<SubscriptionBannerView>(view, R.id.settingBanner)
            ?: missingView(R.id.settingBanner)
        val iconButton = ViewBindings.findChildViewById<ImageView>(view, R.id.settingIconButton)
            ?: missingView(R.id.settingIconButton)
        val cardLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.settingCard)
            ?: missingView(R.id.settingCard)
        val firstOption = ViewBindings.findChildViewById<RelativeLayout>(view, R.id.settingOption1)
            ?: missingView(R.id.settingOption1)
        val secondOption = ViewBindings.findChildViewById<RelativeLayout>(view, R.id.settingOption2)
            ?: missingView(R.id.settingOption2)
        val thirdOption = ViewBindings.findChildViewById<RelativeLayout>(view, R.id.settingOption3)
            ?: missingView(R.id.settingOption3)
        val fourthOption = ViewBindings.findChildViewById<RelativeLayout>(view, R.id.settingOption4)
            ?: missingView(R.id.settingOption4)
        val bottomCard = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.settingBottomCard)
            ?: missingView(R.id.settingBottomCard)
        // Views looked up on this line and on the other lines whose result is not stored are not
        // kept in the binding; the lookup only makes onCreate throw if the layout lacks them.
        ViewBindings.findChildViewById<ImageView>(view, R.id.settingCardIcon) ?: missingView(R.id.settingCardIcon)
        ViewBindings.findChildViewById<ImageView>(view, R.id.settingBottomCardIcon) ?: missingView(R.id.settingBottomCardIcon)
        val freeHeader = ViewBindings.findChildViewById<LinearLayout>(view, R.id.settingFreeHeader)
            ?: missingView(R.id.settingFreeHeader)
        ViewBindings.findChildViewById<ProgressBar>(view, R.id.settingProgress) ?: missingView(R.id.settingProgress)
        val premiumSection = ViewBindings.findChildViewById<LinearLayout>(view, R.id.settingPremiumSection)
            ?: missingView(R.id.settingPremiumSection)
        ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.settingTopBar) ?: missingView(R.id.settingTopBar)
        val freeSection = ViewBindings.findChildViewById<LinearLayout>(view, R.id.settingFreeSection)
            ?: missingView(R.id.settingFreeSection)
        ViewBindings.findChildViewById<TextView>(view, R.id.settingTitle) ?: missingView(R.id.settingTitle)
        ViewBindings.findChildViewById<TextView>(view, R.id.settingPremiumText) ?: missingView(R.id.settingPremiumText)

        // Throws ClassCastException if the layout's root is not a ConstraintLayout.
        val root = view as ConstraintLayout
        binding = SettingBinding(
            root, subscriptionBanner, iconButton, cardLayout,
            firstOption, secondOption, thirdOption, fourthOption,
            bottomCard, freeHeader, premiumSection, freeSection
        )
        setContentView(root)

        // Registered with this activity as lifecycle owner and enabled from the start, so a back
        // press never just pops the activity but always goes through openMenu.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                openMenu()
            }
        })

        // Each clickable view gets its own integer from 0 to 7, each used once, which the listener
        // receives along with this activity.
        binding.apply {
            iconButton.setOnClickListener(ButtonClickListener(this@SettingActivity, 0))
            cardLayout.setOnClickListener(ButtonClickListener(this@SettingActivity, 2))
            bottomCard.setOnClickListener(ButtonClickListener(this@SettingActivity, 3))
            firstOption.setOnClickListener(ButtonClickListener(this@SettingActivity, 4))
            secondOption.setOnClickListener(ButtonClickListener(this@SettingActivity, 5))
            fourthOption.setOnClickListener(ButtonClickListener(this@SettingActivity, 7))
            thirdOption.setOnClickListener(ButtonClickListener(this@SettingActivity, 6))
            subscriptionBanner.setOnClickListener(ButtonClickListener(this@SettingActivity, 1))
        }

        // Collection is suspended whenever the activity is not resumed, so the binding's views are
        // only updated while the screen is in front.
        lifecycleScope.launchWhenResumed {
            viewModel.stateFlow.collect(SettingStateCollector(this@SettingActivity))
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume in the view model's scope, so the load is not cancelled when the
        // activity stops; its results reach the screen only through stateFlow collected above.
        viewModel.viewModelScope.launch(block = LoadSettingsBlock(viewModel, null))
    }

    /**
     * Called from the back-press callback and from SettingStateCollector; finishing removes this
     * activity so the menu replaces it.
     */
    fun openMenu() {
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, Intent(this, MenuActivity::class.java))
        finish()
    }
}
