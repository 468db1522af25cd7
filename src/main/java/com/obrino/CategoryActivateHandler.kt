/*
 * Logs a category-activation event carrying the topic's name, then launches the view model's
 * categoryActivate for that topic on the view model's coroutine scope.
 */
package com.obrino

import androidx.lifecycle.viewModelScope
import model.Topic
import kotlin.Function1
import kotlinx.coroutines.launch

internal class CategoryActivateHandler(private val activity: HomeActivity) : Function1<Topic, Unit> {

    override fun invoke(topic: Topic) {
        activity.eventTracker.track("Home_Category_Activate", mapOf(Pair("category", topic.name)))
        activity.viewModel.viewModelScope.launch {
            activity.viewModel.categoryActivate(topic) }
    }
}
