/*
 * Runs a three-page onboarding screen, one MotionLayout per page, with a shared title, subtitle,
 * next button and loading overlay. onCreate builds the view binding by hand and sets the content
 * view. It then wires the view model's state flow, the three transition listeners, the next-click
 * listener and a global layout listener, passing the activity to each so they can reach the
 * binding, currentPage and the loading helpers. The back callback reads currentPage to decide
 * which page to restore. The activity pauses and resumes animatorSet with its own lifecycle.
 */
package com.obrino.screen.onboarding

import analytics.EventTracker
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.obrino.R
import com.obrino.util.onboardingdialog.OnBoardingDialogView
import dagger.hilt.android.AndroidEntryPoint
import databinding.OnboardingBinding
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.BaseActivity
import onboarding.OnBoardingLayoutListener
import onboarding.OnBoardingNextClickListener
import onboarding.OnBoardingSecondTransitionListener
import onboarding.OnBoardingStateCollector
import onboarding.OnBoardingThirdTransitionListener
import onboarding.OnBoardingTransitionListener

@AndroidEntryPoint
class OnBoardingActivity : BaseActivity() {

    /**
     * Hilt fills this during super.onCreate, so it can be used only after that call, as the
     * analytics call in onCreate does.
     */
    @Inject
    lateinit var eventTracker: EventTracker

    /**
     * Assigned only in onCreate, so the loading helpers, the back callback and any listener that
     * reads it throw UninitializedPropertyAccessException if they run earlier.
     */
    lateinit var binding: OnboardingBinding
    /**
     * Created lazily on first access, which here is inside the collecting coroutine. It is scoped
     * to the activity, so it outlives configuration changes, while currentPage does not.
     */
    val viewModel: OnboardingViewModel by viewModels()
    /**
     * Zero-based page index. The back callback acts only on 1 and 2, so for any other value it
     * consumes the back press and changes nothing.
     */
    var currentPage: Int = INITIAL_PAGE
    /**
     * Nothing in this class starts it, and pause or resume on an animator that has not started is
     * ignored. The per-call animators built in animateText are separate objects and are not paused
     * with it.
     */
    val animatorSet  = AnimatorSet()

    companion object {
        private const val INITIAL_PAGE = 0

        // Shows oldText, then fades it out while sliding it up for 750 ms. It then swaps in
        // newText and fades it in while sliding it from below, 1500 ms in total. For translationY,
        // 0 goes to -50, jumps to +50, then returns to 0.
        fun animateText(view: TextView, oldText: String, newText: String) {
            val fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).apply {
                duration = 750
            }
            val fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).apply {
                duration = 750
            }

            // Translation values are raw pixels, so the 50-pixel travel looks shorter on denser
            // screens.
            val slideUpOut = ObjectAnimator.ofFloat(view, "translationY", 0f, -50f).apply {
                duration = 750
                interpolator = AccelerateDecelerateInterpolator()
            }

            val slideUpIn = ObjectAnimator.ofFloat(view, "translationY", 50f, 0f).apply {
                duration = 750
                interpolator = AccelerateDecelerateInterpolator()
            }

            // Despite the names, this set plays the outgoing half and the next one plays the
            // incoming half.
            val animatorSetForward = AnimatorSet().apply {
                playTogether(fadeOut, slideUpOut)
            }

            val animatorSetBackward = AnimatorSet().apply {
                playTogether(fadeIn, slideUpIn)
            }

            // The old text is set first so the fade-out always shows oldText, whatever the view
            // held before.
            view.text = oldText
            animatorSetForward.start()

