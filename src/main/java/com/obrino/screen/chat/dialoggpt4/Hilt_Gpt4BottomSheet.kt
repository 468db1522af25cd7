/*
 * Gives Gpt4BottomSheet its Dagger Hilt injection. Attaching builds one context wrapper around the
 * host, and then Gpt4BottomSheetInjector injects the sheet a single time through a
 * FragmentComponentManager made on first demand. Contexts from getContext and inflaters from
 * onGetLayoutInflater wrap the same component. defaultViewModelProviderFactory is overridden so
 * that the sheet's viewModels() delegate can build injected view models. CallSuper keeps
 * subclasses calling through, so the fields are set before onViewCreated.
 */
package com.obrino.screen.chat.dialoggpt4

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.annotation.CallSuper
import androidx.annotation.MainThread
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.managers.FragmentComponentManager
import android.content.ContextWrapper
import injector.Gpt4BottomSheetInjector
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories

/**
 * Hilt base class of [Gpt4BottomSheet]. See
 * [onAttach] for more lifecycle integration details.
 */
abstract class Hilt_Gpt4BottomSheet : BottomSheetDialogFragment(), GeneratedComponentManager<Any> {
    /**
     * Volatile, so a manager published by one thread is fully visible to another that reads it
     * without the lock.
     */
    @Volatile
    private var componentManager: FragmentComponentManager? = null
    private val componentLock = Any()
    private var contextWrapper: ContextWrapper? = null

    /**
     * When true, getContext keeps returning the wrapper even after the fragment's own context
     * becomes null.
     */
    private var hasContextFallback = false

    /**
     * Guards against injecting twice, since both onAttach overloads reach injectIfNecessary.
     */
    private var injected = false

    /**
     * Returns the predefined component.
     */
    override fun generatedComponent(): Any {
        if (componentManager == null) {
            synchronized (componentLock) {
                // Rechecked under the lock, so concurrent first callers end up sharing one
                // manager.
                if (componentManager == null) {
                    componentManager = FragmentComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    private fun ensureContextWrapper() {
        if (contextWrapper == null) {
            // Built once from the first attach context and kept across later attaches.
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this)
            // Fallback is turned on unless the FragmentGetContextFix flag is disabled for this
            // context.
            hasContextFallback = !FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    override fun getContext(): Context? {
        // Returns null only when the fragment's own context is null and fallback is off; that
        // includes every call before the first attach, because hasContextFallback starts false.
        return if (super.getContext() == null && !hasContextFallback) null 
    else
    {
        ensureContextWrapper()
        contextWrapper
    }
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() {
        // The sheet's view model is created through this factory, which falls back to the default
        // one for view models it cannot inject.
        return DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)
    }

    /**
     * This is called after [onAttach(Activity)][.onAttach] so [getContext]
     * won't be null.
     */
    @CallSuper
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ensureContextWrapper()
        injectIfNecessary()
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val layoutInflater = super.onGetLayoutInflater(savedInstanceState)
        // Cloning keeps the inflater's settings but swaps in a context that exposes this
        // fragment's component to inflated views.
        return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this))
    }

    @MainThread
    @CallSuper
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // check throws IllegalStateException if the stored wrapper belongs to a different activity
        // than the one now attaching.
        check(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) === activity) {
            "onAttach called multiple times with different Context! " +
                "Hilt Fragments should not be retained."
        }
        ensureContextWrapper()
        injectIfNecessary()
    }

    protected open fun injectIfNecessary() {
        if (!injected) {
            // Set before injecting, so even a repeated onAttach never casts or injects this
            // instance again.
            injected = true
            (generatedComponent() as Gpt4BottomSheetInjector).inject(this as Gpt4BottomSheet)
        }
    }
}
