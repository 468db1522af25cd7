package com.obrino

import analytics.EventTracker
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.obrino.screen.translation.TranslationViewModel
import databinding.TranslationBinding
import kotlinx.coroutines.launch
import app.user.firstuse.UserRepository
import app.subscription.SubscriptionManager
import translation.clearChatsAction
import translation.translationSubscriptionCheck
import app.injection.ClickHandler
import app.injection.TranslationActivityBase
import app.injection.TranslationBackCallback
import app.injection.TranslationPagerAdapter
import ui.translationInitCoroutine

/**
 * Two-tab translation screen with a toolbar, a back-press callback and a subscription check that
 * reruns on every resume.
 */
class TranslationActivity : TranslationActivityBase() {

    lateinit var preferences: SubscriptionManager
    lateinit var eventTracker: EventTracker
    lateinit var helper: UserRepository
    lateinit var binding: TranslationBinding
    private val viewModel: TranslationViewModel by viewModels()
    lateinit var translationHelper: i6.f_2


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout is inflated without a parent, and its root becomes the content view once
        // every required child is found.
        val view = layoutInflater.inflate(2131558442, null, false)
        // Id of the view reported when a required child is missing
        var missingId = 2131361989
        // Children are checked in a fixed order. Any lookup returning null falls through to the
        // throw, so the binding is never half-built.
        binding = run {
            val contentLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131361989)
            if (contentLayout != null) {
                missingId = 2131362001
                val buttonLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362001)
                if (buttonLayout != null) {
                    missingId = 2131362242
                    // These ImageViews and TextViews only need to exist. They are not kept in the
                    // binding.
                    if (ViewBindings.findChildViewById<ImageView>(view, 2131362242) != null) {
                        missingId = 2131362243
                        if (ViewBindings.findChildViewById<ImageView>(view, 2131362243) != null) {
                            missingId = 2131362718
                            val tabLayout = ViewBindings.findChildViewById<TabLayout>(view, 2131362718)
                            if (tabLayout != null) {
                                missingId = 2131362744
                                if (ViewBindings.findChildViewById<TextView>(view, 2131362744) != null) {
                                    missingId = 2131362745
                                    if (ViewBindings.findChildViewById<TextView>(view, 2131362745) != null) {
                                        missingId = 2131362765
                                        val toolbar = ViewBindings.findChildViewById<Toolbar>(view, 2131362765)
                                        if (toolbar != null) {
                                            missingId = 2131362822
                                            if (ViewBindings.findChildViewById<TextView>(view, 2131362822) != null) {
                                                missingId = 2131362839
                                                val viewPager = ViewBindings.findChildViewById<ViewPager2>(view, 2131362839)
                                                if (viewPager != null) {
                                                    return@run TranslationBinding(
                                                        view as ConstraintLayout,
                                                        contentLayout,
                                                        buttonLayout,
                                                        tabLayout,
                                                        toolbar,
                                                        viewPager
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when one of the lookups above returned null.
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        }
        setContentView(view)

        // This must run before supportActionBar is used, because it stays null until a toolbar is
        // set.
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(com.obrino.R.drawable.ic_back)
        }
        // The adapter must be set before attach(), which throws if the pager has no adapter.
        binding.viewPager.adapter = TranslationPagerAdapter(this)
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = when (position) {
                0 -> "Translation"
                1 -> "Expressions"
                else -> ""
            }
        }.attach()

        // The callback is tied to this activity's lifecycle and is dropped when the activity is
        // destroyed.
        onBackPressedDispatcher.addCallback(this, TranslationBackCallback(this))

        // The body is suspended whenever the activity is not resumed.
        lifecycleScope.launchWhenResumed { translationInitCoroutine(this@TranslationActivity) }
        // Falls back to the activity itself when applicationContext is null.
        val ctx = applicationContext?: this
        translationHelper = i6.f_2(i6.i(ctx))

        binding.buttonLayout.setOnClickListener(ClickHandler(this,4))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The up arrow clears chats and closes the screen. The clear is launched without waiting,
        // so finish() runs at once.
        return if (item.itemId == android.R.id.home) {
            viewModel.viewModelScope.launch { viewModel.clearChatsAction() }
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }

    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, not only on first creation.
        viewModel.viewModelScope.launch { viewModel.translationSubscriptionCheck() }
    }
}
