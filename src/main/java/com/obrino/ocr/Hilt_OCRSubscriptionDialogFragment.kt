/*
 * Injects OCRSubscriptionDialogFragment through a Hilt fragment component that
 * FragmentComponentManager builds on first attach. Attach creates a ContextWrapper that getContext
 * then hands out and that onGetLayoutInflater clones the inflater with, so views inflated by the
 * dialog see injected bindings. The default view-model factory is wrapped by Hilt's factory, which
 * lets the subclass obtain a @HiltViewModel. The component manager is built lazily under a lock,
 * and the injected flag makes injection run once per instance.
 */
package com.obrino.ocr

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.LayoutInflater
import androidx.annotation.CallSuper
import androidx.annotation.MainThread
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.android.internal.managers.ViewComponentManager
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.internal.Preconditions
import ocrsupport.SubscriptionFragmentInjector
import dagger.hilt.internal.GeneratedComponentManager

abstract class Hilt_OCRSubscriptionDialogFragment : DialogFragment(), GeneratedComponentManager<Any> {
    private var contextReady: Boolean = false
    @CallSuper
    override fun onAttach(context: Context) {
        super.onAttach(context)
        initContext()
        // Both onAttach overloads reach this guard, so injection into the
        // SubscriptionFragmentInjector runs once; the cast fails for any subclass other than
        // OCRSubscriptionDialogFragment.
        if (!injected) {
            injected = true
            (generatedComponent() as SubscriptionFragmentInjector).inject(this as OCRSubscriptionDialogFragment)
        }
    }

    fun initContext() {
        if (fragmentContextWrapper == null) {
            fragmentContextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this)
            // The wrapper is built only while it is null, so contextReady is computed once, from
            // the context present at first attach.
            contextReady = !FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    private var fragmentContextWrapper: ContextWrapper? = null
    override fun getContext(): Context? {
        if (super.getContext() == null && !contextReady) {
            return null
        }
        initContext()
        return fragmentContextWrapper
    }

    @Suppress("DEPRECATION")
    @CallSuper
    @MainThread
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapper: ContextWrapper? = fragmentContextWrapper
        // Runs before initContext, which would otherwise keep a wrapper bound to a previous
        // activity; a retained fragment reattached elsewhere fails here.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) === activity,
        "onAttach called multiple times with different Context! " + "Hilt Fragments should not be retained.")
        initContext()
        if (!injected) {
            injected = true
            (generatedComponent() as SubscriptionFragmentInjector).inject(this as OCRSubscriptionDialogFragment)
        }
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() {
        // Wrapping the framework default lets viewModels() in the subclass build view models whose
        // constructors are injected.
        return DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)
    }

    override fun generatedComponent(): Any {
        if (componentManager == null) {
            synchronized(componentLock) { if (componentManager == null) {
                componentManager = FragmentComponentManager(this)
            } }
        }
        // The manager is created once behind the lock; every call returns the component that
        // manager builds.
        return componentManager!!.generatedComponent()
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val layoutInflater: LayoutInflater = super.onGetLayoutInflater(savedInstanceState)
        return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this))
    }

    @Volatile
    private var componentManager: FragmentComponentManager? = null

    private val componentLock = Any()

    private var injected = false
}
