/*
 * Backs the paywall screen with a single PaywallState flow. Construction seeds three benefit
 * entries and then starts PaywallLoadCoroutine. Plan choice, purchase and restore each delegate to
 * helper classes that receive this view model or the activity. Restore sets the loading flag first
 * and hands Apphud a RestoreResultHandler that wraps success and failure handlers bound to this
 * view model.
 */
package com.obrino.screen.paywall

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import analytics.EventTracker
import model.BenefitItem
import app.paywall.model.ChatHistoryDescription
import app.paywall.model.ChatHistoryTitle
import app.paywall.model.NoAdsDescription
import app.paywall.model.NoAdsTitle
import app.paywall.PaywallLoadCoroutine
import model.PaywallState
import app.paywall.model.UnlimitedChatDescription
import app.paywall.model.UnlimitedChatTitle
import app.paywall.PaywallPurchaseFailure
import app.paywall.PaywallPurchaseSuccess
import app.click.ViewClickListener
import app.subscription.RestoreResultHandler
import app.subscription.SubscriptionManager
import com.apphud.sdk.Apphud
import com.obrino.PaywallActivity
import com.obrino.PaywallTierSelector
import model.Plan
import com.obrino.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PaywallViewModel(val subscriptionManager: SubscriptionManager, val eventTracker: EventTracker) : ViewModel() {

    val uiState = MutableStateFlow(PaywallState())
    val stateFlow = uiState.asStateFlow()


    init {
        // The benefits are written synchronously before the load coroutine is launched, so the
        // list is already in the state when that coroutine starts.
        uiState.update {
            it.copy(
                benefits = listOf(
                    BenefitItem(
                        "unlimited_chat",
                        R.drawable.pw_ic_unlimited_chats,
                        UnlimitedChatTitle,
                        UnlimitedChatDescription,
                    ),
                    BenefitItem(
                        "no_ads",
                        R.drawable.pw_ic_remove_ads,
                        NoAdsTitle,
                        NoAdsDescription,

                    ), BenefitItem(
                        "chat_history",
                        R.drawable.pw_ic_save_chat_history,
                        ChatHistoryTitle,
                        ChatHistoryDescription,

                    )
                )
            )
        }
        // Runs in viewModelScope, so it is cancelled when the view model is cleared.
        viewModelScope.launch(block = PaywallLoadCoroutine(this@PaywallViewModel, null))
    }

    /**
     * Only isLoading changes; every other field keeps its value.
     */
    fun setLoading(isLoading: Boolean) = uiState.update { it.copy(isLoading = isLoading) }

    /** Turns the benefit list's auto-scroll on or off. */
    fun setAutoScroll(enabled: Boolean) = uiState.update { it.copy(autoScroll = enabled) }

    /**
     * A new PaywallTierSelector is created on each call and given this view model.
     */
    fun selectPlan(plan: Plan) = PaywallTierSelector(this).invoke(plan)

    /** Buys the selected plan through the continue-tap handler. */
    fun startTrialPurchase(activity: PaywallActivity) = ViewClickListener(activity, 4).onClick(null)

    fun restorePurchases() {
        // Loading is switched on before the request; the handler also receives the subscription
        // manager and that manager's context.
        setLoading(true)
        Apphud.restorePurchases(
            RestoreResultHandler(PaywallPurchaseSuccess(this), subscriptionManager, subscriptionManager.context, PaywallPurchaseFailure(this))
        )
    }
}
