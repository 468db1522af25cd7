/*
 * Runs trampoline injection once, when the activity's context first becomes available, by casting
 * the activity's generatedComponent() to TrampolineActivityInjector.
 */
package app.injection;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.obrino.TrampolineActivity;

public final class TrampolineContextListener implements OnContextAvailableListener {
  public final TrampolineActivityBase activity;

  public TrampolineContextListener(TrampolineActivityBase activity) {
    this.activity = activity;
  }

  @Override
  public void onContextAvailable(Context context) {
    // The flag is set before injecting, so repeated callbacks do nothing. The casts throw
    // ClassCastException if the component or activity is of another type.
    if (!activity.injected) {
      activity.injected = true;
      ((TrampolineActivityInjector) activity.generatedComponent()).injectTrampoline((TrampolineActivity) activity);
    }
  }
}
