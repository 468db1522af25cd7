package app.clicks

import android.widget.EditText

/** A screen that goes back on the shared back control. */
interface NavigationHost {
    fun navigateBack()
}

/** A search box whose clear control empties the field. */
interface SearchInputHolder {
    val searchField: EditText?
    fun onSearchCleared()
}

/** A password field whose toggle shows or hides the text. */
interface PasswordInput {
    val editText: EditText?
    fun refreshState()
}
