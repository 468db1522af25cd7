package app.injection;

import android.app.Application;

import com.obrino.ObriNoApplication;

import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Application base that owns the application component and injects the application in onCreate,
 * before the subclass body runs.
 */
public abstract class HiltApplicationBase extends Application implements GeneratedComponentManager<Object> {
  private volatile ApplicationComponent component;

  @Override
  public final Object generatedComponent() {
    if (component == null) {
      synchronized (this) {
        if (component == null) {
          component = new ApplicationComponent(this);
        }
      }
    }
    return component;
  }

  @Override
  public void onCreate() {
    ((ApplicationComponent) generatedComponent()).injectObriNoApplication((ObriNoApplication) this);
    super.onCreate();
  }
}
