/*
 * Injects a HomeActivity's members once, through injectOnce, when context arrives.
 */
package app.injection;

import com.obrino.HomeActivity;

public abstract class HomeActivityBase extends InjectingActivity {
  public HomeActivityBase() {
    injectOnce(component -> component.injectHome((HomeActivity) this));
  }
}
