package com.applovin.exoplayer2.a

import analytics.Analytics
import android.app.Activity
import android.database.Cursor
import android.util.Log
import android.view.Display
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityManagerCompat
import androidx.lifecycle.lifecycleScope
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.obrino.ObriNoApplication
import com.obrino.TranslationActivity
import com.obrino.screen.translation.fragments.TranslationFragment
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.fentavik.SmartManager
import app.injection.UpdateAppLovinCountryCoroutine
import app.injection.UserDataSyncCoroutine
import unnamed.AttributionManager

/**
 * Shared callback object; each callback casts [target] to the type it serves.
 */
class e0_2(val target: Any) :
    com.applovin.exoplayer2.l.p_2.a_2<Any?>,
    com.applovin.exoplayer2.m.m_2.b_2.a_2,
    d4.n_2.a_2<Any?, Any?>,
    AccessibilityManagerCompat.TouchExplorationStateChangeListener,
    AppLovinSdk.SdkInitializationListener,
    OnCompleteListener<Any?>,
    ActivityResultCallback<ActivityResult> {

    /**
     * Marks every event in the cursor as dropped for being too old.
     */
    override fun apply(dbCursor: Any?): Any? {
        val database = target as d4.n_2
        val cursor = dbCursor as Cursor

        // Iterate through SQL query result cursor
        while (cursor.moveToNext()) {
            // Column 0 must be the int id and column 1 the string, in the order the query selects
            // them.
            database.a(cursor.getInt(0), z3.c_2.a_2.MESSAGE_TOO_OLD, cursor.getString(1))
        }
        return null
    }

    override fun invoke(extractorParams: Any?) {
        a_2.h(
            target as b_2.a_2,
            extractorParams as b_2
        )
    }

    /**
     * Puts the first speech recognition result into the input field.
     */
    override fun onActivityResult(result: ActivityResult) {
        val fragment = target as TranslationFragment
        // A cancelled result leaves the input unchanged; if the results extra is absent the field
        // is cleared to empty.
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.let { data ->
                val recognized = data.getStringArrayListExtra("android.speech.extra.RESULTS")?.get(0)
                fragment.binding.inputText.setText(recognized ?: "")
            }
        }
    }

    override fun onComplete(task: Task<Any?>) {
        val activity = target as TranslationActivity
        // Runs whatever the task outcome, in the activity's lifecycleScope, so the sync is
        // cancelled if the activity is destroyed.
        activity.lifecycleScope.launch {
            UserDataSyncCoroutine(activity, null).invoke(Unit)
        }
    }

    override fun onDefaultDisplayChanged(display: Display) {
        com.applovin.exoplayer2.m.m_2.a(target as com.applovin.exoplayer2.m.m_2, display)
    }

    override fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
        val application = target as ObriNoApplication
        val countryCode = configuration.countryCode

        // Get attribution data for country
        val attribution = AttributionManager.getInstance(application).getAttribution(false)
        // "YY" marks that no attribution data was available.
        val attributionCountry: String = if (attribution != null) attribution.getCountry() else "YY"

        // Runs the country update and waits for it
        runBlocking {
            // runBlocking holds the SDK callback thread until the update finishes, so logging,
            // analytics and SmartManager.c() run only after it.
            UpdateAppLovinCountryCoroutine(application, countryCode, null).invoke(Unit)
        }

        // Log the country information
        Log.d("MyAI-App", "AppLovin country = $countryCode attrib country $attributionCountry")

        // Both the AppLovin country and the attribution country go into one event for comparison.
        Analytics.logEvent(application, "AppLovinCountry", "AppLovin", countryCode, "Attribution", attributionCountry)

        SmartManager.c()
    }

    override fun onTouchExplorationStateChanged(enabled: Boolean) {
        val delegate = target as e6.o_2
        val editText = delegate.h
        if (editText != null) {
            val inputType = editText.inputType
            // Only a field with input type 0 is affected; the delegate view is hidden from
            // accessibility while touch exploration is on and shown again when it turns off.
            if (inputType == 0) {
                val importance = if (enabled) ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO else ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES
                ViewCompat.setImportantForAccessibility(delegate.d, importance)
            }
        }
    }
}
