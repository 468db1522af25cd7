/*
 * Handles a template tap on the home screen: it stores the selected topic, the template and its
 * message as pending on the activity, logs the click with category, template and UI language, then
 * shows an ad keyed by the topic name.
 */
package com.obrino

import model.ChatTemplate
import kotlin.Function1

internal class TemplateClickHandler(private val activity: HomeActivity) : Function1<ChatTemplate, Unit> {


    override fun invoke(template: ChatTemplate) {
        // With no topic selected in state the tap is ignored, and nothing is stored, logged or
        // shown.
        val topic = activity.viewModel.state.value.selectedTopic ?: return

        activity.selectedTopic = topic
        activity.selectedTemplate = template
        activity.pendingMessage = template.message

        activity.eventTracker.track("Home_Template_Click", mapOf(
            Pair("category", topic.name),
            Pair("template", template.name),
            Pair("lang", activity.resources.configuration.locales[0].language)
        ))

        // Shows the ad for the topic stored just above; the chat starts once it closes.
        activity.adService?.showAd(activity.selectedTopic?.name.orEmpty())
    }
}
