/*
 * Context listener that injects a PaywallActivity through its base's component the first time the
 * activity's context becomes available.
 */
package app.injection;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.obrino.PaywallActivity;

public final class PaywallContextListener implements OnContextAvailableListener {
  public final PaywallActivityBase activity;

  public PaywallContextListener(PaywallActivityBase activity) {
    this.activity = activity;
  }

  @Override
  public void onContextAvailable(Context context) {
    // The base's shared flag is set before injecting, so repeat calls do nothing.
    if (!activity.injected) {
      activity.injected = true;
      ((ActivityInjectorSet) activity.generatedComponent()).injectPaywall((PaywallActivity) activity);
    }
  }
}
