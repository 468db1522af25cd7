/*
 * Builds the AI task category list for the screen and exposes it as a StateFlow. loadTasks runs
 * once from init on viewModelScope. It reads every category from the repository's taskSource,
 * prepends an "all" category with no tasks and rewrites the premium flags against the current
 * subscription. It then publishes one Item per category. findCategory reads the repository
 * directly, so it never returns the "all" entry.
 */
package com.obrino.screen.aitask

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.subscription.SubscriptionManager
import com.obrino.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import com.obrino.data.profile.model.AiTask
import model.TaskCategory
import repository.ProfileRepository
import taskstate.AiTasksUiState

class AiTasksViewModel(
    private val appContext: Context,
    private val profileRepository: ProfileRepository,
    private val subscriptionManager: SubscriptionManager,
) : ViewModel() {
    val mutableUiState = MutableStateFlow(AiTasksUiState())
    val uiState: StateFlow<AiTasksUiState> = mutableUiState.asStateFlow()

    init {
        viewModelScope.launch { loadTasks() }
    }

    /**
     * Returns the first category that holds a task with the same id, or null when none does; a
     * task listed in several categories resolves to the earliest one.
     */
    fun findCategory(task: AiTask): TaskCategory? {
        return profileRepository.taskSource.all().firstOrNull { category ->
            category.tasks.any { it.id == task.id }
        }
    }

    suspend fun loadTasks() {
        // "all" comes first: the screen pairs it with each section's own category.
        val allCategories = listOf(
            TaskCategory(
                id = "all",
                name = appContext.getString(R.string.all),
                tasks = emptyList(),
                isPremium = false
            )
        ) + profileRepository.taskSource.all().map { category ->
            // Premium content is only flagged while the user has no subscription.
            val premium = category.isPremium && !subscriptionManager.checkSubscription()
            // Every task takes the category's computed flag in place of its own. For example, a
            // free task inside a premium category shows as premium for a non-subscriber, and every
            // task shows as free for a subscriber.
            TaskCategory(
                id = category.id,
                name = category.name,
                tasks = category.tasks.map {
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
        }

        // Selection is matched by id against the current state, and the existing
        // selectedCategoryId is carried into the new state, so a reload keeps the user's choice.
        val items = allCategories.map { category ->
            AiTasksUiState.Item(
                category = category,
                isSelected = category.id == mutableUiState.value.selectedCategoryId
            )
        }
        mutableUiState.update {
            AiTasksUiState(
                selectedCategoryId = it.selectedCategoryId,
                categories = items
            )
        }
    }

}
