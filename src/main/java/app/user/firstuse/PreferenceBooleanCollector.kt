/*
 * Turns each Preferences snapshot into its translation_response boolean and passes it to the
 * wrapped collector, emitting null when that key is unset.
 */
package app.user.firstuse

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

class PreferenceBooleanCollector(private val collector: FlowCollector<Boolean?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[booleanPreferencesKey("translation_response")])
    }
}
