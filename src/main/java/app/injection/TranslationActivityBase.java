/*
 * Injects a TranslationActivity's members once, through injectOnce, when its context becomes
 * available.
 */
package app.injection;

import com.obrino.TranslationActivity;

public abstract class TranslationActivityBase extends InjectingActivity {
  public TranslationActivityBase() {
    injectOnce(component -> component.injectTranslation((TranslationActivity) this));
  }
}
