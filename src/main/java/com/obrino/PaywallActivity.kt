/*
 * Shows a subscription paywall whose content comes from the PaywallViewModel state flow. onCreate
 * wires the buttons, the two RecyclerViews and the back handler, then collects the state while
 * resumed into PaywallStateCollector. The collector switches between loading, plan and error
 * sections, fills the benefit and plan lists, and builds the trial text from the selected plan's
 * period string. It also shows and clears error toasts and moves to MenuActivity when
 * navigateToMenu is set. autoScrollBenefits keeps nudging the benefit list while autoScroll stays
 * true, and closePaywall is the shared exit for the close button and back press.
 */
package com.obrino

import analytics.EventTracker
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrino.screen.paywall.PaywallViewModel
import dagger.hilt.android.AndroidEntryPoint
import databinding.ActivityPaywallBinding
import app.injection.BenefitAdapter
import app.injection.PaywallActivityBase
import app.injection.PlanAdapter
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import model.BenefitItem
import model.PaywallState
import app.util.PriceFormatter
import java.util.regex.Pattern
import javax.inject.Inject

/**
 * Hilt injects eventTracker during super.onCreate, so it must not be read before that call.
 */
@AndroidEntryPoint
class PaywallActivity : PaywallActivityBase() {

    val viewModel: PaywallViewModel by viewModels()

    @Inject
    lateinit var eventTracker: EventTracker

    /**
     * Read once, on first access, from the launching intent; missing extras or a missing key give
     * false, and the value decides in closePaywall whether SplashActivity is started again.
     */
    private val firstLaunch: Boolean by lazy {
        intent.extras?.getBoolean("firstLaunch") ?: false
    }

    /**
     * Ensures the benefit list is filled only on the first non-loading state; later emissions
     * leave that list to autoScrollBenefits.
     */
    private var initialAdapterPending = true

    private lateinit var viewBinding: ActivityPaywallBinding

    private val benefitListAdapter by lazy { BenefitAdapter() }

