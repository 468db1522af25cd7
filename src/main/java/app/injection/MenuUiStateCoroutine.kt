/*
 * Keeps two menu panels in step with the view model's categories flow: each emitted MenuState sets
 * the visibility of menuLayout and paidUserView.
 */
package app.injection

import android.view.View
import app.lorvario.MenuState
import com.obrino.MenuActivity
import kotlinx.coroutines.flow.FlowCollector
import org.fentavik.SmartManager

class MenuUiStateCoroutine(private val menuActivity: MenuActivity) {
    class MenuUiStateCollector(private val activity: MenuActivity) : FlowCollector<MenuState> {
        override suspend fun emit(value: MenuState) {
            // With g true, exactly one panel shows: paidUserView for a paid version and menuLayout
            // otherwise. With g false, both are hidden.
            when (SmartManager.g) {
                true -> {
                    activity.binding.menuLayout.visibility = if (value.isPaidVersion) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    activity.binding.paidUserView.visibility = if (value.isPaidVersion) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }

                else -> {
                    activity.binding.menuLayout.visibility = View.GONE
                    activity.binding.paidUserView.visibility = View.GONE
                }
            }
        }
    }

    suspend fun run() {
        menuActivity.viewModel.run {
            // collect suspends until the flow completes or the caller is cancelled. emit runs in
            // the caller's context, so that context must be the main thread because emit changes
            // views.
            categories.collect(MenuUiStateCollector(menuActivity))
        }
    }
}
