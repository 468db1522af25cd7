/*
 * Injects a ConsentActivity's members once, through injectOnce, when its context becomes
 * available.
 */
package app.injection;

import com.obrino.ConsentActivity;

public abstract class ConsentActivityBase extends InjectingActivity {
  public ConsentActivityBase() {
    injectOnce(component -> component.injectConsent((ConsentActivity) this));
  }
}
