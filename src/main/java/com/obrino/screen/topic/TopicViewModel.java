package com.obrino.screen.topic;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.s;

import state.TopicUiState;

import java.util.List;

import kotlinx.coroutines.flow.n;

import model.Topic;

import repository.ChatRepository;

public final class TopicViewModel extends ViewModel {
    public final ChatRepository chatRepository;
    public final n topicsFlow;
    public final n uiState;

    public TopicViewModel(ChatRepository chatRepository) {
        this.chatRepository = chatRepository;
        // topicsFlow and uiState hold the same object, so writes through topicsFlow are what
        // uiState shows.
        n stateFlow = s.c(new TopicUiState(0));
        this.topicsFlow = stateFlow;
        this.uiState = stateFlow;
        n flow = this.topicsFlow;
        Object value;
        List<Topic> topics;
        // Atomically replace the state with the repository's current topics.
        do {
            value = flow.f();
            // Read again on every pass, so a retry builds the state from current topics.
            topics = chatRepository.topics;
        } while (!flow.e(value, new TopicUiState(topics)));
    }
}
