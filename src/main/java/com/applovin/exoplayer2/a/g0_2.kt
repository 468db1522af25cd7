package com.applovin.exoplayer2.a

import android.app.Activity
import android.database.sqlite.SQLiteDatabase
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.viewModelScope
import com.applovin.exoplayer2.c.i
import com.applovin.exoplayer2.h.s_2
import com.applovin.exoplayer2.h.u
import com.applovin.exoplayer2.i.d_2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.obrino.R
import com.obrino.screen.translation.fragments.TranslationFragment
import java.util.concurrent.ScheduledFuture
import kotlinx.coroutines.launch
import translation.SelectSourceLanguageTask

/**
 * Shared callback object; each callback casts [target] to the type it serves.
 */
class g0_2(val target: Any) :
    com.applovin.exoplayer2.l.p_2.a_2<Any?>,
    s_2.a_2,
    i.a_2<i>,
    com.facebook.login.p_2.c_2,
    d4.n_2.a_2<Any?, Any?>,
    OnCompleteListener<Any?>,
    ActivityResultCallback<ActivityResult> {

    /**
     * Clears dropped events and stores the current time as the last metrics upload.
     */
    override fun apply(dbObject: Any?): Any? {
        val database = target as d4.n_2
        val db = dbObject as SQLiteDatabase

        // Execute SQL statements
        db.compileStatement("DELETE FROM log_event_dropped").execute()
        // The value from database.d.a() is inlined into the SQL text as a number; both statements
        // run on the given db without opening a transaction here.
        db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=${database.d.a()}").execute()
        return null
    }

    override fun createProgressiveMediaExtractor(): s_2 {
        return u.a_2.b(target as com.applovin.exoplayer2.e.l)
    }

    override fun invoke(extractorInput: Any?) {
        a_2.q(
            target as b_2.a_2,
            extractorInput as b_2
        )
    }

    /**
     * Applies the language picked in the language list.
     */
    override fun onActivityResult(result: ActivityResult) {
        val fragment = target as TranslationFragment
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.let { data ->
                val listType = data.getStringExtra("list_type")
                val languageCode = data.getStringExtra("result")
                // A missing result code changes nothing; list types other than the two handled are
                // ignored.
                if (languageCode != null) {
                    if (listType == "source_language") {
                        val viewModel = fragment.viewModel
                        viewModel.viewModelScope.launch {
                            // The source-language change is delegated to SelectSourceLanguageTask
                            // in viewModelScope.
                            SelectSourceLanguageTask(viewModel, languageCode, null).invoke(Unit)
                        }
                    } else if (listType == "target_language") {
                        val viewModel = fragment.viewModel
                        val state = viewModel._state
                        // An unknown language code leaves both the label and the state untouched.
                        state.value.languages.firstOrNull { it.code == languageCode }?.let { language ->
                            viewModel.languagePairText = viewModel.context.getString(
                                R.string.str_speech_to_text, state.value.sourceLanguage.name, language.name
                            )
                            // The retry loop keeps concurrent edits; earlier results are dropped
                            // in the same update that sets the new target.
                            while (true) {
                                val currentState = state.value
                                if (state.compareAndSet(
                                        currentState,
                                        currentState.copy(results = emptyList(), targetLanguage = language)
                                    )
                                ) {
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fires on any completion, success or failure.
     */
    override fun onComplete(task: Task<Any?>) {
        (target as ScheduledFuture<*>).cancel(false)
    }

    /**
     * Casting to k fails for any other i subtype.
     */
    override fun releaseOutputBuffer(buffer: i) {
        (target as d_2).a(buffer as com.applovin.exoplayer2.i.k)
    }
}
