/*
 * Hosts a bottom menu of four tabs above one fragment container and moves between the tab screens
 * by replacing the container's content. onCreate inflates the layout, checks that every needed
 * child view exists, builds the binding and shows the home screen. It then wires each tab to a
 * listener that gets this activity plus two colors. Extras on the launch intent decide whether a
 * paywall opens at start. Each resume starts the ad components and runs a subscription check
 * through the shared view model.
 */
package com.obrino

import lorvario.repository.AiFriendsRepository
import analytics.EventTracker
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBindings
import app.clicks.MultiClickListener
import app.injection.AbValues
import app.injection.ClickHandler
import app.injection.MenuActivityBase
import app.injection.MenuLorvaRioTabClickListener
import app.injection.MenuLorvaRioVisibilityCoroutine
import app.injection.MenuHistoryTabClickListener
import app.injection.MenuIdeaTabClickListener
import app.injection.MenuHomeTabClickListener
import app.injection.MenuUiStateCoroutine
import app.menu.coroutines.checkSubscription
import app.menu.coroutines.initialize
import app.subscription.SubscriptionManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obrino.screen.menu.fragments.LorvaRioFragment
import com.obrino.screen.menu.fragments.HistoryFragment
import com.obrino.screen.menu.fragments.HomeFragment
import com.obrino.screen.menu.fragments.IdeaFragment
import com.obrino.screen.menu.viewModel.MenuSharedViewModel
import databinding.MenuBinding
import gma.GmaSdk
import gma.gmatoast
import kotlinx.coroutines.launch

