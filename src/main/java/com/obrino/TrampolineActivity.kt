/*
 * Startup router: reads the skip-consent flag on IO and opens SplashActivity or ConsentActivity,
 * then finishes; token loading and proxy start are launched alongside and not awaited.
 */
package com.obrino

import android.content.Intent
import android.os.Bundle
import app.injection.TrampolineActivityBase
import config.ProxyManager
import config.TokenManager
import app.repository.AppRepository
import androidx.lifecycle.lifecycleScope
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TrampolineActivity : TrampolineActivityBase() {
    @Inject
    lateinit var appRepository: AppRepository

    @Inject
    lateinit var tokenManager: TokenManager

    @Inject
    lateinit var appScope: CoroutineScope

    @Inject
    lateinit var proxyManager: ProxyManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // Forces creation of the decor view
        window.decorView
        super.onCreate(savedInstanceState)

        // appScope is not tied to this activity, so loading continues after finish().
        appScope.launch {
            withContext(Dispatchers.IO) { tokenManager.load() }
        }
        proxyManager.appScope.launch {
            proxyManager.start()
        }

        // Tied to the lifecycle: if the activity is destroyed before the flag returns, no screen
        // is opened.
        lifecycleScope.launch {
            if (withContext(Dispatchers.IO) { appRepository.isSkipConsent() }) {
                startActivity(Intent(this@TrampolineActivity, SplashActivity::class.java))
            } else {
                startActivity(Intent(this@TrampolineActivity, ConsentActivity::class.java))
            }
            // Finishing in both branches keeps the trampoline out of the back stack.
            finish()
        }
    }
}
