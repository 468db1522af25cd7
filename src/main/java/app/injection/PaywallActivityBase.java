/*
 * Serves as a base for an activity that builds its Hilt activity component on first request and
 * reuses it afterwards. The constructor registers a listener for the moment a context becomes
 * available. View models get Hilt's activity factory, which wraps the default one from the
 * superclass.
 */
package app.injection;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

// Activity base that creates its Hilt component lazily; members are injected
// once the context is available.
public abstract class PaywallActivityBase extends ComponentActivity implements dagger.hilt.internal.GeneratedComponentManager<Object> {
    /**
     * Volatile so that a thread skipping the lock in generatedComponent sees a fully built
     * manager.
     */
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    public final Object componentLock = new Object();
    /**
     * Public flag so a listener can record that injection has already run.
     */
    public boolean injected = false;

    public PaywallActivityBase() {
        addOnContextAvailableListener(new PaywallContextListener(this));
    }

    @Override
    public final Object generatedComponent() {
        // Checks once without the lock and once within it, so only one ActivityComponentManager is
        // made even if two threads arrive together.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
