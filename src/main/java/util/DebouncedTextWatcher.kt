package util

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

/**
 * Hands the text to the listener once it has stayed unchanged for interval milliseconds; every
 * change restarts the wait, so fast typing gives one call for the final text.
 */
class DebouncedTextWatcher(
    private val interval: Long,
    private val listener: Listener,
) : TextWatcher {

    interface Listener {
        fun onTextSubmitted(text: String)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        pending?.let { handler.removeCallbacks(it) }
        val text = s?.toString().orEmpty()
        val submit = Runnable { listener.onTextSubmitted(text) }
        pending = submit
        handler.postDelayed(submit, interval)
    }
}