/**
 * The lateinit fields below must be set before code reads them, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
class MenuActivity : MenuActivityBase() {
    lateinit var binding: MenuBinding
    lateinit var historyFragment: HistoryFragment
    lateinit var ideaFragment: IdeaFragment
    lateinit var homeFragment: HomeFragment
    lateinit var lorvaRioFragment: LorvaRioFragment
    lateinit var subscriptionManager: SubscriptionManager
    lateinit var abValues: AbValues
    lateinit var eventTracker: EventTracker
    lateinit var aiFriendsRepository: AiFriendsRepository
    /**
     * Provided by viewModels, so it outlives configuration changes and the tab fragments can share
     * it.
     */
    val viewModel: MenuSharedViewModel by viewModels()
    /**
     * True only when the extra exists and is true. Missing extras make the left side null, and
     * null == true is false.
     */
    private val isFirstOnboarding by lazy { intent.extras?.getBoolean("isFirstOnboarding", false) == true }
    private val showPaywallAfterLaunch by lazy { intent.extras?.getBoolean("showPaywallAfterLaunch", false) == true }

    /**
     * Gives every tab icon and label the same color at 50% alpha, so no tab stays highlighted
     * after the call.
     */
    fun applyTintColors() {
        val newColor = ContextCompat.getColor(this, R.color.withe_10)

        ImageViewCompat.setImageTintList(binding.homeIcon, ColorStateList.valueOf(newColor))
        binding.homeIcon.alpha = 0.5f
        binding.homeText.setTextColor(newColor)

        ImageViewCompat.setImageTintList(binding.ideaIcon, ColorStateList.valueOf(newColor))
        binding.ideaIcon.alpha = 0.5f
        binding.ideaText.setTextColor(newColor)

        ImageViewCompat.setImageTintList(binding.historyIcon, ColorStateList.valueOf(newColor))
        binding.historyIcon.alpha = 0.5f
        binding.historyText.setTextColor(newColor)

        ImageViewCompat.setImageTintList(binding.lorvaRioIcon, ColorStateList.valueOf(newColor))
        binding.lorvaRioIcon.alpha = 0.5f
        binding.lorvaRioText.setTextColor(newColor)
    }

    /**
     * replace removes whatever the container holds and adds the given instance, and commit applies
     * it asynchronously. No back-stack entry is added, so Back does not step through tab changes.
     */
    fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment)
            .commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent, so the layout root becomes the content view itself.
        val rootView = layoutInflater.inflate(R.layout.activity_menu, null, false)

        // Looks up a required child of the menu layout and fails with its resource name when it is absent
        fun <T : View> requireChild(id: Int): T =
            ViewBindings.findChildViewById<T>(rootView, id)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))

        val bottomNavigation = requireChild<BottomNavigationView>(R.id.bottomNavigation)
        val containerLayout = requireChild<ConstraintLayout>(R.id.proActiveLayout)
        val logoLayout = requireChild<ConstraintLayout>(R.id.menuLogoLayout)
        val menuLayout = requireChild<ConstraintLayout>(R.id.menuGetProLayout)
        val fragmentContainer = requireChild<FrameLayout>(R.id.fragmentContainer)
        // The result is ignored; the call only makes sure the view exists and throws if it does
        // not.
        requireChild<ImageView>(R.id.proActiveIcon)
        requireChild<ImageView>(R.id.proButtonIcon)
        requireChild<ImageView>(R.id.menuPaidImage)
        val homeIcon = requireChild<ImageView>(R.id.menuHomeIcon)
        val ideaIcon = requireChild<ImageView>(R.id.menuIdeaIcon)
        val historyIcon = requireChild<ImageView>(R.id.menuHistoryIcon)
        val lorvaRioIcon = requireChild<ImageView>(R.id.menuAiFriendIcon)
        requireChild<LinearLayoutCompat>(R.id.menuTabBar)
        val homeTab = requireChild<ConstraintLayout>(R.id.menuHomeTab)
        val ideaTab = requireChild<ConstraintLayout>(R.id.menuIdeaTab)
        val historyTab = requireChild<ConstraintLayout>(R.id.menuHistoryTab)
        val lorvaRioTab = requireChild<ConstraintLayout>(R.id.menuAiFriendTab)
        val badgeIcon = requireChild<ImageView>(R.id.menuAiFriendBadge)
        requireChild<TextView>(R.id.proActiveText)
        requireChild<TextView>(R.id.proButtonText)
        requireChild<RelativeLayout>(R.id.toolbar)
        requireChild<TextView>(R.id.selectText)
        val labelText = requireChild<TextView>(R.id.menuTitleText)
        val homeText = requireChild<TextView>(R.id.menuHomeText)
        val ideaText = requireChild<TextView>(R.id.menuIdeaText)
        val historyText = requireChild<TextView>(R.id.menuHistoryText)
        val lorvaRioText = requireChild<TextView>(R.id.menuAiFriendText)
        // Throws ClassCastException if the root of the layout is not a ConstraintLayout.
        val root = rootView as ConstraintLayout
        binding = MenuBinding(
            root, bottomNavigation, containerLayout, logoLayout, menuLayout, fragmentContainer,
            homeIcon, ideaIcon, historyIcon, lorvaRioIcon, homeTab, ideaTab, historyTab, lorvaRioTab,
            badgeIcon, labelText, homeText, ideaText, historyText, lorvaRioText
        )
        // Runs only after every required view has been found, so a broken layout fails before
        // anything is shown.
        setContentView(root)
        // Started in the view model's scope, so initialize keeps running through activity
        // recreation and stops when the view model is cleared.
        viewModel.viewModelScope.launch { initialize(viewModel) }
        // Each tab keeps one fragment instance for the life of this activity, and later tab clicks
        // can show the same instance again.
        homeFragment = HomeFragment()
        ideaFragment = IdeaFragment()
        historyFragment = HistoryFragment()
        lorvaRioFragment = LorvaRioFragment()
        showFragment(homeFragment)
        // launchWhenResumed pauses the block whenever the activity leaves the resumed state.
        lifecycleScope.launchWhenResumed { MenuUiStateCoroutine(this@MenuActivity).run() }
        binding.menuLayout.setOnClickListener(ClickHandler(this@MenuActivity, 2))
        // Onboarding takes priority. If both extras are true, only the "Onboarding" paywall opens
        // and no subscription check runs.
        if (isFirstOnboarding) {
            // Throws if abValues has not been initialized
            abValues
            subscriptionManager.showPaywall(this@MenuActivity, "Onboarding", false, "Onboarding")
        } else if (showPaywallAfterLaunch) {
            // The splash paywall opens only when checkSubscription returns false.
            if (!subscriptionManager.checkSubscription()) {
                subscriptionManager.showPaywall(this@MenuActivity, "SplashScreen", false, "SplashScreen")
            }
        }

        // The same icon and text colors go to all four tab listeners.
        val iconColor = ContextCompat.getColor(this, R.color.font_2)
        val textColor = ContextCompat.getColor(this, R.color.main)
        binding.homeTab.setOnClickListener(MenuHomeTabClickListener(this@MenuActivity, iconColor, textColor))
        binding.ideaTab.setOnClickListener(MenuIdeaTabClickListener(this@MenuActivity, iconColor, textColor))
        binding.historyTab.setOnClickListener(MenuHistoryTabClickListener(this@MenuActivity, iconColor, textColor))
        // Bound to lifecycleScope, so the badge or visibility work stops when the activity is
        // destroyed.
        lifecycleScope.launch { MenuLorvaRioVisibilityCoroutine(this@MenuActivity)() }
        binding.lorvaRioTab.setOnClickListener(MenuLorvaRioTabClickListener(this@MenuActivity, iconColor, textColor))
        binding.logoLayout.setOnClickListener(MultiClickListener(this@MenuActivity, 2))
    }

    override fun onResume() {
        // These ad calls run before super.onResume on every resume, not only the first one.
        GmaSdk.get(this)
        gmatoast.Start(this)
        super.onResume()
        // Repeats the subscription check on each resume, so a purchase made on the paywall screen
        // is seen when the user returns.
        viewModel.viewModelScope.launch { checkSubscription(viewModel) }
    }


    companion object {
        const val DEFAULT_VALUE = 0
    }
}
