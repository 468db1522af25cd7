package com.obrino.screen.aitask

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import billing.SubscriptionManager
import com.google.android.gms.internal.measurement.y2_2
import com.obrino.R
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import model.AiTask
import model.TaskCategory
import repository.ProfileRepository
import state.AiTaskUiState
import utils.localizedString

class AiTasksViewModel(
    private val appContext: Context,
    private val profileRepository: ProfileRepository,
    private val subscriptionManager: SubscriptionManager,
) : ViewModel() {
    private val mutableUiState = y2_2.e(AiTaskUiState())
    val uiState: StateFlow<AiTaskUiState> = mutableUiState.asStateFlow()

    init {
        // Loading starts when the model is created, so uiState holds the default state until
        // loadTasks finishes.
        viewModelScope.launch { loadTasks() }
    }

    /**
     * Matches tasks by id, returns the first category holding that id, or null if no category
     * does.
     */
    fun findCategory(task: AiTask): TaskCategory? {
        return profileRepository.taskSource.all().firstOrNull { category ->
            category.tasks.any { it.id == task.id }
        }
    }

    private suspend fun loadTasks() {
        val allCategories = profileRepository.taskSource.all().map { category ->
            // Premium content is only flagged while the user has no subscription.
            val premium = category.isPremium && !subscriptionManager.isSubscribed()
            TaskCategory(
                id = category.id,
                name = category.name,
                tasks = category.tasks.map {
                    // Each task gets its category's premium flag in place of its own.
                    AiTask(
                        id = it.id,
                        taskContentIds = it.taskContentIds,
                        name = it.name,
                        description = it.description,
                        order = it.order,
                        isPremium = premium,
                    )
                },
                isPremium = premium
            )
        } + listOf(
            TaskCategory(
                id = "all",
                name = localizedString(appContext, R.string.all),
                tasks = emptyList(),
                isPremium = false
            )
        )

        // Selection is compared with the selected id read here, before the update.
        val items = allCategories.map { category ->
            AiTaskUiState.Item(
                category = category,
                isSelected = category.id == mutableUiState.value.selectedCategoryId
            )
        }
        // Only selectedCategoryId is kept; every other state field goes back to its default.
        mutableUiState.update {
            AiTaskUiState(
                selectedCategoryId = it.selectedCategoryId,
                categories = items
            )
        }
    }

}
