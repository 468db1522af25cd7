/*
 * Injects a MenuActivity's members once, through injectOnce, when context arrives.
 */
package app.injection;

import com.obrino.MenuActivity;

public abstract class MenuActivityBase extends InjectingActivity {
  public MenuActivityBase() {
    injectOnce(component -> component.injectMenu((MenuActivity) this));
  }
}
