/*
 * Holds the topic screen's state in one state flow, filled once at construction with the chat
 * repository's topics; nothing here updates it afterwards.
 */
package com.obrino.screen.topic;

import androidx.lifecycle.ViewModel;

import state.TopicUiState;

import java.util.List;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import model.Topic;

import app.chat.repository.ChatRepository;

public final class TopicViewModel extends ViewModel {
    public final ChatRepository chatRepository;
    public final MutableStateFlow<TopicUiState> topicsFlow;
    /**
     * Same flow object as topicsFlow, so a write through either name shows through both.
     */
    public final MutableStateFlow<TopicUiState> uiState;

    public TopicViewModel(ChatRepository chatRepository) {
        this.chatRepository = chatRepository;
        MutableStateFlow<TopicUiState> stateFlow = StateFlowKt.MutableStateFlow(new TopicUiState(java.util.Collections.emptyList()));
        this.topicsFlow = stateFlow;
        this.uiState = stateFlow;
        MutableStateFlow<TopicUiState> flow = this.topicsFlow;
        TopicUiState value;
        List<Topic> topics;
        // Atomically replace the state with the repository's current topics.
        do {
            value = flow.getValue();
            // Read again on each pass, so a retry after a failed compare-and-set stores a fresh
            // list, not a stale one.
            topics = chatRepository.getTopics();
        } while (!flow.compareAndSet(value, new TopicUiState(topics)));
    }
}
