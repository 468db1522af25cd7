/*
 * Marks the chosen plan as selected in the paywall UI state and logs an analytics event saying
 * whether an annual or a weekly plan was picked.
 */
package com.obrino

import com.obrino.screen.paywall.PaywallViewModel
import kotlinx.coroutines.flow.update
import model.ItemHolder
import model.Plan as Tier
import kotlin.Function1

internal class PaywallTierSelector(private val model: PaywallViewModel) : Function1<Tier, Unit> {
    override fun invoke(itemPlan: Tier) {
        // update the changes to UI
        val plans = model.uiState.value.plans.map { holder ->
            ItemHolder(holder.plan, holder.plan == itemPlan)
        }
        model.uiState.update { st ->
            st.copy(plans = plans)
        }

        // update the changes to analytics
        val isAnnual = itemPlan.period == "P1Y"
        val source = emptyMap<String, String>()
        if(isAnnual){
            model.eventTracker.track("AnnualPlan_Selection", source)
        } else {
            model.eventTracker.track("WeeklyPlan_Selection", source)
        }
    }

}
