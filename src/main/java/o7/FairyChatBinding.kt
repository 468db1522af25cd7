package o7

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.obrino.R

/**
 * The writer chat host: its two back buttons (in a chat, without a chat) and the limit banner's
 * close button.
 */
class FairyChatBinding(
    private val rootView: LinearLayout,
    @JvmField val backButtonTop: ImageView,
    @JvmField val backButtonWithoutChat: ImageView,
    @JvmField val closeTimer: ImageView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FairyChatBinding {
            val view = inflater.inflate(R.layout.fairy_chat, null, false)
            return FairyChatBinding(
                view as LinearLayout,
                view.findViewById(R.id.backButtonTop),
                view.findViewById(R.id.backButtonWithoutChat),
                view.findViewById(R.id.closeTimer),
            )
        }
    }
}