            // The delay matches the 750 ms fade-out so the text changes exactly when the view is
            // invisible. If either number changes alone, the swap shows mid-fade.
            view.postDelayed(
                { view.text = newText; animatorSetBackward.start() },
                750
            )
        }
    }

    /**
     * contentView becomes INVISIBLE rather than GONE, so it keeps its size and position while the
     * overlay covers it.
     */
    fun showLoadingState() {
        binding.nextButton.isEnabled = false
        binding.loadingView.visibility = View.VISIBLE
        binding.contentView.visibility = View.INVISIBLE
    }

    /**
     * Reverses showLoadingState. The back callback calls it before every page change so the next
     * button is usable on the restored page.
     */
    fun hideLoadingState() {
        binding.nextButton.isEnabled = true
        binding.loadingView.visibility = View.GONE
        binding.contentView.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Looks up every view of the layout and fails on the first one that is missing.
        val view = layoutInflater.inflate(R.layout.onboarding, null, false)
        // id always holds the ID being looked up, so the exception below names the first view that
        // is missing.
        var id = R.id.contentView
        // Any missing view returns null from the labelled block, and the elvis operator turns that
        // into the exception. Views such as the dots, guidelines, dialog views and spaces are only
        // checked for presence. Just nine references reach OnboardingBinding, and the root cast
        // throws ClassCastException if the root is not a ConstraintLayout.
        binding = run bind@{
            val contentView = ViewBindings.findChildViewById<View>(view, id) ?: return@bind null
            id = R.id.dot_1
            ViewBindings.findChildViewById<ImageView>(view, id) ?: return@bind null
            id = R.id.dot_2
            ViewBindings.findChildViewById<ImageView>(view, id) ?: return@bind null
            id = R.id.dot_3
            ViewBindings.findChildViewById<ImageView>(view, id) ?: return@bind null
            id = R.id.guideline_bottom
            ViewBindings.findChildViewById<Guideline>(view, id) ?: return@bind null
            id = R.id.guideline_top
            ViewBindings.findChildViewById<Guideline>(view, id) ?: return@bind null
            id = R.id.image_1
            ViewBindings.findChildViewById<ImageView>(view, id) ?: return@bind null
            id = R.id.image_2
            ViewBindings.findChildViewById<ImageView>(view, id) ?: return@bind null
            id = R.id.image_3
            ViewBindings.findChildViewById<ImageView>(view, id) ?: return@bind null
            id = R.id.iv_background
            ViewBindings.findChildViewById<ImageView>(view, id) ?: return@bind null
            id = R.id.loadingView
            val loadingView = ViewBindings.findChildViewById<View>(view, id) ?: return@bind null
            id = R.id.nextButton
            val nextButton = ViewBindings.findChildViewById<RelativeLayout>(view, id) ?: return@bind null
            id = R.id.onboarding_first
            val firstMotionLayout = ViewBindings.findChildViewById<MotionLayout>(view, id) ?: return@bind null
            id = R.id.onboarding_second
            val secondMotionLayout = ViewBindings.findChildViewById<MotionLayout>(view, id) ?: return@bind null
            id = R.id.onboarding_third
            val thirdMotionLayout = ViewBindings.findChildViewById<MotionLayout>(view, id) ?: return@bind null
            id = R.id.onboarding_view_1
            ViewBindings.findChildViewById<OnBoardingDialogView>(view, id) ?: return@bind null
            id = R.id.onboarding_view_2
            ViewBindings.findChildViewById<OnBoardingDialogView>(view, id) ?: return@bind null
            id = R.id.onboarding_view_3
            ViewBindings.findChildViewById<OnBoardingDialogView>(view, id) ?: return@bind null
            id = R.id.onboarding_view_4
            ViewBindings.findChildViewById<OnBoardingDialogView>(view, id) ?: return@bind null
            id = R.id.onboarding_view_5
            ViewBindings.findChildViewById<OnBoardingDialogView>(view, id) ?: return@bind null
            id = R.id.onboarding_view_6
            ViewBindings.findChildViewById<OnBoardingDialogView>(view, id) ?: return@bind null
            id = R.id.onboarding_view_7
            ViewBindings.findChildViewById<OnBoardingDialogView>(view, id) ?: return@bind null
            id = R.id.onboarding_view_8
            ViewBindings.findChildViewById<OnBoardingDialogView>(view, id) ?: return@bind null
            id = R.id.onboarding_view_9
            ViewBindings.findChildViewById<OnBoardingDialogView>(view, id) ?: return@bind null
            id = R.id.onboarding_view_10
            ViewBindings.findChildViewById<OnBoardingDialogView>(view, id) ?: return@bind null
            id = R.id.titleText
            val titleText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.tv_description
            // The subtitle reference comes from the tv_description view.
            val subtitleText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.view_space_1
            ViewBindings.findChildViewById<Space>(view, id) ?: return@bind null
            id = R.id.view_space_2
            ViewBindings.findChildViewById<Space>(view, id) ?: return@bind null
            id = R.id.view_space_3
            ViewBindings.findChildViewById<Space>(view, id) ?: return@bind null
            id = R.id.view_space_4
            ViewBindings.findChildViewById<Space>(view, id) ?: return@bind null
            id = R.id.view_space_5
            ViewBindings.findChildViewById<Space>(view, id) ?: return@bind null
            id = R.id.view_space_6
            ViewBindings.findChildViewById<Space>(view, id) ?: return@bind null
            OnboardingBinding(
                view as ConstraintLayout, contentView, loadingView, nextButton,
                firstMotionLayout, secondMotionLayout, thirdMotionLayout, titleText, subtitleText
            )
        } ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        setContentView(binding.root)

        // Runs on every onCreate, so a recreated activity, for example after rotation, logs the
        // open again.
        eventTracker.logFeatureOpen(mapOf("name" to "onboarding"))

        // The collection is tied to lifecycleScope only, so it keeps running while the activity is
        // stopped and ends when it is destroyed.
        lifecycleScope.launch {
            viewModel.state.collect(OnBoardingStateCollector(this@OnBoardingActivity))
        }

        binding.firstMotionLayout.setTransitionListener(OnBoardingTransitionListener(this))
        binding.secondMotionLayout.setTransitionListener(OnBoardingSecondTransitionListener(this))
        binding.thirdMotionLayout.setTransitionListener(OnBoardingThirdTransitionListener(this))

        binding.nextButton.setOnClickListener(OnBoardingNextClickListener(this))

        // A global layout listener fires on every layout pass of the tree that contentView belongs
        // to, not just the first.
        binding.contentView.viewTreeObserver.addOnGlobalLayoutListener(
            OnBoardingLayoutListener(binding.contentView, this)
        )

        // Back goes to the previous page; on the first page it does nothing.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when (currentPage) {
                    // jumpToState puts the first MotionLayout back at its start state without
                    // animating. Only that layout is left visible, so returning to page 0 always
                    // shows the opening state.
                    1 -> {
                        hideLoadingState()
                        currentPage = 0
                        binding.titleText.text = getString(R.string.on_boarding_title)
                        binding.firstMotionLayout.visibility = View.VISIBLE
                        binding.secondMotionLayout.visibility = View.INVISIBLE
                        binding.thirdMotionLayout.visibility = View.INVISIBLE
                        binding.firstMotionLayout.jumpToState(R.id.start)
                        binding.subtitleText.text = getString(R.string.on_boarding_subtitle_1)
                    }

                    // Page 2 returns to page 1 the same way, with the second MotionLayout reset to
                    // its start state and the other two hidden.
                    2 -> {
                        hideLoadingState()
                        currentPage = 1
                        binding.titleText.text = getString(R.string.on_boarding_title_2)
                        binding.firstMotionLayout.visibility = View.INVISIBLE
                        binding.secondMotionLayout.visibility = View.VISIBLE
                        binding.thirdMotionLayout.visibility = View.INVISIBLE
                        binding.secondMotionLayout.jumpToState(R.id.start)
                        binding.subtitleText.text = getString(R.string.on_boarding_subtitle_1)
                    }
                }
            }
        })
    }

    /**
     * Pausing before super.onPause and resuming after super.onResume keep the animation in step
     * with the part of the lifecycle where the activity is in the foreground.
     */
    override fun onPause() {
        animatorSet.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        animatorSet.resume()
    }
}
