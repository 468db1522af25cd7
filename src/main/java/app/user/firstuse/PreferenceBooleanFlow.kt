/*
 * Flow of the translation_response boolean. Each collection collects the upstream Preferences flow
 * through PreferenceBooleanCollector, so it emits one value per snapshot.
 */
package app.user.firstuse

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PreferenceBooleanFlow(private val upstream: Flow<Preferences>) : Flow<Boolean?> {
    override suspend fun collect(collector: FlowCollector<Boolean?>) {
        upstream.collect(PreferenceBooleanCollector(collector))
    }
}
