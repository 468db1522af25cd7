package com.obrino.screen.menu.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.annotation.CallSuper
import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.flags.FragmentGetContextFix
import app.menu.flows.HistoryFragmentComponent
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.android.internal.managers.FragmentComponentManager
import android.content.ContextWrapper
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories

/**
 * Base class for [HistoryFragment] that implements [GeneratedComponentManager<Any>].
 */
abstract class Hilt_HistoryFragment :
    Fragment(),
    GeneratedComponentManager<Any> {
    /**
     * Lazily initialized component manager.
     * [@Volatile] ensures thread-safe publication.
     */
    @Volatile
    private var componentManager: FragmentComponentManager? = null

    /**
     * Guards creation of componentManager, so concurrent first calls to generatedComponent share
     * one instance.
     */
    private val componentLock = Any()

    /**
     * Flag to track if Hilt injection has already been performed.
     */
    private var injected = false

    /**
     * Wrapper to provide access to the Fragment in the context.
     */
    private var componentContextWrapper: ContextWrapper? = null

    /**
     * Context-fix flag for the host context.
     * If `true`, the context wrapper is returned even when the Fragment has no context.
     */
    private var getContextFixEnabled = false

    /**
     * Double-checked creation: the lock is taken only while componentManager is still null.
     */
    override fun generatedComponent(): Any {
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = FragmentComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    /**
     * Runs its body only once. The wrapper and flag keep the host context from the first attach.
     */
    private fun ensureContextWrapper() {
        if (componentContextWrapper == null) {
            componentContextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this)

            // Read the context-fix flag for the host context
            getContextFixEnabled = !FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    /**
     * With no host context, this returns the retained wrapper only when the context-fix flag was
     * true. Otherwise it returns null.
     */
    override fun getContext(): Context? {
        if (super.getContext() == null && !getContextFixEnabled) {
            return null
        }
        ensureContextWrapper()
        return componentContextWrapper
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(
            this,
            super.defaultViewModelProviderFactory,
        )

    //region Injection Lifecycle Methods

    /**
     * Called when the Fragment is attached to its hosting context.
     * Ensures Hilt dependencies are injected.
     */
    @CallSuper
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Ensure the context wrapper is initialized before injection
        ensureContextWrapper()

        // Both onAttach overloads reach this point during a single attach. The flag limits
        // injection to the first one.
        if (!injected) {
            injected = true
            (generatedComponent() as HistoryFragmentComponent).inject(this as HistoryFragment)
        }
    }

    /**
     * Views inflated through this inflater get a context that wraps the base inflater and this
     * fragment.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val baseInflater = super.onGetLayoutInflater(savedInstanceState)

        // Ensures dependency injection is applied to dynamically created views
        return baseInflater.cloneInContext(FragmentComponentManager.createContextWrapper(baseInflater, this))
    }

    /**
     * Called when the Fragment is attached to an Activity.
     * Ensures the Fragment's context is validated.
     */
    @MainThread
    @CallSuper
    override fun onAttach(activity: Activity) {
        // A fragment that already has a wrapper may only be re-attached to the same activity.
        super.onAttach(activity)

        // Ensure the same context is used across multiple attachments
        check(
            componentContextWrapper == null ||
                FragmentComponentManager.findActivity(componentContextWrapper) === activity,
        ) {
            "onAttach called multiple times with different Context! " +
                "Hilt Fragments should not be retained."
        }

        ensureContextWrapper()
        if (!injected) {
            injected = true
            (generatedComponent() as HistoryFragmentComponent).inject(this as HistoryFragment)
        }
    }
    //endregion
}
