/*
 * Builds the activity component from the application component and activity-retained component it
 * was created with; activity() is called before build().
 */
package app.injection;

import android.app.Activity;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;

/** Builds the activity component, one per activity. */
public final class ActivityCBuilder implements ActivityComponentBuilder {
  private final ApplicationComponent applicationCImpl;
  private final ActivityRetainedCImpl activityRetainedCImpl;

  public ActivityCBuilder(ApplicationComponent applicationCImpl,
      ActivityRetainedCImpl activityRetainedCImpl) {
    this.applicationCImpl = applicationCImpl;
    this.activityRetainedCImpl = activityRetainedCImpl;
  }

  @Override
  public ActivityCBuilder activity(Activity activity) {
    // The activity is not stored, so the component built below depends only on the two parent
    // components.
    return this;
  }

  @Override
  public ActivityComponent build() {
    return new ActivityInjectorImpl(applicationCImpl, activityRetainedCImpl);
  }
}
