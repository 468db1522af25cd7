/*
 * Shows the consent screen with a pulsing start button background, and watches the view model's
 * state for an app version above the current version code. A greater major version opens
 * ForceUpdateActivity as a required update; otherwise a greater minor version opens it as
 * optional. Both cases log the event off the main thread and launch with request code 5678. When
 * that screen returns RESULT_OK with the "exit" extra set true, this activity finishes. The
 * animation starts in onCreate and is paused and resumed with the activity lifecycle.
 */
package com.obrino

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import analytics.EventTracker
import app.clicks.NavClickListener
import app.injection.ConsentActivityBase
import app.injection.ConsentNavigator
import com.obrino.screen.consent.ConsentViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ConsentActivity : ConsentActivityBase() {

    @Inject
    lateinit var consentNavigator: ConsentNavigator

    @Inject
    lateinit var eventTracker: EventTracker

    val viewModel by viewModels<ConsentViewModel>()
    private lateinit var consentLabel: TextView
    private lateinit var startButton: Button
    private lateinit var animationButtonBackground: View
    /**
     * One set holds both scale animators, so onPause and onResume can pause and resume them
     * together.
     */
    private val animatorSet = AnimatorSet()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_consent)
        try {
            consentLabel = findViewById(R.id.consentLabel)
            startButton = findViewById(R.id.startButton)
            animationButtonBackground = findViewById(R.id.animationButtonBackground)
            consentLabel.movementMethod = LinkMovementMethod.getInstance()
            startButton.setOnClickListener(NavClickListener(this, 1))
            // Collection runs only while the activity is resumed, so navigation is not started
            // from a screen in the background.
            lifecycleScope.launchWhenResumed {
                viewModel.state.collect {
                    if (it.version != null) {
                        // The major check comes first: with a current version code of 5, a major
                        // version of 6 forces a required update and the minor check is skipped.
                        if (it.version.majorVersion() > ObriNoApplication.CURRENT_VERSION_CODE) navigateToForceUpdate(
                            true
                        )
                        else {
                            if (it.version.minorVersion() > ObriNoApplication.CURRENT_VERSION_CODE) {
                                navigateToForceUpdate(false)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Setup errors are ignored
        }
        // The background shrinks to 75% width and 50% height over 350 ms, then reverses, looping
        // forever.
        val scaleX = ObjectAnimator.ofFloat(
            animationButtonBackground,
            "scaleX",
            1.0f,
            0.75f
        ).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 350
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
        }
        val scaleY = ObjectAnimator.ofFloat(
            animationButtonBackground,
            "scaleY",
            1.0f,
            0.5f
        ).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 350
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
        }
        animatorSet.playTogether(scaleX, scaleY)
        animatorSet.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 5678 matches the request code used in navigateToForceUpdate.
        if (requestCode == 5678) {
            if (resultCode == Activity.RESULT_OK) {
                // Null data or a missing extra both count as not finishing.
                val isFinish = data?.getBooleanExtra("exit", false) ?: false
                if (isFinish) finish()
            }
        }
    }

    /**
     * Pausing before super stops the infinite animation while the screen is hidden.
     */
    override fun onPause() {
        animatorSet.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        animatorSet.resume()
    }

    private fun navigateToForceUpdate(isUpdateRequired: Boolean) {
        // Logging runs on the IO dispatcher so it does not delay starting the update screen.
        lifecycleScope.launch(Dispatchers.IO) {
            eventTracker.logForceUpdateOpen(isUpdateRequired)
        }
        val intent = Intent(this, ForceUpdateActivity::class.java)
        intent.putExtra("isUpdateRequired", isUpdateRequired)
        startActivityForResult(intent, 5678)
    }
}
