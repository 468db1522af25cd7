/*
 * Serves three callbacks for different hosts, and each one casts target to its own type. Speech
 * recognition results fill the translation fragment's input field. A completed Play services task
 * launches SaveReviewShownCoroutine on the activity's lifecycle scope. When the AppLovin SDK
 * finishes initializing, its country code is passed to updateAppLovinCountryCoroutine, then
 * logged, sent to analytics, and followed by SmartManager.c(). A target of the wrong type throws
 * ClassCastException in that callback.
 */
package com.applovin.exoplayer2.a

import analytics.Analytics
import android.app.Activity
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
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
import app.injection.updateAppLovinCountryCoroutine
import app.injection.SaveReviewShownCoroutine

/**
 * Shared callback object; each callback casts [target] to the type it serves.
 */
class SharedCallbacks(val target: Any) :
    AppLovinSdk.SdkInitializationListener,
    OnCompleteListener<Any?>,
    ActivityResultCallback<ActivityResult> {

    /**
     * Puts the first speech recognition result into the input field.
     */
    override fun onActivityResult(result: ActivityResult) {
        val fragment = target as TranslationFragment
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.let { data ->
                val recognized = data.getStringArrayListExtra("android.speech.extra.RESULTS")?.get(0)
                // Only the first recognition result is used; when the results extra is absent, the
                // field is cleared to an empty string.
                fragment.binding.inputText.setText(recognized ?: "")
            }
        }
    }

    override fun onComplete(task: Task<Any?>) {
        val activity = target as TranslationActivity
        // lifecycleScope ties the coroutine to the activity, so it is cancelled if the activity is
        // destroyed before it finishes.
        activity.lifecycleScope.launch {
            SaveReviewShownCoroutine(activity).invoke()
        }
    }

    override fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
        val application = target as ObriNoApplication
        val countryCode = configuration.countryCode

        val attributionCountry: String = "YY"

        // Runs the country update and waits for it
        runBlocking {
            // runBlocking holds the calling thread until the country update returns, so the log,
            // the analytics event and SmartManager.c() all run after it.
            updateAppLovinCountryCoroutine(application, countryCode)
        }

        // Log the country information
        Log.d("MyAI-App", "AppLovin country = $countryCode attrib country $attributionCountry")

        // The country code and the attribution value are each passed after their own label string.
        Analytics.logEvent(application, "AppLovinCountry", "AppLovin", countryCode, "Attribution", attributionCountry)

        SmartManager.c()
    }
}
