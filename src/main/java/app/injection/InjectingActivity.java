/*
 * Subclass constructors call injectOnce. Its listener takes the lazily built component, casts it
 * to ActivityInjectorSet and passes it to the subclass's inject call the first time a context is
 * available.
 */
package app.injection;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Activity base that creates its activity component lazily. Each subclass registers the context
 * listener that injects it.
 */
public abstract class InjectingActivity extends AppCompatActivity implements GeneratedComponentManager<Object> {
  public volatile ActivityComponentManager componentManager;
  public final Object componentLock = new Object();
  /**
   * Set before injecting, so a repeated context dispatch skips the injection.
   */
  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    // Double-checked: the volatile read skips the lock once a manager exists, and the check under
    // componentLock stops two threads from creating two managers.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = new ActivityComponentManager(this);
        }
      }
    }
    return componentManager.generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's activity factory builds the view models it knows and passes any other class to the
    // default factory given here.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  /** Injects once, when the context is available. */
  protected final void injectOnce(ActivityInjection injection) {
    addOnContextAvailableListener(context -> {
      if (!injected) {
        injected = true;
        injection.inject((ActivityInjectorSet) generatedComponent());
      }
    });
  }

  public interface ActivityInjection {
    void inject(ActivityInjectorSet component);
  }
}
