/*
 * Connects DialogGpt4ChatFragment to Dagger Hilt injection. On attach it wraps the host context,
 * then injects the fragment once through DialogGpt4ChatFragmentInjector, which it gets from a
 * FragmentComponentManager created on first use. getContext and onGetLayoutInflater hand out
 * wrapped contexts, so code using them reaches the same component. The view model factory is
 * replaced by one that can build injected view models. The CallSuper marks keep subclasses calling
 * these methods, so injection happens before injected fields are read.
 */
package com.obrino.screen.chat.dialoggpt4

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.annotation.CallSuper
import androidx.annotation.MainThread
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.managers.FragmentComponentManager
import android.content.ContextWrapper
import injector.DialogGpt4ChatFragmentInjector
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories

/**
 * Hilt base class of [DialogGpt4ChatFragment]. See
 * [onAttach] for more lifecycle integration details.
 */
abstract class Hilt_DialogGpt4ChatFragment : DialogFragment(), GeneratedComponentManager<Any> {
    /**
     * Volatile, so a thread that sees a non-null manager outside the lock also sees it fully
     * built.
     */
    @Volatile
    private var componentManager: FragmentComponentManager? = null
    private val componentLock = Any()
    private var contextWrapper: ContextWrapper? = null

    /**
     * Decides whether getContext still returns the wrapper after the fragment's own context is
     * gone.
     */
    private var hasContextFallback = false

    /**
     * Both onAttach overloads call injectIfNecessary, and this flag limits injection to the first
     * call.
     */
    private var injected = false

    /**
     * Returns the predefined component.
     */
    override fun generatedComponent(): Any {
        if (componentManager == null) {
            synchronized (componentLock) {
                // Second check inside the lock: if two threads both see null, only the first
                // creates a manager, and the second finds it already set.
                if (componentManager == null) {
                    componentManager = FragmentComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    private fun ensureContextWrapper() {
        if (contextWrapper == null) {
            // Created once; later attaches reuse it, which is why onAttach(Activity) checks that
            // the activity behind it matches.
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this)
            // Fallback stays on unless the FragmentGetContextFix flag is disabled for this
            // context.
            hasContextFallback = !FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    override fun getContext(): Context? {
        // Example: after detach, super.getContext() is null, so this returns null when fallback is
        // off and the stored wrapper when it is on. Before the first ensureContextWrapper,
        // hasContextFallback is false, so it returns null.
        return if (super.getContext() == null && !hasContextFallback) null 
    else
    {
        ensureContextWrapper()
        contextWrapper
    }
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() {
        // Injected view models come from this factory, and the framework's default factory handles
        // the rest.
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
        // Views inflated by this inflater get a context that wraps this fragment's component.
        return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this))
    }

    @MainThread
    @CallSuper
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // A second attach to a different activity fails here with IllegalStateException, because
        // the wrapper still points at the first one.
        check(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) === activity) {
            "onAttach called multiple times with different Context! " +
                "Hilt Fragments should not be retained."
        }
        ensureContextWrapper()
        injectIfNecessary()
    }

    protected open fun injectIfNecessary() {
        if (!injected) {
            // The flag is set before the cast and the inject call, so they run at most once per
            // instance.
            injected = true
            (generatedComponent() as DialogGpt4ChatFragmentInjector).inject(this as DialogGpt4ChatFragment)
        }
    }
}
