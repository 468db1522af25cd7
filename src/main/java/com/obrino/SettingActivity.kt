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

/**
 * Settings screen. It shows the free or premium sections from the view model's state, and Back
 * always leads to the menu instead of the previous screen.
 */
class SettingActivity : BaseActivity() {

    companion object {
        const val defaultIndex = 0

        /**
         * The dialog cannot be cancelled, so it closes only through its own dismiss path. The
         * outcome and this activity are handed to RestorePurchaseCallback for that moment.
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
            // A null intent is dropped quietly instead of reaching startActivity.
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

    lateinit var dataSource: EventTracker

    val viewModel by viewModels<SettingsViewModel>()
    lateinit var binding: SettingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(2131558440, null, false)

        // Fails the same way as a view binding whose required view is absent from the layout
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val subscriptionBanner = ViewBindings.findChildViewById<SubscriptionBannerView>(view, 2131361958)
            ?: missingView(2131361958)
        val iconButton = ViewBindings.findChildViewById<ImageView>(view, 2131362009)
            ?: missingView(2131362009)
        val cardLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362013)
            ?: missingView(2131362013)
        val firstOption = ViewBindings.findChildViewById<RelativeLayout>(view, 2131362016)
            ?: missingView(2131362016)
        val secondOption = ViewBindings.findChildViewById<RelativeLayout>(view, 2131362018)
            ?: missingView(2131362018)
        val thirdOption = ViewBindings.findChildViewById<RelativeLayout>(view, 2131362019)
            ?: missingView(2131362019)
        val fourthOption = ViewBindings.findChildViewById<RelativeLayout>(view, 2131362025)
            ?: missingView(2131362025)
        val bottomCard = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362026)
            ?: missingView(2131362026)
        // Views that are looked up but not kept are still required. A layout without any of them
        // fails here with the resource name rather than later.
        ViewBindings.findChildViewById<ImageView>(view, 2131362257) ?: missingView(2131362257)
        ViewBindings.findChildViewById<ImageView>(view, 2131362258) ?: missingView(2131362258)
        val freeHeader = ViewBindings.findChildViewById<LinearLayout>(view, 2131362338)
            ?: missingView(2131362338)
        ViewBindings.findChildViewById<ProgressBar>(view, 2131362693) ?: missingView(2131362693)
        val premiumSection = ViewBindings.findChildViewById<LinearLayout>(view, 2131362697)
            ?: missingView(2131362697)
        ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362914) ?: missingView(2131362914)
        val freeSection = ViewBindings.findChildViewById<LinearLayout>(view, 2131362919)
            ?: missingView(2131362919)
        ViewBindings.findChildViewById<TextView>(view, 2131362941) ?: missingView(2131362941)
        ViewBindings.findChildViewById<TextView>(view, 2131362968) ?: missingView(2131362968)

        // Assumes the inflated root is a ConstraintLayout. Any other root type throws
        // ClassCastException.
        val root = view as ConstraintLayout
        binding = SettingBinding(
            root, subscriptionBanner, iconButton, cardLayout,
            firstOption, secondOption, thirdOption, fourthOption,
            bottomCard, freeHeader, premiumSection, freeSection
        )
        setContentView(root)

        // Enabled from the start and removed with this activity's lifecycle. It replaces default
        // Back handling, so Back opens the menu and finishes this screen.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                openMenu()
            }
        })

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

        // Collection suspends while the activity is not resumed, so views and dialogs are never
        // touched in the background.
        lifecycleScope.launchWhenResumed {
            viewModel.stateFlow.collect(SettingStateCollector(this@SettingActivity))
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so returning to the screen refreshes the premium state. The
        // load runs in the view model's scope and is not tied to this activity's lifecycle.
        viewModel.viewModelScope.launch(block = LoadSettingsBlock(viewModel, null))
    }

    /**
     * Finishing after the start keeps this screen off the back stack.
     */
    fun openMenu() {
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, Intent(this, MenuActivity::class.java))
        finish()
    }
}
