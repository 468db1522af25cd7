/*
 * Reacts to a category tap: logs a Home_Category_Activate event with the topic id, then runs
 * SelectTopicAction on the fragment's view model inside its viewModelScope.
 */
package com.obrino.screen.menu.fragments

import androidx.lifecycle.viewModelScope
import app.menu.coroutines.SelectTopicAction
import model.Topic
import kotlinx.coroutines.launch

class CategoryClickHandler(private val fragment: IdeaFragment) : Function1<Topic, Unit> {
    override fun invoke(topic: Topic) {
        fragment.eventTracker.track("Home_Category_Activate", mapOf("category" to topic.id))
        val model = fragment.viewModel
        model.viewModelScope.launch { SelectTopicAction(model, topic)() }
    }
}
