/*
 * Injects dependencies into AiTasksFragment through Hilt: it builds a FragmentComponentManager on
 * first use, wraps the fragment's context so lookups resolve through Hilt, and injects the
 * fragment once when it attaches. Both onAttach overloads set up the context wrapper first, then
 * cast the component to FragmentComponent and inject the AiTasksFragment subclass; the injected
 * flag limits injection to the first attach. getContext and onGetLayoutInflater hand out wrapped
 * contexts, and ViewModel creation goes through Hilt's default factories.
 */
package com.obrino

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.LayoutInflater
import androidx.annotation.CallSuper
import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.FragmentComponent
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.android.internal.managers.ViewComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.Preconditions

abstract class Hilt_AiTasksFragment : Fragment(), GeneratedComponentManager<Any> {
    private var contextWrapper: ContextWrapper? = null

    private var isHiltContext = false

    /**
     * Volatile so a thread that sees a non-null manager also sees it fully constructed, which the
     * unlocked first check in generatedComponent relies on.
     */
    @Volatile
    private var componentManager: FragmentComponentManager? = null

    private val componentLock = Any()

    private var injected = false

    /**
     * Double-checked locking: the first null test avoids taking the lock once the manager exists,
     * and the second test under the lock stops two threads from each creating a manager.
     */
    final override fun generatedComponent(): Any {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = FragmentComponentManager(this)
                }
            }
        }
        return this.componentManager!!.generatedComponent()
    }

    /**
     * Runs only while no wrapper exists, so the wrapper made at the first attach is reused.
     * isHiltContext becomes true unless the get-context fix is disabled for this context.
     */
    private fun initContext() {
        if (this.contextWrapper == null) {
            val context = super.getContext()
            this.contextWrapper = FragmentComponentManager.createContextWrapper(context, this)
            this.isHiltContext = !FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    /**
     * Returns null only when the fragment has no base context and isHiltContext is false, either
     * before the first initContext or when the fix is disabled. With the fix enabled, the wrapper
     * is still returned after detach.
     */
    final override fun getContext(): Context? {
        if (super.getContext() == null && !this.isHiltContext) {
            return null
        }
        initContext()
        return this.contextWrapper
    }

    final override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    @CallSuper
    final override fun onAttach(context: Context) {
        super.onAttach(context)
        initContext()
        if (!this.injected) {
            this.injected = true
            (this.generatedComponent() as FragmentComponent).injectAiTasksFragment(this as AiTasksFragment)
        }
    }

    /**
     * The inflater is cloned onto a wrapper context so views inflated for this fragment receive
     * the Hilt-aware context rather than the activity's.
     */
    final override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val layoutInflater: LayoutInflater = super.onGetLayoutInflater(savedInstanceState)
        return layoutInflater.cloneInContext(
            FragmentComponentManager.createContextWrapper(
                layoutInflater,
                this
            )
        )
    }

    @CallSuper
    @MainThread
    final override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val contextWrapper = this.contextWrapper
        // Fails on a second attach whose activity differs from the one the existing wrapper was
        // built on; a first attach passes because no wrapper exists yet.
        Preconditions.checkState(
            contextWrapper == null || FragmentComponentManager.findActivity(
                contextWrapper
            ) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        initContext()
        if (!this.injected) {
            this.injected = true
            (this.generatedComponent() as FragmentComponent).injectAiTasksFragment(this as AiTasksFragment)
        }
    }
}
