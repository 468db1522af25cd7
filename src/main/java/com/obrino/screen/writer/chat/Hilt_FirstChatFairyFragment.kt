/*
 * Gives FirstChatFairyFragment its dependency injection. It lazily builds a
 * FragmentComponentManager, wraps the fragment's context so the component can be reached from it,
 * and injects the fragment on its first attach. It also routes default view model creation through
 * the Hilt factory. Both onAttach overloads repeat the context setup and injection, and the
 * injected flag lets only the first of them run the injector. getContext and onGetLayoutInflater
 * hand out wrapped contexts, so views the fragment inflates see the component too.
 */
package com.obrino.screen.writer.chat

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.annotation.CallSuper
import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import android.content.ContextWrapper
import dagger.hilt.internal.GeneratedComponentManager
import m8.FirstChatFairyFragment_GeneratedInjector

abstract class Hilt_FirstChatFairyFragment : Fragment(), GeneratedComponentManager<Any> {
  @Volatile
  private var componentManager: FragmentComponentManager? = null

  private val componentLock: Any = Any()

  private var disableGetContextFix: Boolean = false

  private var injected: Boolean = false

  private var componentContext: ContextWrapper? = null

  final override fun generatedComponent(): Any {
    // This is double-checked locking. The Volatile field lets the unlocked read skip the lock once
    // the manager exists, and the second check inside stops two threads from each creating one.
    if (componentManager == null) {
      synchronized(componentLock) {
        if (componentManager == null) {
          componentManager = FragmentComponentManager(this)
        }
      }
    }
    return componentManager!!.generatedComponent()
  }

  private fun initComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this)
      // Runs only once. disableGetContextFix records whether the context fix is disabled, and
      // getContext relies on it.
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
    }
  }

  final override fun getContext(): Context? {
    // Before attach, the base context is null, the flag is still false, and null is returned.
    // After detach, the already-built wrapper is returned only if the fix was found disabled.
    if (super.getContext() == null && !disableGetContextFix) return null
    initComponentContext()
    return componentContext
  }

  final override val defaultViewModelProviderFactory: ViewModelProvider.Factory
      get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

  @CallSuper
  final override fun onAttach(context: Context) {
    super.onAttach(context)
    initComponentContext()
    if (!injected) {
      injected = true
      (generatedComponent() as FirstChatFairyFragment_GeneratedInjector).injectFirstChatFairyFragment(
          this as FirstChatFairyFragment)
    }
  }

  final override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
    val inflater = super.onGetLayoutInflater(savedInstanceState)
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this))
  }

  @MainThread
  @CallSuper
  final override fun onAttach(activity: Activity) {
    super.onAttach(activity)
    val contextWrapper = componentContext
    // componentContext is kept across attaches, so attaching to a different activity would leave a
    // wrapper around the old one. The check throws in that case.
    check(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) ===
        activity) {
      "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
    }
    initComponentContext()
    if (!injected) {
      injected = true
      (generatedComponent() as FirstChatFairyFragment_GeneratedInjector).injectFirstChatFairyFragment(
          this as FirstChatFairyFragment)
    }
  }
}
