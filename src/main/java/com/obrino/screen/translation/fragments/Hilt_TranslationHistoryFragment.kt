/*
 * Gives the history fragment a Hilt-wrapped Context, a lazily built Hilt component and a
 * Hilt-aware ViewModel factory, and injects its fields on first attach. Both onAttach overloads
 * call ensureContextWrapper to wrap the host context once, then inject once through
 * TranslationHistoryFragmentInjector. getContext returns the same wrapper, and the layout inflater
 * is cloned into its own wrapper, so views and callers resolve against the fragment's component.
 */
package com.obrino.screen.translation.fragments

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.LayoutInflater
import androidx.annotation.CallSuper
import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.Preconditions

abstract class Hilt_TranslationHistoryFragment : Fragment(), GeneratedComponentManager<Any> {

    // Lock needed for double-check locking on componentManager
    @JvmField
    val lock: Any = Any()

    /**
     * Volatile so a manager set inside the lock is visible to the unlocked null check in
     * generatedComponent.
     */
    @Volatile
    @JvmField
    var componentManager: FragmentComponentManager? = null

    @JvmField
    var contextWrapper: ContextWrapper? = null

    /**
     * Guards against injecting twice when both onAttach overloads run for one attach.
     */
    @JvmField
    var injectionDone: Boolean = false

    @JvmField
    var getContextFixEnabled: Boolean = false

    // Ensures that the ContextWrapper is initialized before getContext is called().
    fun ensureContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper =
                FragmentComponentManager.createContextWrapper(super.getContext(), this)
            // Read only when the wrapper is first created; getContext relies on this cached value
            // afterwards.
            getContextFixEnabled = !FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    final override fun getContext(): Context? {
        // Null is returned when the fragment has no context and the fix flag is off; with the flag
        // on, the earlier wrapper is returned even after detach.
        if ((super.getContext() == null) && !getContextFixEnabled) {
            return null
        }
        ensureContextWrapper()
        return contextWrapper
    }

    final override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(
            this,
            super.defaultViewModelProviderFactory
        )

    final override fun generatedComponent(): Any {
        if (componentManager == null) {
            // Second null check inside the lock stops two threads from each creating a manager.
            synchronized(lock) {
                if (componentManager == null) {
                    componentManager = FragmentComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    @CallSuper
    final override fun onAttach(context: Context) {
        super.onAttach(context)
        ensureContextWrapper()
        if (!injectionDone) {
            injectionDone = true
            (generatedComponent() as TranslationHistoryFragmentInjector).inject(this as TranslationHistoryFragment)
        }
    }

    @CallSuper
    @MainThread
    final override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapper = contextWrapper
        // Fails when the fragment is reattached to a different activity than its existing wrapper
        // came from.
        Preconditions.checkState(
            wrapper == null || FragmentComponentManager.findActivity(wrapper) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        ensureContextWrapper()
        if (!injectionDone) {
            injectionDone = true
            (generatedComponent() as TranslationHistoryFragmentInjector).inject(this as TranslationHistoryFragment)
        }
    }

    final override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val layoutInflater = super.onGetLayoutInflater(savedInstanceState)
        // Cloning puts the fragment's context wrapper under every view this inflater creates.
        return layoutInflater.cloneInContext(
            FragmentComponentManager.createContextWrapper(layoutInflater, this)
        )
    }
}
