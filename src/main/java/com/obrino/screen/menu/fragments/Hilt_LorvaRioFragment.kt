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
import app.menu.flows.LorvaRioComponent
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.android.internal.managers.FragmentComponentManager
import android.content.ContextWrapper
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories

/**
 * Base class for [LorvaRioFragment].
 *
 * This class implements [GeneratedComponentManager<Any>]: it creates the Fragment's component manager
 * and injects the Fragment once it is attached.
 */
abstract class Hilt_LorvaRioFragment : Fragment(), GeneratedComponentManager<Any> {

    // Marked as Volatile to ensure visibility across threads during initialization.
    @Volatile
    private var componentManager: FragmentComponentManager? = null

    // Lock object for synchronizing component manager retrieval.
    private val componentLock = Any()

    // Flag that indicates whether the Fragment has been injected.
    private var injected = false

    // The context wrapper that supplies the injected context for the fragment.
    private var componentContextWrapper: ContextWrapper? = null

    // Context-fix flag read for the host context.
    private var getContextFixEnabled = false

    override fun generatedComponent(): Any {
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = FragmentComponentManager(this)
                }
            }
        }
        // Cannot be null here because the block above assigns it.
        return componentManager!!.generatedComponent()
    }

    /**
     * Ensures that a context wrapper is set for the Fragment.
     */
    private fun ensureContextWrapper() {
        // The wrapper is built only once. Later calls keep the first host context and the flag
        // read with it.
        if (componentContextWrapper == null) {
            // super.getContext() is used because the overridden getContext() calls this method and
            // would recurse.
            componentContextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this)
            // Read the context-fix flag for the host context.
            getContextFixEnabled = !FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    /**
     * Provides the current context for the Fragment.
     *
     * If no context is available and the context-fix flag is not set, returns null.
     * Otherwise, ensures a context wrapper exists and returns it.
     */
    override fun getContext(): Context? {
        // Before the first attach, super.getContext() is null and this returns null. After detach,
        // the earlier wrapper is still returned if the context-fix flag was read as true.
        if (super.getContext() == null && !getContextFixEnabled) {
            return null
        }
        ensureContextWrapper()
        return componentContextWrapper
    }

    /**
     * Returns the default ViewModel provider factory, wrapped for Hilt support.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    /**
     * Called when the Fragment is attached to a context.
     *
     * Ensures the context wrapper is set and triggers dependency injection if not already done.
     */
    @CallSuper
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ensureContextWrapper()
        // The framework's onAttach(Context) also calls onAttach(Activity). This flag makes sure
        // injection runs only once across both overloads.
        if (!injected) {
            // The flag is set before injecting, so a re-entrant attach cannot inject a second
            // time.
            injected = true
            // Trigger injection using the Fragment's component.
            (generatedComponent() as LorvaRioComponent).inject(this as LorvaRioFragment)
        }
    }

    /**
     * Returns a copy of the base inflater whose context is wrapped in a [FragmentContextWrapper],
     * so that inflated views have access to the injected dependencies.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        // A new wrapper is made on each call, and this wrapper is separate from
        // componentContextWrapper.
        val baseInflater = super.onGetLayoutInflater(savedInstanceState)
        // Wrap the inflater's context so that injected dependencies
        // are available to inflated views.
        return baseInflater.cloneInContext(FragmentComponentManager.createContextWrapper(baseInflater, this))
    }

    /**
     * Called when the Fragment is attached to an activity.
     *
     * Ensures that the context wrapper is present and triggers dependency injection if needed.
     *
     * @throws IllegalStateException if the Fragment has been attached multiple times with different contexts.
     */
    @MainThread
    @CallSuper
    override fun onAttach(activity: Activity) {
        // The first attach passes because no wrapper exists yet. A later attach to a different
        // activity throws IllegalStateException.
        super.onAttach(activity)
        // Prevent multiple attaches with different activities.
        check(
            componentContextWrapper == null ||
                FragmentComponentManager.findActivity(componentContextWrapper) === activity
        ) {
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        }
        ensureContextWrapper()
        if (!injected) {
            injected = true
            (generatedComponent() as LorvaRioComponent).inject(this as LorvaRioFragment)
        }
    }
}
