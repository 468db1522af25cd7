/*
 * Handles a template tap only while the view model has a selected topic: stores that topic, the
 * template and its message on the fragment, logs Home_Template_Click with the first locale's
 * language, then shows ads for the topic id.
 */
package com.obrino.screen.menu.fragments

import model.ChatTemplate

class TemplateClickHandler(private val fragment: IdeaFragment) : Function1<ChatTemplate, Unit> {

    override fun invoke(template: ChatTemplate) {
        val topic = fragment.viewModel.topics.value.selectedTopic
        if (topic != null) {
            fragment.selectedTopic = topic
            fragment.selectedTemplate = template
            fragment.message = template.message

            val language = fragment.activity?.resources?.configuration?.locales?.get(0)?.language

            fragment.eventTracker.track("Home_Template_Click", mapOf("category" to topic.id, "template" to template.name, "lang" to language))

            fragment.selectedTopic?.id?.let { fragment.showAds(it) }
        }
    }
}
