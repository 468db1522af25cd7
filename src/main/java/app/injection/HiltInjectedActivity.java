package app.injection;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

// Activity base that creates its Hilt component lazily; members are injected
// once the context is available.
public abstract class HiltInjectedActivity extends ComponentActivity implements na.b_2 {
    public volatile dagger.hilt.android.internal.managers.a_2 componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public HiltInjectedActivity() {
        // Registered in the constructor so the listener is in place before a context becomes
        // available.
        addOnContextAvailableListener(new SplashContextListener(this));
    }

    @Override
    public final Object d() {
        // Double-checked locking. The volatile read skips the lock once the manager is set, and
        // the check under the lock prevents a second manager.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new dagger.hilt.android.internal.managers.a_2(this);
                }
            }
        }
        return componentManager.d();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return ka.a_2.a(this, super.getDefaultViewModelProviderFactory());
    }
}