    /**
     * Tapping a plan only forwards its index to the view model; the selected flag comes back
     * through the state flow, and the collector then resubmits the plans.
     */
    private val trialAdapter by lazy {
        PlanAdapter(onSelected = { planIndex ->
            viewModel.selectPlan(planIndex)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewBinding = ActivityPaywallBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        viewBinding.closeButton.setOnClickListener { closePaywall() }
        // continueButton and trialButton both start the trial purchase, passing this activity to
        // the view model.
        viewBinding.continueButton.setOnClickListener { viewModel.startTrialPurchase(this) }
        viewBinding.restoreButton.setOnClickListener { viewModel.restorePurchases() }

        viewBinding.privacyText.movementMethod = LinkMovementMethod.getInstance()
        viewBinding.termsText.movementMethod = LinkMovementMethod.getInstance()

        viewBinding.benefitList.adapter = benefitListAdapter
        // Item animators are cleared so that resubmitted lists do not animate; plans are
        // resubmitted on every non-loading emission and benefits on each wrap.
        viewBinding.benefitList.itemAnimator = null
        viewBinding.benefitList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        viewBinding.planList.adapter = trialAdapter
        viewBinding.planList.itemAnimator = null
        viewBinding.planList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        viewBinding.trialButton.setOnClickListener {
            viewModel.startTrialPurchase(this)
            viewModel.setLoading(false)
        }

        // Collection runs only while the activity is resumed, so UI updates and the move to
        // MenuActivity happen only while the screen is in front.
        lifecycleScope.launchWhenResumed {
            viewModel.stateFlow.collect(PaywallStateCollector(this@PaywallActivity))
        }
        // Back press goes through closePaywall, so it logs the close event and, on first launch,
        // returns to SplashActivity the same way the close button does.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                closePaywall()
            }
        })
    }

    /**
     * Holds the activity and reaches its private members directly; every emission reapplies
     * visibility, except that the benefit fill and the error toast are one-shot.
     */
    private class PaywallStateCollector(private val activity: PaywallActivity) : FlowCollector<PaywallState> {
        override suspend fun emit(value: PaywallState) {
            val plans = value.plans

            if (!value.isLoading) {
                if (activity.initialAdapterPending) {
                    // A copy of every benefit is placed ahead of the originals for the scrolling list
                    val list = value
                        .benefits
                        .map { benefit ->
                            BenefitItem(
                                id = benefit.id + "_duplicate",
                                iconRes = benefit.iconRes,
                                title = benefit.title,
                                description = benefit.description
                            )
                        }
                    // For benefits [a, b] the submitted list is [a_duplicate, b_duplicate, a, b];
                    // the suffix keeps the ids distinct.
                    activity.benefitListAdapter.submitList(list + value.benefits)
                    activity.initialAdapterPending = false
                }
                // A new scroll loop starts on every non-loading emission, and each loop runs until
                // autoScroll turns false.
                activity.lifecycleScope.launch {
                    activity.autoScrollBenefits()
                }

                // An empty plan list is treated as a failed load: the plan sections hide, the
                // error layout shows, and NetworkError is tracked on each such emission.
                if (plans.isNotEmpty()) {
                    activity.viewBinding.planHeader.visibility = View.VISIBLE
                    activity.viewBinding.trialLayout.visibility = View.VISIBLE
                    activity.viewBinding.planLayout.visibility = View.VISIBLE
                    activity.viewBinding.errorLayout.visibility = View.GONE
                    activity.trialAdapter.submitList(plans)
                } else {
                    activity.viewBinding.planHeader.visibility = View.GONE
                    activity.viewBinding.trialLayout.visibility = View.GONE
                    activity.viewBinding.planLayout.visibility = View.GONE
                    activity.viewBinding.errorLayout.visibility = View.VISIBLE
                    activity.eventTracker.track("NetworkError", emptyMap())
                }

                // The title and trial text follow only the first selected plan; when no plan is
                // selected they keep their previous values.
                val plan = plans.firstOrNull { it.isSelected }
                plan?.let {
                    val trialInfo = it.plan.trialPeriod
                    if (trialInfo != null) {
                        activity.viewBinding.titleText.text = activity.getString(R.string.paywall_title)

                        val formattedPrice = it.plan.price
                        val billingPeriod = it.plan.period
                        val period = PriceFormatter.format(activity, billingPeriod, formattedPrice)
                        // Accepts values such as P7D, P2W, P12M or P1Y; matches() requires the
                        // whole string, so compound periods such as P1Y2M get the generic text.
                        val pattern = Pattern.compile("(P\\d{1,2}[DWMY])")

                        val trialInfoText = try {
                            if (pattern.matcher(trialInfo).matches()) {
                                // e.g. "P7D": unit "D", length "7"
                                val unit = trialInfo.takeLast(1)
                                // For "P14D", substringAfter("P") gives "14D" and
                                // substringBefore("D") then gives "14".
                                val periodLength = trialInfo
                                    .substringAfter(PREFIX_P)
                                    .substringBefore(unit)

                                // Only day and week units get a text that includes the length. For
                                // "P2W" the unit is "W" and the length "2", which go into
                                // free_trial_paywall_info_w together with the formatted price
                                // period. M and Y units get the generic string.
                                when (unit) {
                                    UNIT_D -> activity.getString(R.string.free_trial_paywall_info_d, periodLength, period)
                                    UNIT_W -> activity.getString(R.string.free_trial_paywall_info_w, periodLength, period)
                                    else -> {
                                        activity.getString(R.string.free_trial_paywall_info)
                                    }
                                }
                            } else {
                                activity.getString(R.string.free_trial_paywall_info)
                            }
                        } catch (e: Exception) {
                            // Any exception while building the text, such as a format argument
                            // mismatch, also gives the generic trial text.
                            activity.getString(R.string.free_trial_paywall_info)
                        }

                        activity.viewBinding.trialInfoText.visibility = View.VISIBLE
                        activity.viewBinding.trialInfoText.text = trialInfoText
                    } else {
                        activity.viewBinding.titleText.text = activity.getString(R.string.paywall_no_trial_title)
                        activity.viewBinding.trialInfoText.visibility = View.GONE
                    }
                }
            }

            // Evaluated on every emission, loading ones included.
            activity.viewBinding.continueButton.isEnabled = plans.any { it.isSelected }

            val isLoading = value.isLoading
            if (isLoading) {
                activity.viewBinding.scrollView.visibility = View.GONE
                activity.viewBinding.loadingIndicator.visibility = View.VISIBLE
            } else {
                activity.viewBinding.scrollView.visibility = View.VISIBLE
                activity.viewBinding.loadingIndicator.visibility = View.GONE
            }

            if (!isLoading) {
                val errorMessage = value.errorMessage
                if (errorMessage.isNotEmpty()) {
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show()
                    // Writes an empty errorMessage back into uiState so the same message is not
                    // toasted again on a later emission.
                    activity.viewModel.uiState.update { it.copy(errorMessage = "") }
                }
            }

            if (!isLoading && value.navigateToMenu) {
                Toast.makeText(activity, R.string.purchase_completed, Toast.LENGTH_SHORT).show()
                // CLEAR_TOP together with SINGLE_TOP reuses an existing MenuActivity in the task
                // and drops the activities above it; this paywall then finishes.
                val intent = Intent(activity, MenuActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                activity.startActivity(intent)
                activity.finish()
            }
        }
    }

    fun closePaywall() {
        if (firstLaunch) {
            val intent = Intent(this, SplashActivity::class.java)
                .putExtra("skipVersionCheck", true)
            startActivity(intent)
        }
        eventTracker.track("PaywallClose", emptyMap())
        finish()
    }

    /**
     * Loading is reset before pausing so the screen does not come back showing the loading
     * indicator.
     */
    override fun onPause() {
        viewModel.setLoading(false)
        super.onPause()
    }

    /**
     * Runs on the main thread through lifecycleScope and checks autoScroll in the latest state on
     * each pass. It scrolls 15 px every 50 ms, which is about 300 px per second. When the list
     * cannot move further right and a first visible position exists, it resubmits the list joined
     * from the slices before and after that position.
     */
    internal suspend fun autoScrollBenefits() {
        while (viewModel.stateFlow.value.autoScroll) {
            if (viewBinding.benefitList.canScrollHorizontally(1)) {
                viewBinding.benefitList.smoothScrollBy(15, 0)
            } else {
                val firstVisible = (viewBinding.benefitList.layoutManager as LinearLayoutManager)
                    .findFirstVisibleItemPosition()
                if (firstVisible != RecyclerView.NO_POSITION) {
                    val currentList = benefitListAdapter.currentList
                    val updatedList = currentList.subList(0, firstVisible) +
                            currentList.subList(firstVisible, currentList.size)
                    benefitListAdapter.submitList(updatedList)
                }
            }
            delay(50)
        }
    }

    /**
     * Tokens for taking apart a trial period string such as "P7D".
     */
    companion object {
        private const val UNIT_W = "W"
        private const val UNIT_D = "D"
        private const val PREFIX_P = "P"
    }
}
