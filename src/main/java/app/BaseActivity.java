package app;

import app.injection.InjectingActivity;

/**
 * Base of the screens without an activity base of their own: the activity component injects each
 * of them by its type once the context is available.
 */
public abstract class BaseActivity extends InjectingActivity {
  public BaseActivity() {
    injectOnce(component -> component.injectBaseActivity(this));
  }
}
