/*
 * Injects a ForceUpdateActivity's members once, through injectOnce, when its context becomes
 * available.
 */
package app.injection;

import com.obrino.ForceUpdateActivity;

public abstract class ForceUpdateActivityBase extends InjectingActivity {
  public ForceUpdateActivityBase() {
    injectOnce(component -> component.injectForceUpdate((ForceUpdateActivity) this));
  }
}
