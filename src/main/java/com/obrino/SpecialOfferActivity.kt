/*
 * Shows a timed special offer, driven by the uiState flow of SpecialOfferViewModel, which is
 * collected only while the activity is resumed. Each emission switches between the loading and
 * content groups, fills the price and the gradient discount text, shows a pending error once and
 * opens MenuActivity when the offer should close. The countdown runs in its own coroutine and
 * keeps the seconds left in a field, so a later resume request can restart from that point. Timer
 * requests are cleared in the view model after handling, so the same state does not start the
 * timer twice.
 */
package com.obrino

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Toast
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader

import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope

import com.obrino.screen.specialoffer.SpecialOfferViewModel

import app.BaseActivity
import d6.LocalizedNumberFormatter

import app.util.PriceFormatter

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.update

import o7.SpecialOfferBinding
import analytics.EventTracker

import java.text.NumberFormat
import java.util.Locale
import javax.inject.Inject
import kotlin.math.max
import kotlin.time.Duration.Companion.seconds

class SpecialOfferActivity: BaseActivity() {
    private val viewModel: SpecialOfferViewModel by viewModels()

    @Inject
    lateinit var eventTracker: EventTracker

    lateinit var binding: SpecialOfferBinding
    private var timerJob: Job? = null
    /**
     * Written only by the countdown loop after each tick and reset in onDestroy; zero means there
     * is nothing to resume.
     */
    private var remainingSeconds = 0

    /**
     * Read lazily from the intent extras; false when the extras or the key are absent.
     */
    private val isFirstLaunch by lazy { intent.extras?.getBoolean("firstLaunch") ?: false }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SpecialOfferBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.termsText.movementMethod = LinkMovementMethod.getInstance()
        binding.privacyText.movementMethod = LinkMovementMethod.getInstance()

        binding.closeButton.setOnClickListener {  }
        binding.buyButton.setOnClickListener {

        }



        binding.restoreButton.setOnClickListener {

        }


        // launchWhenResumed suspends collection while the activity is not resumed, so the views
        // are only touched while visible.
        lifecycleScope.launchWhenResumed {
            viewModel.uiState.collect {
                if (it.isLoading) {
                    binding.contentGroup.visibility = View.GONE
                    binding.loadingGroup.visibility = View.VISIBLE
                } else {
                    binding.contentGroup.visibility = View.VISIBLE
                    binding.loadingGroup.visibility = View.GONE
                    it.offer?.let {
                        // Shows "-" when the product has no default price.
                        val price = it.product.defaultPrice()?.price ?: "-"
                        val value = it.product.period
                        binding.priceText.text = PriceFormatter.format(this@SpecialOfferActivity, value, price)
                    }
                    val discountText = getString(R.string.special_offer_discount, it.count)
                    binding.discountText.apply {
                        text = discountText
                        // The gradient runs across the measured text width; with REPEAT, any text
                        // past that width starts the colors again.
                        val textWidth = paint.measureText(text.toString())
                        val shader = LinearGradient(
                            0f,
                            0f,
                            textWidth,
                            0f,
                            intArrayOf(Color.parseColor("#00FF94"), Color.parseColor("#D737FF")),
                            null,
                            Shader.TileMode.REPEAT
                        )
                        paint.shader = shader
                    }
                }

                if (!it.isLoading && it.errorMessage.isNotEmpty()) {
                    Toast.makeText(
                        this@SpecialOfferActivity,
                        it.errorMessage,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    // Clearing the message in the state stops the next emission from showing the
                    // same toast again.
                    viewModel._uiState.update { state -> state.copy(errorMessage = "") }
                }

                if (!it.isLoading && it.shouldClose) {
                    Toast.makeText(this@SpecialOfferActivity,
                        R.string.special_offer_error_activated,
                        Toast.LENGTH_SHORT)
                        .show()
                    // openMenu also finishes this activity.
                    openMenu()
                }

                // Null means there is no stop or resume request. True cancels the running
                // countdown. False restarts it from the saved seconds, but only when some are
                // left.
                it.isTimerStopped?.let {
                    if (it) {
                        timerJob?.cancel()
                    } else {
                        if (remainingSeconds > 0) {
                            startTimer(remainingSeconds, OfferTimerAction(this@SpecialOfferActivity))
                        }
                    }
                    viewModel.clearTimerRequests()
                }

                if (it.shouldStartTimer == true) {
                    startTimer(OFFER_TIME_SECONDS, OfferTimerAction(this@SpecialOfferActivity))
                    viewModel.clearTimerRequests()
                }

            }
        }

        // The callback's body is empty, so it consumes the back press and the system back action
        // does nothing on this screen.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {}
        })
    }

    fun openMenu() {
        startActivity(Intent(this@SpecialOfferActivity, MenuActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP reuses an existing MenuActivity in the task and removes
            // the activities above it.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        })
        finish()
    }

    private fun startTimer(startSeconds: Int, action: () -> Unit) {
        var seconds = startSeconds
        val locale = resources.configuration.locales[0]
        // The format is looked up by language only. If the lookup throws, format is null and the
        // zero padding falls back to "0".
        val format = try {
            NumberFormat.getInstance(Locale.forLanguageTag(locale.language))
        } catch (e: Exception) {
            null
        }
        timerJob = lifecycleScope.launch {
            while (true) {
                // For example, 125 seconds gives minutes 2 and a remainder of 5, which are shown
                // as "02" and "05" with a zero prefix.
                val minutes = seconds / 60
                val remainingSeconds = seconds - minutes*60
                // Single digits get a leading zero in the locale's digits
                val zero = format?.format(0L) ?: "0"
                val formatter = LocalizedNumberFormatter(format)
                var minutesText = formatter(minutes)
                var secondsText = formatter(remainingSeconds)
                if (minutes < 10) {
                    minutesText = zero + minutesText
                }
                if (remainingSeconds < 10) {
                    secondsText = zero + secondsText
                }

                binding.minutesText.text = minutesText
                binding.secondsText.text = secondsText
                // The zero value is displayed first, then the action runs and the coroutine ends
                // without another delay.
                if (seconds == 0) {
                    action()
                    return@launch
                }
                // After each second the field is updated with max(seconds, 0), so it never goes
                // below zero.
                delay(1.seconds)
                seconds--
                this@SpecialOfferActivity.remainingSeconds = max(seconds, 0)
            }
        }
    }

    override fun onDestroy() {
        timerJob?.cancel()
        // Resetting to zero means no saved countdown carries over once the activity is destroyed.
        remainingSeconds = 0
        super.onDestroy()
    }

    companion object {
        /**
         * Two minutes, or 120 seconds, used when a fresh start is requested.
         */
        private const val OFFER_TIME_SECONDS = 2 * 60
    }
}
