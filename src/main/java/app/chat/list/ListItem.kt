/*
 * Row model for the chat list: either one grouped chat or a section header title.
 */
package app.chat.list

import app.chathistory.ChatHistoryGrouped

sealed interface ListItem {

    class ChatItem(
        val chat: ChatHistoryGrouped
    ) : ListItem

    class HeaderItem(
        val headerTitle: String
    ) : ListItem
}
