/*
 * Injects dependencies into AiWriterFragment on its first attach, using a component built for this
 * fragment. It also wraps the fragment's context and layout inflater, and its view model factory,
 * so the views and view models created through them can reach the same component. The component
 * manager is created lazily under a lock. The context wrapper is built once at attach and then
 * returned by getContext. The injected_ flag limits injection to one run, even when both onAttach
 * overloads are called.
 */
package com.obrino.screen.menu.fragments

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
import di.AiWriterFragmentInjector

abstract class Hilt_AiWriterFragment : Fragment(), GeneratedComponentManager<Any> {
  @Volatile
  private var componentManager_: FragmentComponentManager? = null

  private val componentLock_: Any = Any()

  private var injected_: Boolean = false

  private var getContextFixDisabled_: Boolean = false

  private var componentContext_: ContextWrapper? = null

  final override fun generatedComponent(): Any {
    // Double-checked locking: the volatile field lets the unlocked check see a manager that is
    // already set, and the check inside the lock stops two threads from both creating one.
    if (componentManager_ == null) {
      synchronized(componentLock_) {
        if (componentManager_ == null) {
          componentManager_ = FragmentComponentManager(this)
        }
      }
    }

    return componentManager_!!.generatedComponent()
  }

  final override fun getContext(): Context? {
    // Returns null while the base fragment has no context, unless the flag read in
    // initializeComponentContext disables this check; in that case the kept wrapper is returned.
    if (super.getContext() == null && !getContextFixDisabled_) {
      return null
    }

    initializeComponentContext()
    return componentContext_
  }

  @MainThread
  @CallSuper
  final override fun onAttach(activity: Activity) {
    super.onAttach(activity)

    val contextWrapper_ = componentContext_
    // Re-attaching to the same activity passes, but a different activity fails the check, because
    // the wrapper and the component still hold the first one.
    val isSameActivity_ = null === contextWrapper_ || FragmentComponentManager.findActivity(contextWrapper_) === activity
    Preconditions.checkState(isSameActivity_,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.")
    initializeComponentContext()
    if (!injected_) {
      injected_ = true
      (generatedComponent() as AiWriterFragmentInjector).injectAiWriterFragment(this as AiWriterFragment)
    }
  }

  private fun initializeComponentContext() {
    // Built only on the first call, so later attaches reuse this wrapper; the flag is read from
    // the same base context.
    if (componentContext_ == null) {
      componentContext_ = FragmentComponentManager.createContextWrapper(super.getContext(), this)
      getContextFixDisabled_ = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
    }
  }

  @CallSuper
  final override fun onAttach(context: Context) {
    super.onAttach(context)

    initializeComponentContext()
    if (!injected_) {
      injected_ = true
      (generatedComponent() as AiWriterFragmentInjector).injectAiWriterFragment(this as AiWriterFragment)
    }
  }

  final override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
    val inflater_ = super.onGetLayoutInflater(savedInstanceState)
    // Views inflated with this clone see a wrapped context, through which they can reach this
    // fragment's component.
    return inflater_.cloneInContext(FragmentComponentManager.createContextWrapper(inflater_, this))
  }

  /**
   * Wraps the default factory so that view models for this fragment are created through the
   * component.
   */
  final override val defaultViewModelProviderFactory: ViewModelProvider.Factory
      get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)
}
