/*
 * Contract for a component that injects a SplashActivity's members.
 */
package app.injection;

import com.obrino.SplashActivity;

public interface SplashActivityInjector {
  void injectSplash(SplashActivity splashActivity);
}
