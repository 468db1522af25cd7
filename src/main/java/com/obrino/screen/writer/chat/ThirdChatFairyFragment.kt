package com.obrino.screen.writer.chat

import androidx.fragment.app.Fragment

/**
 * A page that FairyChatActivity creates with the others; nothing shows it.
 */
class ThirdChatFairyFragment : Fragment()
