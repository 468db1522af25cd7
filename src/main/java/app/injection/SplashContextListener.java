/*
 * Runs splash injection once, when the activity's context first becomes available, through the
 * component that the activity builds itself.
 */
package app.injection;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.obrino.SplashActivity;

public final class SplashContextListener implements OnContextAvailableListener {
  public final SplashActivityBase activity;

  public SplashContextListener(SplashActivityBase activity) {
    this.activity = activity;
  }

  @Override
  public void onContextAvailable(Context context) {
    // The flag is set before injecting, so a later callback skips it. The cast to SplashActivity
    // throws if the activity is of another type.
    if (!activity.injected) {
      activity.injected = true;
      ((SplashActivityInjector) activity.generatedComponent()).injectSplash((SplashActivity) activity);
    }
  }
}
