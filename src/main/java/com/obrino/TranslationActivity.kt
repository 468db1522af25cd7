/*
 * Hosts the translation screen: it inflates the layout, checks every required child view, builds
 * the binding, then wires the toolbar, a two-tab pager and a back callback.
 * TranslationInitCoroutine runs once the activity is resumed, and every onResume launches
 * TranslationSubscriptionCheck on the view model. The up button launches ClearChatsAction on the
 * view model scope before finishing, and onReviewFlowRequested starts the Play in-app review flow
 * only when its request succeeded.
 */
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
import app.translation.jobs.ClearChatsAction
import app.translation.jobs.TranslationSubscriptionCheck
import app.injection.ClickHandler
import app.injection.TranslationActivityBase
import app.injection.TranslationBackCallback
import app.injection.TranslationPagerAdapter
import app.injection.TranslationInitCoroutine
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

class TranslationActivity : TranslationActivityBase() {

    /**
     * subscriptionManager, eventTracker and helper are not assigned in this class, so they have to
     * be set elsewhere; reading a lateinit field before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var subscriptionManager: SubscriptionManager
    lateinit var eventTracker: EventTracker
    lateinit var helper: UserRepository
    /**
     * Assigned in onCreate only after every required view has been found.
     */
    lateinit var binding: TranslationBinding
    /**
     * Created lazily by the viewModels delegate and scoped to this activity, so it survives
     * configuration changes.
     */
    val viewModel: TranslationViewModel by viewModels()
    /**
     * Created in onCreate and used by onReviewFlowRequested to launch the review flow.
     */
    lateinit var reviewManager: ReviewManager


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated with no parent and left unattached; setContentView attaches it once the binding
        // has been built.
        val view = layoutInflater.inflate(R.layout.activity_translation, null, false)
        // Id of the view reported when a required child is missing
        var missingId = R.id.proActiveLayout
        // Each nested check records the id it is about to look up, so a null lookup falls through
        // to the throw naming that exact view; e.g. a missing toolbar leaves missingId at
        // R.id.toolbar.
        binding = run {
            val contentLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.proActiveLayout)
            if (contentLayout != null) {
                missingId = R.id.proButtonLayout
                val buttonLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.proButtonLayout)
                if (buttonLayout != null) {
                    missingId = R.id.proActiveIcon
                    // The icon, text and toolbarTitle views are only checked for presence and are
                    // not passed to the binding.
                    if (ViewBindings.findChildViewById<ImageView>(view, R.id.proActiveIcon) != null) {
                        missingId = R.id.proButtonIcon
                        if (ViewBindings.findChildViewById<ImageView>(view, R.id.proButtonIcon) != null) {
                            missingId = R.id.tabLayout
                            val tabLayout = ViewBindings.findChildViewById<TabLayout>(view, R.id.tabLayout)
                            if (tabLayout != null) {
                                missingId = R.id.proActiveText
                                if (ViewBindings.findChildViewById<TextView>(view, R.id.proActiveText) != null) {
                                    missingId = R.id.proButtonText
                                    if (ViewBindings.findChildViewById<TextView>(view, R.id.proButtonText) != null) {
                                        missingId = R.id.toolbar
                                        val toolbar = ViewBindings.findChildViewById<Toolbar>(view, R.id.toolbar)
                                        if (toolbar != null) {
                                            missingId = R.id.toolbarTitle
                                            if (ViewBindings.findChildViewById<TextView>(view, R.id.toolbarTitle) != null) {
                                                missingId = R.id.viewPager
                                                val viewPager = ViewBindings.findChildViewById<ViewPager2>(view, R.id.viewPager)
                                                if (viewPager != null) {
                                                    // The root cast requires the layout's top element to
                                                    // be a ConstraintLayout; any other type throws
                                                    // ClassCastException.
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
            // Reached only when some lookup returned null; getResourceName turns the recorded id
            // into its package:type/name string for the message.
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        }
        setContentView(view)

        // The toolbar has to be set as the action bar before supportActionBar is non-null and can
        // be configured below.
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            // The up arrow is drawn with ic_back, and its press reaches onOptionsItemSelected as
            // android.R.id.home.
            setHomeAsUpIndicator(com.obrino.R.drawable.ic_back)
        }
        // The adapter has to be set before TabLayoutMediator.attach, which throws if the pager has
        // no adapter yet.
        binding.viewPager.adapter = TranslationPagerAdapter(this)
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = when (position) {
                0 -> "Translation"
                1 -> "Expressions"
                else -> ""
            }
        }.attach()

        // Registered with this activity as lifecycle owner, so the callback is removed when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, TranslationBackCallback(this))

        // launchWhenResumed runs the init block only while the activity is at least resumed and
        // suspends it when paused; being on lifecycleScope, it is cancelled on destroy.
        lifecycleScope.launchWhenResumed { TranslationInitCoroutine(this@TranslationActivity)() }
        // Falls back to the activity itself if applicationContext is null.
        val ctx = applicationContext?: this
        reviewManager = ReviewManagerFactory.create(ctx)

        binding.buttonLayout.setOnClickListener(ClickHandler(this,4))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Only the toolbar up button is handled here; every other item goes to the superclass.
        return if (item.itemId == android.R.id.home) {
            // Launched on the view model scope before finish(); finish only schedules teardown,
            // and the job is cancelled once the view model is cleared.
            viewModel.viewModelScope.launch { ClearChatsAction(viewModel).run { invoke() } }
            finish()
            // Returning true tells the framework the item was consumed.
            true
        } else {
            super.onOptionsItemSelected(item)
        }

    }

    override fun onResume() {
        super.onResume()

        // Launched on every resume, not only the first, and runs on the view model scope rather
        // than the activity's.
        viewModel.viewModelScope.launch { TranslationSubscriptionCheck(viewModel).run { invoke() } }
    }

    // A review is shown only when the request for it succeeded.
    fun onReviewFlowRequested(task: Task<ReviewInfo>) {
        if (task.isSuccessful) {
            // task.result is read only after success, since reading the result of a failed Task
            // throws.
            reviewManager.launchReviewFlow(this, task.result)
        }
    }
}
