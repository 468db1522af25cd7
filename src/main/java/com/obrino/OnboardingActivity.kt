/*
 * Shows the onboarding screen. onCreate inflates the layout and binds eight views into public
 * lateinit fields. It wires the skip area to NavClickListener with argument 4, and the next button
 * to NextPageClickListener; both listeners receive this activity. Meanwhile it asks
 * SkipOnboardingAction on IO whether to skip, and stores the inverse in showOnboarding. It then
 * starts LoadOnboardingTask in the view model's scope.
 */
package com.obrino

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.injection.OnboardingActivityBase
import app.clicks.NavClickListener
import onboarding.NextPageClickListener
import com.obrino.screen.onboarding.OnboardingViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import onboarding.LoadOnboardingTask
import app.user.firstuse.SkipOnboardingAction

class OnboardingActivity : OnboardingActivityBase() {

    // Onboarding
    var showOnboarding = false
    var currentPage = 0
    val viewModel: OnboardingViewModel by viewModels()

    lateinit var skipContainer: LinearLayout
    lateinit var onboardingButton: RelativeLayout
    lateinit var indicatorImage: ImageView
    lateinit var descLabel: TextView
    lateinit var titleLabel: TextView
    lateinit var bg1Layout: ConstraintLayout
    lateinit var bg2Layout: ConstraintLayout
    lateinit var bg3Layout: ConstraintLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_onboarding)

        // The coroutine suspends at withContext, so the findViewById calls below finish before
        // LoadOnboardingTask is launched. The task then runs in viewModelScope, not
        // lifecycleScope.
        lifecycleScope.launch {
            showOnboarding = !withContext(Dispatchers.IO, SkipOnboardingAction(viewModel.userRepository))
            viewModel.viewModelScope.launch(block = LoadOnboardingTask(viewModel))
        }

        skipContainer = findViewById(R.id.skipContainer)
        onboardingButton = findViewById(R.id.nextButton)
        indicatorImage = findViewById(R.id.ivIndicator)
        descLabel = findViewById(R.id.onboardingDescLabel)
        titleLabel = findViewById(R.id.onboardingTitleLabel)
        bg1Layout = findViewById(R.id.bg_1)
        bg2Layout = findViewById(R.id.bg_2)
        bg3Layout = findViewById(R.id.bg_3)

        skipContainer.setOnClickListener(NavClickListener(this, 4))
        onboardingButton.setOnClickListener(NextPageClickListener(this))
    }

}
