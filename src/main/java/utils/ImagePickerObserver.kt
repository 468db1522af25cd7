package utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Hands each picker result to the picker's current onResult on the main thread.
 */
class ImagePickerObserver(private val picker: ImagePicker) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        picker.results.collect { uri ->
            withContext(Dispatchers.Main) { picker.onResult?.invoke(uri) }
        }
    }
}
