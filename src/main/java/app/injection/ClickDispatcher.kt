package app.injection

import android.view.View
import com.obrino.ForceUpdateActivity

// Shared click listener for several screens; type selects which screen's action runs
class ClickDispatcher(
    val instance: Any,
    val type: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            // Skip on an optional update
            0 -> (instance as ForceUpdateActivity).optionalExit()
        }
    }
}
